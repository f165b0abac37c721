package com.hg.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.LicenseVerificationManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.VirtualCurrencyManager;
import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.GameScreenActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup: starts the game's launcher activity in Robolectric as Android does, and lets the
 * main looper and the game's own threads run until a screen shows.
 */
public final class GameHost {
	private GameHost() {
	}

	/**
	 * Launches GameActivity with the launcher intent; the game's own code starts everything else.
	 * Games launched before in this JVM stay registered with the framework's static listener
	 * lists and leave the game's static dialog flag set, which a new process would start without,
	 * so those are reset first.
	 */
	public static ActivityController<GameActivity> launch() {
		// Static state survives between launches in one JVM, so it is cleared before each.
		GameScreenActivity.displayDialog = false;
		AdManager.getBackendListeners().clear();
		BillingManager.getBackendListeners().clear();
		DialogManager.getBackendListeners().clear();
		InterstitialManager.getBackendListeners().clear();
		LicenseVerificationManager.getBackendListeners().clear();
		MoreGamesManager.getBackendListeners().clear();
		VirtualCurrencyManager.getBackendListeners().clear();
		// LocalActivityManager (ActivityGroup) needs the SDK-sandbox activity context off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// This replaces the static flags object that Flags reads.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.hg.gunsandglory.pid", GameActivity.class.getName());
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(GameActivity.class, launcher).setup();
	}

	/** The screen the game shows inside its activity group. */
	public static Activity screen(GameActivity game) {
		return game.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper (and gives background threads time) until the screen is of the given type. */
	public static <T extends Activity> T waitFor(GameActivity game, Class<T> screen) {
		if (!waitUntil(() -> screen.isInstance(screen(game)), 20000)) {
			throw new AssertionError("screen " + screen.getSimpleName() + " did not show");
		}
		return screen.cast(screen(game));
	}

	/**
	 * The condition is tested before any waiting, so one that is already true returns at once.
	 * Each round moves the main looper's clock 50 ms and sleeps 20 ms of real time for the game
	 * threads. The timeout is in wall-clock time, and it returns false rather than throwing.
	 */
	public static boolean waitUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption fails the test instead of ending the wait early.
				throw new AssertionError(e);
			}
		}
		return true;
	}

	/** Lets the main looper run the given time. */
	public static void idle(long millis) {
		// This advances the looper clock only; background threads get no real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
