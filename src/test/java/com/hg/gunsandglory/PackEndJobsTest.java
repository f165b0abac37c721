package com.hg.gunsandglory;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.gunsandglory.widget.ImageTextView;
import com.hg.host.GameHost;
import com.hg.host.LevelOutcomeHost;
import com.hg.host.MenusHost;
import com.hg.host.ShadowGameSurfaceView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A pack's tenth level won, played from the game screen as a player defends it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi",
		shadows = { ShadowGameSurfaceView.class, LevelOutcomeHost.Keyboard.class, MenusHost.ManagedDialogs.class, MenusHost.LiveActivityGroup.class })
public class PackEndJobsTest extends GameInPlay {

	@Test
	public void winningAPacksTenthLevelReturnsToTheMapSelectionWithItsHighscoreAndHardModeUnlocked() {
		// Level 10 must be unlocked before it can be opened.
		unlockUpTo(10);
		open(10);
		start(R.id.dialog_btn_difficulty_easy);
		// the $350 the level starts with hire the three sleeping units; with the cannon at (4, 5) they
		// are led beside the canyon's bends, where the enemies of both spawns meet and turn to the exit
		GameObjectUnit cannon = unitAt(8, 1), indian = unitAt(5, 11), desperado = unitAt(9, 11), cannon2 = unitAt(4, 5);
		// Each hire must leave the unit active before it can be led.
		for (GameObjectUnit u : new GameObjectUnit[] { cannon, indian, desperado }) {
			tapUnit(u);
			click(shown(GameScreenActivity.DIALOG_ID_ASK_FOR_HIRE), R.id.dialog_ok);
			assertEquals(GameObjectUnit.UNIT_ACTIVITY_ACTIVE, u.activityStatus);
		}
		// the long ways first, while the first wave has not set out
		lead(cannon, 16, 7);
		lead(cannon2, 12, 12);
		lead(desperado, 13, 11);
		lead(indian, 13, 12);
		// Allows up to 900000 ms, which is 15 minutes of wall-clock time, for the level to reach
		// its end screen.
		defend(() -> showing(GameScreenActivity.DIALOG_ID_SPECIAL_END_SCREEN), 900000);

		// the pack's end text, the won stats with a new highscore, the name
		Dialog end = shown(GameScreenActivity.DIALOG_ID_SPECIAL_END_SCREEN);
		assertEquals(game.getString(R.string.T_END_CAMPAIGN), text(end, R.id.dialog_general_message_text));
		click(end, R.id.dialog_ok);
		Dialog stats = shown(GameScreenActivity.DIALOG_ID_FINAL_STATS);
		assertEquals(game.getString(R.string.T_STATS_WON), text(stats, R.id.dialog_final_heading));
		assertEquals(View.INVISIBLE, stats.findViewById(R.id.dialog_cancel).getVisibility());
		// Taken while the stats show: the cash made plus the cash left, passed through the pack's
		// difficulty modifier. The overview must later show this as "$ " plus the score.
		int score = Playfield.mThread.getLevelPack().getDifficultyModValue(0, GunsAndGloryThread.cashMade + GunsAndGloryThread.cash);
		click(stats, R.id.dialog_ok);
		Dialog name = shown(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE);
		((EditText) name.findViewById(R.id.dialog_new_highscore_name_edit_text)).setText("Marshal");
		click(name, R.id.dialog_ok);

		// no next level: the map selection returns; the level's overview shows the saved highscore
		GameHost.waitFor(game, MapSelectionActivity.class);
		// There is no next level, so the current level stays at 10.
		assertEquals(10, LevelPack.getLevel(false));
		GunsAndGloryApp.getApplication().mHighscore = null; // read back from the file
		GameHost.screen(game).findViewById(R.id.map_button_00).performClick();
		GameHost.waitFor(game, LevelSelectionScreenActivity.class).findViewById(R.id.map_button_level_10).performClick();
		GameHost.idle(1000);
		Dialog overview = ShadowDialog.getLatestDialog();
		assertEquals("Marshal", text(overview, R.id.level_overview_dialog_highscore_name_text));
		assertEquals("$ " + score, ((ImageTextView) overview.findViewById(R.id.level_overview_dialog_highscore_image_text)).getNumberString());

		// the app goes to the background and saves; the stored profile holds hard mode and the levels
		controller.pause();
		// A new profile object reads the stored data, so it proves the pause saved it and not just
		// what is in memory.
		UserProfile stored = new UserProfile(game, "defaultProfile");
		assertTrue(stored.isHardModeUnlocked());
		assertEquals(11, stored.getAvailableLevels(0));
		controller.resume();
	}

	/**
	 * Plays on as a player defends: confirms the wave messages, hires sleeping units and upgrades the
	 * least upgraded unit whenever the cash allows, and calls the next wave early while the field is clear.
	 */
	private void defend(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// Fails as soon as the deadline passes without done becoming true.
			assertTrue("game did not get there in time", System.currentTimeMillis() < end);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				// Final stats appearing before done means the level was lost, since a win first
				// shows the end screen.
				assertFalse("level lost", showing(GameScreenActivity.DIALOG_ID_FINAL_STATS));
				d = shown(dialogId(d));
				// Clicks OK where it is visible and falls back to cancel for dialogs that hide it.
				click(d, d.findViewById(R.id.dialog_ok).getVisibility() == View.VISIBLE ? R.id.dialog_ok : R.id.dialog_cancel);
				continue;
			}
			GameObjectUnit next = null;
			// Iterates over a copy so that hiring or upgrading during the loop cannot change the
			// list being walked.
			for (GameObjectUnit u : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsUnit)) {
				// Any affordable sleeping unit is taken over an upgrade, and a later one replaces
				// an earlier one. Among upgrades, only a strictly cheaper price replaces the
				// current choice.
				if (u.activityStatus == GameObjectUnit.UNIT_ACTIVITY_READY_FOR_PURCHASE ? u.costs <= GunsAndGloryThread.cash
						: u.activityStatus == GameObjectUnit.UNIT_ACTIVITY_ACTIVE && u.isUpgradePossible(GunsAndGloryThread.maxUpgrades)
								&& u.getPriceForUpgrade() <= GunsAndGloryThread.cash
								&& (next == null || next.activityStatus == GameObjectUnit.UNIT_ACTIVITY_ACTIVE && u.getPriceForUpgrade() < next.getPriceForUpgrade())) {
					next = u;
				}
			}
			if (next != null) {
				tapUnit(next);
				// Tapping an active unit shows the upgrade sign. Its centre is tapped once the
				// sign appears, waiting up to 2000 ms.
				if (next.activityStatus == GameObjectUnit.UNIT_ACTIVITY_ACTIVE && GameHost.waitUntil(() -> !GunsAndGloryThread.mUpgradeSignHidden, 2000)) {
					Rect sign = ReflectionHelpers.getField(Playfield.mThread, "mUpgradeSignRect");
					tap(sign.centerX(), sign.centerY());
				}
				// Waits up to 2000 ms for the dialog the tap should open. A timeout is ignored,
				// and the next pass tries again.
				GameHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
				continue;
			}
			// The next wave is called early only while no enemy is on the field.
			if (GunsAndGloryThread.gom.gameObjectsEnemy.isEmpty()) {
				screen.findViewById(R.id.gs_wave_countdown_text).performClick();
			}
			GameHost.waitUntil(done, 1000);
		}
	}
}
