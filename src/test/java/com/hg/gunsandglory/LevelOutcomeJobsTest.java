/*
 * Plays whole levels from the game screen through the helpers of GameInPlay, checking how a level
 * ends and how a save game is kept. Losing brings the lost stats with try again and cancel. A new
 * wave writes a save that the map selection resumes. Winning leads through the end text, stats and
 * highscore name to the next level. playUntil moves the game on until a condition holds, and the
 * tests read the game's static state (thread fields, level pack, current profile) directly to
 * check the outcome.
 */
package com.hg.gunsandglory;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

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

/** How a level ends (win, lose) and the save game, played from the game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi",
		shadows = { ShadowGameSurfaceView.class, LevelOutcomeHost.Keyboard.class, MenusHost.ManagedDialogs.class, MenusHost.LiveActivityGroup.class })
public class LevelOutcomeJobsTest extends GameInPlay {

	/** Plays on, confirming wave messages and tapping the countdown, until the condition holds. */
	private void playUntil(BooleanSupplier done, long ms) {
		// The deadline is wall-clock time, so the assert below ends the loop when the game never
		// gets there.
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("game did not get there in time", System.currentTimeMillis() < end);
			// A wave message stops the game until it is confirmed, so it is clicked away each time
			// it shows.
			if (showing(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE)) {
				GameHost.idle(1000);
				click(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
			}
			// Clicks the wave countdown on the current screen on each pass, then waits up to one
			// second for the condition before checking again.
			GameHost.screen(game).findViewById(R.id.gs_wave_countdown_text).performClick();
			GameHost.waitUntil(done, 1000);
		}
	}

	@Test
	public void losingBringsTheLostStatsTryAgainRestartsCancelLeaves() {
		// Level 25 is in pack (25 - 1) / 10 = 2, where it is level (25 - 1) % 10 + 1 = 5.
		unlockUpTo(25);
		open(25); // 1 life
		start(R.id.dialog_btn_difficulty_medium);
		// Allows up to five minutes of play.
		playUntil(() -> showing(GameScreenActivity.DIALOG_ID_FINAL_STATS), 300000);
		Dialog stats = shown(GameScreenActivity.DIALOG_ID_FINAL_STATS);
		assertEquals(0, GunsAndGloryThread.lives);
		assertEquals(game.getString(R.string.T_STATS_LOST), text(stats, R.id.dialog_final_heading));
		assertEquals(game.getString(R.string.T_STATS_TRY_AGAIN), text(stats, R.id.dialog_final_stats_play_again_text));
		assertEquals(View.VISIBLE, stats.findViewById(R.id.dialog_cancel).getVisibility());

		// try again: a first score asks for the name, then the level starts again
		click(stats, R.id.dialog_ok);
		click(shown(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE), R.id.dialog_ok);
		shown(GameScreenActivity.DIALOG_ID_DIFFICULTY);
		// After try again the same level starts over: level 25, its one life back and wave 0.
		assertEquals(25, LevelPack.getLevel(false));
		assertEquals(1, GunsAndGloryThread.lives);
		assertEquals(0, GunsAndGloryThread.wave);

		// lose again and cancel: back to the map selection
		start(R.id.dialog_btn_difficulty_medium);
		playUntil(() -> showing(GameScreenActivity.DIALOG_ID_FINAL_STATS), 300000);
		click(shown(GameScreenActivity.DIALOG_ID_FINAL_STATS), R.id.dialog_cancel);
		// The name dialog may not come this time, so it is answered only when it shows.
		if (showing(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE)) {
			click(shown(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE), R.id.dialog_ok);
		}
		GameHost.waitFor(game, MapSelectionActivity.class);
	}

	@Test
	public void theGameSavesAtEachNewWaveAndResumesFromTheMapSelection() {
		open(1);
		start(R.id.dialog_btn_difficulty_easy);
		// Stops at the message of wave 1, the point where the save for the first pack is expected.
		playUntil(() -> GunsAndGloryThread.wave == 1 && showing(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE), 300000);
		assertEquals(1, UserProfile.getCurrentProfile().getSaveGameStatus(0));
		// Cash, lives and the unit count are taken before leaving, to compare with after the
		// resume.
		int cash = GunsAndGloryThread.cash, lives = GunsAndGloryThread.lives;
		int units = GunsAndGloryThread.gom.gameObjectsUnit.size();
		click(shown(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE), R.id.dialog_ok);

		// leave through pause → close, then come back through the map selection
		back();
		shown(GameScreenActivity.DIALOG_ID_PAUSE_GAME).findViewById(R.id.ps_close_button).performClick();
		click(shown(GameScreenActivity.DIALOG_ID_CLOSE_GAME_QUESTION), R.id.dialog_ok);
		GameHost.waitFor(game, MainMenuScreenActivity.class).findViewById(R.id.ms_start_button).performClick();
		GameHost.waitFor(game, MapSelectionActivity.class).findViewById(R.id.map_button_00).performClick();
		click(shown(MapSelectionActivity.DIALOG_ID_CONTINUE_GAME_QUESTION), R.id.dialog_ok);
		GameHost.waitFor(game, GameScreenActivity.class);
		focus();
		// The resumed game is checked only once its thread exists and it stands at wave 1 again.
		assertTrue(GameHost.waitUntil(() -> Playfield.mThread != null && GunsAndGloryThread.wave == 1, 20000));
		assertEquals(1, LevelPack.getLevel(false));
		assertEquals(cash, GunsAndGloryThread.cash);
		assertEquals(lives, GunsAndGloryThread.lives);
		assertEquals(units, GunsAndGloryThread.gom.gameObjectsUnit.size());
	}

	@Test
	public void winningShowsEndTextStatsAndHighscoreThenTheNextLevelStarts() {
		open(1);
		start(R.id.dialog_btn_difficulty_easy);
		// Allows up to fifteen minutes, since the whole level must be won.
		playUntil(() -> showing(GameScreenActivity.DIALOG_ID_SPECIAL_END_SCREEN), 900000);
		assertTrue(GunsAndGloryThread.lives > 0);
		click(shown(GameScreenActivity.DIALOG_ID_SPECIAL_END_SCREEN), R.id.dialog_ok);
		Dialog stats = shown(GameScreenActivity.DIALOG_ID_FINAL_STATS);
		assertEquals(game.getString(R.string.T_STATS_WON), text(stats, R.id.dialog_final_heading));
		// The expected highscore is worked out while the won level's state is still there: the
		// level pack's difficulty-adjusted value of cash made plus cash held.
		int score = Playfield.mThread.getLevelPack().getDifficultyModValue(0, GunsAndGloryThread.cashMade + GunsAndGloryThread.cash);
		click(stats, R.id.dialog_ok);
		Dialog name = shown(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE);
		((EditText) name.findViewById(R.id.dialog_new_highscore_name_edit_text)).setText("Winner");
		click(name, R.id.dialog_ok);

		// the next level starts; level 2 is unlocked and the highscore saved
		assertTrue(GameHost.waitUntil(() -> LevelPack.getLevel(false) == 2, 20000));
		shown(GameScreenActivity.DIALOG_ID_DIFFICULTY);
		// Winning opens level 2 of the first pack and sets that pack's save status back to 0.
		assertEquals(2, UserProfile.getCurrentProfile().getAvailableLevels(0));
		assertEquals(0, UserProfile.getCurrentProfile().getSaveGameStatus(0));
		GunsAndGloryApp.getApplication().mHighscore = null;
		assertEquals(score, GunsAndGloryApp.getApplication().getHighscore(1));
	}
}
