package com.hg.gunsandglory;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls Activity.overridePendingTransition() through reflection, so it is only
 * used where the platform provides it.
 */
public class ReflectApi {

	// Cache the method for later use.
	private static Method mTransitionOverride;
	/**
	 * Starts true so the first call attempts the lookup; once cleared it is never reset, so later
	 * calls return at once.
	 */
	private static boolean mHasTransitionOverride = true;

	/**
	 * Call the transition override method if we find it.
	 */
	public static void overridePendingTransition(Activity caller, int enter,
			int exit) {
		if (!mHasTransitionOverride) {
			return;
		}
		try {
			// The lookup happens once and the Method is reused; a concurrent first call may look
			// it up twice.
			if (mTransitionOverride == null) {
				mTransitionOverride = Activity.class.getMethod(
						"overridePendingTransition", new Class[] { int.class,
								int.class });
			}
			mTransitionOverride.invoke(caller, enter, exit);
		} catch (Exception e) {
			Log.w("ReflectAPI", "overridePendingTransition() not supported");
			// Any failure, including one thrown by the invoked method itself, disables every later
			// call for the life of the process.
			mHasTransitionOverride = false;
		}
	}

}
