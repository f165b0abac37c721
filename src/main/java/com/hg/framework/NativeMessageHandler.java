/*
 * Routes callbacks coming from native code to the Java listeners of each manager.
 * fireNativeCallback turns the callback object number into a CallbackObjects constant by ordinal.
 * It then hands the method number, module identifier, string parameters and byte data to one
 * dispatcher per manager. Each dispatcher checks the method number against its manager's
 * CallbackMethods enum, maps it by ordinal, and calls the matching method on every registered
 * listener, parsing numbers and error constants out of params. Numbers sent from native code must
 * therefore follow the declaration order of these enums.
 */
package com.hg.framework;

import com.hg.framework.listener.IAdBackendListener;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.listener.IDialogBackendListener;
import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.listener.ILicenseVerificationBackendListener;
import com.hg.framework.listener.IMoreGamesBackendListener;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.LicenseVerificationManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.VirtualCurrencyManager;
import com.hg.framework.manager.billing.BillingError;

import java.util.ArrayList;

public class NativeMessageHandler {
	public static void fireNativeCallback(int callbackObject, int callbackMethod, String moduleIdentifier)
	{
		// Shorter form for callbacks without parameters or data; both reach the dispatchers as
		// null.
		fireNativeCallback(callbackObject, callbackMethod, moduleIdentifier, null);
	}
	public static void fireNativeCallback(int callbackObject, int callbackMethod, String moduleIdentifier, String[] params)
	{
		fireNativeCallback(callbackObject, callbackMethod, moduleIdentifier, params, null);
	}
	public static void fireNativeCallback(int callbackObject, int callbackMethod, String moduleIdentifier, String[] params, byte[] data)
	{
		// Out-of-range numbers are dropped silently: with N constants, any value below 0 or at
		// least N returns here, while 0 selects the first declared constant.
		if(callbackObject < 0 || callbackObject >= FrameworkWrapperPlatform.CallbackObjects.values().length)
		{
			return;
		}
		
		FrameworkWrapperPlatform.CallbackObjects callback = FrameworkWrapperPlatform.CallbackObjects.values()[callbackObject];
		switch(callback)
		{
		case FRAMEWORK:
			fireFramweworkCallback(callbackMethod, moduleIdentifier, params, data);
			break;
		case LICENSE_VERIFICATION_MANAGER:
			fireLicenseVerificationCallback(callbackMethod, moduleIdentifier, params, data);
			break;
		case AD_MANAGER:
			fireAdBackendCallback(callbackMethod, moduleIdentifier, params, data);
			break;
		case BILLING_MANAGER:
			fireBillingBackendCallback(callbackMethod, moduleIdentifier, params, data);
			break;
		case INTERSTITIAL_MANAGER:
			fireInterstitialBackendCallback(callbackMethod, moduleIdentifier, params, data);
			break;
		case VIRTUAL_CURRENCY_MANAGER:
			fireVirtualCurrencyBackendCallback(callbackMethod, moduleIdentifier, params, data);
			break;
		case MORE_GAMES_MANAGER:
			fireMoreGamesBackendCallback(callbackMethod, moduleIdentifier, params, data);
			break;
		case DIALOG_MANAGER:
			fireDialogBackendCallback(callbackMethod, moduleIdentifier, params, data);
			break;
		default:
			return;
		}
	}
	
	// native
	private static native void jniFireNativeCallback(int callbackObjectIndex, int callbackMethodIndex, String moduleIdentifier, String[] params, byte[] data);

	// java
	private static void fireLicenseVerificationCallback(int callbackMethod, String moduleIdentifier, String[] params, byte[] data)
	{
		if(callbackMethod < 0 || callbackMethod >= LicenseVerificationManager.CallbackMethods.values().length)
		{
			return;
		}
		
		LicenseVerificationManager.CallbackMethods method = LicenseVerificationManager.CallbackMethods.values()[callbackMethod];
		// Every listener receives the license callback. An unknown method returns on the first
		// listener, so none is called, and with no listeners nothing happens.
		for(ILicenseVerificationBackendListener backendListener : LicenseVerificationManager.getBackendListeners())
		{
			switch(method)
			{
			case CALLBACK_ON_LICENSE_VERIFIED:
				backendListener.onLicenseVerified(moduleIdentifier);
				break;
			default:
				return;			
			}
		}
	}

	private static void fireFramweworkCallback(int callbackMethod, String moduleIdentifier, String[] params, byte[] data)
	{
		if(callbackMethod < 0 || callbackMethod >= FrameworkWrapperPlatform.CallbackMethods.values().length)
		{
			return;
		}
		
		FrameworkWrapperPlatform.CallbackMethods method = FrameworkWrapperPlatform.CallbackMethods.values()[callbackMethod];
		// There is no listener loop here, because the GDPR choice goes straight to
		// FrameworkWrapperPlatform. params must hold at least one element; "1" means true and any
		// other value, including "0", means false. Other methods fall through the switch and are
		// ignored.
		switch(method)
		{
		case CALLBACK_ON_GDPR_BUTTON_CLICKED:

				FrameworkWrapperPlatform.fireGDPRCallback("1".equals(params[0]));
			

			break;
		}
	}

	private static void fireAdBackendCallback(int callbackMethod, String moduleIdentifier, String[] params, byte[] data)
	{
		if(callbackMethod < 0 || callbackMethod >= AdManager.CallbackMethods.values().length)
		{
			return;
		}
		
		AdManager.CallbackMethods method = AdManager.CallbackMethods.values()[callbackMethod];
		for(IAdBackendListener backendListener : AdManager.getBackendListeners())
		{
			switch(method)
			{
			case CALLBACK_ON_REQUEST_AD_SUCCESS:
				backendListener.onRequestAdSuccess(moduleIdentifier);
				break;
			case CALLBACK_ON_REQUEST_AD_FAILURE:
				// params[0] is the decimal ordinal of an AdError, so "2" picks
				// AdError.values()[2]. A non-numeric string throws NumberFormatException, and an
				// ordinal past the end throws ArrayIndexOutOfBoundsException.
				backendListener.onRequestAdFailure(moduleIdentifier, AdError.values()[(int) Integer.valueOf(params[0])]);
				break;
			case CALLBACK_ON_PRESENT_AD:
				backendListener.onPresentAd(moduleIdentifier);
				break;
			case CALLBACK_ON_DISMISS_AD:
				backendListener.onDismissAd(moduleIdentifier);
				break;
			case CALLBACK_ON_LEAVE_APPLICATION:
				backendListener.onLeaveApplication(moduleIdentifier);
				break;
			case CALLBACK_ON_PRESS_REMOVE_AD_BUTTON:
				backendListener.onPressRemoveAdButton(moduleIdentifier);
				break;
			default:
				return;			
			}
		}
	}

	private static void fireBillingBackendCallback(int callbackMethod, String moduleIdentifier, String[] params, byte[] data)
	{
		if(callbackMethod < 0 || callbackMethod >= BillingManager.CallbackMethods.values().length)
		{
			return;
		}

		BillingManager.CallbackMethods method = BillingManager.CallbackMethods.values()[callbackMethod];
		for(IBillingBackendListener backendListener : BillingManager.getBackendListeners())
		{
			switch(method)
			{
			case CALLBACK_ON_REQUEST_PURCHASE_SUCCESS:
				// params[0] is passed on as a string and params[1] is parsed as an int. The
				// purchase is consumed inside the loop, so with two listeners consumePurchase runs
				// twice for one callback.
				backendListener.onRequestPurchaseSuccess(moduleIdentifier, params[0], Integer.valueOf(params[1]));
				BillingManager.consumePurchase(moduleIdentifier, params[0]);
				break;
			case CALLBACK_ON_REQUEST_PURCHASE_FAILURE:
				backendListener.onRequestPurchaseFailure(moduleIdentifier, params[0], BillingError.values()[(int) Integer.valueOf(params[1])]);
				break;
			case CALLBACK_ON_TRANSACTION_RESTORED:
				backendListener.onTransactionRestored(moduleIdentifier, params[0], Integer.valueOf(params[1]));
				BillingManager.consumePurchase(moduleIdentifier, params[0]);
				break;
			case CALLBACK_ON_INAPP_PURCHASE_SUPPORTED:
				// Support is reported only when params[0] parses to exactly 1; any other number
				// gives false.
				backendListener.onInAppPurchaseSupported(moduleIdentifier, Integer.valueOf(params[0]) == 1);
				break;
			case CALLBACK_CREATE_NATIVE_ITEM_INFORMATION:
				// Three params are needed, and all are passed through as strings without parsing.
				backendListener.onCreateNativeItemInformation(moduleIdentifier, params[0], params[1], params[2]);
				break;
			case CALLBACK_ON_RECEIVED_ITEM_INFORMATION:
				backendListener.onReceivedItemInformation(moduleIdentifier);
				break;
			default:
				return;			
			}
		}
	}

	private static void fireInterstitialBackendCallback(int callbackMethod, String moduleIdentifier, String[] params, byte[] data)
	{
		if(callbackMethod < 0 || callbackMethod >= InterstitialManager.CallbackMethods.values().length)
		{
			return;
		}
		
		InterstitialManager.CallbackMethods method = InterstitialManager.CallbackMethods.values()[callbackMethod];
		// Because a copy is walked, a listener registered during this dispatch misses the current
		// event, and one removed during it still receives it.
		for(IInterstitialBackendListener backendListener : new ArrayList<IInterstitialBackendListener>(InterstitialManager.getBackendListeners()))
		{
			switch(method)
			{
			case CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED:
				backendListener.onInterstitialReceived(moduleIdentifier);
				break;
			case CALLBACK_REWARDED_INTERSTITIAL_RECEIVED:
				backendListener.onRewardedInterstitialReceived(moduleIdentifier, Integer.valueOf(params[0]));
				break;
			case CALLBACK_REWARDED_INTERSTITIAL_FINISHED:
				backendListener.onRewardedInterstitialFinished(moduleIdentifier, Integer.valueOf(params[0]));
				break;
			case CALLBACK_FAILED_INTERSTITIAL:
				// The meta config listener's failure handler may request another backend within
				// this call, before the listeners after it in the copy are reached.
				backendListener.onFailedToReceiveInterstitial(moduleIdentifier, InterstitialManager.InterstitialErrors.values()[(int) Integer.valueOf(params[0])]);
				break;
			case CALLBACK_PRESENT_INTERSTITIAL:
				backendListener.onPresentInterstitial(moduleIdentifier);
				break;
			case CALLBACK_DISMISS_INTERSTITIAL:
				backendListener.onInterstitialDismissed(moduleIdentifier);
				break;
			case CALLBACK_LEAVE_APPLICATION:
				// The meta config listener unregisters itself here, so the loop walks a copy of
				// the listener collection.
				backendListener.onLeaveApplication(moduleIdentifier);
				break;
			default:
				return;			
			}
		}
	}

	private static void fireVirtualCurrencyBackendCallback(int callbackMethod, String moduleIdentifier, String[] params, byte[] data)
	{
		if(callbackMethod < 0 || callbackMethod >= VirtualCurrencyManager.CallbackMethods.values().length)
		{
			return;
		}
		
		VirtualCurrencyManager.CallbackMethods method = VirtualCurrencyManager.CallbackMethods.values()[callbackMethod];
		for(IVirtualCurrencyBackendListener backendListener : VirtualCurrencyManager.getBackendListeners())
		{
			switch(method)
			{
			case CALLBACK_CURRENCY_UPDATE:
				// params[0] carries the new currency amount as a decimal string.
				backendListener.onCurrencyUpdate(moduleIdentifier, Integer.valueOf(params[0]));
				break;
			case CALLBACK_OFFERWALL_CLOSED:
				backendListener.onOfferwallClosed(moduleIdentifier);
				break;
			default:
				return;			
			}
		}
	}

	private static void fireMoreGamesBackendCallback(int callbackMethod, String moduleIdentifier, String[] params, byte[] data)
	{
		if(callbackMethod < 0 || callbackMethod >= MoreGamesManager.CallbackMethods.values().length)
		{
			return;
		}
		
		MoreGamesManager.CallbackMethods method = MoreGamesManager.CallbackMethods.values()[callbackMethod];
		for(IMoreGamesBackendListener backendListener : MoreGamesManager.getBackendListeners())
		{
			switch(method)
			{
			case CALLBACK_ON_PLAY_BUTTON_CLICKED:
				backendListener.onPlayButtonClicked(moduleIdentifier);
				break;
			default:
				return;			
			}
		}
	}

	private static void fireDialogBackendCallback(int callbackMethod, String moduleIdentifier, String[] params, byte[] data)
	{
		if(callbackMethod < 0 || callbackMethod >= DialogManager.CallbackMethods.values().length)
		{
			return;
		}
		
		DialogManager.CallbackMethods method = DialogManager.CallbackMethods.values()[callbackMethod];
		for(IDialogBackendListener backendListener : DialogManager.getBackendListeners())
		{
			switch(method)
			{
			case CALLBACK_ON_DIALOG_BUTTON_PRESSED:
				// params[0] is parsed as an int giving the pressed button's number.
				backendListener.onDialogButtonPressed(moduleIdentifier, Integer.valueOf(params[0]));
				break;
			default:
				return;			
			}
		}
	}
}
