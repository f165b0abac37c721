/*
 * Drives the map selection and level selection screens by clicking the game's own views. Each pack
 * button opens its ten levels, and the pack warning shows once. A save game asks to resume, and
 * back returns to the main menu. The teaser opens a web link, and level overviews show the name,
 * the highscore and a minimap. Unit unlock messages wait in the profile, locked levels refuse, and
 * Play opens the chosen level. Each test launches the game anew into the game field, and the
 * @After ends it so static lists and flags do not carry over. The helpers wait fixed times after
 * clicks and dialogs so that slide animations end before the next step.
 */
package com.hg.gunsandglory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.framework.manager.MoreGamesManager;
import com.hg.gunsandglory.datastorage.SaveGame;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.host.GameHost;
import com.hg.host.MenusHost;
import com.hg.host.ShadowGameSurfaceView;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs of the map selection and level selection screens up to the game screen's opening, each
 * from the program's start, clicked through the game's own views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = { ShadowGameSurfaceView.class,
		MenusHost.LiveActivityGroup.class, MenusHost.ManagedDialogs.class })
public class MapAndLevelJobsTest {
	// Index n is pack n, whose level buttons carry the numbers n * 10 + 1 to n * 10 + 10.
	private static final int[] STATE_BUTTONS = { R.id.map_button_00, R.id.map_button_01, R.id.map_button_02,
			R.id.map_button_03, R.id.map_button_04, R.id.map_button_05 };

	// Set by each test's launch; it stays null when a test fails before launching, which the
	// cleanup checks.
	private GameActivity game;

	@Before
	public void host() {
		// Runs before each test, ahead of any launch the test makes.
		MenusHost.playableMedia();
	}

	/**
	 * Ends the program as a process end would: its screens (and so the game thread) go, its
	 * more-games listener leaves the framework's static list (else the next test's launch starts a
	 * second splash screen in this group), and the game screen's static dialog flag is as a new
	 * process has it (a test may end with a dialog up).
	 */
	@After
	public void closeProgram() {
		if (game != null) {
			game.getLocalActivityManager().removeAllActivities();
			MoreGamesManager.unregisterBackendListener(game.mMoreGamesListener);
		}
		GameScreenActivity.displayDialog = false;
	}

	@Test
	public void eachStateOpensItsLevelSelection() {
		MapSelectionActivity maps = toMapSelection();
		for (int state = 0; state < 6; state++) {
			click(maps.findViewById(STATE_BUTTONS[state]));
			if (state > 0) {
				// the previous pack is not finished: the warning comes first
				answer(question(R.string.T_MAPPACK_QUESTION), R.id.dialog_ok);
			}
			LevelSelectionScreenActivity levels = GameHost.waitFor(game, LevelSelectionScreenActivity.class);
			// For pack 2 the first button's tag must be "21" and the tenth's "30"; the tags are
			// compared as strings.
			assertEquals("" + (state * 10 + 1), levels.findViewById(R.id.map_button_level_01).getTag());
			assertEquals("" + (state * 10 + 10), levels.findViewById(R.id.map_button_level_10).getTag());
			// The back button is found by its label, not by an id.
			click(byText(levels, R.string.T_UI_BACK));
			// The map selection is fetched again after back, and the next pack is clicked on that
			// instance.
			maps = GameHost.waitFor(game, MapSelectionActivity.class);
		}
	}

	@Test
	public void mapPackWarningShowsOnce() {
		MapSelectionActivity maps = toMapSelection();
		click(maps.findViewById(R.id.map_button_02));
		Dialog warning = question(R.string.T_MAPPACK_QUESTION);
		// Cancel keeps the map selection on screen.
		answer(warning, R.id.dialog_cancel);
		assertTrue(GameHost.screen(game) == maps);

		click(maps.findViewById(R.id.map_button_02));
		answer(question(R.string.T_MAPPACK_QUESTION), R.id.dialog_ok);
		GameHost.waitFor(game, LevelSelectionScreenActivity.class);
		click(byText(GameHost.screen(game), R.string.T_UI_BACK));

		maps = GameHost.waitFor(game, MapSelectionActivity.class);
		// This is the latest dialog before the third click; if the warning came again, a newer
		// dialog would take its place.
		Dialog last = ShadowDialog.getLatestDialog();
		click(maps.findViewById(R.id.map_button_02));
		GameHost.waitFor(game, LevelSelectionScreenActivity.class);
		assertTrue("no second warning", ShadowDialog.getLatestDialog() == last);
	}

	@Test
	public void saveGameAsksToResume() {
		// play level 1 and leave it at a wave boundary with its save game
		MapSelectionActivity maps = toMapSelection();
		click(maps.findViewById(R.id.map_button_00));
		openLevel(GameHost.waitFor(game, LevelSelectionScreenActivity.class), R.id.map_button_level_01);
		GameScreenActivity screen = playFromOverview();
		answer(difficultyDialog(), R.id.dialog_btn_difficulty_easy);
		answer(shownDialogWith(R.id.dialog_ok), R.id.dialog_ok); // the wave message
		back(); // pause
		click(shownDialogWith(R.id.ps_close_button).findViewById(R.id.ps_close_button));
		// the game stands still; it is saved as at a wave boundary
		SaveGame.writeSavegameData(screen.getApplicationContext(), LevelPack.getStateCode());
		UserProfile.getCurrentProfile().setSaveGameStatus(LevelPack.getStateCode(), 1);
		// Cash at the moment of the save, to compare after the resume.
		int savedCash = GunsAndGloryThread.cash;
		answer(shownDialogWith(R.id.dialog_ok), R.id.dialog_ok); // close the game: yes

		// Cancel: level selection
		maps = toMapSelectionFromMenu();
		click(maps.findViewById(R.id.map_button_00));
		// Cancel on the resume question opens the level selection instead of the saved game.
		answer(question(R.string.T_IA_POPUP_RESUME), R.id.dialog_cancel);
		GameHost.waitFor(game, LevelSelectionScreenActivity.class);
		click(byText(GameHost.screen(game), R.string.T_UI_BACK));

		// OK: the game screen on the saved game
		maps = GameHost.waitFor(game, MapSelectionActivity.class);
		click(maps.findViewById(R.id.map_button_00));
		// OK resumes the save, which must bring back level 1, easy difficulty and the saved cash.
		answer(question(R.string.T_IA_POPUP_RESUME), R.id.dialog_ok);
		GameHost.waitFor(game, GameScreenActivity.class);
		assertEquals(1, LevelPack.getLevel(false));
		assertEquals(LevelPack.DIFFICULTY_LEVEL_EASY, Playfield.mThread.getLevelPack().getDifficultyLevel());
		assertEquals(savedCash, GunsAndGloryThread.cash);
	}

	@Test
	public void backGoesToMainMenu() {
		toMapSelection();
		// Back on the map selection returns to the main menu.
		back();
		GameHost.waitFor(game, MainMenuScreenActivity.class);
	}

	@Test
	public void teaserOpensItsLink() {
		MapSelectionActivity maps = toMapSelection();
		// The follow-us button is found by its label; its dialog's OK must start a VIEW intent
		// with an http address.
		click(byText(maps, R.string.T_UI_FOLLOW_US));
		Dialog teaser = ShadowDialog.getLatestDialog();
		assertTrue(teaser.isShowing());
		answer(teaser, R.id.dialog_ok);
		// Robolectric records started activities instead of starting them, so the intent can be
		// read here.
		Intent link = shadowOf(game).getNextStartedActivity();
		assertNotNull(link);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http", link.getData().getScheme());
	}

	@Test
	public void unlockedLevelShowsItsOverview() {
		// Launched here rather than through toMapSelection, so the highscore can be stored before
		// the menu is left.
		game = GameHost.launch().get();
		GameHost.waitFor(game, MainMenuScreenActivity.class);
		// a highscore entered earlier, stored as the game screen stores it
		GunsAndGloryApp app = GunsAndGloryApp.getApplication();
		app.setHighscore(1, 4321);
		app.setHighscoreNames(1, "Doc");
		// Stores a level 1 highscore of 4321 under the name Doc; the assert requires the write to
		// report success.
		assertTrue(SaveGame.writeHighscore());

		MapSelectionActivity maps = toMapSelectionFromMenu();
		click(maps.findViewById(R.id.map_button_00));
		LevelSelectionScreenActivity levels = GameHost.waitFor(game, LevelSelectionScreenActivity.class);
		Dialog overview = openLevel(levels, R.id.map_button_level_01);

		assertEquals(levels.getString(R.string.T_LEVEL_NAME_01),
				text(overview, R.id.level_overview_dialog_heading_text));
		assertEquals(levels.getString(R.string.T_LEVEL_INFO_01),
				text(overview, R.id.level_overview_dialog_level_description_text));
		assertEquals("Doc", text(overview, R.id.level_overview_dialog_highscore_name_text));
		// With a highscore stored, the highscore image shows and the no-highscore text is gone.
		assertEquals(View.VISIBLE, overview.findViewById(R.id.level_overview_dialog_highscore_image_text).getVisibility());
		assertEquals(View.GONE, overview.findViewById(R.id.level_overview_dialog_no_highscore_text).getVisibility());

		// the preview shows level 1's ground and its unit buildings in their colours
		Bitmap preview = ((BitmapDrawable) ((ImageView) overview
				.findViewById(R.id.level_overview_dialog_minimap_preview)).getDrawable()).getBitmap();
		// The minimap must hold each colour somewhere, matched loosely through contains.
		assertTrue("buildings", contains(preview, levels.getResources().getColor(R.color.MINI_MAP_UNIT)));
		assertTrue("canyon", contains(preview, levels.getResources().getColor(R.color.MINI_MAP_CANYON)));
		assertTrue("desert", contains(preview, levels.getResources().getColor(R.color.MINI_MAP_UNIT_DESERT)));
	}

	@Test
	public void unitUnlockMessagesOfAWonLevelWaitInTheProfileAndShowOnTheMapScreen() {
		ActivityController<GameActivity> app = GameHost.launch();
		game = app.get();
		// The controller is kept so the test can pause and resume the app later.
		MapSelectionActivity maps = toMapSelectionFromMenu();
		click(maps.findViewById(R.id.map_button_00));
		openLevel(GameHost.waitFor(game, LevelSelectionScreenActivity.class), R.id.map_button_level_01);
		playFromOverview();
		// what the game does when level 30 is won for the first time: the grandpa's message is
		// queued (the dynamite's has no text)
		Playfield.mThread.onLevelFinished(30);
		answer(difficultyDialog(), R.id.dialog_btn_difficulty_easy);
		answer(shownDialogWith(R.id.dialog_ok), R.id.dialog_ok); // the wave message
		back(); // pause
		click(shownDialogWith(R.id.ps_close_button).findViewById(R.id.ps_close_button));
		answer(shownDialogWith(R.id.dialog_ok), R.id.dialog_ok); // close the game: yes
		GameHost.waitFor(game, MainMenuScreenActivity.class);
		app.pause(); // the app in the background saves the profile
		// A new profile object reads the stored defaultProfile, so this checks what the pause
		// wrote rather than the live profile.
		assertEquals(6, new UserProfile(game, "defaultProfile").pendingUnlockDialogPeek());
		app.resume();

		maps = toMapSelectionFromMenu();
		// Entering the map selection shows the waiting message.
		Dialog unlock = shownDialogWith(R.id.dialog_general_message_text);
		assertEquals(maps.getString(R.string.T_UNLOCK_UNIT_01), text(unlock, R.id.dialog_general_message_text));
		answer(unlock, R.id.dialog_ok);
		// After OK the latest dialog is still this one and it is hidden, so no further message
		// followed.
		assertTrue("no second message", ShadowDialog.getLatestDialog() == unlock && !unlock.isShowing());
		app.pause();
		// Once the message has shown, the profile saved on pause has nothing pending.
		assertEquals(-1, new UserProfile(game, "defaultProfile").pendingUnlockDialogPeek());
	}

	@Test
	public void lockedLevelShowsLockedDialog() {
		MapSelectionActivity maps = toMapSelection();
		click(maps.findViewById(R.id.map_button_00));
		LevelSelectionScreenActivity levels = GameHost.waitFor(game, LevelSelectionScreenActivity.class);
		// In a fresh profile level 2 is locked, and OK on its dialog leaves the level selection on
		// screen.
		click(levels.findViewById(R.id.map_button_level_02));
		answer(question(R.string.T_LEVEL_LOCKED), R.id.dialog_ok);
		assertTrue(GameHost.screen(game) == levels);
	}

	@Test
	public void playOpensGameScreenOnChosenLevel() throws Exception {
		MapSelectionActivity maps = toMapSelection();
		click(maps.findViewById(R.id.map_button_01));
		answer(question(R.string.T_MAPPACK_QUESTION), R.id.dialog_ok);
		Dialog overview = openLevel(GameHost.waitFor(game, LevelSelectionScreenActivity.class),
				R.id.map_button_level_01);
		assertEquals(View.VISIBLE, overview.findViewById(R.id.level_overview_dialog_no_highscore_text).getVisibility());

		GameScreenActivity screen = playFromOverview();
		// The first level of pack 1 is 1 * 10 + 1 = 11.
		assertEquals(11, LevelPack.getLevel(false));
		// level 11 is the raw map td_map_14
		try (DataInputStream map = new DataInputStream(screen.getResources().openRawResource(R.raw.td_map_14))) {
			// The first two bytes of the map resource are compared with the loaded map's width and
			// height.
			assertEquals(map.readByte(), GunsAndGloryThread.bm.width);
			assertEquals(map.readByte(), GunsAndGloryThread.bm.height);
		}
		assertTrue(GunsAndGloryThread.maxWave > 0);
		assertNotNull(difficultyDialog());
	}

	// ---------------------------------------------------------------------------------------------

	private MapSelectionActivity toMapSelection() {
		// Each call launches a new game and stores it, so the cleanup can end it.
		game = GameHost.launch().get();
		return toMapSelectionFromMenu();
	}

	private MapSelectionActivity toMapSelectionFromMenu() {
		MainMenuScreenActivity menu = GameHost.waitFor(game, MainMenuScreenActivity.class);
		// Waits a second on the main menu before clicking start.
		GameHost.idle(1000);
		click(menu.findViewById(R.id.ms_start_button));
		return GameHost.waitFor(game, MapSelectionActivity.class);
	}

	/** Taps a level button; for an unlocked level returns the overview dialog. */
	private Dialog openLevel(LevelSelectionScreenActivity levels, int button) {
		// For a locked level the latest dialog has no play button, so the assert below fails.
		click(levels.findViewById(button));
		Dialog overview = ShadowDialog.getLatestDialog();
		assertNotNull(overview.findViewById(R.id.level_overview_dialog_play_button));
		assertTrue(overview.isShowing());
		GameHost.idle(600);
		return overview;
	}

	private GameScreenActivity playFromOverview() {
		// The play button of the overview shown last.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.level_overview_dialog_play_button));
		return GameHost.waitFor(game, GameScreenActivity.class);
	}

	private Dialog difficultyDialog() {
		// The difficulty dialog is recognised by its easy button.
		return shownDialogWith(R.id.dialog_btn_difficulty_easy);
	}

	/** Waits for a showing dialog holding the given view, until its slide-in is over. */
	private static Dialog shownDialogWith(int view) {
		// Polls for up to ten seconds until the latest dialog is showing and holds the view.
		assertTrue("dialog with " + view, GameHost.waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(view) != null;
		}, 10000));
		GameHost.idle(600);
		return ShadowDialog.getLatestDialog();
	}

	/** The player presses the device's back key. */
	private void back() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A short wait, so the key press is handled before the next step.
		GameHost.idle(100);
	}

	/** The showing question dialog with the given text. */
	private static Dialog question(int text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		// Checks the question's text against the given string resource, resolved through the
		// dialog's context.
		assertEquals(d.getContext().getString(text), text(d, R.id.question_dialog_text));
		GameHost.idle(600); // slide-in
		return d;
	}

	private static void answer(Dialog d, int button) {
		click(d.findViewById(button));
		GameHost.idle(600); // slide-out
	}

	private static void click(View v) {
		assertNotNull(v);
		// performClick returns true only when a click listener handled the click, so a view with
		// no listener fails here.
		assertTrue(v.performClick());
		GameHost.idle(100);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static View byText(Activity screen, int text) {
		// Searches the whole window from its decor view, depth first, and asserts that a view was
		// found.
		View v = byText(screen.getWindow().getDecorView(), screen.getString(text));
		assertNotNull(v);
		return v;
	}

	private static View byText(View v, String text) {
		// contentEquals compares the string with whatever CharSequence the view holds.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean contains(Bitmap b, int color) {
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				// The mask keeps the top four bits of each channel, alpha included, so colours
				// that share those bits match: 0xFF8A3C10 and 0xFF853F1F both give 0xF0803010.
				if ((b.getPixel(x, y) & 0xF0F0F0F0) == (color & 0xF0F0F0F0)) {
					return true;
				}
			}
		}
		return false;
	}
}
