package com.hg.gunsandglory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.CustomDialog;

import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.host.GameHost;
import com.hg.host.MenusHost;
import com.hg.host.ShadowGameSurfaceView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests that play on the game screen share: the game launched to its main menu before
 * each test and closed after it, as Android ends it (the surface goes and the game thread stops).
 */
public abstract class GameInPlay {
	/**
	 * Ten levels per pack: level 23 uses pack button 02 and level button 03 there.
	 */
	private static final int[] PACK_BUTTONS = { R.id.map_button_00, R.id.map_button_01, R.id.map_button_02,
			R.id.map_button_03, R.id.map_button_04, R.id.map_button_05 };

	protected ActivityController<GameActivity> controller;
	protected GameActivity game;
	/** The game screen that {@link #open} opened last. */
	protected GameScreenActivity screen;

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
		// Ended in the order Android ends an activity, so the surface goes and the game thread
		// stops.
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
		// handled within two frames, or sooner when it opens a dialog, which stops the game
		int f = frames();
		// A dialog stops the game thread, so no more frames would come. Its flag ends the wait
		// instead.
		assertTrue("game runs", GameHost.waitUntil(() -> frames() >= f + 2 || GameScreenActivity.displayDialog, 10000));
	}

	protected void tap(GameScreenActivity screen, float x, float y) {
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		touch(screen, MotionEvent.ACTION_UP, x, y);
	}

	protected static GameObjectUnit unitAt(int tileX, int tileY) {
		for (GameObjectUnit u : GunsAndGloryThread.gom.gameObjectsUnit) {
			// A field is 7680 fine units wide: fineX 15360 lies on field 2.
			if (u.fineX / 7680 == tileX && u.fineY / 7680 == tileY) {
				return u;
			}
		}
		return null;
	}

	/** The levels up to the given one are open, as winning the one before opens them; the profile is saved as the game saves it. */
	protected void unlockUpTo(int level) {
		UserProfile profile = UserProfile.getCurrentProfile();
		// Pack and count of open levels in it: level 23 gives (2, 3), level 10 gives (0, 10).
		profile.setAvailableLevels((level - 1) / 10, (level - 1) % 10 + 1);
		profile.save(game);
	}

	/** Main menu → map selection → pack (confirming the pack warning) → level → overview → Play. */
	protected GameScreenActivity open(int level) {
		GameHost.screen(game).findViewById(R.id.ms_start_button).performClick();
		GameHost.waitFor(game, MapSelectionActivity.class).findViewById(PACK_BUTTONS[(level - 1) / 10]).performClick();
		GameHost.idle(1000);
		// The pack warning does not always show, so it is confirmed only when it does.
		if (showing(MapSelectionActivity.DIALOG_ID_MAP_PACK_WARNING)) {
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		}
		// Relies on the level buttons' ids being consecutive from map_button_level_01.
		GameHost.waitFor(game, LevelSelectionScreenActivity.class).findViewById(R.id.map_button_level_01 + (level - 1) % 10).performClick();
		GameHost.idle(1000);
		ShadowDialog.getLatestDialog().findViewById(R.id.level_overview_dialog_play_button).performClick();
		screen = GameHost.waitFor(game, GameScreenActivity.class);
		focus();
		return screen;
	}

	/** The difficulty, then the first wave's message. */
	protected void start(int difficultyButton) {
		click(shown(GameScreenActivity.DIALOG_ID_DIFFICULTY), difficultyButton);
		click(shown(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE), R.id.dialog_ok);
	}

	protected static int dialogId(Dialog d) {
		return ReflectionHelpers.getField(d, "mDialogID");
	}

	protected static boolean showing(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing CustomDialog counts, matched by its mDialogID field read through
		// reflection.
		return d != null && d.isShowing() && d instanceof CustomDialog && dialogId(d) == id;
	}

	/** The game dialog of the given id once it shows and has slid in. */
	protected static Dialog shown(int id) {
		assertTrue("dialog " + id, GameHost.waitUntil(() -> showing(id), 30000));
		// Leaves time for the slide-in, so its buttons take clicks.
		GameHost.idle(600);
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The player presses the device's back key on the game screen. */
	protected void back() {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Clicks a dialog button; when no dialog is left the game window gets the focus back, as on a device. */
	protected void click(Dialog d, int button) {
		assertEquals(View.VISIBLE, d.findViewById(button).getVisibility());
		d.findViewById(button).performClick();
		assertTrue(GameHost.waitUntil(() -> !d.isShowing(), 5000));
		GameHost.idle(300);
		Dialog latest = ShadowDialog.getLatestDialog();
		// The focus goes back only when no other dialog has opened in its place.
		if (latest == null || !latest.isShowing()) {
			focus();
		}
	}

	protected void touch(int action, float x, float y) {
		touch(screen, action, x, y);
	}

	protected void tap(float x, float y) {
		tap(screen, x, y);
	}

	/** Where a point of the map is on screen, through the game's camera. */
	protected static int screenX(int fineX) {
		// The camera is in fine units. For example, fine 7680 plus camera -3840 at a tile size of
		// 48 gives 24 px.
		return (fineX + GunsAndGloryThread.cameraX) * GunsAndGloryThread.realTilesize / 7680;
	}

	protected static int screenY(int fineY) {
		return (fineY + GunsAndGloryThread.cameraY) * GunsAndGloryThread.realTilesize / 7680;
	}

	/** Drags the map with a finger on open ground until the given screen point is well inside the playfield (or the map's edge is reached). */
	protected void bringIntoView(Supplier<int[]> at) {
		int w = Playfield.instance.getWidth(), h = Playfield.instance.getHeight();
		for (int i = 0; i < 10; i++) {
			int[] p = at.get();
			// A drag is at most 250 px across and 150 px down or up. It starts half its length
			// before the centre, so it runs through the middle.
			int dx = Math.max(-250, Math.min(250, w / 2 - p[0])), dy = Math.max(-150, Math.min(150, h / 2 - p[1]));
			boolean inside = p[0] > 60 && p[0] < w - 60 && p[1] > 70 && p[1] < h - 40;
			// Done once the point is within a third of the width and a quarter of the height from
			// the centre. On 800 x 480 that means within 266 and 120 px.
			if (Math.abs(p[0] - w / 2) < w / 3 && Math.abs(p[1] - h / 2) < h / 4) {
				return;
			}
			int x0 = w / 2 - dx / 2, y0 = h / 2 - dy / 2;
			// Moves the finger off any unit, 23 px at a time up to 20 times, so the drag scrolls
			// the map and selects nothing.
			for (int k = 0; k < 20 && GunsAndGloryThread.ud.getSelectedUnit(x0, y0) != null; k++) {
				x0 += 23;
			}
			int cx = GunsAndGloryThread.cameraX, cy = GunsAndGloryThread.cameraY;
			touch(MotionEvent.ACTION_DOWN, x0, y0);
			touch(MotionEvent.ACTION_MOVE, x0 + dx, y0 + dy);
			touch(MotionEvent.ACTION_UP, x0 + dx, y0 + dy);
			settle();
			// An unmoved camera while the point is already within the margins means the edge was
			// reached. Outside the margins it keeps trying, and fails after ten drags.
			if (inside && cx == GunsAndGloryThread.cameraX && cy == GunsAndGloryThread.cameraY) {
				return; // the map's edge
			}
		}
		int[] p = at.get();
		fail("could not scroll to " + p[0] + "," + p[1]);
	}

	/** Lets the camera come to rest after a drag. */
	protected void settle() {
		int x, y;
		// Repeats until the camera has not moved over three frames.
		do {
			x = GunsAndGloryThread.cameraX;
			y = GunsAndGloryThread.cameraY;
			frames(3);
		} while (x != GunsAndGloryThread.cameraX || y != GunsAndGloryThread.cameraY);
	}

	protected void tapUnit(GameObjectUnit u) {
		bringIntoView(() -> new int[] { u.getPositionX(), u.getPositionY() });
		tap(u.getPositionX(), u.getPositionY());
	}

	/** Leads a unit with the finger, field by field along free fields, until it stands in the middle of the given field. */
	protected void lead(GameObjectUnit u, int toX, int toY) {
		// 3840 is half a field, so the point is the field's centre.
		lead(u, toX, toY, toX * 7680 + 3840, toY * 7680 + 3840);
	}

	/** ... or at the given point of that field. */
	protected void lead(GameObjectUnit u, int toX, int toY, int fineX, int fineY) {
		lead(u, way(u, toX, toY), fineX, fineY);
	}

	/** ... along the given way. */
	protected void lead(GameObjectUnit u, List<int[]> way, int fineX, int fineY) {
		assertNotNull("a way", way);
		bringIntoView(() -> new int[] { u.getPositionX(), u.getPositionY() });
		touch(MotionEvent.ACTION_DOWN, u.getPositionX(), u.getPositionY());
		assertSame(u, GunsAndGloryThread.selectedUnit);
		long end = System.currentTimeMillis() + 60000;
		// lastX starts at MIN_VALUE, so the first pass never counts as standing still.
		int next = 0, x = 0, y = 0, lastX = Integer.MIN_VALUE, lastY = 0;
		// until it stands still at the point, give or take the finger's dead zone of 10 px
		while (Math.abs(u.fineX - fineX) > 2400 || Math.abs(u.fineY - fineY) > 2400 || u.fineX != lastX || u.fineY != lastY) {
			lastX = u.fineX;
			lastY = u.fineY;
			assertTrue("the unit reaches the way's end", System.currentTimeMillis() < end);
			// Skips the fields the unit already stands on, but never past the last.
			while (next < way.size() - 1 && u.fullX == way.get(next)[0] && u.fullY == way.get(next)[1]) {
				next++;
			}
			// the finger leads the unit's drawn position to the next field's centre, on the last to the point
			boolean last = next == way.size() - 1;
			// Offsets the unit's drawn position by the screen distance to the target, so the
			// finger stays placed relative to the drawn unit.
			x = u.getPositionX() + screenX(last ? fineX : way.get(next)[0] * 7680 + 3840) - screenX(u.fineX);
			y = u.getPositionY() + screenY(last ? fineY : way.get(next)[1] * 7680 + 3840) - screenY(u.fineY);
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The fields from the unit to the given one over free fields, that one last; null when none lead there. */
	protected static List<int[]> way(GameObjectUnit u, int toX, int toY) {
		return way(u, toX, toY, (x, y) -> false);
	}

	/** ... stepping on no field that {@code avoid} names. */
	protected static List<int[]> way(GameObjectUnit u, int toX, int toY, BiPredicate<Integer, Integer> avoid) {
		Map<Integer, int[]> cameFrom = new HashMap<>();
		ArrayDeque<int[]> open = new ArrayDeque<>();
		open.add(new int[] { u.fullX, u.fullY });
		// The key x * 256 + y needs coordinates from 0 to 255. The start maps to null, which ends
		// the walk back.
		cameFrom.put(u.fullX * 256 + u.fullY, null);
		while (!open.isEmpty()) {
			int[] field = open.poll();
			if (field[0] == toX && field[1] == toY) {
				LinkedList<int[]> way = new LinkedList<>();
				// The start field is left out of the way. A unit already on the goal gets an empty
				// list.
				for (int[] f = field; cameFrom.get(f[0] * 256 + f[1]) != null; f = cameFrom.get(f[0] * 256 + f[1])) {
					way.addFirst(f);
				}
				return way;
			}
			// Breadth-first over four neighbours, so the way has the fewest steps.
			for (int[] step : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
				int x = field[0] + step[0], y = field[1] + step[1];
				if (!cameFrom.containsKey(x * 256 + y) && free(u, x, y, x == toX && y == toY) && !avoid.test(x, y)) {
					cameFrom.put(x * 256 + y, field);
					open.add(new int[] { x, y });
				}
			}
		}
		return null;
	}

	/** Walkable ground with no other unit on it and, unless it is the goal (a chest, say), no object. */
	private static boolean free(GameObjectUnit self, int x, int y, boolean goal) {
		// Objects block every field but the goal.
		if (!GunsAndGloryThread.bgm.isFreeToWalk(x, y) || !goal && GunsAndGloryThread.gom.fieldIsBlocked(x, y)) {
			return false;
		}
		// Iterates a copy, as the game thread keeps running and may change the unit list.
		for (GameObjectUnit o : new ArrayList<>(GunsAndGloryThread.gom.gameObjectsUnit)) {
			if (o != self && o.fullX == x && o.fullY == y) {
				return false;
			}
		}
		return true;
	}
}
