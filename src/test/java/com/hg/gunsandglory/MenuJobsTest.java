/*
 * Robolectric tests for the start path and the menus. Each test launches GameActivity through
 * GameHost, waits for a named screen, then drives it with clicks and key events. Each test then
 * checks shared state: the current UserProfile, the highscores held by GunsAndGloryApp, bitmaps in
 * BitmapManager, the latest dialog from ShadowDialog, and whether looping music is playing in
 * Sound.activePlayers. The helpers at the end find views, press keys and help arrows, and read the
 * music state.
 */
package com.hg.gunsandglory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hg.framework.FrameworkWrapper;
import com.hg.gunsandglory.datastorage.SaveGame;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.widget.SoundButton;
import com.hg.host.GameHost;
import com.hg.host.MenusHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the start path and the menus, each from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = { MenusHost.LiveActivityGroup.class, MenusHost.ManagedDialogs.class })
public class MenuJobsTest {
	@Before
	public void host() {
		// Runs before each test, so it comes ahead of every launch; the sound-button test calls it
		// again before its second launch.
		MenusHost.playableMedia();
	}

	@Test
	public void startShowsSplashThenLoadsFontsAndHighscoresAndShowsMainMenu() {
		// a highscore saved by an earlier run, and no fonts in memory
		GunsAndGloryApp app = GunsAndGloryApp.getApplication();
		// A 61-slot table is built so that slot 7 can be set and written to storage the way an
		// earlier run would have left it.
		app.mHighscore = new int[61];
		app.mHighscoreNames = new String[61];
		// Names are filled with empty strings rather than left null.
		Arrays.fill(app.mHighscoreNames, "");
		app.setHighscore(7, 4321);
		app.setHighscoreNames(7, "Ann");
		// The write must succeed, so storage holds 4321 and "Ann" in slot 7 before memory is
		// cleared.
		assertTrue(SaveGame.writeHighscore());
		// With both arrays nulled, the values checked at the end can only come from loading during
		// start.
		app.mHighscore = null;
		app.mHighscoreNames = null;
		// Recycling the fonts means the three font bitmaps checked below must be loaded again on
		// the start path.
		BitmapManager.sharedInstance().recycleFontBitmaps();

		GameActivity game = GameHost.launch().get();
		assertSame(game, FrameworkWrapper.getActivity());
		// This is checked right after launch, before any waiting, so the splash screen must be the
		// first screen.
		assertTrue(GameHost.screen(game) instanceof SplashScreenActivity);

		MainMenuScreenActivity menu = GameHost.waitFor(game, MainMenuScreenActivity.class);
		assertNotNull(BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers));
		assertNotNull(BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_dollar));
		assertNotNull(BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers_scaled));
		assertEquals(4321, app.getHighscore(7));
		assertEquals("Ann", app.getHighscoreNames(7));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ms_start_button).getVisibility());
		// Music counts only as a looping player that is playing; see musicPlaying.
		assertTrue(musicPlaying());
	}

	@Test
	public void soundButtonSwitchesSoundAndMusicAndTheProfileKeepsIt() {
		ActivityController<GameActivity> run = GameHost.launch();
		MainMenuScreenActivity menu = GameHost.waitFor(run.get(), MainMenuScreenActivity.class);
		assertTrue(UserProfile.getCurrentProfile().isSoundEnabled());

		// The sound button is found by type, walking the decor view tree.
		find(menu.getWindow().getDecorView(), SoundButton.class).performClick();
		assertFalse(UserProfile.getCurrentProfile().isSoundEnabled());
		assertFalse(musicPlaying());

		// the game saves the profile when paused and loads it when started again
		run.pause().stop().destroy();
		// The relaunch needs playable media again, as before the first launch.
		MenusHost.playableMedia();
		GameActivity game = GameHost.launch().get();
		menu = GameHost.waitFor(game, MainMenuScreenActivity.class);
		// Sound is still off after a fresh launch, so the setting came from the profile saved when
		// the app was paused.
		assertFalse(UserProfile.getCurrentProfile().isSoundEnabled());
		assertFalse(musicPlaying());

		find(menu.getWindow().getDecorView(), SoundButton.class).performClick();
		assertTrue(UserProfile.getCurrentProfile().isSoundEnabled());
		assertTrue(musicPlaying());
	}

	@Test
	public void optionsBoxesChangeTheProfileAndInfoShowsVendorAppNameAndVersion() {
		GameActivity game = GameHost.launch().get();
		MainMenuScreenActivity menu = GameHost.waitFor(game, MainMenuScreenActivity.class);
		UserProfile profile = UserProfile.getCurrentProfile();
		// The starting vibration value is taken from the profile, so the checks below compare
		// against its negation rather than a fixed value.
		boolean vibra = profile.isVibraEnabled();

		menu.findViewById(R.id.ms_options_button).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options.isShowing());
		CheckBox sound = options.findViewById(R.id.cbx_sound);
		CheckBox vibration = options.findViewById(R.id.cbx_vibration);
		assertTrue(sound.isChecked());
		// The box is visible here because a vibrator is present; the test with no vibrator expects
		// it GONE.
		assertEquals(View.VISIBLE, vibration.getVisibility());
		assertEquals(vibra, vibration.isChecked());

		// One click on the box changes the profile, the box state and the music together.
		sound.performClick();
		assertFalse(profile.isSoundEnabled());
		assertFalse(sound.isChecked());
		assertFalse(musicPlaying());
		vibration.performClick();
		assertEquals(!vibra, profile.isVibraEnabled());
		assertEquals(!vibra, vibration.isChecked());

		options.findViewById(R.id.btn_dialog_info).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		String text = ((TextView) info.findViewById(R.id.txt_info)).getText().toString();
		assertTrue(text, text.contains(game.getString(R.string.T_VENDOR)));
		assertTrue(text, text.contains("\n" + game.getString(R.string.T_APPNAME) + "\n"));
		// The version must be the last line of the info text, after a newline.
		assertTrue(text, text.endsWith("\n1.8.5"));

		info.findViewById(R.id.btn_dialog_ok).performClick();
		options.findViewById(R.id.btn_dialog_ok).performClick();
		assertFalse(info.isShowing());
		assertFalse(options.isShowing());
		// Closing both dialogs leaves the main menu as the current screen.
		assertSame(menu, GameHost.screen(game));
	}

	@Test
	public void helpPagesGoForwardAndBackAndLeaveToTheMainMenu() {
		GameActivity game = GameHost.launch().get();
		GameHost.waitFor(game, MainMenuScreenActivity.class).findViewById(R.id.ms_help_button).performClick();
		HelpScreenActivity help = GameHost.waitFor(game, HelpScreenActivity.class);
		// assertPage requires the given page to be VISIBLE and the other two GONE.
		assertPage(help, R.id.hs_first_page_layout);

		pressArrow(help, R.id.hs_next_page_button);
		assertPage(help, R.id.hs_second_page_layout);
		pressArrow(help, R.id.hs_next_page_button);
		assertPage(help, R.id.hs_third_page_layout);
		pressArrow(help, R.id.hs_previous_page_button);
		assertPage(help, R.id.hs_second_page_layout);
		pressArrow(help, R.id.hs_previous_page_button);
		assertPage(help, R.id.hs_first_page_layout);

		// left on the first page leaves
		pressArrow(help, R.id.hs_previous_page_button);
		GameHost.waitFor(game, MainMenuScreenActivity.class);
	}

	@Test
	public void helpLeavesToTheMainMenuByRightOnTheLastPageAndByBack() {
		GameActivity game = GameHost.launch().get();
		GameHost.waitFor(game, MainMenuScreenActivity.class).findViewById(R.id.ms_help_button).performClick();
		HelpScreenActivity help = GameHost.waitFor(game, HelpScreenActivity.class);
		pressArrow(help, R.id.hs_next_page_button);
		pressArrow(help, R.id.hs_next_page_button);
		assertPage(help, R.id.hs_third_page_layout);
		// Right on the third page leaves help instead of moving on.
		pressArrow(help, R.id.hs_next_page_button);

		GameHost.waitFor(game, MainMenuScreenActivity.class).findViewById(R.id.ms_help_button).performClick();
		GameHost.waitFor(game, HelpScreenActivity.class);
		// Back leaves help from the first page too.
		pressKey(game, KeyEvent.KEYCODE_BACK);
		GameHost.waitFor(game, MainMenuScreenActivity.class);
	}

	@Test
	public void backOnTheMainMenuClosesTheApp() {
		ActivityController<GameActivity> run = GameHost.launch();
		GameHost.waitFor(run.get(), MainMenuScreenActivity.class);

		pressKey(run.get(), KeyEvent.KEYCODE_BACK);
		// Back on the main menu finishes the activity rather than opening another screen.
		assertTrue(run.get().isFinishing());
		run.pause().stop().destroy(); // onDestroy calls Utils.exit, which leaves the host running
	}

	@Test
	public void purchasesAreUnsupportedSoBuyButtonsStayHiddenAndNothingUnlocks() {
		GameActivity game = GameHost.launch().get();
		MainMenuScreenActivity menu = GameHost.waitFor(game, MainMenuScreenActivity.class);
		// Billing is unsupported here, which is why every buy button below must stay GONE.
		assertFalse(game.isInAppBillingSupported());
		assertEquals(View.GONE, menu.findViewById(R.id.ms_buy_button).getVisibility());

		menu.findViewById(R.id.ms_start_button).performClick();
		MapSelectionActivity maps = GameHost.waitFor(game, MapSelectionActivity.class);
		assertEquals(View.GONE, maps.findViewById(R.id.map_button_buy_unlock).getVisibility());

		// the gamepad key still asks to unlock everything; OK buys nothing
		pressKey(game, KeyEvent.KEYCODE_BUTTON_X);
		Dialog question = ShadowDialog.getLatestDialog();
		assertTrue(question.isShowing());
		GameHost.idle(1000); // the question slides in
		question.findViewById(R.id.dialog_ok).performClick();
		GameHost.idle(1000);
		assertFalse(question.isShowing());
		// OK bought nothing: no owned items and no all-levels unlock.
		assertTrue(game.mOwnedItems.isEmpty());
		assertFalse(UserProfile.getCurrentProfile().hasAllLevelsUnlock());
		// Pack 0 still offers only its first level.
		assertEquals(1, UserProfile.getCurrentProfile().getAvailableLevels(0));

		maps.findViewById(R.id.map_button_00).performClick();
		LevelSelectionScreenActivity levels = GameHost.waitFor(game, LevelSelectionScreenActivity.class);
		assertEquals(View.GONE, levels.findViewById(R.id.map_button_buy_unlock).getVisibility());
	}

	@Test
	public void withoutVibratorOptionsHideTheVibrationBoxAndItStartsOff() {
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// This is set before launch, so the profile made at start sees no vibrator and starts with
		// vibration off.
		shadowOf(vibrator).setHasVibrator(false);
		GameActivity game = GameHost.launch().get();
		GameHost.waitFor(game, MainMenuScreenActivity.class).findViewById(R.id.ms_options_button).performClick();

		assertFalse(UserProfile.getCurrentProfile().isVibraEnabled());
		Dialog options = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, options.findViewById(R.id.cbx_vibration).getVisibility());
	}

	@Test
	public void optionsOfAnOlderVersionAreTakenOverAtTheFirstStart() {
		// an older version kept the options in their own file
		RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).edit()
				.putBoolean("sound", false).putBoolean("vibra", false).commit();
		GameActivity game = GameHost.launch().get();
		GameHost.waitFor(game, MainMenuScreenActivity.class);
		assertFalse(UserProfile.getCurrentProfile().isSoundEnabled());
		assertFalse(UserProfile.getCurrentProfile().isVibraEnabled());
		assertFalse(musicPlaying());

		// from now on the profile's own file counts
		RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).edit()
				.putBoolean("sound", true).commit();
		// A fresh profile read from its own file keeps sound off, although the old options file
		// now says true.
		assertFalse(new UserProfile(game, "defaultProfile").isSoundEnabled());
	}

	// --- host helpers ---

	private static boolean musicPlaying() {
		// Only looping players count, so a sound effect that happens to be playing is not taken
		// for music.
		for (MediaPlayer player : Sound.activePlayers) {
			if (player.isLooping() && player.isPlaying()) {
				return true;
			}
		}
		return false;
	}

	private static void pressKey(Activity game, int keyCode) {
		// Both a down and an up event are sent so the key makes a full press; the idle lets the
		// work it posts run before the caller checks.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		GameHost.idle(100);
	}

	/** Clicks an arrow of the help screen, which shows again once the page has slid in. */
	private static void pressArrow(HelpScreenActivity help, int arrow) {
		View button = help.findViewById(arrow);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The idle lets the page slide in, so the arrow is VISIBLE again for the next press.
		GameHost.idle(1000);
	}

	private static void assertPage(HelpScreenActivity help, int page) {
		// Any id outside these three matches no page, so all three would then have to be GONE.
		int[] pages = { R.id.hs_first_page_layout, R.id.hs_second_page_layout, R.id.hs_third_page_layout };
		for (int p : pages) {
			assertEquals(p == page ? View.VISIBLE : View.GONE, help.findViewById(p).getVisibility());
		}
	}

	// Searches depth-first and checks the view itself before its children, in child order. Returns
	// the first match, or null when no view in the tree has the type.
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
