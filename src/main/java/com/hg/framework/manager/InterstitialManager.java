package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IInterstitialBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Manager class for Interstitial Ads.
 */
public class InterstitialManager {
	
	
	/**
	 * Backends keyed by id; create with an existing id replaces the old one without disposing it.
	 */
	private static HashMap<String, InterstitialBackend> sBackends = new HashMap<String, InterstitialBackend>();
	private static int sCallbackObject = 0;
	private static ArrayList<IInterstitialBackendListener> backendListeners = 
			new ArrayList<IInterstitialBackendListener>();
	
	/**
	 * CallbackMethods send with JNI calls.
	 */
	public static enum CallbackMethods {
		/**
		 * Sent as ordinal(), so constant order must match the native side.
		 */
		CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED,
		CALLBACK_REWARDED_INTERSTITIAL_RECEIVED,
		CALLBACK_REWARDED_INTERSTITIAL_FINISHED,
		CALLBACK_FAILED_INTERSTITIAL,
		CALLBACK_PRESENT_INTERSTITIAL,
		CALLBACK_DISMISS_INTERSTITIAL,
		CALLBACK_LEAVE_APPLICATION
	}
	
	/**
	 * Error-codes passed to the native library
	 */
	public enum InterstitialErrors {
		/**
		 * Sent to native code as ordinal(), as a decimal string; reordering changes the codes.
		 */
		INTERSTITIAL_ERROR_NETWORK,
		INTERSTITIAL_ERROR_NO_FILL,
		INTERSTITIAL_ERROR_INVALID_REQUEST,
		INTERSTITIAL_ERROR_UNKNOWN
	}
	
	/**
	 * Status of an interstitial request.
	 */
	public enum InterstitialRequestStatus {
		INTERSTITIAL_REQUESTED,
		INTERSTITIAL_AVAILABLE,
		INTERSTITIAL_FAILED
	}
	
	/**
	 * Configures necessary variables to work properly.
	 * 
	 * @param callbackObject ID of the native object to receive
	 * 						 callbacks.
	 */
	public static void configure(int callbackObject) {
		sCallbackObject = callbackObject;
	}
	
	/**
	 * Creates a new backend instance from its class name.
	 * 
	 * @param backendId The id of the backend
	 * @param className Classname
	 * @param options Optional parameters for the backend
	 * @return Returns true on success, false on failure.
	 */
	public static boolean create(String backendId, String className, HashMap<String, String> options) {
		InterstitialBackend backend = createBackend(backendId, className, options); 
		if (backend != null) {
			sBackends.put(backendId, backend);
			return true;
		}
		return false;
	}
	
	/**
	 * Initializes the backend.
	 * 
	 * @param backendId The id of the backend.
	 */
	public static void init(String backendId) {
		/*
		 * Check gdpr-consent:
		 * the backend is only initialized when the consent value
		 * is greater than 1.
		 */
		if (FrameworkWrapper.getGDPRConsent(false) > 1) {
			// An unknown id is ignored, so nothing is posted to the UI thread.
			final InterstitialBackend backend = sBackends.get(backendId);
			if (backend == null) {
				return;
			}
	        FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.init();
				}
			});
		}
	}
	
	/**
	 * Disposes the backend.
	 * 
	 * @param backendId The id of the backend.
	 */
	public static void dispose(String backendId) {
		// Removal is immediate, so isInterstitialReady returns false for this id before the
		// UI-thread dispose runs.
		final InterstitialBackend backend = sBackends.remove(backendId);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.dispose();
				}
			});
		}
	}
	
	/**
	 * Requests a new interstitial.
	 */
	public static void requestInterstitial(String backendId) {
		final InterstitialBackend backend = sBackends.get(backendId);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.requestInterstitial();
				}
			});
		}
	}
	
	/**
	 * Signals if an interstitial is ready.
	 * 
	 * @return	true if an interstitial is ready.
	 */
	public static boolean isInterstitialReady(String backendId) {
		InterstitialBackend backend = sBackends.get(backendId);
		if (backend != null) {
			// Called on the caller's thread, not the UI thread.
			return backend.isInterstitialReady();
		}
		return false;
	}
	
	/**
	 * Activates the Advertisement.
	 */
	public static void showInterstitial(String backendId) {
		final InterstitialBackend backend = sBackends.get(backendId);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.showInterstitial();
				}
			});
		}
	}
	
	/**
	 * Internal method for creating a backend instance with reflection.
	 * 
	 * @param className The classname of the backend to create.
	 * @return Returns the new backend or null on failure.
	 */
	private static InterstitialBackend createBackend(String backendId, String className, HashMap<String, String> options) {
		try {
			// Requires a public (String, HashMap) constructor; reflective failures print and
			// return null.
			Class<?> clazz = Class.forName(className);
			Constructor<?> constructor = clazz.getConstructor(String.class, HashMap.class);
			InterstitialBackend backend = (InterstitialBackend)constructor.newInstance(backendId, options);
			return backend;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * GDPR-CONSENT CHANGED
	 */
	
	/**
	 * Callback for a change of the consent.
	 * A negative value disposes all backends, a positive value
	 * initializes them, zero changes nothing.
	 * 
	 * @param consent The new consent value.
	 */
	public static void onConsentChanged(int consent) {
		// With consent > 0, initAllBackends calls init, which still requires getGDPRConsent(false)
		// > 1, so a consent of 1 initializes nothing there.
		if (consent < 0) {
			dumpAllBackends();
		} else if (consent > 0) {
			initAllBackends();
		}
	}
	
	/**
	 * Will initialize all active backends
	 */
	private static void initAllBackends() {
		// Iterating the live key set is fine here since init neither adds nor removes entries.
		for (String backendId : sBackends.keySet()) {
			init(backendId);
		}
	}
	
	/**
	 * Will dispose all active backends.
	 */
	private static void dumpAllBackends() {
		// Copies the keys first because dispose removes from sBackends, which would otherwise
		// throw ConcurrentModificationException during iteration.
		HashSet<String> set = new HashSet<>(sBackends.keySet());
		for (String backendId : set) {
			dispose(backendId);
		}
	}
	
	/*
	 * BACKEND-LISTENER INTERFACE
	 */
	
	public static void registerBackendListener(IInterstitialBackendListener listener) {
		// Duplicate listeners are ignored, comparing with equals.
		if (!InterstitialManager.backendListeners.contains(listener)) {
			InterstitialManager.backendListeners.add(listener);
		}
	}
	
	public static void unregisterBackendListener(IInterstitialBackendListener listener) {
		InterstitialManager.backendListeners.remove(listener);
	}
	
	public static ArrayList<IInterstitialBackendListener> getBackendListeners() {
		// Returns the live list rather than a copy.
		return InterstitialManager.backendListeners;
	}
	
	/*
	 * CALLBACKS
	 */
	
	public static void fireOnInterstitialReceived(String backendId) {
		NativeMessageHandler.fireNativeCallback(
				sCallbackObject, 
				CallbackMethods.CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED.ordinal(), 
				backendId);
	}
	
	public static void fireOnRewardedInterstitialReceived(String backendId, int rewardAmount) {
		NativeMessageHandler.fireNativeCallback(
				sCallbackObject, 
				CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_RECEIVED.ordinal(), 
				backendId, 
				new String[] {String.valueOf(rewardAmount)});
	}
	
	public static void fireOnRewardedInterstitialFinished(String backendId, int rewardAmount) {
		// A zero or negative reward sends no finished callback at all.
		if (rewardAmount > 0) {
			NativeMessageHandler.fireNativeCallback(
					sCallbackObject, 
					CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_FINISHED.ordinal(), 
					backendId, 
					new String[] {String.valueOf(rewardAmount)});	
		}
	}
	
	public static void fireOnFailedToReceiveInterstitial(String backendId, InterstitialErrors error) {
		// Example: INTERSTITIAL_ERROR_NO_FILL has ordinal 1 and is sent as "1".
		int errorCode = error.ordinal();
		
		NativeMessageHandler.fireNativeCallback(
				sCallbackObject, 
				CallbackMethods.CALLBACK_FAILED_INTERSTITIAL.ordinal(), 
				backendId, 
				new String[] {String.valueOf(errorCode)});
	}
	
	public static void fireOnPresentInterstitial(String backendId) {
		NativeMessageHandler.fireNativeCallback(
				sCallbackObject, 
				CallbackMethods.CALLBACK_PRESENT_INTERSTITIAL.ordinal(), 
				backendId);
	}
	
	public static void fireOnInterstitialDismissed(String backendId) {
		NativeMessageHandler.fireNativeCallback(
				sCallbackObject, 
				CallbackMethods.CALLBACK_DISMISS_INTERSTITIAL.ordinal(), 
				backendId);
	}
	
	public static void fireOnLeaveApplication(String backendId) {
		NativeMessageHandler.fireNativeCallback(
				sCallbackObject, 
				CallbackMethods.CALLBACK_LEAVE_APPLICATION.ordinal(), 
				backendId);
	}

}
