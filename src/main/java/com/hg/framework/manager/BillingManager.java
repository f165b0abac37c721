/*
 * Keeps a static registry of billing backends keyed by a caller-chosen identifier, builds each one
 * by reflection from a class name, and forwards requests to it on the activity's UI thread.
 * Results travel the other way: backends call the fire methods, which pack their arguments into
 * string arrays and pass them to NativeMessageHandler together with a callback ordinal and the
 * object set by configure. Non-consumable items reported as purchased or restored are remembered
 * in a process-wide list that isItemPurchased consults. Calls naming an identifier with no
 * registered backend do nothing, except the support query, which answers false.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.billing.BillingBackend;
import com.hg.framework.manager.billing.BillingError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class BillingManager {
	
	/**
	 * Only the ordinal of each constant reaches the native side, so the order is part of the
	 * contract: CALLBACK_ON_TRANSACTION_RESTORED is sent as 2, and inserting a constant before it
	 * would shift that value and every later one.
	 */
	public enum CallbackMethods {
		CALLBACK_ON_REQUEST_PURCHASE_SUCCESS,
		CALLBACK_ON_REQUEST_PURCHASE_FAILURE,
		CALLBACK_ON_TRANSACTION_RESTORED,
		CALLBACK_ON_INAPP_PURCHASE_SUPPORTED,
		CALLBACK_ON_RECEIVED_ITEM_INFORMATION,
		CALLBACK_CREATE_NATIVE_ITEM_INFORMATION;
	}
	
	/*
	 * Constants
	 */
	public static final String BACKEND_KEY_CONSUMABLE_ITEM = "billingmanager.consumable.item";
	public static final String BACKEND_KEY_MANAGED_ITEM = "billingmanager.managed.item";
	public static final String BACKEND_KEY_MAP_ITEMS = "billingmanager.map.items";
	
	/*
	 * Class variables
	 */
	private static ArrayList<IBillingBackendListener> backendListeners = new ArrayList<IBillingBackendListener>();
	/**
	 * Backends by unique identifier; create fills it, dispose removes single entries, and every
	 * request method reads it.
	 */
	private static HashMap<String, BillingBackend> sBackends = new HashMap<String, BillingBackend>();
	/**
	 * Handle passed unchanged as the first argument of every native callback; it stays 0 until
	 * configure is called.
	 */
	private static int sCallbackObject = 0;
	/**
	 * Item identifiers recorded from successful or restored purchases of non-consumable items,
	 * shared across all backends.
	 */
	private static ArrayList<String> purchasedManagedItems = new ArrayList<String>();
	
	public static void configure (int callbackObject) {
		sCallbackObject = callbackObject;
	}

	/**
	 * Returns false when reflection fails and leaves the map untouched; creating again with the
	 * same identifier replaces the stored backend without disposing the earlier one.
	 */
	public static boolean create (String uniqueIdentifier, String backendType, HashMap<String, String> params) {
		BillingBackend e = createBackend(uniqueIdentifier, backendType, params);
		if (e != null) {
			sBackends.put(uniqueIdentifier, e);
			return true;
		}
		return false;
	}
	
	/**
	 * Called from the UI thread, runOnUiThread runs init at once; from any other thread it is
	 * queued, and this method returns before init has run.
	 */
	public static void init (String uniqueIdentifier) {
		final BillingBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.init();
				}
			});
		}
	}
	
	public static void dispose (String uniqueIdentifier) {
		// The entry is removed before dispose is scheduled, so requests made after this call find
		// no backend even if dispose has not run yet.
		final BillingBackend backend = sBackends.remove(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.dispose();
				}
			});
		}
	}
	
	public static void requestInAppPurchaseSupported (String uniqueIdentifier) {
		final BillingBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.isBillingSupported();
				}
			});
			
		} else {
			// With no backend the answer goes out at once on the calling thread rather than on the
			// UI thread.
			fireOnInAppPurchaseSupported(uniqueIdentifier, false);
		}
	}
	
	public static void requestItemInformation (String uniqueIdentifier) {
		final BillingBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.requestItemInformation();
				}
			});
		}
	}
	
	public static void requestPurchase (String uniqueIdentifier, final String itemIdentifier) {
		final BillingBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.requestPurchase(itemIdentifier);
				}
			});
		}
	}
	
	public static void requestRestorePurchases (String uniqueIdentifier) {
		final BillingBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.requestRestoreTransactions();
				}
			});
		}
	}
	
	public static void consumePurchase (String uniqueIdentifier, final String itemIdentifier) {
		final BillingBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.consumePurchase(itemIdentifier);
				}
			});
		}
	}

	/**
	 * Expects backendType to be a fully qualified class name with a public constructor taking
	 * (String, HashMap); each listed reflection failure prints its stack trace and yields null.
	 */
	private static BillingBackend createBackend(String uniqueIdentifier, String backendType, HashMap<String, String> params) {
		BillingBackend backend = null;
		
		try {
			Class<?> classDefinition = Class.forName(backendType);
			Constructor<?> c = classDefinition.getConstructor(String.class, HashMap.class);
			// A class that is not a BillingBackend fails this cast with a ClassCastException,
			// which none of the catch blocks handle.
			backend = (BillingBackend) c.newInstance(uniqueIdentifier, params);
			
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
	 * Asks the backend synchronously on the caller's thread; an unknown identifier gives false,
	 * which makes the fire methods treat the item as managed and record it.
	 */
	public static boolean isItemConsumable (String uniqueIdentifier, String itemIdentifier) {
		BillingBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			return backend.isConsumeableItem(itemIdentifier);
		}
		
		return false;
	}
	
	/**
	 * Checks only the shared list, so the backend identifier plays no part: an item recorded
	 * through one backend counts as purchased for all.
	 */
	public static boolean isItemPurchased (String uniqueIdentifier, String itemIdentifier) {
		return purchasedManagedItems.contains(itemIdentifier);
	}

	/**
	 * adds a listener. The listener will get informed of any billing related
	 * messages. If the listener is already registered, the listener is not
	 * added.
	 * 
	 * @param l
	 *            The listener to add.
	 */
	public static void registerBackendListener (IBillingBackendListener l) {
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
	public static void unregisterBackendListener (IBillingBackendListener l) {
		backendListeners.remove(l);
	}

	/**
	 * @return the list of all backend listeners.
	 */
	public static ArrayList<IBillingBackendListener> getBackendListeners () {
		return backendListeners;
	}
	
	public static void fireOnRequestPurchaseSuccess (String uniqueIdentifier, String itemIdentifier, int transactionState) {
		// Each success appends again, so the list may hold duplicates; isItemPurchased only tests
		// containment, so they do not change its result.
		if (!isItemConsumable(uniqueIdentifier, itemIdentifier)) {
			// if item is not consumable, add to bought items list
			purchasedManagedItems.add(itemIdentifier);
		}
		// The transaction state goes across as its decimal text, so a state of 1 becomes "1".
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_SUCCESS.ordinal(), uniqueIdentifier, new String[] {itemIdentifier, String.valueOf(transactionState)});
	}
	
	public static void fireOnRequestPurchaseFailure (String uniqueIdentifier, String itemIdentifier, BillingError error) {
		// The error is sent as its enum ordinal in text form, so the order of the BillingError
		// constants decides the number the native side receives.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_FAILURE.ordinal(), uniqueIdentifier, new String[] {itemIdentifier, String.valueOf(error.ordinal())});
	}

	public static void fireOnTransactionRestored (String uniqueIdentifier, String itemIdentifier, int transactionState) {
		// Restored transactions are recorded the same way as new purchases, so after a restore
		// isItemPurchased reports managed items as bought again.
		if (!isItemConsumable(uniqueIdentifier, itemIdentifier)) {
			// if item is not consumable, add to bought items list
			purchasedManagedItems.add(itemIdentifier);
		}
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_TRANSACTION_RESTORED.ordinal(), uniqueIdentifier, new String[] {itemIdentifier, String.valueOf(transactionState)});
	}

	public static void fireOnInAppPurchaseSupported (String uniqueIdentifier, boolean isSupported) {
		// Support is encoded as "1" for true and "0" for false.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_INAPP_PURCHASE_SUPPORTED.ordinal(), uniqueIdentifier, new String[] {isSupported ? "1" : "0"});
	}

	public static void fireCreateNativeItemInformation (String uniqueIdentifier, String itemIdentifier, String title, String description) {
		// Sends one item's identifier, title and description as a three-element array, in that
		// order.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_CREATE_NATIVE_ITEM_INFORMATION.ordinal(), uniqueIdentifier, new String[] {itemIdentifier, title, description});
	}

	public static void fireOnReceivedItemInformation (String uniqueIdentifier) {
		// Uses the overload without a string array, so only the backend identifier is sent.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_RECEIVED_ITEM_INFORMATION.ordinal(), uniqueIdentifier);
	}
}
