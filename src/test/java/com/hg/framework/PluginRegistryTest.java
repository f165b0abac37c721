/*
 * Checks the static plugin registry's routing. An activity result reaches only the listener whose
 * id came back from registration. Lifecycle and input calls reach each registered listener once,
 * in registration order, until it is unregistered. One Recorder implements all three listener
 * interfaces and appends "name:event" strings to the test's list, so each test compares that list
 * with the sequence it expects. Because the registry is static, each test unregisters what it
 * registered before it ends.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginRegistryTest {

	/**
	 * JUnit makes a new test instance for each test method, so this list starts empty in each
	 * test.
	 */
	private final List<String> events = new ArrayList<String>();

	/**
	 * An inner rather than a static class, so its callbacks can append to the enclosing test's
	 * list.
	 */
	private class Recorder implements IActivityResultListener, IActivityLifecycleListener, IInputListener {
		private final String name;

		Recorder(String name) {
			this.name = name;
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			events.add(name + ":result " + requestCode + "/" + resultCode);
		}

		public void onCreate() { events.add(name + ":create"); }
		public void onStart() { events.add(name + ":start"); }
		public void onRestart() { events.add(name + ":restart"); }
		public void onResume() { events.add(name + ":resume"); }
		public void onPause() { events.add(name + ":pause"); }
		public void onStop() { events.add(name + ":stop"); }
		public void onDestroy() { events.add(name + ":destroy"); }

		public void onKeyDown(int keyCode, KeyEvent event) { events.add(name + ":down " + keyCode); }
		public void onKeyUp(int keyCode, KeyEvent event) { events.add(name + ":up " + keyCode); }
		public void onGenerericMotionEvent(MotionEvent event) { events.add(name + ":motion"); }
	}

	@Test
	public void resultsGoOnlyToTheListenerOfTheirRequestCode() {
		int a = PluginRegistry.registerActivityResultListener(new Recorder("a"));
		int b = PluginRegistry.registerActivityResultListener(new Recorder("b"));
		assertNotEquals(a, b);
		// A null listener gets id 0, and the result sent to code 0 below must then reach no one.
		assertEquals(0, PluginRegistry.registerActivityResultListener(null));

		PluginRegistry.onActivityResult(b, 7, null);
		PluginRegistry.unregisterActivityResultListener(a);
		// By now a is unregistered, so this result and the one for code 0 are dropped; only b's
		// result with code 7 is recorded.
		PluginRegistry.onActivityResult(a, 1, null);
		PluginRegistry.onActivityResult(0, 1, null);

		assertEquals(List.of("b:result " + b + "/7"), events);
		PluginRegistry.unregisterActivityResultListener(b);
	}

	@Test
	public void lifecycleAndInputReachEachListenerOnceInOrderUntilUnregistered() {
		Recorder one = new Recorder("1");
		Recorder two = new Recorder("2");
		PluginRegistry.registerActivityLifecycleListener(one);
		PluginRegistry.registerActivityLifecycleListener(two);
		// Registering one a second time must not add a second entry, since the expected list holds
		// "1:create" only once.
		PluginRegistry.registerActivityLifecycleListener(one);
		PluginRegistry.registerInputListener(two);
		PluginRegistry.registerInputListener(two);

		PluginRegistry.onCreate();
		PluginRegistry.onPause();
		PluginRegistry.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		PluginRegistry.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		PluginRegistry.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		PluginRegistry.unregisterActivityLifecycleListener(one);
		PluginRegistry.unregisterInputListener(two);
		PluginRegistry.onDestroy();
		PluginRegistry.onKeyDown(KeyEvent.KEYCODE_BUTTON_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));

		// Before onDestroy, one leaves the lifecycle list; before the B key press, two leaves the
		// input list. So only "2:destroy" follows the motion entry.
		assertEquals(List.of("1:create", "2:create", "1:pause", "2:pause",
				"2:down " + KeyEvent.KEYCODE_BUTTON_A, "2:up " + KeyEvent.KEYCODE_BUTTON_A, "2:motion",
				"2:destroy"), events);
		// two is still a lifecycle listener, and removing it keeps it out of later tests.
		PluginRegistry.unregisterActivityLifecycleListener(two);
	}
}
