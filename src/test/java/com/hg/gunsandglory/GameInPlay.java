package com.hg.gunsandglory;

import com.hg.host.GameHost;
import com.hg.host.MenusHost;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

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
}
