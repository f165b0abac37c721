package com.hg.gunsandglory;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.billing.dvwaa_2;
import com.buongiorno.wrapper.util.Utils;
import com.hg.android.Configuration;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.Framework;
import com.hg.android.cocos2dx.Application;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.listener.IMoreGamesBackendListener;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.LicenseVerificationManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.billing.BillingError;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.CustomDialog;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.gunsandglory.widget.PsxImageButton;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/*
	Activity that allows to load other activities in a predefined order.
	Otherwise the order of the application's lifecycle cannot be fixed.
	Additionally this class keeps all information which should remain around
	during the application's whole runtime and provides access to it as well.
 */

public class GameActivity extends Application
{
	// public constants to switch Google Analytics on/off
	public final static int GOOGLE_ANALYTICS_UNDEFINED = -1;
	/**
	 * UNDEFINED holds until onCreate sets ON or OFF. Every check compares against ON, so UNDEFINED
	 * acts like OFF.
	 */
	public final static int GOOGLE_ANALYTICS_OFF = 0;
	public final static int GOOGLE_ANALYTICS_ON = 1;

	// switch Google Analytics on/off by access bit - accessed by the other activities to check if
	// analytics is on
	public static int useGoogleAnalytics = GOOGLE_ANALYTICS_UNDEFINED;

	public static final String TAG = "GnG";

	private final static String SERVER_CONFIG_FILE = "http://play.studio.example/gunsnglory/android/config.plist";

	/**
	 * Keys in the EXTRA_VALUES preferences file that keep the interstitial weights between runs.
	 */
	private final static String PREF_INTERSTITIAL_WEIGHT_ADMOB = "InterstitialWAM";
	private final static String PREF_INTERSTITIAL_WEIGHT_ADCOLONY = "InterstitialWAC";
	private final static String PREF_NAME = "EXTRA_VALUES";

	/**
	 * Defaults, used until readPrestoredStuff replaces them with cached values and
	 * readBackendWeights with server values.
	 */
	public static int weightInterstitialAdmob = 2;
	public static int weightInterstitialAdColony = 5;
	public static boolean mInterstitialsInitialized;

	/**
	 * Ids of owned items, filled from purchases, restored transactions and this activity's
	 * preferences; nothing here removes an entry.
	 */
	public Set<String> mOwnedItems = new HashSet<String>();

	/**
	 * Only ever set to true, in onInAppPurchaseSupported. A "not supported" answer leaves it
	 * false.
	 */
	private boolean isInAppBillingSupported = false;

	private View contentView;
	private static String mLastPageName;
	private RelativeLayout mMainMenuOverlay;

	private Locale mLocale;

	/**
	 * Static and only incremented, so every activity started through the LocalActivityManager gets
	 * a new id ("0", "1", ...).
	 */
	private static int activityID; // id for the next activity started by the local activity manager

	// resume handling
	private boolean resumeWaitForFocus;
	/**
	 * Music resumes only when both flags are false, that is when the activity is resumed and the
	 * window has focus.
	 */
	private boolean resumeWaitForResume;

	/**
	 * Set just before one of the dialogs is shown, so the focus loss that follows does not pause
	 * sounds.
	 */
	private boolean ignoreFocusLost;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs first because isFreeVersion and getGameData are read further down.
		ProductFlavorsManager.init();

		Configuration.init(this);
		LicenseVerificationManager.init("GoogleLicensing");

		// Ads are required only for the free flavour.
		FrameworkWrapper.setAdsRequired(ProductFlavorsManager.isFreeVersion());
		FrameworkWrapper.setInitOnConsent(false);

		Framework fw = Framework.getInstance();

		// Goes fullscreen now; the listener below hides the system bars again whenever they
		// reappear.
		fw.hideSystemUI(this);

		// The visibility listener needs API 11.
		if (Build.VERSION.SDK_INT >= 11)
		{
			View decorView = getWindow().getDecorView();

			// register system UI change listener
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					// A cleared fullscreen bit means the system bars are showing again.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
					{
						// hide again
						Framework.getInstance().hideSystemUI(GameActivity.this);
					}
				}
			});
		}

		LevelPack.registerLevelPacks();
		GameObjectUnit.registerUnitTypes();

		// set initial profile
		UserProfile.setCurrentProfile(new UserProfile(this, "defaultProfile"));

		// Volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Remembered so onResume can detect a language change.
		mLocale = Locale.getDefault();

		// The support answer comes back through mBillingBackendListener.onInAppPurchaseSupported.
		initializeIAP();

		// prepare usage of Google Analytics
		if (!FrameworkWrapper.getBooleanProperty("offline.version", ProductFlavorsManager.getGameData(), false))
		{
			// The "offline.version" property defaults to false, so analytics is on unless the game
			// data marks the build offline.
			useGoogleAnalytics = GOOGLE_ANALYTICS_ON;
		}
		else
		{
			useGoogleAnalytics = GOOGLE_ANALYTICS_OFF;
		}

		AnalyticsManager.init("MyAnalytics");

		// register MoreGames listener for the "play" option and display MoreGames
		MoreGamesManager.registerBackendListener(mMoreGamesListener);
		MoreGamesManager.init("MyMoreGames");
		MoreGamesManager.displayMoreGames("MyMoreGames");

		DialogManager.init("DefaultDialog");
	}

	@Override
	public Resources getResources()
	{
		// Uses the application's resources once the application exists, and the activity's own
		// resources before that.
		if (GunsAndGloryApp.getApplication() != null)
		{
			return GunsAndGloryApp.getApplication().getResources();
		}
		else
		{
			return super.getResources();
		}
	}

	/*
		Initialize in-app billing and ask whether it is supported.
	 */
	void initializeIAP()
	{
		// The listener is registered before the support request so that the answer reaches
		// onInAppPurchaseSupported.
		BillingManager.init("MyBilling");
		BillingManager.registerBackendListener(mBillingBackendListener);
		BillingManager.requestInAppPurchaseSupported("MyBilling");
	}

	private void resumeApplication()
	{
		// Called from both onResume and onWindowFocusChanged. Music restarts only when the later
		// of the two events arrives.
		if (!resumeWaitForResume && !resumeWaitForFocus)
		{
			Sound.resumeMusic();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Cleared before resumeApplication so its check sees the resumed state.
		resumeWaitForResume = false;

		resumeApplication();

		trackPageView(getLastPageName(), true);

		// check if locale changed after resume
		// (user might have gone to device settings and changed locale there)
		if (!Locale.getDefault().getLanguage().equals(mLocale.getLanguage()))
		{
			// locale has changed

			// notify current activity
			BaseActivity activity = (BaseActivity) getCurrentActivity();
			// Reached only when the language differs; a change of country alone is not reported.
			if (activity != null)
			{
				activity.onLocaleChanged();
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// resumeWaitForResume, set below, keeps focus changes from restarting music until
		// onResume.
		Sound.pauseAllSounds();

		resumeWaitForResume = true;

		// save user profile
		if (UserProfile.getCurrentProfile() != null)
		{
			// Saved on every pause because the process may be killed while in the background.
			UserProfile.getCurrentProfile().save(this);
		}

		trackPageView(getPackageName() + "/application_in_background", true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		Utils.exit(0);
	}

	/**
	 * Track a page view. The page name is prefixed with the package name; a page equal to the
	 * previously tracked one is not tracked again.
	 *
	 * @param pageName  The name of the page that will display in the reports.
	 * @param recurring Not evaluated.
	 */
	public static void trackPageView(String pageName, boolean recurring)
	{
		// Example: pageName "menu" in package p gives "p/menu". Two calls in a row with it send
		// only one view.
		String prefixedPageName = getGameActivityInstance().getPackageName() + "/" + pageName;

		if (!prefixedPageName.equals(mLastPageName))
		{
			// new page
			AnalyticsManager.enterView("MyAnalytics", prefixedPageName);

			mLastPageName = prefixedPageName;
		}
	}

	/**
	 * Track an event with a category, an action, a label and a value.
	 *
	 * @param category The category of the event.
	 * @param action   The action of the event.
	 */
	public static void trackEvent(String category, String action, String label, int value)
	{
		AnalyticsManager.logEventWithStringParameterAndValue("MyAnalytics", category, action, label, value);
	}

	public String getLastPageName()
	{
		return mLastPageName;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		Framework.getInstance().hideSystemUI(this);

		// Set on every focus change, so it is false again as soon as focus returns.
		resumeWaitForFocus = !hasFocus;

		if (hasFocus)
		{
			// Regaining focus also clears an ignore request that was never used.
			ignoreFocusLost = false;
			resumeApplication();
		}
		else
		{
			// The first focus loss after ignoreFocusLost() keeps sounds playing and does not hold
			// back a resume. The flag is cleared after that one use.
			if (!ignoreFocusLost)
			{
				Sound.pauseAllSounds();
			}
			else
			{
				ignoreFocusLost = false;
				resumeWaitForFocus = false;
			}
		}
	}

	public static void switchActivity(Class<? extends Activity> activityClass)
	{
		Intent intent = new Intent(instance.getApplicationContext(), activityClass);
		switchActivity(intent);
	}

	public static void switchActivity(Intent intent)
	{
		LocalActivityManager lam = instance.getLocalActivityManager();
		// The current child is destroyed with finishing set before the next one starts, so only
		// one child activity exists at a time.
		lam.destroyActivity(lam.getCurrentId(), true); // cleans up everything in that activity
		// A fresh id each time. With a reused id, LocalActivityManager may hand back the existing
		// activity instead of starting a new one.
		Window w = lam.startActivity("" + activityID++, intent);
		// Kept so that getRootView and setWakeLock refer to the new screen.
		getGameActivityInstance().contentView = w.getDecorView().getRootView();
		getGameActivityInstance().setContentView(getGameActivityInstance().contentView);

		// update wakelock
		getGameActivityInstance().setWakeLock();
	}

	public static View getRootView()
	{
		return getGameActivityInstance().contentView;
	}

	public static GameActivity getGameActivityInstance()
	{
		return (GameActivity) instance;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume and menu keys get the default handling. All other keys go to the current child
		// activity, and are reported unhandled when there is none.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			|| (keyCode == KeyEvent.KEYCODE_MENU))
		{
			return super.onKeyDown(keyCode, event);
		}

		Activity currentActivity = getCurrentActivity();

		return currentActivity == null ? false : currentActivity.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			|| (keyCode == KeyEvent.KEYCODE_MENU))
		{
			return super.onKeyUp(keyCode, event);
		}

		Activity currentActivity = getCurrentActivity();

		return currentActivity == null ? false : currentActivity.onKeyUp(keyCode, event);
	}

	public static void closeApplication()
	{
		// finish activity
		instance.finish();
	}

	public void showInfoDialog()
	{
		Resources r = getResources();
		// Analytics: indicate info screen
		GameActivity.trackEvent("CAT_INFO", "ACTION_SHOW_INFO", "infoscreen shown", 1);

		View v = getLayoutInflater().inflate(R.layout.dialog_info, null);

		final Dialog dialog = new CustomNativeDialog(this, R.style.Theme_GunsAndGloryAlertDialog);
		dialog.setContentView(v);
		dialog.setTitle(R.string.T_MENU_INFO);

		// Shown as they are if the package lookup fails.
		String versionInfo = "1.0.0";
		String year = "2018";
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			Utils.filterPackageInfo(pInfo);

			versionInfo = pInfo.versionName;
			Calendar cal = Calendar.getInstance(Locale.GERMANY);
			cal.setTimeInMillis(pInfo.lastUpdateTime);
			year = "" + cal.get(Calendar.YEAR);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// no version info available
		}

		String gaDisclaimer = "";
		if (GameActivity.useGoogleAnalytics == GOOGLE_ANALYTICS_ON)
		{
			gaDisclaimer = "\n\n" + getString(R.string.T_GOOGLE_ANALYTICS_DISCLAIMER);
		}

		String gameString;
		// The non-violent feature flag takes precedence over the "free" package name check.
		if (Configuration.getFeature("config.non.violent.edition") != null)
		{
			// viofree
			gameString = r.getString(R.string.T_APPNAME_GLORY);
		}
		else if (getPackageName().contains("free"))
		{
			// free
			gameString = r.getString(R.string.T_APPNAME_FREE);
		}
		else
		{
			// full
			gameString = r.getString(R.string.T_APPNAME);
		}

		TextView text = (TextView) v.findViewById(R.id.txt_info);
		text.setText("© 2010 - " + year + " " + r.getString(R.string.T_VENDOR) + "\n"
			+ gameString + "\n"
			+ versionInfo + gaDisclaimer);

		Button btn = (Button) v.findViewById(R.id.btn_dialog_ok);
		if (btn != null)
		{
			btn.setText(btn.getText().toString().toUpperCase(Locale.getDefault()));

			btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		}

		Button btnPrivacy = (Button) v.findViewById(R.id.btn_dialog_privacy);
		if (btnPrivacy != null)
		{
			btnPrivacy.setText(btnPrivacy.getText().toString().toUpperCase(Locale.getDefault()));

			// The privacy link is offered only when analytics is on; otherwise the button is
			// hidden.
			if (GameActivity.useGoogleAnalytics == GOOGLE_ANALYTICS_ON)
			{
				btnPrivacy.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent browsePrivacyPage = new Intent(android.content.Intent.ACTION_VIEW);
						browsePrivacyPage.setData(Uri.parse("http://play.studio.example/privacy"));
						startActivity(browsePrivacyPage);
					}
				});
			}
			else
			{
				btnPrivacy.setVisibility(View.GONE);
			}
		}

		// Set right before show() so the focus loss caused by the dialog does not pause sounds.
		GameActivity.ignoreFocusLost();
		dialog.show();
	}

	public void showOptInDialog()
	{
		// The main menu always ends up enabled: here at once, otherwise when the user answers yes
		// or no.
		if(!UserProfile.getCurrentProfile().shouldShowAnalyticsQuestion())
		{
			// not going to show opt-in
			setMainMenuEnabled(true);
			return;
		}

		View v = getLayoutInflater().inflate(R.layout.dialog_opt_in, null);

		final Dialog dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, 5, null, null /* null as layout is completely custom */);
		dialog.setContentView(v);

		PsxImageButton yesButton = (PsxImageButton) v.findViewById(R.id.btn_dialog_yes);
		if (yesButton != null)
		{
			yesButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// yes
					UserProfile.getCurrentProfile().allowAnalytics();
					// Saved right away so the answer is kept even if onPause never runs.
					UserProfile.getCurrentProfile().save(GameActivity.this);

					// show main menu allowing user to interact again
					setMainMenuEnabled(true);

					// close dialog
					dialog.dismiss();
				}
			});
		}

		PsxImageButton noButton = (PsxImageButton) v.findViewById(R.id.btn_dialog_no);
		if (noButton != null)
		{
			noButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// no
					UserProfile.getCurrentProfile().resetAnalyticsQuestionCount();
					// Saved right away, the same as the yes answer.
					UserProfile.getCurrentProfile().save(GameActivity.this);

					// show main menu allowing user to interact again
					setMainMenuEnabled(true);

					// close dialog
					dialog.dismiss();
				}
			});
		}

		Button btnPrivacy = (Button) v.findViewById(R.id.btn_dialog_privacy);
		if (btnPrivacy != null)
		{
			btnPrivacy.setText(btnPrivacy.getText().toString().toUpperCase(Locale.getDefault()));

			if (GameActivity.useGoogleAnalytics == GOOGLE_ANALYTICS_ON)
			{
				btnPrivacy.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// A failure to start the browser is caught and only logged.
						try
						{
							Intent browsePrivacyPage = new Intent(android.content.Intent.ACTION_VIEW);
							browsePrivacyPage.setData(Uri.parse("http://play.studio.example/privacy"));
							startActivity(browsePrivacyPage);
						}
						catch (Exception e)
						{
							Log.d("GnG", "Can't start browser.");
						}
					}
				});
			}
			else
			{
				btnPrivacy.setVisibility(View.GONE);
			}
		}

		GameActivity.ignoreFocusLost();
		dialog.show();
	}

	public void showOptionsDialog()
	{
		// Analytics: indicate options screen
		GameActivity.trackEvent("CAT_INFO", "ACTION_SHOW_INFO", "options shown", 1);

		View v = getLayoutInflater().inflate(R.layout.dialog_options, null);

		final Dialog dialog = new CustomNativeDialog(this, R.style.Theme_GunsAndGloryAlertDialog);
		dialog.setContentView(v);
		dialog.setTitle(R.string.T_MENU_OPTIONS);

		CheckBox cbx;

		cbx = (CheckBox) v.findViewById(R.id.cbx_sound);
		cbx.setChecked(UserProfile.getCurrentProfile().isSoundEnabled());

		cbx = (CheckBox) v.findViewById(R.id.cbx_vibration);
		cbx.setChecked(UserProfile.getCurrentProfile().isVibraEnabled());

		// cbx now refers to the vibration box, so only that box is hidden.
		if (!GameActivity.isVibraSupported())
		{
			cbx.setVisibility(View.GONE);
		}

		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each toggle flips the profile setting first, then sets the box from the profile,
				// so the box always shows the stored value.
				switch (v.getId())
				{
					case R.id.cbx_sound:
						UserProfile.getCurrentProfile().switchSound();

						if (UserProfile.getCurrentProfile().isSoundEnabled())
						{
							// Turning sound on restarts the remembered background loop.
							Sound.setBackgroundLoop(Sound.currentBackgroundLoop);
						}
						else
						{
							Sound.setBackgroundLoop(0);
						}

						((CheckBox) v).setChecked(UserProfile.getCurrentProfile().isSoundEnabled());
						break;

					case R.id.cbx_vibration:
						UserProfile.getCurrentProfile().switchVibra();

						((CheckBox) v).setChecked(UserProfile.getCurrentProfile().isVibraEnabled());
						break;
				}
			}
		};

		((CheckBox) v.findViewById(R.id.cbx_sound)).setOnClickListener(onClickListener);
		((CheckBox) v.findViewById(R.id.cbx_vibration)).setOnClickListener(onClickListener);

		// Looked up through the dialog, which finds the view only because setContentView has
		// already run.
		Button privacy = (Button) dialog.findViewById(R.id.privacy_settings);
		// only show privacy settings for the free version with ads
		if (!ProductFlavorsManager.isFreeVersion() || getGameActivityInstance().mOwnedItems.contains("remove_ads"))
		{
			// Hidden in the paid version and once "remove_ads" is owned. The listener below is
			// still attached, but a GONE view cannot be clicked.
			privacy.setVisibility(View.GONE);
		}
		privacy.setOnClickListener(new View.OnClickListener()
		{
			/*
				Show GDPR consent dialog.
			 */
			@Override
			public void onClick(View v)
			{
				FrameworkWrapper.displayTripletGDPRDialog();
			}
		});

		Button btn = (Button) v.findViewById(R.id.btn_dialog_ok);
		if (btn != null)
		{
			btn.setText(btn.getText().toString().toUpperCase(Locale.getDefault()));

			btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		}

		btn = (Button) v.findViewById(R.id.btn_dialog_info);
		if (btn != null)
		{
			btn.setText(btn.getText().toString().toUpperCase(Locale.getDefault()));

			btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The info dialog opens on top; the options dialog stays open.
					showInfoDialog();
				}
			});
		}

		GameActivity.ignoreFocusLost();
		dialog.show();
	}

	public static boolean isVibraSupported()
	{
		Vibrator v = (Vibrator) GunsAndGloryApp.getApplication().getSystemService(Application.VIBRATOR_SERVICE);

		if (v == null)
		{
			return false;
		}
		else
		{
			// hasVibrator exists only from API 11. Older devices count as supported whenever the
			// service exists.
			return (Build.VERSION.SDK_INT < 11) ? true : v.hasVibrator();
		}
	}

	public void setMainMenuEnabled(Activity activity, boolean enabled)
	{
		// Disabling builds a new full-screen overlay on the activity's root view. Any previous
		// overlay is removed first, so only one exists.
		if (!enabled)
		{
			if (mMainMenuOverlay != null)
			{
				// remove outdated
				((ViewGroup) mMainMenuOverlay.getParent()).removeView(mMainMenuOverlay);
				mMainMenuOverlay = null;
			}

			// create clickable overlay
			mMainMenuOverlay = new RelativeLayout(activity);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

			params.setMargins(0, 0, 0, 0);

			// Having a click listener makes the overlay consume every touch, so the menu
			// underneath receives none.
			mMainMenuOverlay.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// swallow clicks so they are not passed through the overlay
				}
			});

			ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
			root.addView(mMainMenuOverlay, params);
		}

		// When enabling, the activity parameter is not used; the existing overlay is only removed.
		setMainMenuEnabled(enabled);
	}

	private void setMainMenuEnabled(boolean enabled)
	{
		// Does nothing when no overlay has been created.
		if (mMainMenuOverlay != null)
		{
			if (!enabled)
			{
				// show overlay now and allow it to handle all clicks
				mMainMenuOverlay.setVisibility(View.VISIBLE);
				mMainMenuOverlay.setEnabled(true);
			}
			else
			{
				// disable overlay and remove it from the view hierarchy
				if (mMainMenuOverlay != null)
				{
					mMainMenuOverlay.setVisibility(View.GONE);
					mMainMenuOverlay.setEnabled(false);

					// remove outdated
					((ViewGroup) mMainMenuOverlay.getParent()).removeView(mMainMenuOverlay);
					mMainMenuOverlay = null;
				}
			}
		}
	}

	private void setWakeLock()
	{
		// Before the first switchActivity there is no content view, so the wake-lock setting is
		// not applied.
		if (contentView != null)
		{
			contentView.setKeepScreenOn(UserProfile.getCurrentProfile().isWakeLockEnabled());
		}
	}

	public static void ignoreFocusLost()
	{
		// Used once: the next focus change consumes it.
		getGameActivityInstance().ignoreFocusLost = true;
	}

	/**
	 * Returns true if in-app billing options are available.
	 *
	 * @return True if in-app billing is supported.
	 */
	public boolean isInAppBillingSupported()
	{
		return isInAppBillingSupported;
	}

	// billing test: the item selected in the list (SkuSelectListener)
	SkuDetail selectedDetail;

	/**
	 * Billing test, called off the UI thread: lists the store items of the package.
	 */
	void retriveSkuDetails(String packageName, ListView list)
	{
		// Called on a background thread. The ListView is touched only through runOnUiThread,
		// because views may only be changed on the UI thread.
		ArrayList<SkuDetail> details = dvwaa_2.getSkuDetails(packageName);
		runOnUiThread(new ListRefreshRunnable(this, list, details));
	}

	/**
	 * Billing test, called off the UI thread: lists the purchases of the package.
	 */
	void retrievePurchases(String packageName, ListView list)
	{
		ArrayList<SkuDetail> purchases = dvwaa_2.getPurchases(packageName);
		runOnUiThread(new ListRefreshRunnable2(this, list, purchases));
	}

	/**
	 * Billing test, called off the UI thread: consumes the purchase and lists the purchases left.
	 */
	void consumePurchase(String packageName, String title, String productId, ListView list)
	{
		// Purchases are fetched only after the consume call returns, so the list shows the state
		// after consuming.
		dvwaa_2.consumePurchase(packageName, productId);
		ArrayList<SkuDetail> purchases = dvwaa_2.getPurchases(packageName);
		runOnUiThread(new ListRefreshRunnable3(this, list, purchases));
	}

	/**
	 * Billing test: opens the wrapper's billing screen to manage subscriptions.
	 */
	void manageSubs()
	{
		StartActivity.startActivity(this, new Intent(this, BillingActivity_.class));
	}

	/**
	 * Billing test, on the UI thread: shows the items in the list.
	 */
	void refreshList(ListView list, ArrayList items)
	{
		// ArrayAdapter shows each entry's toString() in a simple_list_item_1 row.
		list.setAdapter(new ArrayAdapter<SkuDetail>(this, android.R.layout.simple_list_item_1, items));
	}

	/***
	 * Listener to handle billing events.
	 */
	private IBillingBackendListener mBillingBackendListener = new IBillingBackendListener()
	{
		@Override
		public void onCreateNativeItemInformation(String itemId, String title, String description,
			String price)
		{
			// ignored
		}

		@Override
		public void onRequestPurchaseSuccess(String transactionID, String itemId, int quantity)
		{
			// The item is recorded and stored before the tracking calls run.
			handlePurchasedItem(transactionID, itemId, false);

			trackPageView("iap/statechanged/purchased", false);
			trackEvent("CAT_IAP", "ACTION_BUY_SUCCESS", itemId, 1);
		}

		@Override
		public void onRequestPurchaseFailure(String transactionID, String itemId, BillingError error)
		{
			// tracking
			switch(error)
			{
				// An already-owned item is recorded like a purchase. The activity gets
				// onItemPurchased and is not told of a failure.
				case ERROR_ITEM_ALREADY_OWNED:
					// item already owned so finish processing
					handlePurchasedItem(transactionID, itemId, false);
					break;
				case ERROR_DEVELOPER_ERROR:
					trackPageView("iap/response_fail_developer_error", false);
					break;
				case ERROR_ITEM_UNAVAILABLE:
					trackPageView("iap/response_fail_item_unavailable", false);
					break;
				case ERROR_BILLING_NOT_SUPPORTED:
					trackPageView("iap/response_fail_billing_unavailable", false);
					break;
				case ERROR_NETWORK_ERROR:
					trackPageView("iap/response_fail_service_unavailable", false);
					break;
				case ERROR_USER_CANCELED:
					trackPageView("iap/response_fail_user_canceled", false);
					break;
				default:
					trackPageView("iap/response_fail_error", false);
					break;
			}

			// Only real failures reach onItemPurchaseFailed; the owned case was handled above.
			if (error != BillingError.ERROR_ITEM_ALREADY_OWNED)
			{
				// tell current activity if possible
				Activity currentActivity = getCurrentActivity();
				if ((currentActivity != null) && (currentActivity instanceof BaseActivity))
				{
					((BaseActivity) currentActivity).onItemPurchaseFailed(itemId);
				}
			}
		}

		@Override
		public void onTransactionRestored(String transactionID, String itemId, int quantity)
		{
			// stored = true marks restored transactions; fresh purchases pass false.
			handlePurchasedItem(transactionID, itemId, true);
		}

		@Override
		public void onReceivedItemInformation(String itemInfo)
		{
			// ignored
		}

		@Override
		public void onInAppPurchaseSupported(String billingId, boolean isSupported)
		{
			// A negative answer changes nothing: the flag stays false and no activity is told.
			if (isSupported)
			{
				// The restore runs before the flag is set and before item information is
				// requested.
				restoreDatabase();
				isInAppBillingSupported = isSupported;

				// request item details for all items
				BillingManager.requestItemInformation("MyBilling");

				// tell current activity if possible
				Activity currentActivity = getCurrentActivity();
				if ((currentActivity != null) && (currentActivity instanceof BaseActivity))
				{
					((BaseActivity) currentActivity).onInAppBillingAvailabilityChanged(isSupported);
				}
			}
		}
	};

	/*
		Request restored purchases and load the locally stored purchased items.
	 */
	private void restoreDatabase()
	{
		// The activity's private preferences, the same file in which handlePurchasedItem stores
		// each owned item id as a boolean key.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		// ask for transactions
		BillingManager.requestRestorePurchases("MyBilling");

		boolean allIap;
		boolean admobIap;

		// Only "unlock_all" and "remove_ads" are read back here. Other ids come back only through
		// restored transactions.
		allIap = prefs.getBoolean("unlock_all", false);
		admobIap = prefs.getBoolean("remove_ads", false);

		if (allIap) 	mOwnedItems.add("unlock_all");
		if (admobIap)	mOwnedItems.add("remove_ads");

		// update current profile
		if (UserProfile.getCurrentProfile() != null)
		{
			UserProfile.getCurrentProfile().checkIabPurchase();
		}
	}

	/*
		Record a purchased item, store it and tell the current activity about it.

		@param  transactionID purchase ID
		@param  itemId purchased item ID
	 */
	private void handlePurchasedItem(String transactionID, String itemId, boolean stored)
	{
        // Adding to the set and writing the same key are both repeatable, so an id arriving again
        // from a restore or an "already owned" error changes nothing.
        mOwnedItems.add(itemId);

        if (UserProfile.getCurrentProfile() != null)
        {
            // update current profile
            UserProfile.getCurrentProfile().checkIabPurchase();
        }

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(itemId, true);
		// commit() writes synchronously, so the flag is on disk before the activity is told.
		edit.commit();

		// tell current activity if possible
		Activity currentActivity = getCurrentActivity();
		if ((currentActivity != null) && (currentActivity instanceof BaseActivity))
		{
			((BaseActivity) currentActivity).onItemPurchased(itemId, stored);
		}
	}

	/**
	 * Loads the cached weights first, then applies the values from each URL in turn. A failed
	 * download keeps the cached or default values, and onPostExecute still stores them and sets up
	 * interstitials.
	 */
	private class DownloadValuesTask extends AsyncTask<URL, Void, Void>
	{
		@Override
		protected Void doInBackground(URL... urls)
		{
			readPrestoredStuff();

			for (int i = 0; i < urls.length; i++)
			{
				try
				{
					URL url = urls[i];

					BufferedInputStream bufStream = new BufferedInputStream(url.openStream());
					NSDictionary config = NSDictionary.dictionaryWithInputStream(GameActivity.this, bufStream);

					bufStream.close();

					readBackendWeights(config);
				}
				catch (IOException e)
				{
					Log.w("gng", "requestExtraValues - task io exception!", e);
				}
				catch (Exception e)
				{
					// Any other failure, such as an unreadable plist, is logged and the loop goes
					// on with the next URL.
					Log.w("gng", "requestExtraValues - task broke down!", e);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			storeStuff();
		}
	}

	/**
	 * Expects a top-level "interstitial.manager" dictionary such as {admob: 3, adcolony: 1}. Names
	 * are matched case-insensitively, and unknown names or non-numeric values are skipped. A
	 * missing or non-dictionary entry changes nothing.
	 */
	private void readBackendWeights(NSDictionary config)
	{
		if (config == null)
		{
			return;
		}

		ArrayList<String> configKeys = new ArrayList<>();
		configKeys.add("interstitial.manager");

		for (String key : configKeys)
		{
			Object obj = config.objectForKey(key);

			if (obj instanceof NSDictionary)
			{
				NSDictionary backendConfigManager = (NSDictionary) obj;

				Set<String> backends = backendConfigManager.getKeys();
				for (String name : backends)
				{
					try
					{
						if ("admob".equalsIgnoreCase(name))
						{
							weightInterstitialAdmob = backendConfigManager.getIntValue(name);
						}
						else if ("adcolony".equalsIgnoreCase(name))
						{
							weightInterstitialAdColony = backendConfigManager.getIntValue(name);
						}
					}
					catch (NumberFormatException e)
					{
						// ignore
					}
				}
			}
		}
	}

	private void readPrestoredStuff()
	{
		// we use stored values as default to have some usable values
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, 0);

		// interstitial weight config values
		weightInterstitialAdmob = prefs.getInt(PREF_INTERSTITIAL_WEIGHT_ADMOB, weightInterstitialAdmob);
		weightInterstitialAdColony = prefs.getInt(PREF_INTERSTITIAL_WEIGHT_ADCOLONY, weightInterstitialAdColony);
	}

	private void storeStuff()
	{
		// store values for later use
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, 0);
		SharedPreferences.Editor edit = prefs.edit();

		// Saves the weights in use (from server, cache or defaults) for the next start.
		edit.putInt(PREF_INTERSTITIAL_WEIGHT_ADMOB, weightInterstitialAdmob);
		edit.putInt(PREF_INTERSTITIAL_WEIGHT_ADCOLONY, weightInterstitialAdColony);
		edit.commit();

		// configure interstitial manager
		boolean hasAds = getPackageName().contains("free") && !getGameActivityInstance().mOwnedItems.contains("remove_ads");

		// Ads depend on the package name containing "free", not on
		// ProductFlavorsManager.isFreeVersion, and are off once "remove_ads" is owned.
		if (hasAds)
		{
			// interstitial manager
			ProductFlavorsManager.initInterstitials();
			InterstitialManager.init("DefaultInterstitials");
		}
	}

	public void requestExtraValues()
	{
		// "use.online.config.plist" defaults to true, so the download happens unless the game data
		// turns it off.
		if (FrameworkWrapper.getBooleanProperty("use.online.config.plist", ProductFlavorsManager.getGameData(), true))
		{
			// AsyncTask.execute must be called on the UI thread, hence runOnUiThread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						URL url = new URL(SERVER_CONFIG_FILE);
						new DownloadValuesTask().execute(url);
					}
					catch (MalformedURLException e)
					{
						Log.e("gng", "Couldn't run request extra values properly!", e);
					}
				}
			});
		}
		else
		{
			// this will initialize interstitial manager (free version without ad removal)
			storeStuff();
		}
	}

	/*
		Listener for MoreGames events
	 */
	IMoreGamesBackendListener mMoreGamesListener = new IMoreGamesBackendListener()
	{
		/**
		 * called when user has pressed the play button at the MoreGames Banner
		 *
		 * @param _backendId ID of MoreGames backend that has triggered the event
		 */
		@Override
		public void onPlayButtonClicked(String _backendId)
		{
			// show splash screen
			LocalActivityManager lam = GameActivity.this.getLocalActivityManager();

			// start splash activity
			Window w = lam.startActivity("" + activityID++, new Intent(GameActivity.this.getApplicationContext(), SplashScreenActivity.class));
			// Unlike switchActivity, this does not destroy the current child and does not update
			// contentView.
			GameActivity.this.setContentView(w.getDecorView());
		}
	};


	/*
		OnClickListener that sets the requested screen orientation by the clicked view's id
	*/

	private static class OrientationClickListener implements View.OnClickListener
	{
		private Activity activity;

		public OrientationClickListener(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			// Landscape applies to any view id not listed below.
			int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			switch (view.getId())
			{
				case 2131296349:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
					break;
				case 2131296350:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case 2131296351:
					orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
					break;
				case 2131296352:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case 2131296353:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case 2131296354:
					orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
					break;
				case 2131296355:
					orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
					break;
			}

			activity.setRequestedOrientation(orientation);
		}
	}
}
