/*
 * Tracks joystick-class input devices and forwards their connection, disconnection, button and
 * axis events to the framework InputManager, tagged with the module identifier. On API 16 and
 * later, a device listener registered on the UI thread finds devices and update() does nothing; on
 * older versions, update() polls the device list. Connects and disconnects are first staged in two
 * pending lists and then merged into the known-device list by syncDevices(). Key and motion events
 * arrive through the IInputListener callbacks, and onPause() fires a key reset for every known
 * device.
 */
package com.hg.framework.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2dx.Application;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.IActivityLifecycleListener;
import com.hg.framework.IInputListener;
import com.hg.framework.PluginRegistry;
import com.hg.framework.manager.InputBackend;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Input backend, which relies on the support for input devices offered by the Android platform.
 * On API level 16 and later, devices are tracked through an input device listener; on older
 * versions, they are polled in {@link #update()}.
 * <p>
 * The following additional options can be defined in the properties:
 * <ul>
 * <li> system.debug.logs = Boolean that enables debug logging
 * </ul>
 */
public class InputBackendSystem implements InputBackend, IInputListener, IActivityLifecycleListener {
	
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "system.debug.logs";

	private final boolean mEnableDebugLogs;
	
	private HashMap<Integer, float[]> mAxisCaches;
	/**
	 * Ids of devices whose connection has been fired and not yet removed; onDeviceDetected() skips
	 * ids already here, and onPause() iterates it.
	 */
	private ArrayList<Integer> mKnownDevices;
	/**
	 * Staging lists that syncDevices() applies to mKnownDevices. Staging lets update() walk
	 * mKnownDevices without modifying it during the loop.
	 */
	private ArrayList<Integer> mDevicesToRemove, mDevicesToAdd;
	private final String mModuleIdentifier;

	/**
	 * Creates a new module.
	 * 
	 * @param moduleIdentifier Identification string for the module
	 * @param properties A list of properties defining how the backend operates
	 */
	public InputBackendSystem(String moduleIdentifier, HashMap<String, String> properties) {
		mModuleIdentifier = moduleIdentifier;

		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
		if (mEnableDebugLogs)
			FrameworkWrapper.logDebug(new StringBuffer().append("InputBackendSystem(").
					append(moduleIdentifier).append("): init()\n").
					append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());

		// One slot per axis id 0..24; a value is forwarded only when it differs from the last one
		// seen, and each device gets its own cache.
		mAxisCaches = new HashMap<Integer, float[]>();
		mKnownDevices = new ArrayList<Integer>();
		mDevicesToAdd = new ArrayList<Integer>();
		mDevicesToRemove = new ArrayList<Integer>();

		// updateRequired is cleared before the runnable is posted, so update() never polls on
		// these versions, even before the listener is registered.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			updateRequired = false;
			Application.getInstance().runOnUiThread(new Runnable() {
				@SuppressLint("NewApi") @Override
				public void run() {
					InputManager im = (InputManager)Application.getInstance().getSystemService(Context.INPUT_SERVICE);
					im.registerInputDeviceListener(new InputManager.InputDeviceListener() {
	
						@Override
						public void onInputDeviceRemoved(int deviceId) {
							// The id is staged for removal and the disconnect is fired before
							// syncDevices() drops it from mKnownDevices.
							mDevicesToRemove.add(deviceId);
							com.hg.framework.manager.InputManager.fireOnDeviceDisconnected(mModuleIdentifier, String.valueOf(deviceId));
							syncDevices();
						}
	
						@Override
						public void onInputDeviceChanged(int deviceId) {
						}
	
						@Override
						public void onInputDeviceAdded(int deviceId) {
							// getDevice() may return null for a device that is already gone;
							// onDeviceDetected() returns false in that case.
							onDeviceDetected(InputDevice.getDevice(deviceId));
							syncDevices();
						}
					}, null);
					
					// Listener callbacks only cover later changes, so devices already connected
					// are enumerated once here.
					int[] deviceIds = InputDevice.getDeviceIds();
					for (int i=0; i<deviceIds.length; ++i)
						onDeviceDetected(InputDevice.getDevice(deviceIds[i]));
					
					syncDevices();
				}
			}); 
		}
		
		PluginRegistry.registerInputListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);
	}

	/**
	 * Disposes the module.
	 */
	public void dispose() {
		if (mEnableDebugLogs)
			FrameworkWrapper.logDebug(new StringBuffer().append("InputBackendSystem(").
					append(mModuleIdentifier).append("): dispose()\n").
					append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());

		PluginRegistry.unregisterInputListener(this);
		PluginRegistry.unregisterActivityLifecycleListener(this);
	}
	
	/**
	 * Updates the module and checks for new and removed input devices.
	 */
	@SuppressLint("NewApi")
	public void update() {
		// InputDevice.getDeviceIds() needs API level 9, so polling is skipped below it.
		if (!updateRequired || android.os.Build.VERSION.SDK_INT < 9)
			return;

		int[] deviceIds = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds) {
			InputDevice d = InputDevice.getDevice(deviceId);
			if (d == null)
				continue;
			onDeviceDetected(d);
		}

		// Second pass: any known id missing from the current id list is staged for removal and
		// reported as disconnected.
		int n = mKnownDevices.size();
		int m = deviceIds.length;
		for (int i=0; i<n; ++i) {
			int deviceId = mKnownDevices.get(i);
			boolean found = false;
			for (int j=0; j<m; ++j) {
				if (deviceIds[j] == deviceId) {
					found = true;
					break;
				}
			}

			if (!found) {
				mDevicesToRemove.add(deviceId);
				com.hg.framework.manager.InputManager.fireOnDeviceDisconnected(mModuleIdentifier, String.valueOf(deviceId));
			}
		}
		syncDevices();
	}

	@Override
	public void init() {
	}
	
	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}
	
	@Override
	public void onStop() {
	}

	/**
	 * True by default, so polling is enabled unless the constructor clears it on API 16 and later.
	 */
	private boolean updateRequired = true;

	@SuppressLint("NewApi")
	private boolean onDeviceDetected(InputDevice d) {
		if (d == null)
			return false;
		int deviceId = d.getId();
		if (mKnownDevices.contains(deviceId) || (d.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0 || (android.os.Build.VERSION.SDK_INT >= 19 && d.getVendorId() == 0x666) || d.getName().equals("uinput-fpc"))
			return false;
		
		String id = String.valueOf(deviceId);
		String vendorId = "";
		String productId = "";
		// Ids are zero-padded to four hex digits; for example, vendor 0x45e gives "45e" and then
		// "045e". Because padding makes both strings non-empty on API 19 and later, the native
		// fallback below runs only on older versions.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			vendorId = Integer.toHexString(d.getVendorId());
			while (vendorId.length() < 4)
				vendorId = ("0" + vendorId);

			productId = Integer.toHexString(d.getProductId());
			while (productId.length() < 4)
				productId = ("0" + productId);
		}
		
		// Fall back to the native lookup when the platform does not report the ids
		if (vendorId.length() == 0 || productId.length() == 0) {
			vendorId = getVendorId(d);
			productId = getProductId(d);
		}

		mDevicesToAdd.add(deviceId);
		com.hg.framework.manager.InputManager.fireOnDeviceConnected(mModuleIdentifier, d.getName(), vendorId, productId, id);
		
		return true;
	}
	
	/**
	 * A null device, or a device with a joystick source class, reports its device id, scan code
	 * and key code. Any other device reports the id "<internal>" with the key code passed twice.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (mEnableDebugLogs)
			FrameworkWrapper.logVerbose(new StringBuffer().append("InputBackendSystem(").
					append(mModuleIdentifier).append("): onKeyDown()\n").
					append("    KeyCode: ").append(keyCode).append("\n").
					append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
		
		InputDevice d = event.getDevice();
		if (d == null || (d.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
			com.hg.framework.manager.InputManager.fireOnButtonPressed(mModuleIdentifier, String.valueOf(event.getDeviceId()), event.getScanCode(), event.getKeyCode());
		else
			com.hg.framework.manager.InputManager.fireOnButtonPressed(mModuleIdentifier, "<internal>", event.getKeyCode(), event.getKeyCode());
	}

	/**
	 * Release counterpart of onKeyDown() with the same device-id and code selection.
	 */
	public void onKeyUp(int keyCode, KeyEvent event) {
		if (mEnableDebugLogs)
			FrameworkWrapper.logVerbose(new StringBuffer().append("InputBackendSystem(").
					append(mModuleIdentifier).append("): onKeyUp()\n").
					append("    KeyCode: ").append(keyCode).append("\n").
					append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
		
		InputDevice d = event.getDevice();
		if (d == null || (d.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
			com.hg.framework.manager.InputManager.fireOnButtonReleased(mModuleIdentifier, String.valueOf(event.getDeviceId()), event.getScanCode(), event.getKeyCode());
		else
			com.hg.framework.manager.InputManager.fireOnButtonReleased(mModuleIdentifier, "<internal>", event.getKeyCode(), event.getKeyCode());
	}
	
	/**
	 * Handles only joystick ACTION_MOVE events on API 12 and later. Each of axes 0..24 is compared
	 * with the per-device cache, and only changed values are fired. The cache starts at zero, so a
	 * first event fires only non-zero axes. If axis 0 goes from 0 to 0.5, one event is fired, and
	 * a repeated 0.5 fires nothing.
	 */
	@SuppressLint("NewApi")
	public void onGenerericMotionEvent(MotionEvent event) {
		if (mEnableDebugLogs)
			FrameworkWrapper.logVerbose(new StringBuffer().append("InputBackendSystem(").
					append(mModuleIdentifier).append("): onGenerericMotionEvent()\n").
					append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
		
		if (android.os.Build.VERSION.SDK_INT < 12 || (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0 || event.getActionMasked() != MotionEvent.ACTION_MOVE)
	    	return;
	
	    int deviceId = event.getDeviceId();
	    float[] axisCache = mAxisCaches.get(deviceId);
	    if (axisCache == null) {
	    	axisCache = new float[25];
	    	mAxisCaches.put(deviceId, axisCache);
	    }
	    for (int i=0; i<25; ++i) {
	    	float axisValue = event.getAxisValue(i);
	    	if (axisValue != axisCache[i]) {
	    		axisCache[i] = axisValue;
	    		if (mEnableDebugLogs)
	    			FrameworkWrapper.logVerbose("fireOnAxisChanged: (" + i + ")" + axisValue);
	    		com.hg.framework.manager.InputManager.fireOnAxisChanged(mModuleIdentifier, String.valueOf(deviceId), i, axisValue);
	    	}
	    }
	}
	
	/**
	 * deviceNumber counts devices with the same name and a lower id, which gives identical
	 * controllers an ordinal. With same-named devices 5, 7 and 9, device 9 gets number 2.
	 */
	private String getVendorId(InputDevice d) {
		int[] deviceIds = InputDevice.getDeviceIds();

		String deviceName = d.getName();
		int deviceNumber = 0;

		int sz = deviceIds.length;
		for (int i=0; i<sz; ++i) {
			InputDevice od = InputDevice.getDevice(deviceIds[i]);
			if (d.getId() > od.getId() && deviceName.equals(od.getName()))
				++deviceNumber;
		}

		return com.hg.framework.manager.InputManager.getNativeVendorId(mModuleIdentifier, deviceName, deviceNumber);
	}

	/**
	 * Uses the same ordinal rule as getVendorId() but returns the native product id.
	 */
	private String getProductId(InputDevice d) {
		int[] deviceIds = InputDevice.getDeviceIds();
		
		String deviceName = d.getName();
		int deviceNumber = 0;
		
		int sz = deviceIds.length;
		for (int i=0; i<sz; ++i) {
			InputDevice od = InputDevice.getDevice(deviceIds[i]);
			if (d.getId() > od.getId() && deviceName.equals(od.getName()))
				++deviceNumber;
		}
		
		return com.hg.framework.manager.InputManager.getNativeProductId(mModuleIdentifier, deviceName, deviceNumber);
	}

	/**
	 * Removals are applied before additions. get(i) returns an Integer, so remove(Object) deletes
	 * that id rather than an index.
	 */
	private void syncDevices() {
		for (int i=0, sz=mDevicesToRemove.size(); i<sz; ++i)
			mKnownDevices.remove(mDevicesToRemove.get(i));
		mDevicesToRemove.clear();
		
		mKnownDevices.addAll(mDevicesToAdd);
		mDevicesToAdd.clear();
	}

	@Override
	public void onPause() {
		for (Integer deviceId : mKnownDevices)
			com.hg.framework.manager.InputManager.fireOnResetKeys(mModuleIdentifier, String.valueOf(deviceId));
	}

}
