/*
 * Static dispatch hub that forwards activity results, lifecycle events and input events from the
 * host activity to plugin listeners. A result reaches only the listener whose request code the
 * registry handed out. Lifecycle and input listeners are kept in registration order, and each one
 * receives every event. All state is static, so registrations last until they are removed.
 */
package com.hg.framework;

import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

public class PluginRegistry {
	// Activity
	private static int activityResultCode = 1000;
	/**
	 * Maps request codes to listeners. Codes come from activityResultCode, which starts at 1000
	 * and only grows, so no code is handed out twice.
	 */
	private static SparseArray<IActivityResultListener> activityResultListeners = new SparseArray<IActivityResultListener>();
	private static ArrayList<IActivityLifecycleListener> activityLifecycleListeners = new ArrayList<IActivityLifecycleListener>();
	private static ArrayList<IInputListener> inputlisteners = new ArrayList<IInputListener>();
	private static ArrayList<String> quatch = new ArrayList<String>();

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result whose request code was never registered, or was already unregistered, finds no
		// listener and is dropped.
		IActivityResultListener listener = activityResultListeners
				.get(requestCode);

		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}

	}

	public static void onCreate() {
		for (IActivityLifecycleListener listener : activityLifecycleListeners) {
			listener.onCreate();
		}
	}

	public static void onStart() {
		for (IActivityLifecycleListener listener : activityLifecycleListeners) {
			listener.onStart();
		}
	}

	public static void onRestart() {
		for (IActivityLifecycleListener listener : activityLifecycleListeners) {
			listener.onRestart();
		}
	}

	public static void onResume() {
		for (IActivityLifecycleListener listener : activityLifecycleListeners) {
			listener.onResume();
		}
	}

	public static void onPause() {
		for (IActivityLifecycleListener listener : activityLifecycleListeners) {
			listener.onPause();
		}
	}

	public static void onStop() {
		for (IActivityLifecycleListener listener : activityLifecycleListeners) {
			listener.onStop();
		}
	}

	public static void onDestroy() {
		for (IActivityLifecycleListener listener : activityLifecycleListeners) {
			listener.onDestroy();
		}
	}

	public static void onKeyDown(int keyCode, KeyEvent event) {
		for (IInputListener listener : inputlisteners) {
			listener.onKeyDown(keyCode, event);
		}
	}

	public static void onKeyUp(int keyCode, KeyEvent event) {
		for (IInputListener listener : inputlisteners) {
			listener.onKeyUp(keyCode, event);
		}
	}

	public static void onGenericMotionEvent(MotionEvent event) {
		for (IInputListener listener : inputlisteners) {
			listener.onGenerericMotionEvent(event);
		}
	}

	public static int registerActivityResultListener(
			IActivityResultListener listener) {
		// For a null listener, nothing is stored and 0 is returned.
		int result = 0;
		if (listener != null) {
			// Example: the first two registrations get 1000 and 1001, and unregistering 1000 does
			// not free it for reuse.
			result = activityResultCode;
			activityResultListeners.put(activityResultCode, listener);
			activityResultCode++;
		}

		return result;
	}

	public static void unregisterActivityResultListener(int activityResultId) {
		activityResultListeners.remove(activityResultId);
	}

	public static void registerActivityLifecycleListener(
			IActivityLifecycleListener listener) {
		// The contains check makes registering the same listener again a no-op, so it is not
		// called twice per event.
		if (!activityLifecycleListeners.contains(listener)) {
			activityLifecycleListeners.add(listener);
		}
	}

	public static void unregisterActivityLifecycleListener(
			IActivityLifecycleListener listener) {
		activityLifecycleListeners.remove(listener);
	}

	public static void registerInputListener(IInputListener listener) {
		if (!inputlisteners.contains(listener)) {
			inputlisteners.add(listener);
		}
	}

	public static void unregisterInputListener(IInputListener listener) {
		inputlisteners.remove(listener);
	}

}
