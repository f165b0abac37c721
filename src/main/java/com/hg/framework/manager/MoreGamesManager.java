package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IMoreGamesBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manager class for the 'More-Games'-Service.
 */
public class MoreGamesManager {
	
	/**
	 * Backends keyed by id; re-creating an id replaces the old backend without disposing it.
	 */
	private static HashMap<String, MoreGamesBackend> sBackends = new HashMap<String, MoreGamesBackend>();
	private static int sCallbackObject = 0;
	private static ArrayList<IMoreGamesBackendListener> backendListeners = new ArrayList<IMoreGamesBackendListener>();
	
	/**
	 * CallbackMethods send with JNI calls.
	 */
	public static enum CallbackMethods {
		/**
		 * Sent as ordinal(), so adding constants before this one changes the native code.
		 */
		CALLBACK_ON_PLAY_BUTTON_CLICKED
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
		MoreGamesBackend backend = createBackend(backendId, className, options); 
		if(backend!=null){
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
		// An unknown id is silently ignored.
		final MoreGamesBackend backend = sBackends.get(backendId);
		if (backend == null) return;
        FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				backend.init();
			}
		});
	}
	
	/**
	 * Disposes the backend.
	 * 
	 * @param backendId The id of the backend.
	 */
	public static void dispose(String backendId) {
		// Removed immediately, so displayMoreGames for this id is ignored from now on.
		final MoreGamesBackend backend = sBackends.remove(backendId);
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
	 * Shows the more games page of the backend
	 */
	public static void displayMoreGames(String backendId) {
		// An unknown id is silently ignored.
		final MoreGamesBackend backend = sBackends.get(backendId);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.displayMoreGames();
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
	private static MoreGamesBackend createBackend(String backendId, String className, HashMap<String, String> options) {
		try {
			// Needs a public (String, HashMap) constructor; failures print and return null.
			Class<?> clazz = Class.forName(className);
			Constructor<?> constructor = clazz.getConstructor(String.class, HashMap.class);
			MoreGamesBackend backend = (MoreGamesBackend)constructor.newInstance(backendId, options);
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
	 * #BACKEND METHODS REGION#
	 */
	
	public static void registerBackendListener(IMoreGamesBackendListener listener){
		// Duplicate registrations are ignored.
		if(!backendListeners.contains(listener)){
			backendListeners.add(listener);
		}
	}
	
	public static void unregisterBackendListener(IMoreGamesBackendListener listener){
		backendListeners.remove(listener);
	}
	
	public static ArrayList<IMoreGamesBackendListener> getBackendListeners(){
		// Returns the live list, not a copy.
		return backendListeners;
	}
	
	/*
	 * #CALLBACK REGION#
	 */
	
	public static void fireOnPlayButtonClicked(String backendId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_PLAY_BUTTON_CLICKED.ordinal(), backendId);
	}


}
