package com.hg.gunsandglory;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.host.GameHost;
import com.hg.host.MenusHost;
import com.hg.host.ShadowGameSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * What the tests that play on the game screen share: the game launched to its main menu before
 * each test and closed after it, as Android ends it (the surface goes and the game thread stops).
 */
public abstract class GameInPlay {
	protected ActivityController<GameActivity> controller;
	protected GameActivity game;

	@Before
	public void launch() {
		MenusHost.playableMedia();
		controller = GameHost.launch();
		game = controller.get();
		GameHost.waitFor(game, MainMenuScreenActivity.class);
		GameHost.idle(3000);
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	/** The game window gets the focus, as on a device when a screen or dialog goes. */
	protected void focus() {
		game.getWindow().getDecorView().dispatchWindowFocusChanged(true);
	}

	protected int frames() {
		return ((ShadowGameSurfaceView) Shadow.extract(Playfield.instance)).getFrameCount();
	}

	/** Runs until the game thread has drawn a few more frames (so queued input is handled). */
	protected void frames(int n) {
		int f = frames();
		assertTrue("game runs", GameHost.waitUntil(() -> frames() >= f + n, 10000));
	}

	/** A finger on the game screen: one touch event dispatched to the activity. */
	protected void touch(GameScreenActivity screen, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		screen.dispatchTouchEvent(e);
		e.recycle();
		frames(2);
	}

	protected void tap(GameScreenActivity screen, float x, float y) {
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		touch(screen, MotionEvent.ACTION_UP, x, y);
	}

	protected static GameObjectUnit unitAt(int tileX, int tileY) {
		for (GameObjectUnit u : GunsAndGloryThread.gom.gameObjectsUnit) {
			if (u.fineX / 7680 == tileX && u.fineY / 7680 == tileY) {
				return u;
			}
		}
		return null;
	}
}
