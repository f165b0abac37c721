/*
 * Static bridge that native game code calls to reach Android services: GDPR consent dialogs and
 * the stored consent level, system dialogs and toasts, runtime permissions, HTTP GET, sharing,
 * locally scheduled notifications, the news page and assorted device queries. Most methods that
 * touch the UI post a Runnable through getActivity().runOnUiThread. Results go back to native code
 * through NativeMessageHandler.fireNativeCallback, addressed by an int pair of callback object and
 * callback method. All state is static: cached package, version and vibration answers, consent
 * fields backed by the "frameworkData" preferences, the permission request map, and the list of
 * alarm ids kept in the activity's own preferences. startup() should run before
 * scheduleNotification, because it creates the notification channel that scheduleNotification
 * posts to and seeds the news values that getNewsPageUrl reads.
 */
package com.hg.framework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.util.Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.hg.android.cocos2dx.Application;
import com.hg.framework.core.R;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.InterstitialManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** This class allows the native code to call Android APIs that require running on the UI thread
 *  and/or whose APIs was changed between SDK versions.
 */
public class FrameworkWrapper
{
    /**
     * Zero means no consent has been loaded into userConsent yet. getGDPRConsent treats any stored
     * value outside 1..3 as absent, so zero is never read back as a real choice.
     */
    public static final int GDPR_CONSENT_UNDEFINED = 0;
    
    // No consent to ads.
    public static final int GDPR_CONSENT_NONE = 1;
    
    // Allows for non-personalized ads to be shown.
    public static final int GDPR_CONSENT_ADS_NO_TRACKING = 2;
    
    // Allows all ad features: personalized and non-personalized ads.
    public static final int GDPR_CONSENT_FULL_ADS = 3;
    
    private static final int GDPR_CONSENT_DEFAULT_VALUE = 1;
    
	/**
	 * Extra keys on the broadcast Intent that scheduleNotification sends to NotificationReceiver:
	 * the int notification id and the fully built Notification object.
	 */
	public static final String EXTRA_NOTIFICATION = "com.hg.framework.NOTIFICATION_DATA";
	public static final String EXTRA_NOTIFICATION_ID = "com.hg.framework.NOTIFICATION_IDENTIFIER";

	/**
	 * Extras on the launcher Intent of a scheduled notification; hasPendingNotification and
	 * getNotificationData read them back from the application's launch intent.
	 */
	public static final String INTENT_DATA_STARTED_FROM_NOTIFICATION = "com.hg.framework.STARTED_FROM_NOTIFICATION";
	public static final String INTENT_DATA_NOTIFICATION_PAYLOAD = "com.hg.framework.NOTIFICATION_PAYLOAD";

	/**
	 * Both values are stored as strings in "frameworkData": the epoch time in seconds of the last
	 * news view, and the app version at that moment; getNewsPageUrl sends them as the since and
	 * version parameters.
	 */
	private static final String PREFERENCES_KEY_NEWS_TIMESTAMP = "framework.news.lastviewed";

	private static final String PREFERENCES_KEY_NEWS_VERSION = "framework.news.lastviewed.version";

	/**
	 * Lazy caches for getPackageName and getVersionNumber; once filled they are never recomputed
	 * for the life of the process.
	 */
	private static String sPackageName;

	private static String versionName;

	/**
	 * hasCheckedVibraSupport makes isVibraSupported probe the device only once; if the VIBRATE
	 * permission was missing at that first probe, the cached answer stays false.
	 */
	private static boolean hasCheckedVibraSupport;

	private static boolean isVibraSupported;
    /**
     * Maps each request code from generatePermissionData to the callback waiting for its answer;
     * onRequestPermissionsResult removes an entry once it acts on it.
     */
    private static SparseArray<IPermissionCallback> sPermissionData = new SparseArray<IPermissionCallback>();
    /**
     * Last issued request code; it is incremented before use, so the first request gets code 1.
     */
    private static int sPermissionRequestId = 0;
    /**
     * When true, getGDPRConsent skips preferences and dialogs and always reports full ads consent.
     */
    private static boolean USE_OLD_CONSENT_STYLE = false;
    
    public static void setUseOldConsentHandling(boolean value)
    {
        USE_OLD_CONSENT_STYLE = value;
    }
    
    /**
     * Same lookup, but never opens the consent dialog.
     */
    public static int getGDPRConsent()
    {
        return getGDPRConsent(false);
    }
    
    /**
     * In-memory copy of the stored consent. It stays GDPR_CONSENT_UNDEFINED until a valid value is
     * read or set, so until then every getGDPRConsent call reads the preferences again.
     */
    private static int userConsent = 0;
    /**
     * Stops displayTripletGDPRDialog from stacking dialogs; it is set before the dialog is built
     * and cleared by the dialog's dismiss listener.
     */
    private static boolean gdprDialogueOpen = false;
    /**
     * adsRequired and rewardedAds choose one of four consent texts in the triplet dialog;
     * adsRequired also hides the non-targeted checkbox and makes the dialog non-cancelable.
     */
    private static boolean adsRequired = false;
    private static boolean rewardedAds = false;
    /**
     * When false, setGDPRConsent passes only consent decreases to the ad managers, not increases.
     */
    private static boolean initOnConsent = true;
    
    public static void setAdsRequired(boolean value)
    {
        adsRequired = value;
    }
    
    public static boolean getAdsRequired()
    {
        return adsRequired;
    }
    
    public static void setHasRewarded(boolean value)
    {
        rewardedAds = value;
    }
    
    public static void setInitOnConsent(boolean value)
    {
        initOnConsent = value;
    }
    
    /**
     * Returns a level from 1 to 3. Example: with nothing stored the read gives -1, which fails the
     * 1..3 check, so GDPR_CONSENT_NONE is returned and userConsent stays 0, and the dialog opens
     * if asked. A stored 2 is cached and returned by later calls without reading preferences
     * again.
     */
    public static int getGDPRConsent(boolean showPromptIfNecessary)
    {
        if (USE_OLD_CONSENT_STYLE)
        {
            return GDPR_CONSENT_FULL_ADS;
        }
        
        if (userConsent == GDPR_CONSENT_UNDEFINED)
        {
            // Reads through getActivity(), so the application activity must already exist when
            // consent is first queried.
            final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
            int consent = sharedPreferences.getInt("GDPRUserConsent", -1);
            if (consent <= 0 || consent > GDPR_CONSENT_FULL_ADS)
            {
                // No valid value saved yet: report GDPR_CONSENT_NONE.
                if (showPromptIfNecessary)
                {
                    displayTripletGDPRDialog();
                }
                
                return GDPR_CONSENT_NONE;
            }
            
            userConsent = consent;
        }
        
        return userConsent;
    }
    
    /**
     * Saves the value and tells the ad managers the signed change. Examples: 2 to 3 gives diff 1;
     * 3 to 1 gives diff -2, which notifies and then ends the app. A first choice of NONE while
     * still UNDEFINED is forced to diff 0, so refusing at first launch neither notifies nor quits.
     */
    public static void setGDPRConsent(int value)
    {
        int diff = (value - userConsent);
        if (userConsent == GDPR_CONSENT_UNDEFINED && value == GDPR_CONSENT_NONE)
        {
            diff = 0;
        }
        
        userConsent = value;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the new level is on disk before the process can be
        // ended a few lines below.
        sharedPreferences.edit().putInt("GDPRUserConsent", userConsent).commit(); //Write instantly.
        
        if (diff != 0)
        {
            // Decreases always reach the ad managers before the exit below; increases reach them
            // only when initOnConsent is set.
            if (initOnConsent || diff < 0)
            {
                InterstitialManager.onConsentChanged(diff);
                AdManager.onConsentChanged(diff);
            }
            
            //Quit the game when consent was lowered.
            if (diff < 0)
            {
                // finishAffinity closes every activity of this task before Utils.exit(0) is
                // called.
                getActivity().finishAffinity();
                Utils.exit(0);
            }
        }
    }
    
	/**
	 * Check for new news items since last timestamp.
	 */
	public static void checkNewsItems(final int callbackObject, final int callbackMethod, final String platform, final String url) 
	{
		// Runs on the UI thread. It builds the news URL with "&itemCount" appended and issues the
		// GET. The response callback runs on the AsyncTask worker thread, not the UI thread, and
		// always fires the native callback with two decimal strings.
		FrameworkWrapper.getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{				
				String newsPageUrl = FrameworkWrapper.getNewsPageUrl(url, platform) + "&itemCount";
				
				FrameworkWrapper.httpGetRequest(new HttpRequestCallback() 
				{
					@Override
					public void onRequestFinished(int statusCode, byte[] data) 
					{
						// response should be: {"info":1,"message":"ok","news":"3","updates":"0"}
						// limit string length.
						int itemCount = 0;
						int updateCount = 0;
						// Only a status 200 body shorter than 255 bytes is parsed. A failed
						// request (status 0, data null), another status or a longer body leaves
						// both counts at 0.
						if (statusCode == 200 && data != null && data.length < 255) 
						{
							String response = new String(data);

							try
							{
								// DOTALL lets .* cross line breaks so matches() can cover the
								// whole body. With the body shown above, group 1 is "3", so
								// itemCount becomes 3. Only digits are captured, so parseInt fails
								// only on values beyond int range, and that failure lands in the
								// catch.
								Pattern pattern = Pattern.compile(".*\"news\"\\s*:\\s*\"(\\d+)\".*", Pattern.DOTALL);
								Matcher patternMatcher = pattern.matcher(response);
								if (patternMatcher.matches() && patternMatcher.groupCount() > 0)
								{
									itemCount = Integer.parseInt(patternMatcher.group(1));
								}
							}
							catch (Exception e)
							{
								FrameworkWrapper.logError("Failed to extract news items from http response: " + e.getMessage());
							}
							
							try 
							{
								// Same extraction for the "updates" field; a body without that
								// field leaves updateCount at 0.
								Pattern pattern = Pattern.compile(".*\"updates\"\\s*:\\s*\"(\\d+)\".*", Pattern.DOTALL);
								Matcher patternMatcher = pattern.matcher(response);
								if (patternMatcher.matches() && patternMatcher.groupCount() > 0)
								{
									updateCount = Integer.parseInt(patternMatcher.group(1));
								}
							} 
							catch (Exception e) 
							{
								FrameworkWrapper.logError("Failed to extract update items from http response: " + e.getMessage());
								itemCount = 0;
							}
						}

						// Item count first, then update count, both as strings.
						NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] { String.valueOf(itemCount), String.valueOf(updateCount)} );
					}
				}, newsPageUrl);

			}
		});
	}
	
	/**
	 * Returns false when there is no activity instead of throwing; otherwise the answer comes from
	 * ContextCompat.checkSelfPermission.
	 */
	public static boolean checkPermission(String permission) 
	{
    	Activity activity = getActivity();
        if (activity == null) 
        {
            return false;
        }   
        return (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * Shows a system dialog with one or two buttons and reports the choice to native code.
	 */
	public static void displaySystemDialog(final int callbackObject, final int callbackMethod, final String title, final String message, final String button1, final String button2)
	{ 
		// On the UI thread. The native callback gets "1" for button1 and "0" for button2. On
		// cancel it gets "0" when a second button exists and "1" when it does not, so dismissing a
		// one-button dialog counts as acceptance. A null button2 gives a one-button dialog; a
		// callbackObject of 0 suppresses every callback.
		FrameworkWrapper.getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
		        // The builder uses the activity from Application.getInstance() as its context.
		        AlertDialog.Builder builder = new AlertDialog.Builder(Application.getInstance());
		        builder.setTitle(title);
		        builder.setMessage(message);
		        
		        builder.setPositiveButton(button1, new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	if (callbackObject != 0)
		            	{
		            		NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] { "1" });
		            	}
		            }
		        });
		        
		        if (button2 != null)
		        {
			        builder.setNegativeButton(button2, new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int which) 
			            {
			            	if (callbackObject != 0)
			            	{
			            		NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] { "0" });
			            	}
			            }
			        });
		        }    
		        
		        builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
		            public void onCancel(DialogInterface dialog) 
		            {
		            	String buttonText = "0";
		            	if(button2 == null)
		            	{
		            		buttonText = "1";
		            	}
		            	
		            	if (callbackObject != 0)
		            	{
		            		NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] { buttonText });
		            	}
		            }
				});    	   
		        builder.create();
		        builder.show();
			}
		});
	}
	
    /**
     * Below API 21 the plain AppCompat builder is returned; from 21 the Material builder, which
     * extends AlertDialog.Builder, so callers treat both the same way.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Activity activity) {
        if (Build.VERSION.SDK_INT < 21) {
            return new AlertDialog.Builder(activity);
        } else {
            return new MaterialAlertDialogBuilder(activity);
        }
    }
    
    /** Displays a GDPR dialogue with a consent checkbox.
     */
	public static void displayGDPRDialog(final int callbackObject, final int callbackMethod, final boolean isPrivacyCheckboxChecked, final boolean forceShowCheckbox)
	{ 
		// On the UI thread. The continue action sits in the negative button slot and reports the
		// checkbox state as "1" or "0". The dialog cannot be canceled or dismissed by an outside
		// touch, so that button is the only way out.
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				View dialogLayout = inflater.inflate(R.layout.gdpr_activity, null);
				AlertDialog.Builder builder = FrameworkWrapper.createAlertDialogBuilder(activity);
				builder.setView(dialogLayout);
				
				Button termsOfServiceButton = (Button) dialogLayout.findViewById(R.id.gtc_link);
				Button privacyPolicyButton = (Button) dialogLayout.findViewById(R.id.privacy_policy_link);
				final CheckBox agreeCheckbox = (CheckBox) dialogLayout.findViewById(R.id.gdpr_consent_checkbox);

				// Set up the buttons
				builder.setNegativeButton(R.string.T_INFO_PRIVACYPOLICYUPDATE_CONTINUE, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{ 
						// Report the checkbox state to native code.
						boolean required = agreeCheckbox.isChecked();
						NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] {required ? "1" : "0"} );
					}
				});

				// The dialog is created here but shown later; AlertDialog.getButton returns the
				// button only after show(), so all button enabling must come after dialog.show().
				final AlertDialog dialog = builder.create();
				termsOfServiceButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						openURL("http://legal.publisher.example/privacy/agb.html");					
					}
				});
				
				privacyPolicyButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// The privacy page URL carries the package name and the getCurrentLocale
						// string, for example lng=de_DE.
						String id = getPackageName();
						String locale = getCurrentLocale().toString();
						openURL("http://legal.publisher.example/privacy/?app="+ id + "&lng=" + locale);						
					}
				});
				
				// Set before any change listener is attached, so this initial state does not
				// change the button.
				agreeCheckbox.setChecked(isPrivacyCheckboxChecked);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				
				dialog.show();
				
				// Without forceShowCheckbox the continue button starts disabled and is then
				// enabled only while the box is checked, so it can only report "1". With
				// forceShowCheckbox it is enabled at once and "0" is possible.
				if (!forceShowCheckbox) 
				{
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
					agreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			        {
			            @Override
			            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			            {
							dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(isChecked);	
			            }
			        });
				} 
				else 
				{
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
				}
			}
		});
	}
	
    /** Displays a GDPR dialogue with 3 buttons.
     */
	public static void displayTripletGDPRDialog()
	{
        // Uses getActivity() as the parent.
        displayTripletGDPRDialog(null);
	}
	
	public static void displayTripletGDPRDialog(Activity parent)
	{
        // Returns at once while a triplet dialog is open. The flag is set here on the calling
        // thread, before the UI-thread work runs, so a second call that arrives before the dialog
        // is built is also rejected.
        if(gdprDialogueOpen) {
            return;
        }
		
        gdprDialogueOpen = true;

        if (parent == null) 
        {
            parent = getActivity();
        }
        final Activity activity = parent;

		parent.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				final LayoutInflater inflater = activity.getLayoutInflater();
				final View dialogLayout = inflater.inflate(R.layout.gdpr_activity_full_choice, null);
						
				// Fixed light-on-dark colors for text, background and buttons, applied to each
				// view below.
				final int FONT_COLOR = Color.rgb(250, 250, 250);
				final int BACKGROUND_COLOR = Color.rgb(64, 64, 64);
                final int BUTTON_COLOR = Color.rgb(96, 96, 96);

                dialogLayout.setBackgroundColor(BACKGROUND_COLOR);
				final AlertDialog.Builder builder = FrameworkWrapper.createAlertDialogBuilder(activity);
				builder.setView(dialogLayout);
				
				TextView label = ((TextView)dialogLayout.findViewById(R.id.gdpr_text));
				label.setTextColor(FONT_COLOR);
                // Picks one of four texts: ads required or optional, each with or without rewarded
                // ads.
                if (adsRequired) {
                    if (rewardedAds) {
                        label.setText(R.string.T_INFO_CONSENT_TEXT_REWARDED_ADS_REQUIRED);
                    } else {
                        label.setText(R.string.T_INFO_CONSENT_TEXT_ADS_REQUIRED);
                    }
                } else {
                    if (rewardedAds) {
                        label.setText(R.string.T_INFO_CONSENT_TEXT_REWARDED_ADS_OPTIONAL);
                    } else {
                        label.setText(R.string.T_INFO_CONSENT_TEXT_ADS_OPTIONAL);
                    }
                }
				
                Button termsOfServiceButton = (Button) dialogLayout.findViewById(R.id.gtc_link);
                termsOfServiceButton.setTextColor(FONT_COLOR);
                termsOfServiceButton.setBackgroundColor(BUTTON_COLOR);
                
                Button privacyPolicyButton = (Button) dialogLayout.findViewById(R.id.privacy_policy_link);
                privacyPolicyButton.setTextColor(FONT_COLOR);
                privacyPolicyButton.setBackgroundColor(BUTTON_COLOR);
                
                final Button confirmButton = (Button) dialogLayout.findViewById(R.id.gdpr_confirm_button);
                confirmButton.setTextColor(FONT_COLOR);
                confirmButton.setBackgroundColor(BUTTON_COLOR);
                // Both labels are loaded now so the listeners can switch the confirm button
                // between save and save-and-quit without another lookup.
                final String saveLabel = activity.getString(R.string.T_INFO_CONSENT_SAVE);
                confirmButton.setText(saveLabel);
                final String saveAndRestartLabel = activity.getString(R.string.T_INFO_CONSENT_SAVE_AND_QUIT);
                
                // The restart warning starts hidden; the checkbox listeners show it when the
                // selection changes the consent level.
                final TextView warningRestartRequired = (TextView) dialogLayout.findViewById(R.id.gdpr_restart_required_indicator);
                warningRestartRequired.setTextColor(FONT_COLOR);
                warningRestartRequired.setEnabled(false);
                warningRestartRequired.setVisibility(View.INVISIBLE);
                
                final CheckBox agreeNonTargetedAdsCheckbox = (CheckBox) dialogLayout.findViewById(R.id.gdpr_ads_checkbox);
                agreeNonTargetedAdsCheckbox.setTextColor(FONT_COLOR);
                
                final CheckBox agreeTargetedAdsCheckbox = (CheckBox) dialogLayout.findViewById(R.id.gdpr_personalized_ads_checkbox);
                agreeTargetedAdsCheckbox.setTextColor(FONT_COLOR);
                
                // Initial state mirrors the current consent: level 3 checks both boxes, level 2
                // checks only non-targeted, and anything lower unchecks both and disables the
                // targeted box, since it depends on the other one. These calls come before the
                // listeners are registered, so none of them fires the warning logic.
                // getGDPRConsent() here never opens a prompt.
                if(getGDPRConsent() >= FrameworkWrapper.GDPR_CONSENT_FULL_ADS)
                {
                    agreeNonTargetedAdsCheckbox.setChecked(true);
                    agreeTargetedAdsCheckbox.setChecked(true);
                    agreeTargetedAdsCheckbox.setEnabled(true);
                }
                else if(getGDPRConsent() >= FrameworkWrapper.GDPR_CONSENT_ADS_NO_TRACKING)
                {
                    agreeNonTargetedAdsCheckbox.setChecked(true);
                    agreeTargetedAdsCheckbox.setChecked(false);
                    agreeTargetedAdsCheckbox.setEnabled(true);
                }
                else
                {
                    agreeNonTargetedAdsCheckbox.setChecked(false);
                    agreeTargetedAdsCheckbox.setChecked(false);
                    agreeTargetedAdsCheckbox.setEnabled(false);
                }

				final AlertDialog dialog = builder.create();
				termsOfServiceButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						openURL("http://legal.publisher.example/privacy/agb.html");					
					}
				});
				
				privacyPolicyButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						String id = getPackageName();
						String locale = getCurrentLocale().toString();
						openURL("http://legal.publisher.example/privacy/?app="+ id + "&lng=" + locale);						
					}
				});
								
				// With mandatory ads the non-targeted box is forced on and hidden, leaving only
				// the personalized choice. Because this runs before the listeners are attached, no
				// callback fires.
				if (adsRequired)
				{
				    agreeNonTargetedAdsCheckbox.setEnabled(false); //ads can't be opted out in this app, they are mandatory.
				    agreeNonTargetedAdsCheckbox.setChecked(true);
				    agreeNonTargetedAdsCheckbox.setVisibility(View.GONE);
		            agreeTargetedAdsCheckbox.setEnabled(true);
		            
		            //Do not allow a choice to not agree.
	                dialog.setCancelable(false);
	                dialog.setCanceledOnTouchOutside(false);
				}
				
				// Listener for the non-targeted box. Unchecking it also clears and disables the
				// targeted box, because targeted consent needs non-targeted consent. The resulting
				// level is then compared with the current one. Example: current 3, uncheck gives
				// level 1 < 3, so the warning shows and the button reads save-and-quit.
				CompoundButton.OnCheckedChangeListener consentChangeListener = new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if (!isChecked)
                        {
                            // hgAssert throws a RuntimeException if this branch runs while
                            // adsRequired is set.
                            hgAssert(!adsRequired, "Opting out of ads is forbidden and should be impossible in this app!");
                            agreeTargetedAdsCheckbox.setChecked(false);
                            agreeTargetedAdsCheckbox.setEnabled(false);
                        }
                        else
                        {
                            agreeTargetedAdsCheckbox.setEnabled(true);
                        }
                        
                        if(calculateConsentFromCheckboxes(agreeNonTargetedAdsCheckbox.isChecked(), agreeTargetedAdsCheckbox.isChecked()) < FrameworkWrapper.getGDPRConsent())
                        {
                            warningRestartRequired.setEnabled(true);
                            warningRestartRequired.setVisibility(View.VISIBLE);
                            confirmButton.setText(saveAndRestartLabel);
                        }
                        else
                        {
                            warningRestartRequired.setEnabled(false);
                            warningRestartRequired.setVisibility(View.INVISIBLE);
                            confirmButton.setText(saveLabel);
                        }
                    }
                };
                agreeNonTargetedAdsCheckbox.setOnCheckedChangeListener(consentChangeListener);
                
                // Listener for the targeted box. Example: current 3, unchecking gives 2 < 3, so
                // the warning shows with the quit label. Current 2, checking gives 3, so the
                // warning shows but the label stays save. Any other change hides the warning.
                agreeTargetedAdsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if(calculateConsentFromCheckboxes(agreeNonTargetedAdsCheckbox.isChecked(), agreeTargetedAdsCheckbox.isChecked()) < FrameworkWrapper.getGDPRConsent())
                        {
                            warningRestartRequired.setEnabled(true);
                            warningRestartRequired.setVisibility(View.VISIBLE);
                            confirmButton.setText(saveAndRestartLabel);
                        }
                        else if (calculateConsentFromCheckboxes(agreeNonTargetedAdsCheckbox.isChecked(), agreeTargetedAdsCheckbox.isChecked()) == GDPR_CONSENT_FULL_ADS
                                 && getGDPRConsent() == GDPR_CONSENT_ADS_NO_TRACKING)
                        {
                            warningRestartRequired.setEnabled(true);
                            warningRestartRequired.setVisibility(View.VISIBLE);
                            confirmButton.setText(saveLabel);
                        }
                        else
                        {
                            warningRestartRequired.setEnabled(false);
                            warningRestartRequired.setVisibility(View.INVISIBLE);
                            confirmButton.setText(saveLabel);
                        }
                    }
                });
				// restartRequired must be worked out before setGDPRConsent replaces userConsent,
				// because the comparison needs the old level. Example: old 3, new 2 means true, so
				// the app ends after saving. A raise or an unchanged level just dismisses the
				// dialog.
				confirmButton.setOnClickListener(new View.OnClickListener()
				{
                    @Override
                    public void onClick(View v)
                    {
                        int consent = calculateConsentFromCheckboxes(agreeNonTargetedAdsCheckbox.isChecked(), agreeTargetedAdsCheckbox.isChecked());
                        
                        //Restart is required if one of the consents is lower.
                        boolean restartRequired = consent < getGDPRConsent();
                                                
                        setGDPRConsent(consent);
                        
                        if (restartRequired)
                        {
                            getActivity().finishAffinity();
                            Utils.exit(0);
                        }
                        
                        dialog.dismiss();
                    }
				});
				
				// Clearing the flag on dismiss lets the dialog open again later, whichever path
				// closed it.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
                {
                    public void onDismiss(DialogInterface dialog) 
                    {
                        gdprDialogueOpen = false;
                    }
                });
				
				dialog.show();
				
			}
        });
	}
	
	public static void displayToast(final String caption, final int duration) 
	{
		getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Toast only accepts 0 (short) or 1 (long); other values are treated as
				// milliseconds, where more than 2000 maps to long (1) and the rest to short (0).
				// Example: 3000 gives 1, 500 gives 0.
				int len = duration;
				// Arrives here already on the UI thread, posted by runOnUiThread above.
				if (len != 0 && len != 1) 
				{
					len = duration > 2000 ? 1 : 0;
				}
				
				Toast.makeText(FrameworkWrapper.getActivity(), caption, len).show();	
			}
		});
	}

	/**
	 * The timestamp is in milliseconds since the epoch; output is the default locale's short date
	 * style.
	 */
	public static String formatTimestampToLocalizedDate(long timestamp)
	{      
		return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(timestamp));
	}
	
	/**
	 * Long date style plus short time style, in the default locale and time zone.
	 */
	public static String formatTimestampToLocalizedDateLong(long timestamp)
	{
		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(timestamp));
	}

	/**
	 * Java's Locale can report the legacy codes in, ji and iw; they are mapped to id, yi and he.
	 * Example: language iw with country IL yields "he_IL". A locale without a country yields a
	 * trailing underscore, such as "en_".
	 */
	public static String getCurrentLocale() 
	{
		Locale locale = Locale.getDefault();

		String language = locale.getLanguage();
		if ("in".equals(language))
		{
			language = "id";
		}
		else if ("ji".equals(language)) 
		{
			language = "yi";
		} 
		else if ("iw".equals(language))
		{
			language = "he";
		}
		
		return language + "_" + locale.getCountry();
	}

	public static String getDeviceName() 
	{
		return android.os.Build.MODEL;
	}

	/**
	 * Density in dpi, taken from getDisplayMetrics, so it uses real metrics on API 17 and up.
	 */
	public static int getDisplayDensity()
	{
		return getDisplayMetrics().densityDpi;
	}

	/**
	 * Path of the shared external storage root as a string.
	 */
	@SuppressWarnings("deprecation")
	public static String getExternalStorageDirectory() 
	{
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * App-specific external pictures directory, which needs no storage permission.
	 */
	public static String getExternalImageDirectory() 
	{
		return getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static long getMemorySize() 
	{
		// On API 16 and up the total comes from ActivityManager.MemoryInfo in bytes; older
		// versions parse the first line of /proc/meminfo. Any parsing or I/O failure is logged and
		// 0 is returned.
		if (Build.VERSION.SDK_INT >= 16) 
		{
			ActivityManager mi = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			mi.getMemoryInfo(info);
			return info.totalMem;
		} 
		else 
		{
			RandomAccessFile reader = null;

			try 
			{
				reader = new RandomAccessFile("/proc/meminfo", "r");
				String load = reader.readLine();

				// Example: the line "MemTotal:  2048000 kB". The last space sits before "kB" and
				// the one before it sits before the number, so the substring is "2048000", and
				// times 1024 gives the size in bytes.
				int firstIndex = load.lastIndexOf(" ");
				int secondIndex = load.lastIndexOf(" ", firstIndex - 1);

				String totalMemString = load.substring(secondIndex + 1, firstIndex);

				return Long.parseLong(totalMemString) * 1024;
			} 
			catch (Exception ex) 
			{
				FrameworkWrapper.logError("Failed to read memory size");
			} 
			finally 
			{
				if (reader != null)
				{
					try 
					{
						reader.close();
					} 
					catch (IOException e) {}
				}
			}

			return 0;
		}
	}
	
	/**
	 * Returns the payload only when the app was launched from a notification that carried one;
	 * otherwise null.
	 */
	public static String getNotificationData()
	{
		String ret = null;
		
        Intent intent = Application.getApplicationInstance().getApplicationIntent();
		if (intent != null && intent.getBooleanExtra(INTENT_DATA_STARTED_FROM_NOTIFICATION, false))
		{
			ret = intent.getStringExtra(INTENT_DATA_NOTIFICATION_PAYLOAD);
		}
		
		return ret;
	}

	/**
	 * Cached after the first call.
	 */
	public static String getPackageName() 
	{
		if (sPackageName == null)
		{
			sPackageName = getActivity().getPackageName();
		}
		return sPackageName;
	}

	public static String getRandomUUID() 
	{
		return UUID.randomUUID().toString();
	}

	public static int getSDKVersion() 
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	@SuppressWarnings("deprecation")
	public static String getUniqueInstallationID() 
	{
		// The id is generated once and saved under "UniqueIdent" in the "options" preferences;
		// later calls return that same value until the app data is cleared.
		final SharedPreferences preferences = getActivity().getSharedPreferences("options", Context.MODE_PRIVATE);
		final String uniqueId = preferences.getString("UniqueIdent", null);
		if (uniqueId == null) 
		{
			final String ident = FrameworkWrapper.getRandomUUID();
			final SharedPreferences.Editor edit = preferences.edit();
			edit.putString("UniqueIdent", ident);
			edit.commit();
			return ident;
		}
		return uniqueId;
	}

	public static String getVendorName()
	{
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * The version name is cached after the first lookup; if the package lookup fails, "1.0.0" is
	 * cached instead.
	 */
	public static String getVersionNumber() 
	{
		if (versionName == null) 
		{
			try 
			{
				Activity activity = getActivity();
				PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				
				Utils.filterPackageInfo(pi);
								
				versionName = pi.versionName;
			} 
			catch (PackageManager.NameNotFoundException e)
			{
				// Fallback
				versionName = "1.0.0";
			}
		}
		return versionName;
	}
		
	/**
	 * True only when the application's launch intent carries the started-from-notification flag
	 * set by scheduleNotification.
	 */
	public static boolean hasPendingNotification()
	{
		Intent intent = Application.getApplicationInstance().getApplicationIntent();
		if (intent != null)
		{
			return intent.getBooleanExtra(INTENT_DATA_STARTED_FROM_NOTIFICATION, false);
		}
		else
		{
			return false;
		}
	}

	/** Use the native message handler to process the server response.
	 */
	public static void httpGetRequest(final int callbackObject, final int callbackMethod, final String url) 
	{		
		// The native callback receives the status code as a string plus the raw body bytes; status
		// 0 with null data means no response was read. It fires on the AsyncTask worker thread.
		httpGetRequest(new HttpRequestCallback() 
		{
			@Override
			public void onRequestFinished(int statuscode, byte[] data) 
			{		
				NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] { String.valueOf(statuscode) }, data);
			}
		}, url);
	}
	
	/**
	 * The whole request runs in doInBackground, so the callback runs on that worker thread.
	 * Connect timeout is 15 seconds and read timeout 10 seconds. HttpURLConnection follows
	 * redirects only within the same protocol.
	 */
	private static void httpGetRequest(final HttpRequestCallback callback, final String url) 
	{		
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
				InputStream is = null;
				ByteArrayOutputStream baos = null;
				
				try
				{
                    String prefix = "";
                    if (!url.contains("://")) {
                        // url is missing protocol version
                        prefix = "http://";
                    }

                    String urlFinal = prefix + url;
					URL server = new URL(urlFinal);
					HttpURLConnection conn = (HttpURLConnection) server.openConnection();
					conn.setReadTimeout(10000); // milliseconds
					conn.setConnectTimeout(15000); // milliseconds
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
                    conn.setInstanceFollowRedirects(true);
					
					conn.connect();
					
					// getResponseCode blocks until the status line arrives. For statuses of 400
					// and above, getInputStream throws, so such responses end in the IOException
					// branch and report status 0 with null data.
					int statusCode = conn.getResponseCode();
                    byte[] responseData = null;					
                    is = conn.getInputStream();							
                    if (is != null) 
                    {
					    baos = new ByteArrayOutputStream();

					    // The body is read in 4096-byte chunks until read returns -1.
					    int bytesRead = 0;
					    byte[] buffer = new byte[4096];
					    while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) 
					    {
						    baos.write(buffer, 0, bytesRead);
					    }
					    baos.flush();
					    responseData = baos.toByteArray();
                    }

					callback.onRequestFinished(statusCode, responseData);
				}
				catch (MalformedURLException e) 
				{
					e.printStackTrace();
					callback.onRequestFinished(0, null);
				}
				catch (IOException e) 
				{
					e.printStackTrace();
					callback.onRequestFinished(0,  null);
				}
				finally
				{
					// baos exists only when is was opened, so both are closed under the same
					// check.
					if (is != null)
					{
						try 
						{
							is.close();
						} 
						catch (IOException e) {}
						
						try
						{
							baos.close();
						}
						catch (IOException e) {}
					}
				}
				return null;
			}
		}.execute(new Void[0]);
	}
	
	/**
	 * The answer is cached. It first needs the VIBRATE permission, then on API 11 and up asks
	 * Vibrator.hasVibrator; below 11 it assumes support.
	 */
	public static boolean isVibraSupported() 
	{
		if (!hasCheckedVibraSupport) 
		{
			hasCheckedVibraSupport = true;
			if (FrameworkWrapper.checkPermission(Manifest.permission.VIBRATE)) {
	            if (android.os.Build.VERSION.SDK_INT >= 11) 
	            {
	                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	                isVibraSupported = vibrator != null && vibrator.hasVibrator();
	            } 
	            else 
	            {
	                // No way to detect vibra support in these SDK versions, assume it has vibration support.
	                isVibraSupported = true;
	            }
	        }
		}
		return isVibraSupported;
	}

	/**
	 * A null or empty id becomes the market details URI for this package; any other id is used as
	 * the complete URI.
	 */
	public static void openRateMe(String id) 
	{		
		if (id == null || id.isEmpty()) 
		{
			id = "market://details?id=" + FrameworkWrapper.getPackageName();
		}
		StartActivity.startActivity(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(id)));
	}

	/**
	 * Opens the system settings page for this app through a package: URI.
	 */
	public static void openAppDetailsSettings() 
	{		
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", FrameworkWrapper.getPackageName(), null);
		intent.setData(uri);
		StartActivity.startActivity(getActivity(), intent);
	}

	// Opens the URL in an external app if possible, otherwise in an in-app WebView.
	// Runs on the UI Thread.
	public static void openURL(String url) 
	{
		final Activity activity = getActivity();
		final String uri = url;
		// On the UI thread, in three steps. First a direct launch with
		// FLAG_ACTIVITY_REQUIRE_DEFAULT. If that throws, it retries without the flag unless the
		// resolved handler's short component name contains "BrowserStub". If neither launches, it
		// shows a WebView dialog. The force_webview resource or the hard-coded manufacturer and
		// model check skips the external launch in both steps.
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				boolean opened = false;
				try
				{
					// Try to handle URLs as a normal intent if possible
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					// FLAG_ACTIVITY_REQUIRE_DEFAULT makes the platform throw instead of showing a
					// chooser when there is no single default handler, which moves control to the
					// catch.
					myIntent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_DEFAULT);
                    
					boolean amazon = Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT");
					if (!activity.getResources().getBoolean(R.bool.force_webview) && !amazon)
					{
					    StartActivity.startActivity(activity, myIntent);
					    opened = true;
					}
				}
				catch (Exception ex) 
				{
					// Retry, unless only a browser stub would handle the intent.
					try
					{
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));		
						// resolveActivity returns null when nothing handles the intent; the
						// resulting exception lands in the inner catch and leads to the WebView.
						ComponentName componentName = myIntent.resolveActivity(Application.getInstance().getPackageManager());
						boolean amazon = Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT");

						if (!activity.getResources().getBoolean(R.bool.force_webview) && !componentName.toShortString().contains("BrowserStub") && !amazon) 
						{
						    StartActivity.startActivity(activity, myIntent);
						    opened = true;
						}
					}
					catch (Exception ex2)
					{
						//WebView needed
					}
				}
					
				if (!opened)
				{										
					// Fall back on a webview (always on Amazon Fire TV devices or when forced).
					String ok = "Ok";
					try 
					{
						ok = activity.getResources().getString(android.R.string.ok);
					}
					catch (Resources.NotFoundException e) {}
					
					FrameworkWrapper.openWebViewForUrl(null, uri.toString(), ok);
				}
			}
		});
	}

	public static void requestPermission(final int callbackObject, final int callbackMethod, final String permission, final String explanation) 
	{
		// Native entry point: the callback ids and the explanation text are wrapped in
		// PermissionData, which reports "1" or "0" for the permission.
		requestPermission(permission, new PermissionData(callbackObject, callbackMethod, explanation));
	}
	
	/**
	 * If the permission is already granted, the callback fires at once on the calling thread.
	 * Otherwise the system request goes out with a new request code, and the answer arrives only
	 * when the activity passes its result to onRequestPermissionsResult.
	 */
	public static void requestPermission(final String permission, final IPermissionCallback callback) 
	{
		if (checkPermission(permission))
		{
			callback.OnPermissionGranted(permission);
		}
		else
		{
			Activity activity = getActivity();
            // Permission has not been granted, request permission
            ActivityCompat.requestPermissions(activity, new String[] { permission }, generatePermissionData(callback));
		}
	}
	
	/**
     * Called from the activity to continue handling the permission request result.
     */
    public static void onRequestPermissionsResult( int requestCode, final String[] permissions, int[] grantResults )
    {
        // Only the first permission and grant result are examined. Unknown request codes are
        // ignored; empty arrays, as from an interrupted request, return early and leave the map
        // entry in place.
        final IPermissionCallback p = sPermissionData.get(requestCode);
        if (p == null)
        {
        	// Unknown request, do nothing.
            return;
        }
                
        if (permissions.length == 0 || grantResults.length == 0)
        {
        	// Something went wrong, abort and do nothing.
        	return;
        }
        
        // Remove permission data from SparseArray, not used any more anyway.
        sPermissionData.remove(requestCode);
        
        // The entry has been removed by now, so a retry from the dialog below registers the same
        // callback under a new request code.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Permission granted
            p.OnPermissionGranted(permissions[0]);
        }
        else
        {
            // Request permission was denied.
        	if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0]))
        	{
        		// The system won't bother to re-show the permission dialogue any more if the user has clicked "never ask again.
        		// So we must completely omit showing the settings popup, it would no longer do anything.
                p.OnPermissionDenied(permissions[0]);;
            }
            else
            {
            	// The rationale dialog appears only when the system would still show the request
            	// again and an explanation text exists; every other denial reports at once.
            	String explanation = p.getExplanation();
                if (explanation == null || explanation.length() == 0)
                {
                	// There is no explanation text for this permission request.
                	p.OnPermissionDenied(permissions[0]);;
                }
                else
                {
                	// Create a prompt to (re)tell the user about the restriction and give them an option to give you a permission anyway.
                	Activity activity = getActivity();
                    
                    // The rationale dialog is built with the Application.getInstance() activity as
                    // context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Application.getInstance());
                    builder.setTitle(activity.getString(R.string.T_ANDROIDM_PERMISSION_HEADLINE));
                    builder.setMessage(explanation);
                    // Retry
                    builder.setPositiveButton(activity.getString(R.string.T_ANDROIDM_PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int which) 
                        {
                        	// Retry requesting permission from user
                            FrameworkWrapper.requestPermission(permissions[0], p);
                        }
                    });
                    
                    // Sure
                    builder.setNegativeButton(activity.getString(R.string.T_ANDROIDM_PERMISSION_BUTTON_SURE), new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int which) 
                        {
                        	// Stop permission request, we already asked twice, do not ask a third time.
                        	p.OnPermissionDenied(permissions[0]);;
                        }
                    });
                    
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
                    {
                        public void onCancel(DialogInterface dialog) 
                        {
                        	// Stop permission request, we already asked twice, do not ask a third time.
                        	p.OnPermissionDenied(permissions[0]);;
                        }
                    });
                                        
                    builder.create();
                    builder.show();
                }
            }
        }
    }

	public static void removeAllNotifications() 
	{
		// On the UI thread. It cancels every shown notification, then each pending alarm listed
		// under "alarm", then empties that list.
		final Activity activity = getActivity();
	    activity.runOnUiThread(new Runnable() 
	    {
	        @Override
	        public void run() 
	        {
	    		Context context = Application.getInstance();	
	    		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    		notificationManager.cancelAll();
	    		
	    		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    		SharedPreferences preferences = Application.getInstance().getPreferences(Context.MODE_PRIVATE);
	    		String alarmText = preferences.getString("alarm", "");
	    		// The list looks like "12;34;", so split(";") yields the ids. Empty pieces are
	    		// skipped, and unparsable ones are logged and skipped.
	    		String[] alarms = alarmText.split(";");
	    		for (int i = 0; i< alarms.length; ++i)
	    		{
	    		    try 
	    		    {
	    		    	if (alarms[i].length() == 0)
	    		    	{
	    		    		continue;
	    		    	}
	    		    	int id = Integer.parseInt(alarms[i]);
			            // Rebuilds a PendingIntent with the same request code and receiver class
			            // that scheduleNotification used. Extras take no part in PendingIntent
			            // matching, so this matches the scheduled one, and cancel() plus
			            // alarmManager.cancel remove it.
			            Intent notificationIntent = new Intent(activity.getApplicationContext(), NotificationReceiver.class);
			            PendingIntent pendingIntent;
						if (Build.VERSION.SDK_INT < 23) {
							pendingIntent = PendingIntent.getBroadcast(activity, id, notificationIntent, 0);
						} else {
							pendingIntent = PendingIntent.getBroadcast(activity, id, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
						}
			            pendingIntent.cancel();
			            alarmManager.cancel(pendingIntent);
	    		    }
	    		    catch (NumberFormatException e) 
	    		    {
	    		        FrameworkWrapper.logError("Error Unscheduling alarm: " + alarms[i]);
	    		    }
	    		}
	    		// The list is cleared even if some entries could not be parsed.
	    		SharedPreferences.Editor edit = preferences.edit();
	    		edit.putString("alarm", "");
	    		edit.commit();			    	
			}
	    });
	}

	@SuppressLint("NewApi")
	public static void setKeepScreenOn(final boolean enable) 
	{
		// Posted to the UI thread because it changes a view.
		getActivity().runOnUiThread(new Runnable() 
		{			
			@Override
			public void run() 
			{
				ViewGroup layout = Application.getApplicationInstance().getLayout();
				layout.setKeepScreenOn(enable);				
			}
		});		
	}

	/**
	 * Does nothing when subject, text and image path are all null. An image is copied into the
	 * cache subdirectory "hgutil_shared" and shared as a FileProvider content URI with a read
	 * grant; without an image the type is text/plain. The chooser is started through
	 * ShareActivityCallback with the callback ids and the copied file.
	 */
	public static void share(final int callbackObject, final int callbackMethod, final String subject, final String text, final String imagePath) 
	{
		if (subject == null && text == null && imagePath == null) 
		{
			return;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		File tmpFile = null;
		
		if (imagePath != null) 
		{
			Activity activity = getActivity();
						
			// Backslashes become slashes so lastIndexOf("/") finds the file name. Example:
			// "dir\shot.png" gives "shot.png". A file of the same name already in the cache folder
			// is overwritten.
			String sourcePath = imagePath.replace("\\", "/");
			
    		// Copy the image to the app's cache directory so it can be shared through the FileProvider.
    		File sharedDirectory = new File(activity.getCacheDir(), "hgutil_shared");
    		if (!sharedDirectory.exists()) 
    		{
    		    sharedDirectory.mkdirs();
    		}
    		
    		String fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
    		File source = new File(sourcePath);
    		File destination = new File(sharedDirectory, fileName);
    		FrameworkWrapper.copyFile(source, destination);
    		    		    		
    		// The authority comes from a string resource and must match the FileProvider declared
    		// in the manifest, otherwise getUriForFile throws.
    		Uri uri = FileProvider.getUriForFile(activity, activity.getResources().getString(R.string.contentprovider_authority), destination);		           
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            
            tmpFile = destination;
		}
		else 
		{
			shareIntent.setType("text/plain");
		}

		if (subject != null) 
		{
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}

		if (text != null)
		{
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		}

		ShareActivityCallback callback = new ShareActivityCallback(callbackObject, callbackMethod, tmpFile);
		callback.startActivity(Intent.createChooser(shareIntent, null));
	}

	/**
	 * On the UI thread. It starts NewsPageActivity with the callback ids, platform and url as
	 * extras, then records the current time and version.
	 */
	public static void showNewsPage(final int callbackObject, final int callbackMethod, final String platform, final String url) 
	{
		FrameworkWrapper.getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{				
				Intent newsIntent = new Intent(FrameworkWrapper.getActivity(), NewsPageActivity.class);
				newsIntent.putExtra("com.hg.news.extra.callbackObject", callbackObject);
				newsIntent.putExtra("com.hg.news.extra.callbackMethod", callbackMethod);
				newsIntent.putExtra("com.hg.news.extra.platform", platform);
				newsIntent.putExtra("com.hg.news.extra.url", url);
				StartActivity.startActivity(FrameworkWrapper.getActivity(), newsIntent);

				// Update news and version timestamp.
				String currentTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
				// The time is stored in seconds (milliseconds / 1000), which becomes the since
				// value for the next getNewsPageUrl.
				SharedPreferences.Editor edit = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE).edit();
				edit.putString(PREFERENCES_KEY_NEWS_TIMESTAMP, currentTimestamp);
				edit.putString(PREFERENCES_KEY_NEWS_VERSION, FrameworkWrapper.getVersionNumber());
				edit.commit();
			}
		});
	}

	/**
	 * Calls FrameworkWrapperPlatform.startup first, then does first-run seeding and channel setup.
	 */
	public static void startup() 
	{		
		FrameworkWrapperPlatform.startup();		 
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
		
		// Init newsTimestamp to now if nothing is set.
        String newsTimestamp = sharedPreferences.getString(PREFERENCES_KEY_NEWS_TIMESTAMP, "-1");
        // On first run the timestamp is set to now, so the first since value is the first launch
        // time rather than getNewsPageUrl's "0" default.
        if (newsTimestamp.equals("-1")) 
        {
        	newsTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
        	
        	SharedPreferences.Editor edit = sharedPreferences.edit();
    		edit.putString(PREFERENCES_KEY_NEWS_TIMESTAMP, newsTimestamp);
    		edit.commit();
        }
		
		// Init stored version if nothing is set.
		String version = sharedPreferences.getString(PREFERENCES_KEY_NEWS_VERSION, null);
		if (version == null) 
		{
			version = FrameworkWrapper.getVersionNumber();
    		SharedPreferences.Editor edit = sharedPreferences.edit();
    		edit.putString(PREFERENCES_KEY_NEWS_VERSION, version);
    		edit.commit();
		}
		
		// On API 26 and up, notifications need a channel. This creates one named T_APPNAME with
		// the id package + ".notificationChannel", which is the id scheduleNotification posts to.
		// Creating a channel that already exists does not duplicate it.
		if (Build.VERSION.SDK_INT >= 26) 
		{
		    // > Android 8.0
		    
		    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		    final String channelId = FrameworkWrapper.getPackageName() + ".notificationChannel";
		    final NotificationChannel channel = new NotificationChannel(channelId, getActivity().getResources().getString(R.string.T_APPNAME), NotificationManager.IMPORTANCE_DEFAULT);
		    channel.enableVibration(true);
		    channel.enableLights(true);
		    notificationManager.createNotificationChannel(channel);
		}		
	}

	/**
	 * On the UI thread. The Notification is built now but posted later: an alarm on the
	 * elapsed-realtime clock wakes the device after secondsInFuture and broadcasts it, with its
	 * id, to NotificationReceiver.
	 */
	public static void scheduleNotification(final String title, final String message, final String sound, final String icon, boolean vibrate, final int secondsInFuture, final String payload) 
	{
		final Activity activity = getActivity();
	    activity.runOnUiThread(new Runnable() 
	    {
	        @Override
	        public void run() {
	    		// Construct notification
	    		long timestamp = System.currentTimeMillis() + secondsInFuture * 1000L;
	    		
	            // The id is the hash of the message plus the wall-clock time, so the same text
	            // scheduled for different times gets different ids; a null message gives id 0. The
	            // id is the request code of the broadcast PendingIntent, so a repeated id replaces
	            // the earlier alarm.
	            int notificationId = 0;
	            if (message != null)
	            { 
	            	notificationId = (message + timestamp).hashCode();              
	            }
	            
	    		Context context = Application.getInstance();		
	    		String className = Application.getInstance().getComponentName().flattenToString();
	    		
				int iconId = 0;
				// The icon name is looked up as a drawable; getIdentifier returns 0 for an unknown
				// name, so null or unknown icons fall back to the app icon.
				if (icon != null) 
				{
					String packageName = context.getPackageName();
					Resources resources = context.getResources();
					iconId = resources.getIdentifier(icon, "drawable", packageName);
				}
				if (iconId == 0) 
				{
					iconId = context.getApplicationInfo().icon;
				}
				// Tapping the notification opens the launcher component of the app activity,
				// flagged as started from a notification, with the payload attached when present.
				Intent returnIntent = new Intent(Intent.ACTION_MAIN);
		        returnIntent.setComponent(ComponentName.unflattenFromString(className));
		        returnIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        returnIntent.putExtra(FrameworkWrapper.INTENT_DATA_STARTED_FROM_NOTIFICATION, true);
				
				if( payload != null)
				{
				    returnIntent.putExtra(FrameworkWrapper.INTENT_DATA_NOTIFICATION_PAYLOAD, payload);
				}
				PendingIntent contentIntent;
				if (Build.VERSION.SDK_INT < 23) {
					contentIntent = PendingIntent.getActivity(context, 0, returnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					contentIntent = PendingIntent.getActivity(context, 0, returnIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				}
				final String channelId = FrameworkWrapper.getPackageName() + ".notificationChannel";
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
					.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(iconId)
					.setAutoCancel(true)
					.setContentIntent(contentIntent);
				
				// A null or empty sound uses the default sound and lights; otherwise the sound is
				// the raw resource with that name in this package.
				if (sound == null || sound.equals("")) 
				{
					// if no custom sound is selected, use default sound
					builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
				} 
				else 
				{
					builder.setSound(Uri.parse("android.resource://"+context.getPackageName()+"/raw/"+sound));
					builder.setDefaults(Notification.DEFAULT_LIGHTS);
				}
				
				// setWhen takes wall-clock milliseconds, for display only; the alarm below uses
				// its own clock.
				builder.setWhen(timestamp);
				Notification notification = builder.build();
				
	            Intent notificationIntent = new Intent(context.getApplicationContext(), NotificationReceiver.class);
	            notificationIntent.putExtra(FrameworkWrapper.EXTRA_NOTIFICATION_ID, notificationId);
	            notificationIntent.putExtra(FrameworkWrapper.EXTRA_NOTIFICATION, notification);
	            
	            PendingIntent pendingIntent;
				if (Build.VERSION.SDK_INT < 23) {
					pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				}
	            
	            // Scheduling alarm and save to list.		
	            long delay = secondsInFuture * 1000L;
	            // The 1000L factor keeps the product in long. For example, 3,000,000 seconds would
	            // exceed int range as milliseconds. elapsedRealtime is not affected by changes to
	            // the wall clock.
	            long futureInMillis = SystemClock.elapsedRealtime() + delay;
	            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
	            
	            // Remember the id so removeAllNotifications can cancel it.
	            String entry = notificationId + ";";
	            // Each alarm id is appended as "id;", the format removeAllNotifications splits on.
	            SharedPreferences preferences = Application.getInstance().getPreferences(Context.MODE_PRIVATE);
	            String alarms = preferences.getString("alarm", "");
	            //Don't store the same message twice.
	            if (!alarms.contains(entry))
	            {
	            	SharedPreferences.Editor edit = preferences.edit();
	                edit.putString("alarm", alarms + entry);
	                edit.commit();
	            }
	    	}
	    });
	}

	/**
	 * Sends a media scanner broadcast for the file URI so the file appears in the gallery.
	 */
	public static void updateDeviceGallery(String path) 
	{
		File f = new File(path);
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		getActivity().sendBroadcast(mediaScanIntent);
	}

	/**
	 * Seconds are converted to milliseconds, so 0.25 becomes 250 ms; nothing happens on devices
	 * without vibration support.
	 */
	public static void vibrate(float seconds) 
	{
		if (!hasCheckedVibraSupport) {
			isVibraSupported();
		}
		if (isVibraSupported) 
		{
			Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate((long) (seconds * 1000));
		}
	}

	//Misc
	public static Activity getActivity() {
		// Every getActivity() call in this class resolves through Application.getInstance().
		return Application.getInstance();
	}

	public static DisplayMetrics getDisplayMetrics() 
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics includes areas covered by system bars; below API 17 only getMetrics is
		// available.
		if (Build.VERSION.SDK_INT < 17) 
		{
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		} 
		else 
		{
			getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		}
		return metrics;
	}
	
	// Returns the Asset Manager Instance
	public static AssetManager getAssetManager() 
	{
		return getActivity().getAssets();
	}
	
	/**
	 * Returns null when the asset is missing or cannot be opened as a file descriptor; openFd
	 * throws for assets stored compressed.
	 */
	public static AssetFileDescriptor openAssetFileDescriptor(final String filename)
	{
		try
		{
			return getActivity().getAssets().openFd(filename);
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	/**
	 * Adds the view to the application layout; like any view change it has to be called on the UI
	 * thread.
	 */
	public static void addView(View v)
	{
		Application.getApplicationInstance().getLayout().addView(v);
	}
	
	public static void removeView(View v)
	{
		Application.getApplicationInstance().getLayout().removeView(v);
	}
	
	/**
	 * Example results: "UI Thread" on the main thread, or "name/id" such as "GLThread 12/12"
	 * elsewhere.
	 */
	public static String getThreadInfo()
	{
		String ret = "";
		if (isRunningOnMainThread())
		{
			ret = "UI Thread";
		}
		else
		{
			ret = Thread.currentThread().getName() + "/" + Thread.currentThread().getId();
		}
		
		return ret;
	}
	
	/**
	 * Reads the news time and version stored by startup or showNewsPage; with no stored time,
	 * since is "0". An empty url or platform falls back to defaults. Because "?webview" is
	 * appended directly, a url that already has a query string would get a second '?'.
	 */
	public static String getNewsPageUrl(String url, String platform) 
	{
		// Extract relevant data.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);		
		String timestamp = sharedPreferences.getString(PREFERENCES_KEY_NEWS_TIMESTAMP, "0");
		String version = sharedPreferences.getString(PREFERENCES_KEY_NEWS_VERSION, FrameworkWrapper.getVersionNumber());
		
		// Setup parameters. 
		if (url == null || url.length() == 0) 
		{ 
			url = "https://www.publisher.example/newsletter/";
		}
		if (platform == null || platform.length() == 0) 
		{ 
			platform = "android";
		}
		
		// Example with the default platform:
		// ...?webview&platform=android&lang=en_US&app=<package>&version=<version>&since=<seconds>.
		return url + "?webview&platform=" + platform + "&lang=" + FrameworkWrapper.getCurrentLocale() + "&app=" + FrameworkWrapper.getPackageName() + "&version=" + version + "&since=" + timestamp;
	}
	
	public static boolean isRunningOnMainThread()
	{
		// Looper.myLooper() is null on threads without a looper, and equals then returns false.
		return Looper.getMainLooper().equals(Looper.myLooper());
	}
	
    //Parsing helpers for reading properties.
    public static String getStringProperty(final String urlString, HashMap<String, String> info, String fallback)
    {
        // Returns the fallback both when the key is absent and when it is mapped to null.
        String result = info.get(urlString);
        if (result != null) {
            return result;
        } else {
            return fallback;
        }
    }
    
    public static int getIntegerProperty(final String urlString, HashMap<String, String> info, int fallback)
    {
        // Example: "42" gives 42; "4x2" or a missing key gives the fallback.
        String temp = getStringProperty(urlString, info, null);
        if (temp == null) {
            return fallback;
        } else {
            try {
                return Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                //do nothing, handle below.
            }
        }
        return fallback;
    }
    public static long getLongProperty(final String urlString, HashMap<String, String> info, long fallback)
    {
        String temp = getStringProperty(urlString, info, null);
        if (temp == null) {
            return fallback;
        } else {
            try {
                return Long.parseLong(temp);
            } catch (NumberFormatException e) {
                //do nothing, handle below.
            }
        }
        return fallback;
    }
    public static float getFloatProperty(final String urlString, HashMap<String, String> info, float fallback)
    {
        String temp = getStringProperty(urlString, info, null);
        if (temp == null) {
            return fallback;
        } else {
            try {
                return Float.parseFloat(temp);
            } catch (NumberFormatException e) {
                //do nothing, handle below.
            }
        }
        return fallback;
    }
    
    public static boolean getBooleanProperty(final String urlString, HashMap<String, String> info, boolean fallback)
    {
        // Boolean.parseBoolean returns true only for "true" in any case, so any other value that
        // is present yields false rather than the fallback.
        String temp = getStringProperty(urlString, info, null);
        if (temp == null) {
            return fallback;
        } else {
            try {
                return Boolean.parseBoolean(temp);
            } catch (NumberFormatException e) {
                //do nothing, handle below.
            }
        }
        return fallback;
    }
    
    //Assertion that throws a RuntimeException on failure.
    public static void hgAssert(boolean value, String message) {
        // Throws an unchecked RuntimeException with the message when the condition is false.
        if (!value) {
            throw new RuntimeException(message);
        }
    }
    
    private static void openWebViewForUrl(final String dialogTitle, final String url, final String dismiss)
	{
		// On the UI thread. It shows a WebView inside a dialog; shouldOverrideUrlLoading loads
		// each followed link in the same WebView instead of handing it to another app.
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				if (dialogTitle != null)
				{
					builder.setTitle(dialogTitle);
				}
				
				WebView webView = new WebView(activity);
				webView.loadUrl(url);
				
				webView.setWebViewClient(new WebViewClient() {
		            @Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		                view.loadUrl(url);
		                return true;
		            }
		        });
				
				builder.setView(webView);
				
				// Set up the button
				builder.setNegativeButton(dismiss, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				
				builder.show();
			}
		});
	}
	
	/**
	 * Copies in 1 KB chunks and overwrites the destination. It returns false on any I/O error and
	 * closes both streams in every case. read returns -1 at end of file, which ends the loop.
	 */
	private static boolean copyFile(File source, File destination) 
	{
		FileInputStream is = null;
        FileOutputStream os = null;
		try 
		{
			is = new FileInputStream(source);
			os = new FileOutputStream(destination, false);
	       
	        byte[] buffer = new byte[1024];
	        int length;
	        while ((length = is.read(buffer)) > 0) 
	        {
	            os.write(buffer, 0, length);
	        }
	        
	        return true;
		}
		catch (IOException e)
		{
			return false;
		}
		finally 
		{
			if (is != null) 
			{
				try 
				{
					is.close();
				} 
				catch (IOException e) {}
			}
			if (os != null) 
			{
				try 
				{
					os.close();
				} 
				catch (IOException e) {}
			}
		}
	}
		
	/**
	 * Issues the next request code and stores the callback under it.
	 */
	private static int generatePermissionData( IPermissionCallback p )
    {
        sPermissionRequestId++;
        sPermissionData.append(sPermissionRequestId, p);
        return sPermissionRequestId;
    }

	
    /**
     * The levels passed to nativeLog run from 0 for verbose to 4 for error.
     */
    public static void logVerbose(final String msg) {
    	FrameworkWrapperPlatform.nativeLog(0, msg);
    }

    public static void logDebug(final String msg) {
    	FrameworkWrapperPlatform.nativeLog(1, msg);
    }

    public static void logInfo(final String msg) {
    	FrameworkWrapperPlatform.nativeLog(2, msg);
    }

    public static void logWarning(final String msg) {
    	FrameworkWrapperPlatform.nativeLog(3, msg);
    }

    public static void logError(final String msg) {
    	FrameworkWrapperPlatform.nativeLog(4, msg);
    }

    
    
    //Checkbox combination mapping.
    private static int calculateConsentFromCheckboxes(boolean agreeNonTargetedAdsCheckboxState, boolean agreeTargetedAdsCheckboxState)
    {
        // Mapping: both boxes give 3, only non-targeted gives 2, and no non-targeted consent gives
        // 1 whatever the targeted box shows.
        int result = GDPR_CONSENT_NONE;
        if(agreeNonTargetedAdsCheckboxState)
        {
            result = GDPR_CONSENT_ADS_NO_TRACKING;
            if(agreeTargetedAdsCheckboxState)
            {
                result = GDPR_CONSENT_FULL_ADS;
            }
        }
        return result;
    }
	
	/**
	 * Permission callback used by the native requestPermission; it reports the permission name
	 * with "1" for granted or "0" for denied to the stored callback ids, and supplies the
	 * explanation shown in the retry dialog.
	 */
	public static class PermissionData implements IPermissionCallback
	{
		private int mCallbackObject;
		private int mCallbackMethod;
		private String mExplanation;
		
		public PermissionData( int callbackObject, int callbackMethod, String explanation )
		{
			mCallbackObject = callbackObject;
			mCallbackMethod = callbackMethod;
			mExplanation = explanation;
		}
		
		@Override
        public void OnPermissionDenied( String permission )
		{
        	NativeMessageHandler.fireNativeCallback(mCallbackObject, mCallbackMethod, "", new String[] {permission, "0"} );
        }
        
        @Override
        public void OnPermissionGranted( String permission )
        {
        	NativeMessageHandler.fireNativeCallback(mCallbackObject, mCallbackMethod, "", new String[] {permission, "1"} );
        }
		
        @Override
		public String getExplanation()
		{
        	return mExplanation;
        }
	}
}
