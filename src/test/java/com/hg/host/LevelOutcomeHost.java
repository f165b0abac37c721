package com.hg.host;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Host setup for playing whole levels.
 */
public final class LevelOutcomeHost {
	private LevelOutcomeHost() {
	}

	/**
	 * A device's input method answers hideSoftInputFromWindow with whether it hid a keyboard that
	 * was open; Robolectric's always answers true, so a dialog that first closes an open keyboard
	 * (the highscore name entry) could never be confirmed. It goes with
	 * @Config(shadows = LevelOutcomeHost.Keyboard.class).
	 */
	@Implements(InputMethodManager.class)
	public static class Keyboard extends ShadowInputMethodManager {
		@Override
		@Implementation
		protected boolean hideSoftInputFromWindow(android.os.IBinder windowToken, int flags) {
			// This goes through the three-argument form so both answer the same way.
			return hideSoftInputFromWindow(windowToken, flags, null);
		}

		@Override
		@Implementation
		protected boolean hideSoftInputFromWindow(android.os.IBinder windowToken, int flags, android.os.ResultReceiver resultReceiver) {
			// Visibility is read before super hides the keyboard, since afterwards it would always
			// be false.
			boolean open = isSoftInputVisible();
			super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
			return open;
		}
	}
}
