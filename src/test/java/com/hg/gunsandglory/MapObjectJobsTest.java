package com.hg.gunsandglory;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.gamelogic.GameObjectCollectable;
import com.hg.gunsandglory.gamelogic.GameObjectEnemy;
import com.hg.gunsandglory.gamelogic.GameObjectSpawnLocation;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.units.DynamiteBox;
import com.hg.gunsandglory.units.Gambler;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.host.GameHost;
import com.hg.host.MenusHost;
import com.hg.host.ShadowGameSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Map objects: chests, spawn buildings, dynamite, gambler, trains and the steamer, each played on its own level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi",
		shadows = { ShadowGameSurfaceView.class, MenusHost.ManagedDialogs.class, MenusHost.LiveActivityGroup.class })
public class MapObjectJobsTest extends GameInPlay {
	// One tile in fine coordinates, the units of fineX, fineY and getSqrDistance.
	private static final int TILE = 7680;

	/** Main menu → map selection → pack (confirming the pack warning) → level → overview → Play, then easy and the wave message. */
	private void play(int level) {
		play(level, R.id.dialog_btn_difficulty_easy);
	}

	private void play(int level, int difficulty) {
		open(level);
		start(difficulty);
	}

	/** Plays on, confirming wave messages, until the condition holds. */
	private void playUntil(BooleanSupplier done, long ms) {
		playUntil(done, ms, false);
	}

	/** ... and, if asked, taps the countdown to call each wave early. */
	private void playUntil(BooleanSupplier done, long ms, boolean early) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("game did not get there in time", System.currentTimeMillis() < end);
			if (showing(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE)) {
				GameHost.idle(600);
				click(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
			}
			// A lost level fails at once instead of waiting out the deadline.
			assertFalse("level lost", showing(GameScreenActivity.DIALOG_ID_FINAL_STATS));
			if (early) {
				// The countdown is tapped only when early is set, which calls the next wave before
				// its time.
				screen.findViewById(R.id.gs_wave_countdown_text).performClick();
			}
			GameHost.waitUntil(done, 1000);
		}
	}

	// Returns the first unit of the given class in the unit list. No match fails the test.
	private static <T extends GameObjectUnit> T unit(Class<T> type) {
		for (GameObjectUnit u : GunsAndGloryThread.gom.gameObjectsUnit) {
			if (type.isInstance(u)) {
				return type.cast(u);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static GameObjectUnit unit(int type) {
		for (GameObjectUnit u : GunsAndGloryThread.gom.gameObjectsUnit) {
			if (u.unit == type) {
				return u;
			}
		}
		throw new AssertionError("no unit " + type);
	}

	@Test
	public void chestsAppearOnFreeGroundAndAUnitWalkingIntoOneGetsItsBonus() {
		unlockUpTo(3); // level 3: ten chests, one every few ms
		play(3);
		// Up to 10 s for at least three chests.
		assertTrue(GameHost.waitUntil(() -> GunsAndGloryThread.gom.gameObjectsChests.size() >= 3, 10000));
		// Copied before iterating, since the game keeps adding and removing chests.
		for (GameObjectCollectable c : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsChests)) {
			assertTrue(GunsAndGloryThread.bgm.isFreeToWalk(c.fullX, c.fullY));
			// Chests lie on walkable fields off the street.
			assertEquals(0, GunsAndGloryThread.bgm.getStreet(c.fullX, c.fullY));
		}
		// the mexican at (1, 9) walks field by field to the nearest chest that free fields lead to,
		// passing no other chest
		GameObjectUnit desperado = unit(2);
		GameObjectCollectable[] chest = new GameObjectCollectable[1];
		List<int[]> best = new ArrayList<>();
		// Retried for up to 60 s, since new chests may open a way the first ones did not.
		assertTrue("a chest that free fields lead to", GameHost.waitUntil(() -> {
			int nearest = Integer.MAX_VALUE;
			for (GameObjectCollectable c : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsChests)) {
				// Chests flagged spawn are skipped. Fields next to another chest are blocked, so
				// the walk passes none.
				List<int[]> way = c.spawn ? null : way(desperado, c.fullX, c.fullY, (x, y) -> nextToAnotherChest(x, y, c));
				// Keeps the shortest way. best holds a copy of it for lead.
				if (way != null && way.size() < nearest) {
					nearest = way.size();
					chest[0] = c;
					best.clear();
					best.addAll(way);
				}
			}
			return chest[0] != null;
		}, 60000));
		GameObjectCollectable target = chest[0];
		// Type and cash are read before the walk, because collecting changes both.
		int type = target.unit, cash = GunsAndGloryThread.cash;
		lead(desperado, best, target.fineX, target.fineY);
		// The chest is either flagged despawn or already removed.
		assertTrue(target.despawn || !GunsAndGloryThread.gom.gameObjectsChests.contains(target));
		switch (type) {
		case GameObjectCollectable.COLLECTABLE_REWARD_CASH:
			assertEquals(cash + GameObjectCollectable.CASH_IN_CHEST, GunsAndGloryThread.cash);
			break;
		case GameObjectCollectable.COLLECTABLE_REWARD_MORE_SPEED:
		case GameObjectCollectable.COLLECTABLE_REWARD_MORE_DAMAGE:
			assertEquals(type, desperado.bonusAttribute);
			assertTrue(desperado.bonusCounter > 50000);
			break;
		default:
			fail("chest type " + type + " on level 3");
		}
	}

	@Test
	public void saloonFortAndTipiSendPooledUnitsAlongTheStreet() {
		unlockUpTo(10);
		// level 9: a saloon at (1, 7) and a fort at (14, 2)
		sendPooledUnits(9, GameObjectSpawnLocation.SPAWN_LOCATION_SALOON, GameObjectSpawnLocation.SPAWN_LOCATION_FORT);
		// pause → close → yes, then level 10: a fort at (11, 3) and a tipi at (22, 10)
		back();
		shown(GameScreenActivity.DIALOG_ID_PAUSE_GAME).findViewById(R.id.ps_close_button).performClick();
		click(shown(GameScreenActivity.DIALOG_ID_CLOSE_GAME_QUESTION), R.id.dialog_ok);
		GameHost.waitFor(game, MainMenuScreenActivity.class);
		sendPooledUnits(10, GameObjectSpawnLocation.SPAWN_LOCATION_TIPI);
	}

	/** Plays the level until each given kind of building has sent a unit along the street to sleep by it. */
	private void sendPooledUnits(int level, int... buildings) {
		play(level);
		// Units on the map at the start are left out; only those that come later are followed.
		Set<GameObjectUnit> placed = new HashSet<>(GunsAndGloryThread.gom.gameObjectsUnit);
		Map<GameObjectUnit, GameObjectSpawnLocation> from = new HashMap<>();
		List<String> offStreet = new ArrayList<>();
		// A copy of the pool counts, used afterwards to show each sent unit left it.
		byte[] pool = GunsAndGloryThread.spm.units.clone();
		playUntil(() -> {
			for (GameObjectUnit u : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsUnit)) {
				if (placed.contains(u)) {
					continue;
				}
				if (!from.containsKey(u)) {
					from.put(u, building(u));
				}
				// An off-street tile counts only once a unit heads to rest and has left its
				// building's row.
				if (u.activityStatus == GameObjectUnit.UNIT_ACTIVITY_GO_TO_INACTIVITY && u.fullY != from.get(u).fullY
						&& !GunsAndGloryThread.bgm.isStreet(u.fullX, u.fullY)) {
					offStreet.add(u.unit + " at " + u.fullX + "," + u.fullY);
				}
			}
			Set<Integer> sent = new HashSet<>();
			for (Map.Entry<GameObjectUnit, GameObjectSpawnLocation> e : from.entrySet()) {
				// A unit back at READY_FOR_PURCHASE has arrived, so its building's kind counts as
				// sent.
				if (e.getKey().activityStatus == GameObjectUnit.UNIT_ACTIVITY_READY_FOR_PURCHASE) {
					sent.add(e.getValue().unit);
				}
			}
			for (int b : buildings) {
				if (!sent.contains(b)) {
					return false;
				}
			}
			return true;
		}, 240000);
		// Compared with an empty list so that a failure names each unit and tile.
		assertEquals("walked the street", new ArrayList<String>(), offStreet);
		for (GameObjectUnit u : from.keySet()) {
			// desperados and mexicans come from the saloon, cannons from the fort, indians from the
			// tipi, and leave the pool
			int kind = u.unit == 3 ? GameObjectSpawnLocation.SPAWN_LOCATION_FORT
					: u.unit == 4 ? GameObjectSpawnLocation.SPAWN_LOCATION_TIPI : GameObjectSpawnLocation.SPAWN_LOCATION_SALOON;
			assertEquals(kind, from.get(u).unit);
			assertTrue(GunsAndGloryThread.spm.units[u.unit] < pool[u.unit]);
			assertTrue(GunsAndGloryThread.spm.unitsSpawned[u.unit] > 0);
		}
	}

	/** The building whose door tile a new unit stands on. */
	private static GameObjectSpawnLocation building(GameObjectUnit u) {
		for (GameObjectSpawnLocation s : GunsAndGloryThread.gom.gameObjectsSpawnLocation) {
			// Matches the building's own tile or one of its four neighbours. The first building
			// found wins.
			if (Math.abs(s.fullX - u.fullX) + Math.abs(s.fullY - u.fullY) <= 1) {
				return s;
			}
		}
		throw new AssertionError("unit " + u.unit + " at " + u.fullX + "," + u.fullY + " came from no building");
	}

	@Test
	public void theDynamiteTriggerBlowsItsBoxWhenReadyAndSaysNotReadyWhileCoolingDown() {
		// Oregon's first level: trigger at (18, 10), box in the path at (18, 12) by the exit; on
		// medium and with waves called early, enemies get that far
		play(21, R.id.dialog_btn_difficulty_medium);
		DynamiteBox box = unit(DynamiteBox.class);
		GameObjectUnit trigger = unit(7);
		assertEquals(18, box.fullX);
		assertEquals(12, box.fullY);
		// The trigger must be on screen for the tap on its position to hit it.
		bringIntoView(() -> new int[] { trigger.getPositionX(), trigger.getPositionY() });
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		GameObjectEnemy[] near = new GameObjectEnemy[1];
		playUntil(() -> {
			for (GameObjectEnemy e : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsEnemy)) {
				// Within two tiles of the box: 4·TILE² = 235,929,600 in squared fine units.
				if (e.isAlive && e.unit != 8 && box.getSqrDistance(e) < 4L * TILE * TILE) {
					near[0] = e;
					return true;
				}
			}
			return false;
		}, 180000, true);
		// Hit points before the blast, compared after it.
		int hp = near[0].hitPoints;
		tap(trigger.getPositionX(), trigger.getPositionY());
		assertFalse("the box blew up", box.isActive());
		assertTrue(trigger.currentWeaponCooldown > 50000);
		assertTrue("the enemy by the box was hit", near[0].hitPoints < hp || !near[0].isAlive);
		tap(trigger.getPositionX(), trigger.getPositionY());
		Dialog notReady = shown(GameScreenActivity.DIALOG_ID_DYNAMITE_NOT_READY);
		click(notReady, R.id.dialog_ok);
		// The second tap sets nothing off.
		assertFalse(box.isActive());
	}

	@Test
	public void theGamblerPlaysPokerForAStakeAndSaysWhenCashIsShortOrHeIsNotReady() {
		unlockUpTo(44); // level 44: $130, a gambler at (14, 15), his casino at (11, 15)
		play(44);
		Gambler gambler = unit(Gambler.class);
		GameObjectUnit sniper = unit(5);
		tapUnit(sniper);
		click(shown(GameScreenActivity.DIALOG_ID_ASK_FOR_HIRE), R.id.dialog_ok);
		// Hiring the sniper cost $90 of the $130 start.
		assertEquals(40, GunsAndGloryThread.cash);

		tapUnit(gambler);
		// $40 is short of the $50 stake.
		click(shown(GameScreenActivity.DIALOG_ID_GAMBLER_NOT_ENOUGH_CASH), R.id.dialog_cancel);
		assertEquals(40, GunsAndGloryThread.cash);

		// the wave's kills pay for the stake
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		// Besides the stake, waits until the latest dialog is closed, so no dialog is up when the
		// gambler is tapped.
		playUntil(() -> GunsAndGloryThread.cash >= 50 && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 180000);
		Set<GameObjectUnit> before = new HashSet<>(GunsAndGloryThread.gom.gameObjectsUnit);
		tapUnit(gambler);
		Dialog poker = shown(GameScreenActivity.DIALOG_ID_GAMBLER_READY);
		int cash = GunsAndGloryThread.cash;
		assertEquals(50, gambler.requiredCash);
		// The first OK deals the cards and leaves the dialog up. The second, below, closes it.
		poker.findViewById(R.id.dialog_ok).performClick(); // the cards are dealt
		GameHost.idle(3000);
		// Stake out, winnings in: with $60 and a $100 payout, cash ends at $110.
		assertEquals(cash - 50 + gambler.wonCash, GunsAndGloryThread.cash);
		click(poker, R.id.dialog_ok);
		if (gambler.resultText == R.string.T_SPECIAL_UNIT_RESULT_09) {
			assertEquals("a payout of twice the stake", 100, gambler.wonCash);
		} else if (gambler.resultText != R.string.T_SPECIAL_UNIT_RESULT_10) {
			// a unit won at the casino
			GameObjectSpawnLocation casino = ReflectionHelpers.getField(gambler, "casino");
			assertTrue(GameHost.waitUntil(() -> {
				for (GameObjectUnit u : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsUnit)) {
					if (!before.contains(u) && u.fullX == casino.fullX && Math.abs(u.fullY - casino.fullY) <= 1) {
						return true;
					}
				}
				return false;
			}, 10000));
		}
		tapUnit(gambler);
		click(shown(GameScreenActivity.DIALOG_ID_GAMBLER_NOT_READY), R.id.dialog_ok);
		// After a game, the gambler's cooldown is still running.
		assertTrue(gambler.currentWeaponCooldown > 0);
	}

	@Test
	public void theGatlingWagonAndTheSteamerAreHiredMoveOnRailsAndWaterShootAndShowTheirBadge() {
		unlockUpTo(27); // level 27: $500, a train for hire on row 8, a steamer for hire on row 16
		play(27);
		GameObjectUnit wagon = unit(12), steamer = unit(32);
		tapUnit(wagon);
		click(shown(GameScreenActivity.DIALOG_ID_ASK_FOR_HIRE), R.id.dialog_ok);
		tapUnit(steamer);
		click(shown(GameScreenActivity.DIALOG_ID_ASK_FOR_HIRE), R.id.dialog_ok);
		// Both hires come off the level's $500.
		assertEquals(500 - wagon.costs - steamer.costs, GunsAndGloryThread.cash);
		assertEquals(GameObjectUnit.UNIT_ACTIVITY_ACTIVE, wagon.activityStatus);
		assertEquals(GameObjectUnit.UNIT_ACTIVITY_ACTIVE, steamer.activityStatus);

		drive(wagon, 1, 0, 8); // a buffer stops the train one tile to the left
		drive(steamer, 1, 0, 16);

		// both fire at the wave
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		boolean[] fired = new boolean[2];
		playUntil(() -> {
			// The shooting flag is set only during a shot, so each one is latched across polls.
			fired[0] |= wagon.isInShootingAnimation;
			fired[1] |= steamer.isInShootingAnimation;
			return fired[0] && fired[1];
		}, 180000);

		upgrade(wagon);
		upgrade(steamer);
		assertNotNull(BitmapManager.sharedInstance().getBitmap(R.drawable.tank1_upgradelevel_1));
		frames(10); // the badges are drawn and the game goes on
		// mRun still true means the game thread kept running after drawing the badges.
		assertTrue((boolean) ReflectionHelpers.getField(Playfield.mThread, "mRun"));
	}

	/** Holds a finger on the part and drags it two tiles along x; all parts of its group keep to their row. */
	@Test
	public void theVerticalGatlingTrainMovesOnItsColumnShootsAndShowsItsBadge() {
		unlockUpTo(13); // level 13: the player's gatling train on the rails of column 14, across the street
		play(13);
		GameObjectUnit gatling = unit(22);
		assertEquals(GameObjectUnit.UNIT_ACTIVITY_ACTIVE, gatling.activityStatus);
		// A dy of -1 drags up along column 14.
		drive(gatling, 0, -1, 14);
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		playUntil(() -> gatling.isInShootingAnimation, 180000);
		upgrade(gatling);
		frames(10); // the badge is drawn and the game goes on
		assertTrue((boolean) ReflectionHelpers.getField(Playfield.mThread, "mRun"));
	}

	private static boolean nextToAnotherChest(int x, int y, GameObjectCollectable target) {
		for (GameObjectCollectable c : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsChests)) {
			// The 3 by 3 block around (x, y).
			if (c != target && Math.abs(c.fullX - x) <= 1 && Math.abs(c.fullY - y) <= 1) {
				return true;
			}
		}
		return false;
	}

	/** Drags a train or the steamer along its rails or the water; all its parts stay on their row (or column). */
	private void drive(GameObjectUnit part, int dx, int dy, int line) {
		bringIntoView(() -> new int[] { part.getPositionX(), part.getPositionY() });
		int x = part.getPositionX(), y = part.getPositionY(), from = dx != 0 ? part.fineX : part.fineY;
		// Drags three tiles in screen pixels, though only more than one tile of travel is
		// asserted.
		int toX = x + dx * 3 * GunsAndGloryThread.realTilesize, toY = y + dy * 3 * GunsAndGloryThread.realTilesize;
		touch(MotionEvent.ACTION_DOWN, x, y);
		assertSame(part, GunsAndGloryThread.selectedUnit);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		// Multiplying by dx + dy makes travel against the axis positive: with dy = -1 and fineY
		// falling by 8000, the product is 8000 > TILE.
		assertTrue("it moves", GameHost.waitUntil(() -> ((dx != 0 ? part.fineX : part.fineY) - from) * (dx + dy) > TILE, 20000));
		touch(MotionEvent.ACTION_UP, toX, toY);
		// Every part of the group, not only the dragged one, must stay on the line.
		for (GameObjectUnit u : GunsAndGloryThread.gom.gameObjectsUnit) {
			if (u.unitGroup == part.unitGroup) {
				assertEquals(line, dx != 0 ? u.fullY : u.fullX);
			}
		}
	}

	private void upgrade(GameObjectUnit part) {
		if (GunsAndGloryThread.selectedUnit != part) { // a tap on the selected unit lets it go
			tapUnit(part);
		}
		assertSame(part, GunsAndGloryThread.selectedUnit);
		assertTrue("the upgrade sign shows", GameHost.waitUntil(() -> !GunsAndGloryThread.mUpgradeSignHidden, 5000));
		// The sign's rectangle is private to the thread. Its centre is tapped.
		Rect sign = ReflectionHelpers.getField(Playfield.mThread, "mUpgradeSignRect");
		int cash = GunsAndGloryThread.cash, price = part.getPriceForUpgrade();
		tap(sign.centerX(), sign.centerY());
		click(shown(GameScreenActivity.DIALOG_ID_ASK_FOR_UPGRADE_QUESTION), R.id.dialog_ok);
		// One upgrade leaves the part at level 1 and costs the price read before the tap.
		assertEquals(1, part.upgradeLevel);
		assertEquals(cash - price, GunsAndGloryThread.cash);
	}
}
