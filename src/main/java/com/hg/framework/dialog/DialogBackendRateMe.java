/*
 * Shows a "rate this app" dialog and decides when it may appear again, keeping its state in shared
 * preferences. The constructor reads the dialog texts, the URL and a list of waiting times from
 * the properties, then loads the saved state. requestDialog asks checkShowDialog first and then
 * builds an AlertDialog on the UI thread. Its buttons and its cancel action lead to
 * onRateMeClicked or onBackClicked, which update the state, save it and notify DialogManager. Each
 * "later" or cancel moves one step further along the waiting times, stopping at the last one, and
 * sets the next time the dialog is allowed.
 */
package com.hg.framework.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Dialog backend that asks the user to rate the app.
 *
 * @hide
 */
public class DialogBackendRateMe implements DialogBackend {

	// backend property keys
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS 		= "rateme.debug.logs";
	private static final String BACKEND_KEY_TITLE					= "rateme.title";
	private static final String BACKEND_KEY_MESSAGE					= "rateme.message";
	private static final String BACKEND_KEY_RATE_NOW_BUTTON			= "rateme.rate.button";
	private static final String BACKEND_KEY_RATE_LATER_BUTTON		= "rateme.later.button";
	private static final String BACKEND_KEY_RATE_URL				= "rateme.url";
	private static final String BACKEND_KEY_RATE_TIMEOUT			= "rateme.timeout";
	/**
	 * These three keys seed the saved state only when preferences hold no rating and no timeout
	 * index.
	 */
	private static final String BACKEND_KEY_PROPERTY_HAS_RATED		= "rateme.has.rated";
	private static final String BACKEND_KEY_PROPERTY_TIMEOUT_INDEX	= "rateme.timeout.index";
	private static final String BACKEND_KEY_PROPERTY_NEXT_NOTIFICATION_TIME = "rateme.next.notification.time";

	// preferences keys
	private static final String PREFERENCES_KEY_HAS_RATED			= "dialog.rateme.has.rated";
	private static final String PREFERENCES_KEY_NEXT_IMEOUT_INDEX	= "dialog.rateme.timeout.index";
	private static final String PREFERENCES_KEY_NEXT_NOTIFICATION_TIME = "dialog.rateme.next.notification.time";

	// shared preferences storage name
	private static final String PREFERENCES_STORAGE_KEY				= "frameworkData";
	
	private final boolean mEnableDebugLogs;
	
	// rateme dialog data
	private final String mDialogTitle;
	private final String mDialogMessage;
	private final String mRateMeNowButtonText;
	private final String mRateMeLaterButtonText;
	private final String mRateMeURL;
	/**
	 * Holds waiting times in seconds, sorted ascending and never empty once the constructor
	 * finishes.
	 */
	private final ArrayList<Integer> mTimeouts;
	
	private final String mModuleIdentifier;
	// saved state
	private volatile boolean mHasRated;
	/**
	 * Wall-clock time in milliseconds; with 0, default requests are not held back by time.
	 */
	private volatile long mNextNotificationTime;
	/**
	 * A value of -1 means no step has been taken yet; otherwise it indexes mTimeouts.
	 */
	private volatile int mTimeoutIndex;

	/**
	 * Default constructor.
	 * 
	 * @param moduleIdentifier the module identifier for this backend
	 * @param properties the backend properties
	 */
	public DialogBackendRateMe(String moduleIdentifier, HashMap<String, String> properties) {
		
		this.mModuleIdentifier = moduleIdentifier;
		
		// load properties
		this.mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
		this.mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
		this.mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
		this.mRateMeNowButtonText = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_NOW_BUTTON, properties, "");
		this.mRateMeLaterButtonText = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_LATER_BUTTON, properties, "");
		this.mRateMeURL = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_URL, properties, null);
		
		// timeouts are given in minutes, separated by ';', and stored in seconds
		this.mTimeouts = new ArrayList<Integer>();
		try {
			// For example, "5;60" becomes [300, 3600]. An empty property splits into one empty
			// string, which fails to parse, so the defaults below are used. One bad entry discards
			// every entry.
			String[] rateMeTimeoutParts = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_TIMEOUT, properties, "").split(";");
			final int NUM_PARTS = rateMeTimeoutParts.length;
			for (int i = 0; i < NUM_PARTS; i++) {
				mTimeouts.add(Integer.valueOf(rateMeTimeoutParts[i]).intValue() * 60);
			}
		} catch (Exception e) {
			mTimeouts.clear();
		}
		
		if (mTimeouts.size() == 0) {
			mTimeouts.add(900); // 15 min
			mTimeouts.add(86400); // 1 day
			mTimeouts.add(259200); // 3 days
			mTimeouts.add(604800); // 7 days
		}
		
		// Sorting makes each step lead to an equal or longer wait, whatever order the property
		// lists them in.
		Collections.sort(this.mTimeouts);
		
		// This must run after mTimeouts is filled, because loading may call
		// updateNextNotificationTime, which indexes that list.
		loadPreferencesData(properties);
	}

	@Override
	public void init() {
		
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug(
				"DialogBackendRateMe(" + mModuleIdentifier + "): init()\n" +
				"    Title: " + mDialogTitle + "\n" +
				"    Message: " + mDialogMessage + "\n" +
				"    Rate Now Button: " + mRateMeNowButtonText + "\n" +
				"    Rate Later Button: " + mRateMeLaterButtonText + "\n" +
				"    Rateme URL: " + mRateMeURL + "\n" +
				"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
	}
	
	@Override
	public void dispose() {

		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("DialogBackendRateMe(" + mModuleIdentifier + "): dispose()\n" +
				"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
	}

	@Override
	public boolean requestDialog(DialogRequestType requestType) {
		
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("DialogBackendRateMe(" + mModuleIdentifier + "): requestDialog()\n" +
					"    RequestType: " + requestType + "\n" +
					"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		if (checkShowDialog(requestType) == false) {
			return false;
			
		} else {
			// The dialog is only posted to the UI thread, so true means a dialog was scheduled,
			// not that it is already visible.
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity());
					builder.setTitle(mDialogTitle);
					builder.setMessage(mDialogMessage);
					
					builder.setNegativeButton(mRateMeLaterButtonText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onBackClicked();
						}
					});
					
					builder.setPositiveButton(mRateMeNowButtonText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onRateMeClicked();
						}
					});
					
					// Back press or other cancellation is treated the same as "later", so it also
					// moves to the next, longer wait.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onBackClicked();
						}
					});
					
					builder.create();
					builder.show();
				}
			});
			return true;
		}
	}
	
	@Override
	public boolean checkShowDialog(DialogRequestType requestType) {
		switch (requestType) {
		// Custom requests ignore the waiting time; only an earlier rating blocks them.
		case DIALOG_REQUEST_TYPE_CUSTOM:
			return !mHasRated;
			
		case DIALOG_REQUEST_TYPE_DEFAULT:
			// early bail out
			if (mHasRated == true) {
				return false;
			}
			
			// check the timeout value
			if (System.currentTimeMillis() < mNextNotificationTime) {
				return false;
			} else {
				return true;
			}
			
			
		// Any other request type always passes this check.
		default:
			return true;	
		}
	}

	@Override
	public void sendDialogButtonPressed(int buttonType) {
		// 0 = rate now, anything else = later
		if (buttonType == 0) {
			onRateMeClicked();
		} else {
			onBackClicked();
		}
	}
	
	private void onRateMeClicked() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("DialogBackendRateMe(" + mModuleIdentifier + "): onRatemeClicked()\n" +
					"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// The flag is saved before listeners are notified and the rate URL is opened, so any later
		// check already sees the app as rated.
		this.mHasRated = true;
		savePreferencesData();
		
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);
		
		FrameworkWrapper.openRateMe(mRateMeURL);
	}
	
	private void onBackClicked() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("DialogBackendRateMe(" + mModuleIdentifier + "): onBackClicked()\n" +
					"    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		
		// The index is advanced before saving, so the stored time and index match the new wait.
		updateNextNotificationTime();
		
		savePreferencesData();		
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
	}
	
	private void loadPreferencesData(HashMap<String, String> properties) {
		SharedPreferences sharedPreferences = FrameworkWrapper.getActivity().
				getSharedPreferences(PREFERENCES_STORAGE_KEY, Activity.MODE_PRIVATE);
		
		this.mHasRated = sharedPreferences.getBoolean(PREFERENCES_KEY_HAS_RATED, false);
		this.mNextNotificationTime = sharedPreferences.getLong(PREFERENCES_KEY_NEXT_NOTIFICATION_TIME, 0L);
		this.mTimeoutIndex = sharedPreferences.getInt(PREFERENCES_KEY_NEXT_IMEOUT_INDEX, -1);
		
		// get the properties
		if (mHasRated == false && mTimeoutIndex == -1) {
			this.mHasRated = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_PROPERTY_HAS_RATED, properties, false);
			this.mTimeoutIndex = FrameworkWrapper.getIntegerProperty(BACKEND_KEY_PROPERTY_TIMEOUT_INDEX, properties, -1);
			this.mNextNotificationTime = FrameworkWrapper.getLongProperty(BACKEND_KEY_PROPERTY_NEXT_NOTIFICATION_TIME, properties, 0L);
			
			// override old values
			if (this.mHasRated != false || this.mTimeoutIndex != -1 || this.mNextNotificationTime != 0) {
				savePreferencesData();
			}
		}
		
		// init the timeouts
		if (mTimeoutIndex == -1) {
			updateNextNotificationTime();
		}
	}
	
	private void savePreferencesData() {
		SharedPreferences.Editor editor = FrameworkWrapper.getActivity().
				getSharedPreferences(PREFERENCES_STORAGE_KEY, Activity.MODE_PRIVATE).edit();
		
		editor.putBoolean(PREFERENCES_KEY_HAS_RATED, this.mHasRated);
		editor.putLong(PREFERENCES_KEY_NEXT_NOTIFICATION_TIME, this.mNextNotificationTime);
		editor.putInt(PREFERENCES_KEY_NEXT_IMEOUT_INDEX, this.mTimeoutIndex);
		// commit writes synchronously, so the state is on disk before the DialogManager callbacks
		// that follow.
		editor.commit();
	}
	
	private void updateNextNotificationTime() {
		// With the four default times, index 3 goes to 4 and is clamped back to 3, so every later
		// "later" keeps waiting 604800 seconds.
		this.mTimeoutIndex++;
		if (mTimeoutIndex >= mTimeouts.size()) {
			mTimeoutIndex = mTimeouts.size() - 1;
		}
		
		// The multiplication by 1000L is done in long arithmetic, which converts seconds to
		// milliseconds before adding them to the current time.
		this.mNextNotificationTime = System.currentTimeMillis() + ((long) (mTimeouts.get(mTimeoutIndex).intValue() * 1000L));
	}
}
