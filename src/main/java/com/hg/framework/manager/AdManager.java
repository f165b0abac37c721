package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IAdBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Handles and manages ad backends.
 * 
 */
public class AdManager {
	/**
	 * Backends are stored by name; creating one again with the same name replaces the old entry
	 * without disposing it.
	 */
	private static HashMap<String, AdBackend> sBackends = new HashMap<String, AdBackend>();
	/** callback object for ad events */
	private static int sCallbackObject = 0;
	// registered ad backend listeners
	private static ArrayList<IAdBackendListener> backendListeners = new ArrayList<IAdBackendListener>();
		
	/** 
	 * key used to store the cocos2d-x scale factor depending on the screen size/resolution
	 */
	public static final String BACKEND_KEY_COCOS_SCALE_FACTOR = "admanager.internal.cocos2d.scalefactor";
	
	/** ad manager callback methods */
	public static enum CallbackMethods
	{
		/** called when requesting a new ad was successful */
		CALLBACK_ON_REQUEST_AD_SUCCESS,
		/** called when requesting a new ad failed */
		CALLBACK_ON_REQUEST_AD_FAILURE,
		/** called when an ad view was graphically presented to the screen */
		CALLBACK_ON_PRESENT_AD,
		/** called when an ad view was closed/hidden again */
		CALLBACK_ON_DISMISS_AD,
		/** called when it is required that the application stops rendering */
		CALLBACK_ON_LEAVE_APPLICATION,
		/** called when the user clicked the "remove ads" button of the ad border */
		CALLBACK_ON_PRESS_REMOVE_AD_BUTTON;
	};
	
	/** Sets the native callback object to call native events */
	public static void configure(int callbackObject)
	{
		// This value is passed to every native callback, so events fired before configure use 0.
		AdManager.sCallbackObject = callbackObject;
	}

	/**
	 * Creates the ad backend
	 * 
	 * @param adBackendName	Name of the backend used in future operations
	 * @param backendClass	Full qualfied class name of the ad backend
	 * @param parameters	Map of parameters to configure the ad backend, null or empty to use only standard parameters
	 * 
	 * @return true on success
	 */
	public static boolean create(String adBackendName, String backendClass, HashMap<String, String> parameters)
	{
		// Any error during creation only prints a stack trace and ends in false.
		AdBackend backend = createBackend(adBackendName, backendClass, parameters);
		
		if (backend != null)
		{
			sBackends.put(adBackendName, backend);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Initializes the ad backend
	 */
	public static void init(String adBackendName)
	{
		// No backend is initialized while the consent value is 1 or lower; onConsentChanged calls
		// this again when consent turns positive.
		if (FrameworkWrapper.getGDPRConsent(false) <= 1)
			return;

		
		final AdBackend backend = sBackends.get(adBackendName);
		if (backend == null)
			return;
		// Backend work always runs on the UI thread, so callers may be on any thread. An unknown
		// name queues nothing.
		FrameworkWrapper.getActivity().runOnUiThread(
				new Runnable() {					
					public void run() {
						backend.init();
					}
				});
	}
	
	/**
	 * Disposes the ad backend
	 */
	public static void dispose(String adBackendName)
	{
		// Removing the backend from the map happens at once, before the disposal on the UI thread,
		// so calls made in between no longer find it.
		final AdBackend backend = sBackends.remove(adBackendName);
		
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(
					new Runnable() {					
						public void run() {
							backend.dispose();
						}
					});
		}
	}
	
	/**
	 * Requests a new ad banner from the backend
	 * 
	 * @param adBackendName name of the ad backend used
	 */
	public static void requestAd(String adBackendName)
	{
		final AdBackend backend = sBackends.get(adBackendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						backend.requestAd(); 
					}
				});
		}
	}
	
	/**
	 * Changes the ad visibility 
	 * 
	 * @param adBackendName			name of the ad backend to use
	 * @param adVisible				true, if the ad border should be made visible
	 */
	public static void setAdVisibility(String adBackendName, boolean adVisible)
	{
		final AdBackend backend = sBackends.get(adBackendName);
		if (backend != null)
		{
			final boolean visibility = adVisible;
			FrameworkWrapper.getActivity().runOnUiThread(
					new Runnable(){
							public void run() {
								backend.setAdVisibility(visibility);
							}
						}
					);
		}
	}
	
	/**
	 * Returns the width in pixels of the last loaded ad banner.
	 * 
	 * @param adBackendName name of the backend to re-use
	 * @return current width
	 */
	public static int getAdWidth(String adBackendName)
	{
		final AdBackend backend = sBackends.get(adBackendName);
		if (backend != null)
		{
			// Runs on the calling thread, not the UI thread, and gives 0 for an unknown name.
			return backend.getAdWidth();
		}
		
		return 0;
	}
	
	/**
	 * Returns the height in pixels of the last loaded ad banner.
	 * 
	 * @param adBackendName	name of the backend to re-use
	 * @return current height
	 */
	public static int getAdHeight(String adBackendName)
	{
		final AdBackend backend = sBackends.get(adBackendName);
		if (backend != null)
		{
			return backend.getAdHeight();
		}
		
		return 0;
	}
	
	/**
	 * Start to rotate the remove ads button clockwise around it's center.
	 * 
	 * The given backend name needs to reference an ad backend, that supports a custom ad border.
	 * 
	 * @param adBackendName	name of the backend to use
	 */
	public static void startRemoveAdButtonAnimation(String adBackendName)
	{
		final AdBackend backend = sBackends.get(adBackendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
					
					public void run() {
						backend.startRemoveAdButtonAnimation(); 
					}
				});
		}
	}
	
	/**
	 * Switch the remove ads button back to it's normal state.
	 * 
	 * If enableWhenAnimationComplete is true, the button is enabled again, else it is hidden.
	 * The given backend name needs to reference an ad backend, that supports a custom ad border.
	 * 
	 * @param adBackendName				name of the backend to use
	 * @param enableWhenAnimationComplete	whether to reenable the button or not
	 */
	public static void stopRemoveAdButtonAnimation(String adBackendName, final boolean enableWhenAnimationComplete)
	{
		final AdBackend backend = sBackends.get(adBackendName);
		// Unlike starting the spin, stopping also requires the backend to be initialized.
		if (backend != null && backend.isInitialized())
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
					
					public void run() {
						backend.stopRemoveAdButtonAnimation(enableWhenAnimationComplete); 
					}
				});
		}
	}
	
	/**
	 *  Try to load the ad backend class and instantiate the backend
	 *  
	 *  @param className	the fully qualified name of the backend class
	 *  
	 *  @return the ad backend instance or null, if any error occurred
	 */
	private static AdBackend createBackend(String adBackendName, String className, HashMap<String, String> params)
	{
		AdBackend backend = null;
		
		// try to create an instance of the given class
		try {
			@SuppressWarnings("unchecked")
			Class<AdBackend> clazz = (Class<AdBackend>) Class.forName(className);
			
			// check ad backend constructor
			Constructor<AdBackend> constructor = clazz.getConstructor(String.class, HashMap.class);
			// The backend class must have a public constructor taking (String, HashMap); params
			// may be null.
			backend = constructor.newInstance(adBackendName, params);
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

		return backend;
	}
	
	/**
	 * Reacts to a change of the user's consent: all backends are disposed when the consent is negative
	 * and initialized when it is positive.
	 * 
	 * @param newConsent	the new consent state
	 */
	public static void onConsentChanged(int newConsent)
	{
		// A value of 0 leaves all backends as they are.
		if (newConsent < 0)
			dumpAllBackends();
		else if (newConsent > 0)
			initAllBackends();
	}
	
	/**
	 * Tries to initialize all backends.
	 */
	private static void initAllBackends()
	{
		// init itself checks the consent again, so this does nothing while consent is 1 or lower.
		for (String adBackendName:sBackends.keySet())
			init(adBackendName);
	}
	
	/**
	 * Tries to unload all available ad backends.
	 */
	private static void dumpAllBackends()
	{
		// iterate over a copy of the keys, as dispose modifies the collection
		for (String adBackendName : new HashSet<String>(sBackends.keySet()))
			dispose(adBackendName);
	}

	/**
	 * Register an IAdBackendListener
	 * 
	 * @param adBackendListener
	 *            adListener
	 */
	public static void registerBackendListener(final IAdBackendListener adBackendListener) {
		// The same listener object is registered at most once.
		if (!backendListeners.contains(adBackendListener))
			backendListeners.add(adBackendListener);
	}

	/**
	 * Unregister an IAdBackendListener
	 * 
	 * @param adBackendListener
	 *            adListener
	 */
	public static void unregisterBackendListener(final IAdBackendListener adBackendListener) {
		backendListeners.remove(adBackendListener);
	}
	
	/**
	 * Returns the list of registered backend listeners.
	 */
	public static ArrayList<IAdBackendListener> getBackendListeners()
	{
		// The live list is returned, so callers can change the registered listeners through it.
		return backendListeners;
	}
	
	// ------ ad backend listener methods ------ //
	
	/**
	 * Native callback, called when the ad manager has successfully requested a content-specific ad view.
	 * 
	 * @param adBackendName
	 */
	public static void fireOnRequestAdSuccess(String adBackendName)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_REQUEST_AD_SUCCESS.ordinal(), adBackendName);
	}

	/**
	 * Native callback, called when the ad manager has failed requesting a content-specific ad view.
	 * 
	 * @param adBackendName	name of the backend used for the operation
	 * @param errorCode		the error code describing the reason, why the operation failed
	 */
	public static void fireOnRequestAdFailure(String adBackendName, AdError errorCode)
	{
		// The error is sent as the ordinal of the AdError value in a string, so reordering AdError
		// changes what native code receives.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_REQUEST_AD_FAILURE.ordinal(), adBackendName, new String[]{String.valueOf(errorCode.ordinal())});
	}

	/**
	 * Native callback, called when the ad manager graphically presents a content-specific ad view to the user.
	 * 
	 * @param adBackendName
	 */
	public static void fireOnPresentAd(String adBackendName)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_PRESENT_AD.ordinal(), adBackendName);
	}

	/**
	 * Native callback, called when the current the ad backend finished presenting a content-specific ad view.
	 * This does not include hiding the ad by setting the ad borders visibility to false.
	 * 
	 * @param adBackendName
	 */
	public static void fireOnDismissAd(String adBackendName)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_DISMISS_AD.ordinal(), adBackendName);
	}

	/**
	 * Native callback, called when it is required that the application stops rendering.
	 * 
	 * @param adBackendName
	 */
	public static void fireOnLeaveApplication(String adBackendName)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_LEAVE_APPLICATION.ordinal(), adBackendName);
	}	
	
	/**
	 * Native callback, called when the user pressed the remove ad button.
	 * 
	 * @param adBackendName
	 */
	public static void fireOnPressRemoveAdButton(String adBackendName)
	{
		// The native side tells the events apart by ordinal, so the order of CallbackMethods has
		// to match it.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_PRESS_REMOVE_AD_BUTTON.ordinal(), adBackendName);
	}
}
