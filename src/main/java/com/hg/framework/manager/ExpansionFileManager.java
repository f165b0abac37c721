package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IDialogBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manager class for the expansion files.
 */
public class ExpansionFileManager {
	
	/**
	 * Backends keyed by id; creating a second backend with an existing id replaces the first in
	 * the map without disposing it.
	 */
	private static HashMap<String, ExpansionFileBackend> sBackends = new HashMap<String, ExpansionFileBackend>();
	/**
	 * Zero until configure is called; callbacks fired before that go to object id 0.
	 */
	private static int sCallbackObject = 0;
	private static ArrayList<IDialogBackendListener> backendListeners = new ArrayList<IDialogBackendListener>();
	
	/**
	 * CallbackMethods send with JNI calls.
	 */
	private static enum CallbackMethods {
		/**
		 * The native side receives ordinal(), so the order of these constants is part of the
		 * native contract; inserting or reordering shifts the codes.
		 */
		CALLBACK_ON_EXPANSIONFILE_AVAILABLE,
		CALLBACK_ON_DOWNLOAD_CANCELED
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
		// A failed reflective creation leaves any backend already stored under this id untouched.
		ExpansionFileBackend backend = createBackend(backendId, className, options); 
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
		// An unknown id is ignored, so nothing is posted to the UI thread.
		final ExpansionFileBackend backend = sBackends.get(backendId);
		if (backend != null) {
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
		// Removal happens immediately on the calling thread, so later lookups miss the backend
		// even before dispose runs on the UI thread.
		final ExpansionFileBackend backend = sBackends.remove(backendId);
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
	 * Calls the checkForExpansionFiles function of the backend.
	 * 
	 * @param backendId The id of the backend.
	 */
	public static void checkForExpansionFiles(String backendId) {
		final ExpansionFileBackend backend = sBackends.get(backendId);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.checkForExpansionFiles();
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
	private static ExpansionFileBackend createBackend(String backendId, String className, HashMap<String, String> options) {
		try {
			// The class must have a public constructor taking (String, HashMap); every reflective
			// failure is printed and turned into a null return.
			Class<?> clazz = Class.forName(className);
			Constructor<?> constructor = clazz.getConstructor(String.class, HashMap.class);
			// A class that loads but is not an ExpansionFileBackend throws ClassCastException,
			// which is not among the caught exceptions.
			ExpansionFileBackend backend = (ExpansionFileBackend)constructor.newInstance(backendId, options);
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
	
	public static void registerBackendListener(IDialogBackendListener listener) {
		// Duplicate registrations are ignored, comparing with equals.
		if (!ExpansionFileManager.backendListeners.contains(listener))
			ExpansionFileManager.backendListeners.add(listener);
	}
	
	public static void unregisterBackendListener(IDialogBackendListener listener) {
		ExpansionFileManager.backendListeners.remove(listener);
	}
	
	/**
	 * Returns the live list, so callers mutate the registry directly.
	 */
	public static ArrayList<IDialogBackendListener> getBackendListeners() {
		return ExpansionFileManager.backendListeners;
	}
	
	public static void fireOnExpansionFileAvailable(String backendId, String fileName) {
		// The file name travels as the single element of the argument array.
		NativeMessageHandler.fireNativeCallback(
				sCallbackObject, 
				CallbackMethods.CALLBACK_ON_EXPANSIONFILE_AVAILABLE.ordinal(), 
				backendId, 
				new String[] { fileName });
	}
	
	public static void fireOnDownloadCanceled(String backendId) {
		NativeMessageHandler.fireNativeCallback(
				sCallbackObject, 
				CallbackMethods.CALLBACK_ON_DOWNLOAD_CANCELED.ordinal(), 
				backendId);
	}
	
}
