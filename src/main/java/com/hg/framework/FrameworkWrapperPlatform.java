/*
 * Platform side of the framework wrapper. startup hands each manager its callback object id,
 * nativeLog routes native log messages to Android logging under one tag, and Backends lists
 * back-end class names. The GDPR flow pairs displayGDPRDialog, which stores a listener in the
 * shared static list and asks FrameworkWrapper to show the dialog, with fireGDPRCallback, which
 * delivers the choice to each stored GDPR listener and drops it. Callback objects and methods are
 * identified by enum ordinals.
 */
package com.hg.framework;

import android.util.Log;

import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.CloudStorageManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.ExpansionFileManager;
import com.hg.framework.manager.InputManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.LicenseVerificationManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.MultiplayerManager;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.VirtualCurrencyManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class implements the overridable methods from the framework wrapper.
 */
public class FrameworkWrapperPlatform
{
	private static final String LOG_TAG = "HG-Framework";
	/**
	 * Shared by all callers; a GDPR listener stays here from displayGDPRDialog until the next
	 * fireGDPRCallback.
	 */
	private static ArrayList<FrameworkWrapperPlatformListener> backendListeners = new ArrayList<FrameworkWrapperPlatformListener>();

	/**
	 * This enum identifies the callback methods for a java object instance.
	 * If you add a java callback method to any java class, add its enum value here.
	 */
    public enum CallbackMethods
    {
    	/**
    	 * Its ordinal, 0, is the method id sent with the GDPR dialog request, so entries must keep
    	 * their order.
    	 */
    	CALLBACK_ON_GDPR_BUTTON_CLICKED
    }
    
	/**
	 * This enum identifies the java objects instances that may receive java callback methods.
	 * If you add a new java class that needs a callback, add the enum value here.
	 */
    public enum CallbackObjects
    {
    	/**
    	 * Each entry's ordinal is the id a component is configured with: FRAMEWORK is 0,
    	 * LICENSE_VERIFICATION_MANAGER is 1, and so on. Inserting or reordering entries changes
    	 * every later id.
    	 */
    	FRAMEWORK,
		LICENSE_VERIFICATION_MANAGER,
		AD_MANAGER,
		ANALYTICS_MANAGER,
		BILLING_MANAGER,
		CLOUD_STORAGE_MANAGER,
		DIALOG_MANAGER,
		EXPANSION_FILE_MANAGER,
		INPUT_MANAGER,
		INTERSTITIAL_MANAGER,
		MORE_GAMES_MANAGER,
		MULTIPLAYER_MANAGER,
		SOCIAL_GAMING_MANAGER,
		VIRTUAL_CURRENCY_MANAGER
    }

	/**
	 * Starts the platform dependent framework engines.
	 */
	public static void startup()
	{
		// Each manager receives the ordinal of its own CallbackObjects entry; for example,
		// DialogManager gets 6.
		LicenseVerificationManager.configure(CallbackObjects.LICENSE_VERIFICATION_MANAGER.ordinal());
		AdManager.configure(CallbackObjects.AD_MANAGER.ordinal());
		AnalyticsManager.configure(CallbackObjects.ANALYTICS_MANAGER.ordinal());
		BillingManager.configure(CallbackObjects.BILLING_MANAGER.ordinal());
		CloudStorageManager.configure(CallbackObjects.CLOUD_STORAGE_MANAGER.ordinal());
		DialogManager.configure(CallbackObjects.DIALOG_MANAGER.ordinal());
		ExpansionFileManager.configure(CallbackObjects.EXPANSION_FILE_MANAGER.ordinal());
		InputManager.configure(CallbackObjects.INPUT_MANAGER.ordinal());
		InterstitialManager.configure(CallbackObjects.INTERSTITIAL_MANAGER.ordinal());
		MoreGamesManager.configure(CallbackObjects.MORE_GAMES_MANAGER.ordinal());
		MultiplayerManager.configure(CallbackObjects.MULTIPLAYER_MANAGER.ordinal());
		SocialGamingManager.configure(CallbackObjects.SOCIAL_GAMING_MANAGER.ordinal());
		VirtualCurrencyManager.configure(CallbackObjects.VIRTUAL_CURRENCY_MANAGER.ordinal());
	}

	// Log levels: 0 verbose, 1 debug, 2 info, 3 warning, 4 error
	public static void nativeLog(int logLevel, String logString)
	{
    	// Levels outside 0 to 4 match no case, and the message is dropped.
    	switch(logLevel)
    	{
    	case 0:
    		Log.v(LOG_TAG, logString);
    		break;
    	case 1:
    		Log.d(LOG_TAG, logString);
    		break;
    	case 2:
    		Log.i(LOG_TAG, logString);
    		break;
    	case 3:
    		Log.w(LOG_TAG, logString);
    		break;
    	case 4:
    		Log.e(LOG_TAG, logString);
    		break;
    	}		
	}

	/**
	 * Class names of the back-ends that are available.
	 */
    public interface Backends
    {
		/**
		 * Interface fields are implicitly public static final, so these are compile-time constants
		 * holding full class names.
		 */
		final String DIALOG_BACKEND_INFO = "com.hg.framework.dialog.DialogBackendInfo";
		final String DIALOG_BACKEND_RATE_ME = "com.hg.framework.dialog.DialogBackendRateMe";
		final String DIALOG_BACKEND_PURCHASE_ITEM = "com.hg.framework.dialog.DialogBackendPurchaseItem";
		final String DIALOG_BACKEND_FACEBOOK_LIKE = "com.hg.framework.dialog.DialogBackendFacebookLike";
		final String DIALOG_BACKEND_META_CONFIG = "com.hg.framework.DialogBackendMetaConfig";
		final String DIALOG_BACKEND_DUMMY = "com.hg.framework.dummy.DialogBackendDummy";
		
		final String ANALYTICS_BACKEND_GOOGLEPLAY = "com.hg.framework.AnalyticsBackendGoogle";
		final String ANALYTICS_BACKEND_DUMMY = "com.hg.framework.dummy.AnalyticsBackendDummy";

		final String BILLING_BACKEND_DUMMY = "com.hg.framework.dummy.BillingBackendDummy";
		final String BILLING_BACKEND_SAMSUNG = "com.hg.framework.BillingBackendSamsung";
		final String BILLING_BACKEND_AMAZON = "com.hg.framework.BillingBackendAmazon";
		final String BILLING_BACKEND_GOOGLE_PLAY = "com.hg.framework.BillingBackendGooglePlay";
		
		final String AD_BACKEND_ADMOB = "com.hg.framework.AdBackendAdmob";
		final String AD_BACKEND_DUMMY = "com.hg.framework.dummy.AdBackendDummy";
		
		final String INTERSTITIAL_BACKEND_AD_COLONY = "com.hg.framework.InterstitialBackendAdColony";
		final String INTERSTITIAL_BACKEND_CHARTBOOST = "com.hg.framework.InterstitialBackendChartboost";
		final String INTERSTITIAL_BACKEND_ADMOB = "com.hg.framework.InterstitialBackendAdmob";
		final String INTERSTITIAL_BACKEND_META_CONFIG = "com.hg.framework.InterstitialBackendMetaConfig";
		final String INTERSTITIAL_BACKEND_DUMMY = "com.hg.framework.dummy.InterstitialBackendDummy";
		
		final String LICENSING_BACKEND_GOOGLEPLAY = "com.hg.framework.GooglePlayLicenseVerification";
		final String LICENSING_BACKEND_DUMMY = "com.hg.framework.dummy.LicenseVerificationBackendDummy";
		
		final String MOREGAMES_BACKEND_RICH_MORE_GAMES = "com.hg.framework.moregames.MoreGamesBackendRichMoreGames";
		final String MOREGAMES_BACKEND_RICH_MORE_GAMES_JAVA = "com.hg.framework.moregames.MoreGamesBackendRichMoreGamesJava";
		final String MOREGAMES_BACKEND_DUMMY = "com.hg.framework.dummy.MoreGamesBackendDummy";	

		final String VIRTUALCURRENCY_BACKEND_IRONSOURCE = "com.hg.framework.VirtualCurrencyBackendSupersonic";
		final String VIRTUALCURRENCY_BACKEND_FYBER	= "com.hg.framework.VirtualCurrencyBackendSponsorpay";
		final String VIRTUALCURRENCY_BACKEND_DUMMY = "com.hg.framework.dummy.VirtualCurrencyBackendDummy";
		final String VIRTUALCURRENCY_BACKEND_META_CONFIG = "com.hg.framework.VirtualCurrencyBackendMetaConfig";
    };

	/**
	 * Interface for listeners.
	 */
	public interface GDPRDialogListener extends FrameworkWrapperPlatformListener
	{
		/**
		 * accept carries the choice exactly as passed to fireGDPRCallback.
		 */
		void onGDPRButtonClicked(boolean accept);
	}

    public static void displayGDPRDialog(GDPRDialogListener listener, boolean busy, boolean singleButton)
	{
		// Stops the same listener from being stored twice when the dialog is shown again before an
		// answer arrives, so it is called only once per answer.
		if(!backendListeners.contains(listener))
		{
			backendListeners.add(listener);
		}
		// The listener itself is not passed on; FrameworkWrapper receives only the FRAMEWORK
		// object id and the GDPR method id, 0 and 0.
		FrameworkWrapper.displayGDPRDialog(CallbackObjects.FRAMEWORK.ordinal(), CallbackMethods.CALLBACK_ON_GDPR_BUTTON_CLICKED.ordinal(), busy, singleButton);
	}

    public static void fireGDPRCallback(boolean accept)
	{
		// An explicit iterator is used so that each notified listener can be removed inside the
		// loop without a ConcurrentModificationException; listeners of other types are kept.
		Iterator<FrameworkWrapperPlatformListener> iterator = backendListeners.iterator();
		while(iterator.hasNext())
		{
			FrameworkWrapperPlatformListener listener = iterator.next();
			if(listener instanceof GDPRDialogListener)
			{
				((GDPRDialogListener) listener).onGDPRButtonClicked(accept);
				// Removal makes each registration one-shot: a later answer reaches only listeners
				// that displayGDPRDialog has registered again.
				iterator.remove();
			}
		}
	}
}
