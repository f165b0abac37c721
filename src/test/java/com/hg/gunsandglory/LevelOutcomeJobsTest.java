package com.hg.gunsandglory;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.host.GameHost;
import com.hg.host.MenusHost;
import com.hg.host.LevelOutcomeHost;
import com.hg.host.ShadowGameSurfaceView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4, part B: how a level ends (win, lose) and the save game, played from the game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi",
		shadows = { ShadowGameSurfaceView.class, LevelOutcomeHost.Keyboard.class, MenusHost.ManagedDialogs.class, MenusHost.LiveActivityGroup.class })
public class LevelOutcomeJobsTest extends GameInPlay {



	/** Main menu → map selection → pack → level → overview → Play. */
	private GameScreenActivity play(int packButton, int level) {
		GameHost.screen(game).findViewById(R.id.ms_start_button).performClick();
		GameHost.waitFor(game, MapSelectionActivity.class).findViewById(packButton).performClick();
		if (packButton != R.id.map_button_00) { // the one-time warning: the previous pack is not finished
			click(shown(MapSelectionActivity.DIALOG_ID_MAP_PACK_WARNING, 5000), R.id.dialog_ok);
		}
		GameHost.waitFor(game, LevelSelectionScreenActivity.class).findViewById(R.id.map_button_level_01 + (level - 1) % 10).performClick();
		GameHost.idle(1000);
		ShadowDialog.getLatestDialog().findViewById(R.id.level_overview_dialog_play_button).performClick();
		return focused(GameHost.waitFor(game, GameScreenActivity.class));
	}

	/** The new screen's window gets the focus, as on a device. */
	private GameScreenActivity focused(GameScreenActivity screen) {
		focus();
		return screen;
	}

	private static int dialogId(Dialog d) {
		return ReflectionHelpers.getField(d, "mDialogID");
	}

	/** The dialog of the given id once it is on screen and has slid in. */
	private static Dialog shown(int id, long ms) {
		assertTrue("dialog " + id, GameHost.waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && dialogId(d) == id;
		}, ms));
		GameHost.idle(1000);
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a dialog button; when the dialog has gone and none follows, the game window gets the focus back, as on a device. */
	private void click(Dialog d, int button) {
		d.findViewById(button).performClick();
		GameHost.waitUntil(() -> !d.isShowing(), 5000);
		GameHost.idle(500);
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest == null || !latest.isShowing()) {
			focus();
		}
	}

	private void chooseDifficulty(int button) {
		click(shown(GameScreenActivity.DIALOG_ID_DIFFICULTY, 30000), button);
		click(shown(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE, 10000), R.id.dialog_ok);
	}

	/** Plays on, confirming wave messages and tapping the countdown, until the condition holds. */
	private void playUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("game did not get there in time", System.currentTimeMillis() < end);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && dialogId(d) == GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE) {
				GameHost.idle(1000);
				click(d, R.id.dialog_ok);
			}
			GameHost.screen(game).findViewById(R.id.gs_wave_countdown_text).performClick();
			GameHost.waitUntil(done, 1000);
		}
	}

	private static BooleanSupplier showing(int id) {
		return () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && dialogId(d) == id;
		};
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Unlocks levels as the game does when a level is won, and saves the profile as the game does. */
	private void unlock(int pack, int localLevel) {
		UserProfile.getCurrentProfile().setAvailableLevels(pack, localLevel);
		UserProfile.getCurrentProfile().save(game);
	}

	@Test
	public void losingBringsTheLostStatsTryAgainRestartsCancelLeaves() {
		unlock(2, 5);
		play(R.id.map_button_02, 25); // 1 life
		chooseDifficulty(R.id.dialog_btn_difficulty_medium);
		playUntil(showing(GameScreenActivity.DIALOG_ID_FINAL_STATS), 300000);
		Dialog stats = shown(GameScreenActivity.DIALOG_ID_FINAL_STATS, 1000);
		assertEquals(0, GunsAndGloryThread.lives);
		assertEquals(game.getString(R.string.T_STATS_LOST), text(stats, R.id.dialog_final_heading));
		assertEquals(game.getString(R.string.T_STATS_TRY_AGAIN), text(stats, R.id.dialog_final_stats_play_again_text));
		assertEquals(View.VISIBLE, stats.findViewById(R.id.dialog_cancel).getVisibility());

		// try again: a first score asks for the name, then the level starts again
		click(stats, R.id.dialog_ok);
		click(shown(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE, 5000), R.id.dialog_ok);
		shown(GameScreenActivity.DIALOG_ID_DIFFICULTY, 30000);
		assertEquals(25, LevelPack.getLevel(false));
		assertEquals(1, GunsAndGloryThread.lives);
		assertEquals(0, GunsAndGloryThread.wave);

		// lose again and cancel: back to the map selection
		chooseDifficulty(R.id.dialog_btn_difficulty_medium);
		playUntil(showing(GameScreenActivity.DIALOG_ID_FINAL_STATS), 300000);
		click(shown(GameScreenActivity.DIALOG_ID_FINAL_STATS, 1000), R.id.dialog_cancel);
		if (showing(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE).getAsBoolean()) {
			click(shown(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE, 1000), R.id.dialog_ok);
		}
		GameHost.waitFor(game, MapSelectionActivity.class);
	}

	@Test
	public void theGameSavesAtEachNewWaveAndResumesFromTheMapSelection() {
		play(R.id.map_button_00, 1);
		chooseDifficulty(R.id.dialog_btn_difficulty_easy);
		playUntil(() -> GunsAndGloryThread.wave == 1 && showing(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE).getAsBoolean(), 300000);
		assertEquals(1, UserProfile.getCurrentProfile().getSaveGameStatus(0));
		int cash = GunsAndGloryThread.cash, lives = GunsAndGloryThread.lives;
		int units = GunsAndGloryThread.gom.gameObjectsUnit.size();
		click(shown(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE, 1000), R.id.dialog_ok);

		// leave through pause → close, then come back through the map selection
		GameHost.screen(game).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		GameHost.screen(game).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		shown(GameScreenActivity.DIALOG_ID_PAUSE_GAME, 5000).findViewById(R.id.ps_close_button).performClick();
		click(shown(GameScreenActivity.DIALOG_ID_CLOSE_GAME_QUESTION, 5000), R.id.dialog_ok);
		GameHost.waitFor(game, MainMenuScreenActivity.class).findViewById(R.id.ms_start_button).performClick();
		GameHost.waitFor(game, MapSelectionActivity.class).findViewById(R.id.map_button_00).performClick();
		click(shown(MapSelectionActivity.DIALOG_ID_CONTINUE_GAME_QUESTION, 5000), R.id.dialog_ok);
		focused(GameHost.waitFor(game, GameScreenActivity.class));
		assertTrue(GameHost.waitUntil(() -> Playfield.mThread != null && GunsAndGloryThread.wave == 1, 20000));
		assertEquals(1, LevelPack.getLevel(false));
		assertEquals(cash, GunsAndGloryThread.cash);
		assertEquals(lives, GunsAndGloryThread.lives);
		assertEquals(units, GunsAndGloryThread.gom.gameObjectsUnit.size());
	}

	@Test
	public void winningShowsEndTextStatsAndHighscoreThenTheNextLevelStarts() {
		play(R.id.map_button_00, 1);
		chooseDifficulty(R.id.dialog_btn_difficulty_easy);
		playUntil(showing(GameScreenActivity.DIALOG_ID_SPECIAL_END_SCREEN), 900000);
		assertTrue(GunsAndGloryThread.lives > 0);
		click(shown(GameScreenActivity.DIALOG_ID_SPECIAL_END_SCREEN, 1000), R.id.dialog_ok);
		Dialog stats = shown(GameScreenActivity.DIALOG_ID_FINAL_STATS, 5000);
		assertEquals(game.getString(R.string.T_STATS_WON), text(stats, R.id.dialog_final_heading));
		int score = Playfield.mThread.getLevelPack().getDifficultyModValue(0, GunsAndGloryThread.cashMade + GunsAndGloryThread.cash);
		click(stats, R.id.dialog_ok);
		Dialog name = shown(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE, 5000);
		((EditText) name.findViewById(R.id.dialog_new_highscore_name_edit_text)).setText("Winner");
		click(name, R.id.dialog_ok);

		// the next level starts; level 2 is unlocked and the highscore saved
		assertTrue(GameHost.waitUntil(() -> LevelPack.getLevel(false) == 2, 20000));
		shown(GameScreenActivity.DIALOG_ID_DIFFICULTY, 30000);
		assertEquals(2, UserProfile.getCurrentProfile().getAvailableLevels(0));
		assertEquals(0, UserProfile.getCurrentProfile().getSaveGameStatus(0));
		GunsAndGloryApp.getApplication().mHighscore = null;
		assertEquals(score, GunsAndGloryApp.getApplication().getHighscore(1));
	}
}
