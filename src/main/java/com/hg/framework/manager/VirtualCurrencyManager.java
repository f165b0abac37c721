/*
 * Builds virtual-currency backends by reflection and keeps each one under its module identifier,
 * so later calls pick the backend by that identifier. Calls to init, dispose, requestOffers and
 * requestCurrencyUpdate are passed to the backend on the Android UI thread. Backend events come
 * back through the two fire methods, which forward them to the native side using the handle stored
 * by configure, so configure should run before any event is fired. Java-side listeners are kept in
 * a separate static list that this class only stores.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class VirtualCurrencyManager {

    /**
     * The ordinal of each constant is sent as the callback method number, so
     * CALLBACK_OFFERWALL_CLOSED is 0 and CALLBACK_CURRENCY_UPDATE is 1; reordering the constants
     * changes the numbers the native side receives.
     */
    public static enum CallbackMethods {
        CALLBACK_OFFERWALL_CLOSED,
        CALLBACK_CURRENCY_UPDATE
    }
    
    /**
     * Kept in registration order; registerBackendListener refuses an entry that is already present
     * by equals.
     */
    private static ArrayList<IVirtualCurrencyBackendListener> backendListeners = new ArrayList<IVirtualCurrencyBackendListener>();
    /**
     * Creating a second backend with the same module identifier replaces the earlier entry, and
     * the earlier backend is not disposed.
     */
    private static HashMap<String, VirtualCurrencyBackend> sBackends = new HashMap<String, VirtualCurrencyBackend>();
    /**
     * Native callback handle, 0 until configure is called.
     */
    private static int sCallbackObject = 0;

    public static void configure(int callbackObject) {
        sCallbackObject = callbackObject;
    }

    /**
     * Returns false when the backend could not be built, and the map is then left unchanged.
     */
    public static boolean create(String moduleIdentifier, String backendClass, HashMap<String, String> properties) {
        VirtualCurrencyBackend backend = createBackend(moduleIdentifier, backendClass, properties);
        if (backend != null) {
            sBackends.put(moduleIdentifier, backend);
            return true;
        }
        return false;
    }

    public static void init(String moduleIdentifier) {
        // Like the other calls, an unknown module identifier does nothing.
        final VirtualCurrencyBackend backend = sBackends.get(moduleIdentifier);
        if (backend != null) {
            // If the caller is already on the UI thread the backend runs at once; otherwise the
            // call is queued and this method returns before it runs.
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.init();
                }
            });
        }
        
    }

    public static void dispose(String moduleIdentifier) {
        final VirtualCurrencyBackend backend = sBackends.get(moduleIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.dispose();                                
                }
            });
        }
    }

    
    public static void requestOffers(String moduleIdentifier) {
        final VirtualCurrencyBackend backend = sBackends.get(moduleIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.requestOffers();
                }
            });
        }
    }
    
    public static void requestCurrencyUpdate(String moduleIdentifier) {
        final VirtualCurrencyBackend backend = sBackends.get(moduleIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.requestCurrencyUpdate();
                }
            });
        }
    }

    /**
     * The class needs a public constructor taking (String, HashMap) and must implement
     * VirtualCurrencyBackend, since a failed cast throws ClassCastException out of this method.
     */
    private static VirtualCurrencyBackend createBackend(String moduleIdentifier, String backendClass, HashMap<String, String> properties) {
        try {
            Class<?> backendClazz = Class.forName(backendClass);
            Constructor<?> constructor = backendClazz.getConstructor(new Class[] {String.class, HashMap.class});
            Object obj = constructor.newInstance(new Object[] {moduleIdentifier, properties});
            return (VirtualCurrencyBackend) obj;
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
    
    public static void registerBackendListener(IVirtualCurrencyBackendListener listener) {
        if (!backendListeners.contains(listener)) {
            backendListeners.add(listener);
        }
    }
    
    public static void unregisterBackendListener(IVirtualCurrencyBackendListener listener) {
        backendListeners.remove(listener);
    }
    
    /**
     * Returns the stored list itself, so changes made by the caller change the registered
     * listeners.
     */
    public static ArrayList<IVirtualCurrencyBackendListener> getBackendListeners() {
        return backendListeners;
    }
    
    public static void fireOnCurrencyUpdate(String moduleIdentifier, int amount) {
        // The amount is sent as a single decimal string argument, for example 250 becomes {"250"}.
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_CURRENCY_UPDATE.ordinal(), moduleIdentifier, new String[] {String.valueOf(amount)});
    }

    public static void fireOnOfferwallClosed(String moduleIdentifier) {
        // Sends no extra arguments besides the module identifier.
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_OFFERWALL_CLOSED.ordinal(), moduleIdentifier);
    }
}
