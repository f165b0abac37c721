/*
 * Keeps a static map of dialog backends keyed by identifier, builds each one by reflection from a
 * class name, and routes dialog requests to them. init, dispose and button presses are posted to
 * the activity's UI thread, while requestDialog and checkShowDialog run on the caller's thread so
 * they can return a boolean. Button presses reported by a backend go to native code through
 * fireOnDialogButtonPressed, using the callback object set by configure. Unknown identifiers are
 * ignored or answered with false.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IDialogBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class DialogManager {
	
	/**
	 * Only the ordinal is sent, so CALLBACK_ON_DIALOG_BUTTON_PRESSED goes out as 0.
	 */
	public enum CallbackMethods {
		CALLBACK_ON_DIALOG_BUTTON_PRESSED;
	}
	
	/*
	 * Class Variables
	 */
	private static ArrayList<IDialogBackendListener> backendListeners = new ArrayList<IDialogBackendListener>();
	private static HashMap<String, DialogBackend> sBackends = new HashMap<String, DialogBackend>();
	/**
	 * First argument of the native callback; it stays 0 until configure is called.
	 */
	private static int sCallbackObject = 0;
	
	public static void configure (int callbackObject) {
		sCallbackObject = callbackObject;
	}
	
	/**
	 * Returns false when reflection fails; a reused identifier overwrites the stored backend
	 * without disposing the earlier one.
	 */
	public static boolean create (String uniqueIdentifier, String backendType, HashMap<String, String> params) {
		DialogBackend e = createBackend(uniqueIdentifier, backendType, params);
		if (e != null) {
			sBackends.put(uniqueIdentifier, e);
			return true;
		}
		return false;
	}
	
	public static void init (String uniqueIdentifier) {
		final DialogBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.init();
				}
			});
		}
	}
	
	public static void dispose (String uniqueIdentifier) {
		// Removal comes first, so later calls on this identifier are ignored while dispose still
		// waits on the UI thread.
		final DialogBackend backend = sBackends.remove(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.dispose();
				}
			});
		}
	}

	/**
	 * When a backend exists, type indexes DialogRequestType by ordinal, so 0 selects the first
	 * constant; a negative or too-large value throws ArrayIndexOutOfBoundsException before the
	 * backend is reached.
	 */
	public static boolean requestDialog (String uniqueIdentifier, int type) {
		DialogBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			return backend.requestDialog(DialogRequestType.values()[type]);
		}
		
		return false;
	}
	
	/**
	 * Uses the same ordinal mapping as requestDialog, evaluated synchronously on the caller's
	 * thread.
	 */
	public static boolean checkShowDialog (String uniqueIdentifier, int type) {
		DialogBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			return backend.checkShowDialog(DialogRequestType.values()[type]);
		}
		return false;
	}
	
	/**
	 * which is captured as a final local so the queued Runnable can pass it on after this method
	 * returns.
	 */
	public static void sendDialogButtonPressed(String uniqueIdentifier, final int which) {
		final DialogBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.sendDialogButtonPressed(which);
				}
			});
		}
	}

	/**
	 * Needs a public (String, HashMap) constructor on the named class; each listed reflection
	 * failure is printed and gives null, which create reports as false.
	 */
	private static DialogBackend createBackend(String uniqueIdentifier, String backendType, HashMap<String, String> params) {
		DialogBackend backend = null;
		
		try {
			Class<?> classDefinition = Class.forName(backendType);
			Constructor<?> c = classDefinition.getConstructor(String.class, HashMap.class);
			backend = (DialogBackend) c.newInstance(uniqueIdentifier, params);
			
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
	 * adds a listener. The listener will get informed of any dialog related
	 * messages. If the listener is already registered, the listener is not
	 * added.
	 * 
	 * @param l
	 *            The listener to add.
	 */
	public static void registerBackendListener (IDialogBackendListener l) {
		if (!backendListeners.contains(l)) {
			backendListeners.add(l);
		}
	}

	/**
	 * removes a listener.
	 * 
	 * @param l
	 *            the listener to remove. If the listener was not present, the
	 *            call is ignored.
	 */
	public static void unregisterBackendListener (IDialogBackendListener l) {
		backendListeners.remove(l);
	}

	/**
	 * @return the list of all backend listeners.
	 */
	public static ArrayList<IDialogBackendListener> getBackendListeners () {
		return backendListeners;
	}
	
	public static void fireOnDialogButtonPressed (String uniqueIdentifier, int which) {
		// The button value is sent as decimal text, so a value of 2 becomes "2".
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_DIALOG_BUTTON_PRESSED.ordinal(), uniqueIdentifier, new String[] {String.valueOf(which)});
	}
}
