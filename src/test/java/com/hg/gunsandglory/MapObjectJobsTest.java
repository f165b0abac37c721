package com.hg.gunsandglory;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.hg.gunsandglory.datastorage.UserProfile;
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

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4, map objects: chests, spawn buildings, dynamite, gambler, trains and the steamer, each played on its own level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi",
		shadows = { ShadowGameSurfaceView.class, MenusHost.ManagedDialogs.class, MenusHost.LiveActivityGroup.class })
public class MapObjectJobsTest extends GameInPlay {
	private static final int TILE = 7680;
	private static final int[] PACK_BUTTONS = { R.id.map_button_00, R.id.map_button_01, R.id.map_button_02,
			R.id.map_button_03, R.id.map_button_04, R.id.map_button_05 };

	private GameScreenActivity screen;



	/** The levels up to the given one are open, as winning the one before opens them; the profile is saved as the game saves it. */
	private void unlockUpTo(int level) {
		UserProfile profile = UserProfile.getCurrentProfile();
		profile.setAvailableLevels((level - 1) / 10, (level - 1) % 10 + 1);
		profile.save(game);
	}

	/** Main menu → map selection → pack (confirming the pack warning) → level → overview → Play, then easy and the wave message. */
	private void play(int level) {
		play(level, R.id.dialog_btn_difficulty_easy);
	}

	private void play(int level, int difficulty) {
		GameHost.screen(game).findViewById(R.id.ms_start_button).performClick();
		GameHost.waitFor(game, MapSelectionActivity.class).findViewById(PACK_BUTTONS[(level - 1) / 10]).performClick();
		GameHost.idle(1000);
		Dialog warning = ShadowDialog.getLatestDialog();
		if (warning != null && warning.isShowing() && id(warning) == MapSelectionActivity.DIALOG_ID_MAP_PACK_WARNING) {
			warning.findViewById(R.id.dialog_ok).performClick();
		}
		GameHost.waitFor(game, LevelSelectionScreenActivity.class).findViewById(R.id.map_button_level_01 + (level - 1) % 10).performClick();
		GameHost.idle(1000);
		ShadowDialog.getLatestDialog().findViewById(R.id.level_overview_dialog_play_button).performClick();
		screen = GameHost.waitFor(game, GameScreenActivity.class);
		focus();
		click(shown(GameScreenActivity.DIALOG_ID_DIFFICULTY), difficulty);
		click(shown(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE), R.id.dialog_ok);
	}

	private static int id(Dialog d) {
		return ReflectionHelpers.getField(d, "mDialogID");
	}

	private static boolean showing(int dialogId) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && id(d) == dialogId;
	}

	private static Dialog shown(int dialogId) {
		assertTrue("dialog " + dialogId, GameHost.waitUntil(() -> showing(dialogId), 30000));
		GameHost.idle(600);
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a dialog button; when no dialog is left the game window gets the focus back. */
	private void click(Dialog d, int button) {
		assertEquals(View.VISIBLE, d.findViewById(button).getVisibility());
		d.findViewById(button).performClick();
		assertTrue(GameHost.waitUntil(() -> !d.isShowing(), 5000));
		GameHost.idle(300);
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest == null || !latest.isShowing()) {
			focus();
		}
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
			assertFalse("level lost", showing(GameScreenActivity.DIALOG_ID_FINAL_STATS));
			if (early) {
				screen.findViewById(R.id.gs_wave_countdown_text).performClick();
			}
			GameHost.waitUntil(done, 1000);
		}
	}

	private void touch(int action, float x, float y) {
		touch(screen, action, x, y);
	}

	private void tap(float x, float y) {
		tap(screen, x, y);
	}

	/** Where a point of the map is on screen, through the game's camera. */
	private static int screenX(int fineX) {
		return (fineX + GunsAndGloryThread.cameraX) * GunsAndGloryThread.realTilesize / TILE;
	}

	private static int screenY(int fineY) {
		return (fineY + GunsAndGloryThread.cameraY) * GunsAndGloryThread.realTilesize / TILE;
	}

	/** Drags the map with a finger on open ground until the given screen point is well inside the playfield (or the map's edge is reached). */
	private void bringIntoView(Supplier<int[]> at) {
		int w = Playfield.instance.getWidth(), h = Playfield.instance.getHeight();
		for (int i = 0; i < 10; i++) {
			int[] p = at.get();
			int dx = Math.max(-250, Math.min(250, w / 2 - p[0])), dy = Math.max(-150, Math.min(150, h / 2 - p[1]));
			boolean inside = p[0] > 60 && p[0] < w - 60 && p[1] > 100 && p[1] < h - 40;
			if (Math.abs(p[0] - w / 2) < w / 3 && Math.abs(p[1] - h / 2) < h / 4) {
				return;
			}
			int x0 = w / 2 - dx / 2, y0 = h / 2 - dy / 2;
			for (int k = 0; k < 20 && GunsAndGloryThread.ud.getSelectedUnit(x0, y0) != null; k++) {
				x0 += 23;
			}
			int cx = GunsAndGloryThread.cameraX, cy = GunsAndGloryThread.cameraY;
			touch(MotionEvent.ACTION_DOWN, x0, y0);
			touch(MotionEvent.ACTION_MOVE, x0 + dx, y0 + dy);
			touch(MotionEvent.ACTION_UP, x0 + dx, y0 + dy);
			settle();
			if (inside && cx == GunsAndGloryThread.cameraX && cy == GunsAndGloryThread.cameraY) {
				return; // the map's edge
			}
		}
		int[] p = at.get();
		fail("could not scroll to " + p[0] + "," + p[1]);
	}

	/** Lets the camera come to rest after a drag. */
	private void settle() {
		int x, y;
		do {
			x = GunsAndGloryThread.cameraX;
			y = GunsAndGloryThread.cameraY;
			frames(3);
		} while (x != GunsAndGloryThread.cameraX || y != GunsAndGloryThread.cameraY);
	}

	private void tapUnit(GameObjectUnit u) {
		bringIntoView(() -> new int[] { u.getPositionX(), u.getPositionY() });
		tap(u.getPositionX(), u.getPositionY());
	}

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
		assertTrue(GameHost.waitUntil(() -> GunsAndGloryThread.gom.gameObjectsChests.size() >= 3, 10000));
		for (GameObjectCollectable c : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsChests)) {
			assertTrue(GunsAndGloryThread.bgm.isFreeToWalk(c.fullX, c.fullY));
			assertEquals(0, GunsAndGloryThread.bgm.getStreet(c.fullX, c.fullY));
		}
		// the mexican at (1, 9) walks field by field to the nearest chest that free fields lead to
		GameObjectUnit desperado = unit(2);
		List<List<int[]>> ways = new ArrayList<>();
		assertTrue("a chest that free fields lead to", GameHost.waitUntil(() -> {
			ways.clear();
			for (GameObjectCollectable c : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsChests)) {
				List<int[]> way = c.spawn ? null : way(desperado, c);
				if (way != null && (ways.isEmpty() || way.size() < ways.get(0).size())) {
					ways.add(0, way);
				}
			}
			return !ways.isEmpty();
		}, 60000));
		List<int[]> way = ways.get(0);
		GameObjectCollectable target = null;
		for (GameObjectCollectable c : GunsAndGloryThread.gom.gameObjectsChests) {
			if (c.fullX == way.get(way.size() - 1)[0] && c.fullY == way.get(way.size() - 1)[1]) {
				target = c;
			}
		}
		int type = target.unit, cash = GunsAndGloryThread.cash;
		bringIntoView(() -> new int[] { desperado.getPositionX(), desperado.getPositionY() });
		touch(MotionEvent.ACTION_DOWN, desperado.getPositionX(), desperado.getPositionY());
		assertSame(desperado, GunsAndGloryThread.selectedUnit);
		long end = System.currentTimeMillis() + 60000;
		int next = 0;
		while (GunsAndGloryThread.gom.gameObjectsChests.contains(target) && !target.despawn) {
			assertTrue("the unit reaches the chest", System.currentTimeMillis() < end);
			while (next < way.size() - 1 && desperado.fullX == way.get(next)[0] && desperado.fullY == way.get(next)[1]) {
				next++;
			}
			// the finger leads the unit's drawn position to the next field's centre
			int[] field = way.get(next);
			touch(MotionEvent.ACTION_MOVE, desperado.getPositionX() + screenX(field[0] * TILE + TILE / 2) - screenX(desperado.fineX),
					desperado.getPositionY() + screenY(field[1] * TILE + TILE / 2) - screenY(desperado.fineY));
		}
		touch(MotionEvent.ACTION_UP, screenX(target.fineX), screenY(target.fineY));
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

	private static long dist(GameObjectUnit u, GameObjectCollectable c) {
		long dx = u.fineX - c.fineX, dy = u.fineY - c.fineY;
		return dx * dx + dy * dy;
	}

	/** The fields from the unit to the chest, over free fields, the chest's last; null when none lead there. */
	private static List<int[]> way(GameObjectUnit u, GameObjectCollectable target) {
		Map<Integer, int[]> cameFrom = new HashMap<>();
		ArrayDeque<int[]> open = new ArrayDeque<>();
		open.add(new int[] { u.fullX, u.fullY });
		cameFrom.put(u.fullX * 256 + u.fullY, null);
		while (!open.isEmpty()) {
			int[] field = open.poll();
			if (field[0] == target.fullX && field[1] == target.fullY) {
				LinkedList<int[]> way = new LinkedList<>();
				for (int[] f = field; cameFrom.get(f[0] * 256 + f[1]) != null; f = cameFrom.get(f[0] * 256 + f[1])) {
					way.addFirst(f);
				}
				return way;
			}
			for (int[] step : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
				int x = field[0] + step[0], y = field[1] + step[1];
				if (!cameFrom.containsKey(x * 256 + y) && free(u, target, x, y)) {
					cameFrom.put(x * 256 + y, field);
					open.add(new int[] { x, y });
				}
			}
		}
		return null;
	}

	private static boolean free(GameObjectUnit self, GameObjectCollectable target, int x, int y) {
		// chests stand among the static objects, so the target's own field counts as blocked
		boolean targetField = x == target.fullX && y == target.fullY;
		if (!GunsAndGloryThread.bgm.isFreeToWalk(x, y) || !targetField && GunsAndGloryThread.gom.fieldIsBlocked(x, y)) {
			return false;
		}
		for (GameObjectUnit o : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsUnit)) {
			if (o != self && o.fullX == x && o.fullY == y) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void saloonAndFortSendPooledUnitsAlongTheStreet() {
		unlockUpTo(9); // level 9: a saloon at (1, 7) and a fort at (14, 2)
		play(9);
		Set<GameObjectUnit> placed = new HashSet<>(GunsAndGloryThread.gom.gameObjectsUnit);
		Map<GameObjectUnit, GameObjectSpawnLocation> from = new HashMap<>();
		List<String> offStreet = new ArrayList<>();
		byte[] pool = GunsAndGloryThread.spm.units.clone();
		playUntil(() -> {
			for (GameObjectUnit u : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsUnit)) {
				if (placed.contains(u)) {
					continue;
				}
				if (!from.containsKey(u)) {
					from.put(u, building(u));
				}
				if (u.activityStatus == GameObjectUnit.UNIT_ACTIVITY_GO_TO_INACTIVITY && u.fullY != from.get(u).fullY
						&& !GunsAndGloryThread.bgm.isStreet(u.fullX, u.fullY)) {
					offStreet.add(u.unit + " at " + u.fullX + "," + u.fullY);
				}
			}
			boolean saloon = false, fort = false;
			for (Map.Entry<GameObjectUnit, GameObjectSpawnLocation> e : from.entrySet()) {
				boolean asleep = e.getKey().activityStatus == GameObjectUnit.UNIT_ACTIVITY_READY_FOR_PURCHASE;
				saloon |= asleep && e.getValue().unit == GameObjectSpawnLocation.SPAWN_LOCATION_SALOON;
				fort |= asleep && e.getValue().unit == GameObjectSpawnLocation.SPAWN_LOCATION_FORT;
			}
			return saloon && fort;
		}, 240000);
		assertEquals("walked the street", new ArrayList<String>(), offStreet);
		for (GameObjectUnit u : from.keySet()) {
			// desperados and mexicans come from the saloon, cannons from the fort, and leave the pool
			int kind = u.unit == 3 ? GameObjectSpawnLocation.SPAWN_LOCATION_FORT : GameObjectSpawnLocation.SPAWN_LOCATION_SALOON;
			assertEquals(kind, from.get(u).unit);
			assertTrue(GunsAndGloryThread.spm.units[u.unit] < pool[u.unit]);
			assertTrue(GunsAndGloryThread.spm.unitsSpawned[u.unit] > 0);
		}
	}

	/** The building whose door tile a new unit stands on. */
	private static GameObjectSpawnLocation building(GameObjectUnit u) {
		for (GameObjectSpawnLocation s : GunsAndGloryThread.gom.gameObjectsSpawnLocation) {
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
		bringIntoView(() -> new int[] { trigger.getPositionX(), trigger.getPositionY() });
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		GameObjectEnemy[] near = new GameObjectEnemy[1];
		playUntil(() -> {
			for (GameObjectEnemy e : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsEnemy)) {
				if (e.isAlive && e.unit != 8 && box.getSqrDistance(e) < 4L * TILE * TILE) {
					near[0] = e;
					return true;
				}
			}
			return false;
		}, 180000, true);
		int hp = near[0].hitPoints;
		tap(trigger.getPositionX(), trigger.getPositionY());
		assertFalse("the box blew up", box.isActive());
		assertTrue(trigger.currentWeaponCooldown > 50000);
		assertTrue("the enemy by the box was hit", near[0].hitPoints < hp || !near[0].isAlive);
		tap(trigger.getPositionX(), trigger.getPositionY());
		Dialog notReady = shown(GameScreenActivity.DIALOG_ID_DYNAMITE_NOT_READY);
		click(notReady, R.id.dialog_ok);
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
		assertEquals(40, GunsAndGloryThread.cash);

		tapUnit(gambler);
		click(shown(GameScreenActivity.DIALOG_ID_GAMBLER_NOT_ENOUGH_CASH), R.id.dialog_cancel);
		assertEquals(40, GunsAndGloryThread.cash);

		// the wave's kills pay for the stake
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		playUntil(() -> GunsAndGloryThread.cash >= 50 && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 180000);
		Set<GameObjectUnit> before = new HashSet<>(GunsAndGloryThread.gom.gameObjectsUnit);
		tapUnit(gambler);
		Dialog poker = shown(GameScreenActivity.DIALOG_ID_GAMBLER_READY);
		int cash = GunsAndGloryThread.cash;
		assertEquals(50, gambler.requiredCash);
		poker.findViewById(R.id.dialog_ok).performClick(); // the cards are dealt
		GameHost.idle(3000);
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
		assertEquals(500 - wagon.costs - steamer.costs, GunsAndGloryThread.cash);
		assertEquals(GameObjectUnit.UNIT_ACTIVITY_ACTIVE, wagon.activityStatus);
		assertEquals(GameObjectUnit.UNIT_ACTIVITY_ACTIVE, steamer.activityStatus);

		drive(wagon, 1, 8); // a buffer stops the train one tile to the left
		drive(steamer, 1, 16);

		// both fire at the wave
		screen.findViewById(R.id.gs_wave_countdown_text).performClick();
		boolean[] fired = new boolean[2];
		playUntil(() -> {
			fired[0] |= wagon.isInShootingAnimation;
			fired[1] |= steamer.isInShootingAnimation;
			return fired[0] && fired[1];
		}, 180000);

		upgrade(wagon);
		upgrade(steamer);
		assertNotNull(BitmapManager.sharedInstance().getBitmap(R.drawable.tank1_upgradelevel_1));
		frames(10); // the badges are drawn and the game goes on
		assertTrue((boolean) ReflectionHelpers.getField(Playfield.mThread, "mRun"));
	}

	/** Holds a finger on the part and drags it two tiles along x; all parts of its group keep to their row. */
	private void drive(GameObjectUnit part, int direction, int row) {
		bringIntoView(() -> new int[] { part.getPositionX(), part.getPositionY() });
		int x = part.getPositionX(), y = part.getPositionY(), fineX = part.fineX;
		touch(MotionEvent.ACTION_DOWN, x, y);
		assertSame(part, GunsAndGloryThread.selectedUnit);
		touch(MotionEvent.ACTION_MOVE, x + direction * 3 * GunsAndGloryThread.realTilesize, y);
		assertTrue("it moves", GameHost.waitUntil(() -> (part.fineX - fineX) * direction > TILE, 20000));
		touch(MotionEvent.ACTION_UP, x + direction * 3 * GunsAndGloryThread.realTilesize, y);
		for (GameObjectUnit u : GunsAndGloryThread.gom.gameObjectsUnit) {
			if (u.unitGroup == part.unitGroup) {
				assertEquals(row, u.fullY);
			}
		}
	}

	private void upgrade(GameObjectUnit part) {
		tapUnit(part);
		assertSame(part, GunsAndGloryThread.selectedUnit);
		assertTrue("the upgrade sign shows", GameHost.waitUntil(() -> !GunsAndGloryThread.mUpgradeSignHidden, 5000));
		Rect sign = ReflectionHelpers.getField(Playfield.mThread, "mUpgradeSignRect");
		int cash = GunsAndGloryThread.cash, price = part.getPriceForUpgrade();
		tap(sign.centerX(), sign.centerY());
		click(shown(GameScreenActivity.DIALOG_ID_ASK_FOR_UPGRADE_QUESTION), R.id.dialog_ok);
		assertEquals(1, part.upgradeLevel);
		assertEquals(cash - price, GunsAndGloryThread.cash);
	}
}
