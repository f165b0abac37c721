package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Manager-class for Android input devices.
 */
public class InputManager {
	
	/**
	 * Backends keyed by id; re-creating an id overwrites the old backend without disposing it.
	 */
	private static HashMap<String, InputBackend> sBackends = new HashMap<String, InputBackend>();
	/**
	 * Stored but never read in this class; input events go straight through the jni methods below.
	 */
	private static int sCallbackObject = 0;
	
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
		InputBackend backend = createBackend(backendId, className, options); 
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
		// An unknown id is ignored, as in dispose and update.
		final InputBackend backend = sBackends.get(backendId);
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
	
	/**
	 * Disposes the backend.
	 * 
	 * @param backendId The id of the backend.
	 */
	public static void dispose(String backendId) {
		// Removed at once on the calling thread, while dispose itself runs later on the UI thread.
		final InputBackend backend = sBackends.remove(backendId);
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
	 * Calls the update function of the backend.
	 * 
	 * @param backendId The id of the backend.
	 */
	public static void update(String backendId) {
		// Unlike init and dispose, update runs synchronously on the calling thread, not via
		// runOnUiThread.
		InputBackend backend = sBackends.get(backendId);
		if (backend != null) {
			backend.update();
		}
	}
	
	/**
	 * Internal method for creating a backend instance with reflection.
	 * 
	 * @param className The classname of the backend to create.
	 * @return Returns the new backend or null on failure.
	 */
	private static InputBackend createBackend(String backendId, String className, HashMap<String, String> options) {
		try {
			// Needs a public (String, HashMap) constructor; failures are printed and yield null,
			// except a ClassCastException for a wrong type, which propagates.
			Class<?> clazz = Class.forName(className);
			Constructor<?> constructor = clazz.getConstructor(String.class, HashMap.class);
			InputBackend backend = (InputBackend)constructor.newInstance(backendId, options);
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

    public static void fireOnDeviceConnected(String backendId, String name, String vendorId, String productId, String deviceId) {
    	jniFireOnDeviceConnected(backendId, name, vendorId, productId, deviceId);
    }
    
    public static void fireOnDeviceDisconnected(String backendId, String deviceId) {
    	jniFireOnDeviceDisconnected(backendId, deviceId);
    }

    /**
     * altNative is passed to the native value parameter unchanged.
     */
    public static void fireOnButtonPressed(String backendId, String deviceId, int keyCode, int altNative) {
    	jniFireOnButtonPressed(backendId, deviceId, keyCode, altNative);
    }

    public static void fireOnButtonReleased(String backendId, String deviceId, int keyCode, int altNative) {
    	jniFireOnButtonReleased(backendId, deviceId, keyCode, altNative);
    }
    
    /**
     * The axis index is passed in the native keyCode parameter position.
     */
    public static void fireOnAxisChanged(String backendId, String deviceId, int axis, float value) {
    	jniFireOnAxisChanged(backendId, deviceId, axis, value);
    }

	public static void fireOnResetKeys(String backendId, String deviceId) {
		jniFireOnResetKeys(backendId, deviceId);
	}
	
	public static void fireOnPauseButtonPressed(String backendId, String deviceId) {
		jniFireOnPauseButtonPressed(backendId, deviceId);
	}

	/**
	 * These two are queried from native code by the same backend and device ids used in the fire
	 * methods.
	 */
	private static native String jniGetNativeVendorId(String backendId, String deviceId, int altNative);
	private static native String jniGetNativeProductId(String backendId, String deviceId, int altNative);
	
	public static String getNativeVendorId(String backendId, String deviceId, int altNative) {
        String res = jniGetNativeVendorId(backendId, deviceId, altNative);
		return res;
	}

	public static String getNativeProductId(String backendId, String deviceId, int altNative) {
        String res = jniGetNativeProductId(backendId, deviceId, altNative);
		return res;
	}
	
	public static native void jniFireOnDeviceConnected(String backendId, String name, String vendorId, String productId , String deviceId);
	public static native void jniFireOnDeviceDisconnected(String backendId, String deviceId);
	public static native void jniFireOnPauseButtonPressed(String backendId, String deviceId);
	public static native void jniFireOnResetKeys(String backendId, String deviceId);
	public static native void jniFireOnButtonPressed(String backendId, String deviceId, int keyCode, int value);
	public static native void jniFireOnButtonReleased(String backendId, String deviceId, int keyCode, int value);
	public static native void jniFireOnAxisChanged(String backendId, String deviceId, int keyCode, float value);
	
}
