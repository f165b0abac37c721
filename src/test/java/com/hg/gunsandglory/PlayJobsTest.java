/*
 * Plays the player's jobs on the game screen through helpers inherited from GameInPlay, which open
 * a level, choose a difficulty, find dialogs, and send taps, touches and frames. Outcomes are then
 * read from the game thread's static state: cash, lives, wave, camera, selected unit, and the
 * enemy, shot and unit lists. The game thread runs alongside the test, so most checks poll with
 * GameHost.waitUntil under a time limit and iterate over copies of the shared lists. Fine
 * coordinates divided by 7680 give tile indices. The private helpers onPath, onCanyon, inRange,
 * outranks and damageOnTheWay re-create game rules, so a test can wait for the moment when the
 * outcome it asserts is fixed.
 */
package com.hg.gunsandglory;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.gamelogic.GameObjectEnemy;
import com.hg.gunsandglory.gamelogic.GameObjectShot;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.gunsandglory.widget.ImageTextView;
import com.hg.host.GameHost;
import com.hg.host.MenusHost;
import com.hg.host.ShadowGameSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The player's jobs on the game screen, played on New Mexico levels 1 and 5. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi",
		shadows = { ShadowGameSurfaceView.class, MenusHost.ManagedDialogs.class, MenusHost.LiveActivityGroup.class })
public class PlayJobsTest extends GameInPlay {

	private static String hud(GameScreenActivity screen, int view) {
		// Returns the number string an ImageTextView on the screen currently shows.
		return ((ImageTextView) screen.findViewById(view)).getNumberString();
	}

	private static boolean onPath(int fineX, int fineY) {
		// Coordinates off the map count as on the path. Otherwise the tile index is the fine
		// coordinate divided by 7680, for example fineX 15360 is column 2.
		if (fineX < 0 || fineY < 0 || fineX / 7680 >= GunsAndGloryThread.bgm.width || fineY / 7680 >= GunsAndGloryThread.bgm.height) {
			return true; // entering or leaving the map
		}
		// The path layer from bm.mapData is read here, not the background layer from bgm that
		// onCanyon reads.
		int v = GunsAndGloryThread.bm.mapData[fineX / 7680][fineY / 7680];
		return v == 32 || (v >= 40 && v <= 66);
	}

	/** Whether the unit's box touches a tile BackgroundMap.isReachable* blocks (cliff, canyon, water). */
	private static boolean onCanyon(GameObjectUnit u) {
		// Checks all four corners of the unit's co box, so touching a blocked tile with any corner
		// counts.
		for (int x : new int[] { u.co.startX, u.co.endX }) {
			for (int y : new int[] { u.co.startY, u.co.endY }) {
				int v = GunsAndGloryThread.bgm.getBackground(x / 7680, y / 7680);
				if ((v >= 12 && v <= 14) || (v >= 20 && v <= 23) || (v >= 48 && v <= 75) || v == 96) {
					return true;
				}
			}
		}
		return false;
	}

	private static void assertDifficulty(int level, int hpColumn, int scorePercent) {
		LevelPack pack = Playfield.mThread.getLevelPack();
		assertEquals(level, pack.getDifficultyLevel());
		// The enemy hit-point multiplier is read by reflection and compared with row 0 of the
		// design table at the given column.
		assertEquals(GameDesignData.gameDesignData[0][hpColumn], (int) ReflectionHelpers.getField(GunsAndGloryThread.ed, "enemyHitPointMultiplier"));
		// With a base of 100, the score modifier comes back as a percentage: 75 on easy, 100 on
		// medium and 150 on hard in these tests.
		assertEquals(scorePercent, pack.getDifficultyModValue(LevelPack.DIFFICULTY_MODIFIER_SCORE, 100));
	}

	@Test
	public void difficultyChoiceSetsEnemyStrengthAndScoreHardIsLockedThenTheWaveMessage() {
		open(1);
		Dialog choice = shown(GameScreenActivity.DIALOG_ID_DIFFICULTY);
		// The default profile has not unlocked hard, so choosing it shows the locked dialog
		// instead of starting.
		choice.findViewById(R.id.dialog_btn_difficulty_hard).performClick();
		Dialog locked = shown(GameScreenActivity.DIALOG_ID_DIFFICULTY_LOCKED);
		assertEquals(game.getString(R.string.T_DIFFICULTY_LOCKED), text(locked, R.id.dialog_general_message_text));
		click(locked, R.id.dialog_ok);
		// Dismissing the locked dialog leaves the difficulty choice open for another pick.
		assertTrue(choice.isShowing());
		click(choice, R.id.dialog_btn_difficulty_easy);
		Dialog message = shown(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE);
		assertDifficulty(0, 8, 75);
		// The wave dialog shows the wave manager's current text resource.
		assertEquals(game.getString(GunsAndGloryThread.wm.getCurrentText()), text(message, R.id.dialog_general_message_text));
		click(message, R.id.dialog_ok);
	}

	@Test
	public void wavesCountDownStartEarlyWalkThePathCostLivesAndKillsPay() {
		GameScreenActivity screen = open(1);
		start(R.id.dialog_btn_difficulty_medium);
		assertDifficulty(1, 9, 100);
		View countdown = screen.findViewById(R.id.gs_wave_countdown_text);
		// The countdown must be visible and hold a number before it is parsed.
		assertTrue(GameHost.waitUntil(() -> countdown.getVisibility() == View.VISIBLE && hud(screen, R.id.gs_wave_countdown_text) != null, 5000));
		int seconds = Integer.parseInt(hud(screen, R.id.gs_wave_countdown_text));
		assertTrue("the countdown runs", GameHost.waitUntil(() -> Integer.parseInt(hud(screen, R.id.gs_wave_countdown_text)) < seconds, 3000));
		assertEquals("01", hud(screen, R.id.gs_current_wave_text));
		countdown.performClick();
		// Clicking the countdown starts the wave without waiting for it to run out.
		assertTrue("the wave starts early", GameHost.waitUntil(() -> !GunsAndGloryThread.gom.gameObjectsEnemy.isEmpty(), 5000));
		GameObjectEnemy first = GunsAndGloryThread.gom.gameObjectsEnemy.firstElement();
		// The first enemy enters on row 3 at column 0 or 1.
		assertEquals(3, first.fineY / 7680);
		assertTrue(first.fineX / 7680 <= 1);

		// the desperado by the exit fires at the enemies in range; kills pay
		boolean[] shot = { false };
		assertTrue("enemies get shot", GameHost.waitUntil(() -> {
			// A copy, because the game thread adds and removes enemies while this loop reads them.
			for (GameObjectEnemy e : new java.util.ArrayList<>(GunsAndGloryThread.gom.gameObjectsEnemy)) {
				if (e.isAlive) {
					assertTrue("on the path", onPath(e.fineX, e.fineY));
				}
			}
			shot[0] |= !GunsAndGloryThread.gom.gameObjectsShot.isEmpty();
			return GunsAndGloryThread.cashMade > 0 && shot[0];
		}, 90000));
		// Level 1 starts with $65 (checked again after the restart below), so the cash is the
		// start plus what the kills paid.
		assertEquals(65 + GunsAndGloryThread.cashMade, GunsAndGloryThread.cash);
		GameHost.idle(100);
		assertEquals(GameScreenActivity.formatStringForImageTextView(GunsAndGloryThread.cash, false), hud(screen, R.id.gs_dollars_text));

		// the next wave's message; with the desperado led away (x <= 9 is out of range) enemies
		// reach the exit and cost lives
		click(shown(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE), R.id.dialog_ok);
		assertEquals("02", hud(screen, R.id.gs_current_wave_text));
		// The desperado stands at tile (13, 12). A drag 6 tiles to the left leads it toward column
		// 9 or less.
		GameObjectUnit desperado = unitAt(13, 12);
		touch(screen, MotionEvent.ACTION_DOWN, desperado.getPositionX(), desperado.getPositionY());
		touch(screen, MotionEvent.ACTION_MOVE, desperado.getPositionX() - 6 * GunsAndGloryThread.realTilesize, desperado.getPositionY());
		assertTrue(GameHost.waitUntil(() -> desperado.fineX / 7680 <= 9, 10000));
		// Released only after the unit reached column 9, so it stays out of range of the exit.
		touch(screen, MotionEvent.ACTION_UP, desperado.getPositionX() - 6 * GunsAndGloryThread.realTilesize, desperado.getPositionY());
		countdown.performClick();
		// Lives start at 50; any enemy reaching the exit lowers them.
		assertTrue("lives are lost at the exit", GameHost.waitUntil(() -> GunsAndGloryThread.lives < 50, 90000));
		GameHost.idle(100);
		// The sheriff star badge shows the lives in the same format that
		// formatStringForImageTextView gives.
		assertEquals(GameScreenActivity.formatStringForImageTextView(GunsAndGloryThread.lives, true), ReflectionHelpers.getField(GunsAndGloryThread.mSheriffStar, "mNumber"));
	}

	@Test
	public void hiringASleepingUnitPaysItsPriceOrSaysTheCashIsShort() {
		UserProfile.getCurrentProfile().setAvailableLevels(0, 5);
		GameScreenActivity screen = open(5); // $250
		start(R.id.dialog_btn_difficulty_medium);
		GameObjectUnit mexican = unitAt(4, 5);
		// Status 4 is the unhired state; after hiring it becomes 5.
		assertEquals(4, mexican.activityStatus);
		tap(screen, mexican.getPositionX(), mexican.getPositionY());
		Dialog hire = shown(GameScreenActivity.DIALOG_ID_ASK_FOR_HIRE);
		assertEquals("$ 100", ((ImageTextView) hire.findViewById(R.id.ask_for_hire_dialog_hire_price_text_value)).getNumberString());
		click(hire, R.id.dialog_ok);
		// $250 minus the $100 price.
		assertEquals(150, GunsAndGloryThread.cash);
		assertEquals(5, mexican.activityStatus);
		assertSame(mexican, GunsAndGloryThread.selectedUnit);

		GameObjectUnit desperado = unitAt(12, 9);
		tap(screen, desperado.getPositionX(), desperado.getPositionY());
		click(shown(GameScreenActivity.DIALOG_ID_ASK_FOR_HIRE), R.id.dialog_ok);
		// The desperado at (12, 9) costs $75: 150 - 75 = 75.
		assertEquals(75, GunsAndGloryThread.cash);

		GameObjectUnit cannon = unitAt(5, 1);
		tap(screen, cannon.getPositionX(), cannon.getPositionY());
		Dialog shortOfCash = shown(GameScreenActivity.DIALOG_ID_NOT_ENOUGH_CASH);
		// With the cash short, the dialog hides its OK button and offers only cancel.
		assertEquals(View.INVISIBLE, shortOfCash.findViewById(R.id.dialog_ok).getVisibility());
		click(shortOfCash, R.id.dialog_cancel);
		assertEquals(4, cannon.activityStatus);
		assertEquals(75, GunsAndGloryThread.cash);
		// Cancelling leaves the cannon unhired, the cash unchanged and no unit selected.
		assertNull(GunsAndGloryThread.selectedUnit);
	}

	@Test
	public void draggingSteersAUnitOffTheCanyonScrollsAndPinchZoomsTheMapAndTheMinimapScrolls() {
		GameScreenActivity screen = open(1);
		start(R.id.dialog_btn_difficulty_medium);
		GameObjectUnit desperado = unitAt(13, 12);
		// steer: the finger held right of the unit leads it along row 12; held above it, the
		// canyon in row 11 (x >= 15) stops it
		touch(screen, MotionEvent.ACTION_DOWN, desperado.getPositionX(), desperado.getPositionY());
		// Touching down on the unit selects it before any move.
		assertSame(desperado, GunsAndGloryThread.selectedUnit);
		touch(screen, MotionEvent.ACTION_MOVE, desperado.getPositionX() + 4 * GunsAndGloryThread.realTilesize, desperado.getPositionY());
		assertTrue("the unit walks", GameHost.waitUntil(() -> desperado.fineX / 7680 >= 16, 10000));
		touch(screen, MotionEvent.ACTION_MOVE, desperado.getPositionX(), desperado.getPositionY() - 4 * GunsAndGloryThread.realTilesize);
		// The condition never holds, so the check runs on every poll for the full 3 s. The canyon
		// check acts as an invariant while the finger is held above the unit.
		GameHost.waitUntil(() -> {
			assertFalse("kept off the canyon at " + desperado.fineX / 7680.0 + "," + desperado.fineY / 7680.0, onCanyon(desperado));
			return false;
		}, 3000);
		touch(screen, MotionEvent.ACTION_UP, desperado.getPositionX(), desperado.getPositionY() - 4 * GunsAndGloryThread.realTilesize);

		// scroll: a drag on open ground moves the map (15 rows are taller than the screen)
		int cameraY = GunsAndGloryThread.cameraY;
		// A 100-pixel drag upward at a point with no unit.
		touch(screen, MotionEvent.ACTION_DOWN, 100, 300);
		touch(screen, MotionEvent.ACTION_MOVE, 100, 200);
		touch(screen, MotionEvent.ACTION_UP, 100, 200);
		assertTrue("the map scrolls", GameHost.waitUntil(() -> GunsAndGloryThread.cameraY < cameraY, 5000));

		// pinch: two fingers spread apart zoom in
		int tile = GunsAndGloryThread.realTilesize;
		// The fingers start 200 pixels apart (300 and 500) and end 400 apart (200 and 600).
		pinch(screen, 300, 500, 200, 600);
		assertTrue("the map zooms in", GameHost.waitUntil(() -> GunsAndGloryThread.realTilesize > tile, 5000));

		// minimap: a drag on it moves the camera the other way, eight times as far
		android.graphics.Rect map = GunsAndGloryThread.mMinimap.getArea();
		int cameraX = GunsAndGloryThread.cameraX;
		touch(screen, MotionEvent.ACTION_DOWN, map.centerX(), map.centerY());
		touch(screen, MotionEvent.ACTION_MOVE, map.centerX() + 10, map.centerY());
		touch(screen, MotionEvent.ACTION_UP, map.centerX() + 10, map.centerY());
		assertTrue("the minimap scrolls", GameHost.waitUntil(() -> GunsAndGloryThread.cameraX < cameraX, 5000));
	}

	/** Two fingers at (a, y) and (b, y) that move to (c, y) and (d, y). */
	private void pinch(GameScreenActivity screen, float a, float b, float c, float d) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		props[0].toolType = props[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
		float y = 250;
		// The first finger goes down as a single-pointer event before the second joins.
		touch(screen, MotionEvent.ACTION_DOWN, a, y);
		// Eleven events at 20 ms steps. Step 0 puts pointer index 1 down; the rest move both
		// pointers linearly, for example a = 300 and c = 200 give x = 250 at step 5.
		for (int step = 0; step <= 10; step++) {
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			coords[0].x = a + (c - a) * step / 10;
			coords[1].x = b + (d - b) * step / 10;
			coords[0].y = coords[1].y = y;
			coords[0].pressure = coords[1].pressure = coords[0].size = coords[1].size = 1;
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + step * 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
			screen.dispatchTouchEvent(e);
			// The event is recycled right after dispatch, so it must not be kept by the receiver.
			e.recycle();
		}
		touch(screen, MotionEvent.ACTION_UP, d, y);
	}

	@Test
	public void upgradingShowsPriceAndImprovementsPaysAndRaisesLevelAndBadge() {
		UserProfile.getCurrentProfile().setAvailableLevels(0, 5);
		GameScreenActivity screen = open(5); // $250, one upgrade
		start(R.id.dialog_btn_difficulty_medium);
		GameObjectUnit cannon = unitAt(14, 9);
		// The price is read before the upgrade, which may change it.
		int price = cannon.getPriceForUpgrade();
		tap(screen, cannon.getPositionX(), cannon.getPositionY());
		assertSame(cannon, GunsAndGloryThread.selectedUnit);
		assertTrue("the upgrade sign shows", GameHost.waitUntil(() -> !GunsAndGloryThread.mUpgradeSignHidden, 5000));
		// The sign's rectangle is private to the thread and is read by reflection to tap its
		// center.
		android.graphics.Rect sign = ReflectionHelpers.getField(Playfield.mThread, "mUpgradeSignRect");
		tap(screen, sign.centerX(), sign.centerY());
		Dialog upgrade = shown(GameScreenActivity.DIALOG_ID_ASK_FOR_UPGRADE_QUESTION);
		assertEquals("$ " + price, ((ImageTextView) upgrade.findViewById(R.id.ask_for_upgrade_dialog_upgrade_price_text_value)).getNumberString());
		// The improvements text lists changes starting with "+ ".
		assertTrue(text(upgrade, R.id.ask_for_upgrade_dialog_improvements_text).startsWith("+ "));
		click(upgrade, R.id.dialog_ok);
		assertEquals(1, cannon.upgradeLevel);
		// The price is paid from the $250 that level 5 starts with.
		assertEquals(250 - price, GunsAndGloryThread.cash);
		// the badge is drawn over the unit in the following frames and the game goes on
		frames(5);
		assertNotNull(BitmapManager.sharedInstance().getBitmap(R.drawable.hud_upgrade_arrow_1));
		// Drawing the badge must leave the game thread alive and running.
		assertTrue(GameHost.waitUntil(() -> Playfield.mThread.isAlive() && (boolean) ReflectionHelpers.getField(Playfield.mThread, "mRun"), 1000));

		// asked once more at its highest level: no dialog opens and the game goes on
		assertSame(cannon, GunsAndGloryThread.selectedUnit);
		// At this level only one upgrade is allowed, so the cannon is at its highest.
		assertFalse(cannon.isUpgradePossible(GunsAndGloryThread.maxUpgrades));
		screen.onUpgradeButtonClick(null);
		GameHost.idle(300);
		// Asking again opens no dialog, and the game keeps running.
		assertFalse(GameScreenActivity.displayDialog);
		assertTrue(GameHost.waitUntil(() -> (boolean) ReflectionHelpers.getField(Playfield.mThread, "mRun"), 1000));
	}

	@Test
	public void tappingAnEnemyMakesItTheUnitsFirstTarget() {
		GameScreenActivity screen = open(1);
		start(R.id.dialog_btn_difficulty_medium);
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		assertTrue(GameHost.waitUntil(() -> GunsAndGloryThread.gom.gameObjectsEnemy.size() >= 2, 20000));
		// two enemies walking close together, both out of the desperado's range or both in it with
		// the one ahead able to take one more shot: tap the one behind, which it would shoot second
		GameObjectUnit desperado = unitAt(13, 12);
		GameObjectEnemy[] pair = new GameObjectEnemy[2];
		int[] tapAt = new int[2];
		// Up to 40 attempts: a tap may hit the wrong enemy, or the pair may not stay as the rule
		// needs.
		for (int tries = 0; ; tries++) {
			assertTrue("a marked enemy came into range beside one ranked higher", tries < 40);
			assertTrue(GameHost.waitUntil(() -> {
				java.util.List<GameObjectEnemy> all = new java.util.ArrayList<>(GunsAndGloryThread.gom.gameObjectsEnemy);
				for (GameObjectEnemy ahead : all) {
					for (GameObjectEnemy behind : all) {
						// Looks for two living enemies, neither of unit 8, less than half a tile
						// apart (Manhattan distance below 3840), with the one ahead ranked higher
						// and the one behind on the map and not yet marked. Either both are out of
						// range, or both are in range with the one ahead at full health and no
						// shot flying at it.
						if (ahead.isAlive && behind.isAlive && ahead.unit != 8 && behind.unit != 8 && behind.fineX >= 0
								&& behind != GunsAndGloryThread.selectedPrioEnemy
								&& outranks(ahead, behind) && Math.abs(ahead.fineX - behind.fineX) + Math.abs(ahead.fineY - behind.fineY) < 7680 / 2
								&& (inRange(desperado, ahead) ? inRange(desperado, behind) && ahead.hitPoints == ahead.maxHitPoints && damageOnTheWay(ahead) == 0
										: !inRange(desperado, behind))) {
							tapAt[0] = screenX(behind.fineX + behind.drawingOffsetX);
							// The tap goes a quarter tile (1920) above the enemy's drawing
							// position and is kept only if no unit is found there, so the tap
							// cannot select a unit.
							tapAt[1] = screenY(behind.fineY + behind.drawingOffsetY - 1920);
							if (GunsAndGloryThread.ud.getSelectedUnit(tapAt[0], tapAt[1]) == null) {
								pair[0] = ahead;
								pair[1] = behind;
								return true;
							}
						}
					}
				}
				return false;
			}, 60000));
			GameObjectEnemy ahead = pair[0], marked = pair[1];
			tap(screen, tapAt[0], tapAt[1]);
			if (GunsAndGloryThread.selectedPrioEnemy != marked) {
				continue; // the tap met the enemy beside it
			}
			// either may be in range alone long enough to take the shots that kill it; the rule
			// shows once both are in range, the one ahead still ranked higher, and the shots fired
			// so far leave both alive: from then on the desperado fires at the marked one first
			assertTrue(GameHost.waitUntil(() -> !marked.isAlive || !ahead.isAlive
					|| inRange(desperado, marked) && inRange(desperado, ahead), 60000));
			// The rule is asserted only if, once both are in range, both are alive, the order is
			// unchanged, and neither would die from the shots already flying.
			if (marked.isAlive && ahead.isAlive && outranks(ahead, marked)
					&& marked.hitPoints > damageOnTheWay(marked) && ahead.hitPoints > damageOnTheWay(ahead)) {
				assertTrue(GameHost.waitUntil(() -> !marked.isAlive || !ahead.isAlive, 60000));
				assertFalse("the marked enemy falls first", marked.isAlive);
				assertTrue(ahead.isAlive);
				return;
			}
		}
	}

	/** The damage of the shots flying at the enemy, as GameObjectEnemy.getsDamaged takes it off. */
	private static int damageOnTheWay(GameObjectEnemy e) {
		int damage = 0;
		for (GameObjectShot shot : new java.util.ArrayList<>(GunsAndGloryThread.gom.gameObjectsShot)) {
			if (shot.enemyTarget == e && !shot.damageDone) {
				// Integer percentage: a shot of 30 against a penetration of 50 takes off 15; an
				// already-landed shot adds nothing.
				damage += shot.damage * e.damageKindPenetration[shot.damageType] / 100;
			}
		}
		return damage;
	}

	private static int prio(GameObjectEnemy e) {
		// The rank of the tile the enemy stands on, from UnitDirector.getPrio.
		return GunsAndGloryThread.ud.getPrio(e.fineX / 7680, e.fineY / 7680);
	}

	/**
	 * Whether UnitDirector.moveUnits, with no enemy marked, shoots the first of two enemies that
	 * resist its weapon alike first: the higher path rank, on a tie the one first in the list.
	 */
	private static boolean outranks(GameObjectEnemy first, GameObjectEnemy second) {
		// A negative difference means the first enemy comes earlier in the enemy list, which
		// breaks ties in rank.
		int order = GunsAndGloryThread.gom.gameObjectsEnemy.indexOf(first) - GunsAndGloryThread.gom.gameObjectsEnemy.indexOf(second);
		return prio(first) > prio(second) || prio(first) == prio(second) && order < 0;
	}

	/** The range test of UnitDirector.moveUnits. */
	private static boolean inRange(GameObjectUnit u, GameObjectEnemy e) {
		// Positions are scaled to tenths of a tile before squaring. With dx = 5 and dy = 5 the
		// distance is 50, which is not above 50 and so out of range; dx = 6 and dy = 5 give 61,
		// which is in range if below maxSquareRange.
		int dx = u.fineX * 10 / 7680 - e.fineX * 10 / 7680;
		int dy = u.fineY * 10 / 7680 - e.fineY * 10 / 7680;
		int d = dx * dx + dy * dy;
		return d < u.maxSquareRange && d > 50;
	}

	@Test
	public void theSalesmansPoisonCloudPoisonsItsTargetWhileOtherShotsLandOftenerThanItTicks() {
		unlockUpTo(53);
		GameScreenActivity screen = open(53);
		start(R.id.dialog_btn_difficulty_medium);
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		java.util.List<GameObjectEnemy> enemies = new java.util.ArrayList<>();
		assertTrue(GameHost.waitUntil(() -> {
			enemies.clear();
			for (GameObjectEnemy e : new java.util.ArrayList<>(GunsAndGloryThread.gom.gameObjectsEnemy)) {
				// Neutral horses and enemies not yet on the map are skipped.
				if (e.isAlive && e.unit != GameObjectEnemy.ENEMY_TYPE_HORSE_NEUTRAL && e.fineX >= 0 && e.fineY >= 0) {
					enemies.add(e);
				}
			}
			return enemies.size() >= 2;
		}, 30000));
		// the game stops as when its window loses the focus; the test runs the shots' frames
		Playfield.instance.setPaused(true);
		int[] last = { -1 };
		// Waits until the frame count is the same across a 100 ms idle, so the game thread has
		// stopped moving shots before the test drives them.
		assertTrue(GameHost.waitUntil(() -> { int f = last[0]; GameHost.idle(100); return (last[0] = frames()) == f; }, 5000));
		GameObjectUnit salesman = null, gunman = null;
		// Takes the salesman and the last unit of types 1 to 6 in the unit list as the other
		// shooter.
		for (GameObjectUnit u : GunsAndGloryThread.gom.gameObjectsUnit) {
			if (u.unit == GameObjectUnit.UNIT_TYPE_SALESMAN) {
				salesman = u;
			} else if (u.unit >= 1 && u.unit <= 6) {
				gunman = u;
			}
		}
		GameObjectEnemy target = enemies.get(0), other = enemies.get(1);
		// With 16 ms per frame, a shot every 5 frames is 80 ms apart.
		GunsAndGloryThread.dt = 16;
		GameObjectShot cloud = new GameObjectShot(salesman.fineX, salesman.fineY, salesman.fineZ, salesman, target, 100, salesman.maxSquareRange);
		GunsAndGloryThread.gom.addNewGameObject(cloud);
		// another unit's shots land every 5 frames (80 ms), oftener than poison ticks (100 ms)
		for (int frame = 0, landed = -1; landed < 0 || frame < landed + 40; frame++) {
			if (frame % 5 == 0) {
				GunsAndGloryThread.gom.addNewGameObject(new GameObjectShot(gunman.fineX, gunman.fineY, gunman.fineZ, gunman, other, 100, gunman.maxSquareRange));
			}
			// Moves shots on the test thread while the game itself is paused.
			GunsAndGloryThread.ud.moveShots();
			if (landed < 0 && cloud.damageDone) {
				landed = frame; // the impact itself poisons nothing; the cloud's ticks do
				target.poisoned = false;
			}
		}
		assertTrue("the cloud poisons its target", target.poisoned);
	}

	@Test
	public void pauseContinuesSwitchesSoundShowsOptionsRestartsTheLevelAndCloses() {
		UserProfile profile = UserProfile.getCurrentProfile();
		// Hard is unlocked so that it can be chosen after the restart.
		profile.unlockHardMode();
		GameScreenActivity screen = open(1);
		start(R.id.dialog_btn_difficulty_easy);
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		assertTrue(GameHost.waitUntil(() -> !GunsAndGloryThread.gom.gameObjectsEnemy.isEmpty(), 10000));

		// BACK pauses the game; continue goes on
		back();
		Dialog pause = shown(GameScreenActivity.DIALOG_ID_PAUSE_GAME);
		// The condition never holds, so this waits the full 200 ms.
		GameHost.waitUntil(() -> false, 200); // the frame in hand is finished
		int stopped = frames();
		GameHost.waitUntil(() -> false, 500);
		// No frame is drawn during 500 ms while the pause dialog is open.
		assertEquals("paused", stopped, frames());
		click(pause, R.id.ps_continue_button);
		// After continuing, frames advance again.
		frames(5);

		// sound on and off, options
		back();
		pause = shown(GameScreenActivity.DIALOG_ID_PAUSE_GAME);
		boolean sound = profile.isSoundEnabled();
		pause.findViewById(R.id.ps_sound_button).performClick();
		assertEquals(!sound, profile.isSoundEnabled());
		// A second click puts the sound setting back as it was.
		pause.findViewById(R.id.ps_sound_button).performClick();
		assertEquals(sound, profile.isSoundEnabled());
		pause.findViewById(R.id.ps_options_button).performClick();
		GameHost.idle(500);
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options instanceof CustomNativeDialog && options.isShowing());
		assertNotNull(options.findViewById(R.id.cbx_vibration));
		options.findViewById(R.id.btn_dialog_ok).performClick();
		GameHost.idle(500);
		assertFalse(options.isShowing());
		// Closing options returns to the pause dialog, which is still open.
		assertTrue(pause.isShowing());

		// restart: the question, then the level starts again (hard is open in this profile)
		pause.findViewById(R.id.ps_restart_button).performClick();
		Dialog question = shown(GameScreenActivity.DIALOG_ID_RESTART_GAME_QUESTION);
		assertEquals(game.getString(R.string.T_MENU_RESTART_QUESTION), text(question, R.id.question_dialog_text));
		click(question, R.id.dialog_ok);
		// Confirming the restart closes the pause dialog and asks for the difficulty again.
		assertFalse(pause.isShowing());
		click(shown(GameScreenActivity.DIALOG_ID_DIFFICULTY), R.id.dialog_btn_difficulty_hard);
		assertEquals(0, GunsAndGloryThread.wave);
		// The level starts over at wave 0 with $65 and no enemies.
		assertEquals(65, GunsAndGloryThread.cash);
		assertTrue(GunsAndGloryThread.gom.gameObjectsEnemy.isEmpty());
		// Hard is difficulty 2, with design column 10 and a score of 150 %.
		assertDifficulty(2, 10, 150);
		click(shown(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE), R.id.dialog_ok);

		// close: the question, then the main menu
		back();
		shown(GameScreenActivity.DIALOG_ID_PAUSE_GAME).findViewById(R.id.ps_close_button).performClick();
		question = shown(GameScreenActivity.DIALOG_ID_CLOSE_GAME_QUESTION);
		assertEquals(game.getString(R.string.T_MENU_CLOSE_QUESTION), text(question, R.id.question_dialog_text));
		click(question, R.id.dialog_ok);
		// Confirming the close returns to the main menu activity.
		GameHost.waitFor(game, MainMenuScreenActivity.class);
	}
}
