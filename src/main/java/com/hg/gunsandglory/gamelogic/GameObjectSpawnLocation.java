/*
 * Models an enemy spawn building placed on the tile grid, where 7680 fine units make one tile. The
 * constructor picks the building image, the open-door image and the door overlay offsets from the
 * location kind, and registers a collision object. initSpawn or instantSpawn arms the location
 * with a unit type and a countdown. Each update lowers the countdown and, once it is below a third
 * of MAX_RESPAWN_COUNTER, creates the unit and hands it to the object manager. While spawningMode
 * is true, draw adds the open-door overlay.
 */
package com.hg.gunsandglory.gamelogic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.units.GameObjectUnit;

/**
 * Spawn location for enemies
 */
public class GameObjectSpawnLocation extends GameObject {

	public static final int SPAWN_LOCATION_SALOON = 1;
	public static final int SPAWN_LOCATION_FORT = 2;
	public static final int SPAWN_LOCATION_TIPI = 3;
	public static final int SPAWN_LOCATION_CASINO = 4;

	public CollisionObject co;
	public CollisionManager cm;
	public GameObjectManager gom;
	public GameObjectUnit spawn;

	/**
	 * Door overlay shift in unscaled pixels; draw multiplies it by mScalingFactor and adds it to
	 * the building's anchor point.
	 */
	int overlayOffsetX, overlayOffsetY;

	public int spawnType;

	public boolean spawningMode;

	int image;
	int imageDoor;

	/**
	 * Countdown lowered by GunsAndGloryThread.dt on every update while spawningMode is set.
	 */
	int respawnCounter;
	public static int MAX_RESPAWN_COUNTER = 1500;

	/**
	 * Activity handed to the spawned unit: 2 after initSpawn, 6 after instantSpawn. A value of 6
	 * also skips the collision check in update.
	 */
	private int unitActivity = 2;

	Paint rectPaint = new Paint();

	/**
	 * Constructor.
	 * 
	 * @param x
	 *            The spawn location's x coordinate
	 * @param y
	 *            The spawn location's y coordinate
	 * @param z
	 *            The spawn location's z coordinate
	 * @param unit
	 *            The spawn location type
	 * @param cm
	 *            The collision manager
	 * @param gom
	 *            The game object manager
	 */
	public GameObjectSpawnLocation(int x, int y, int z, int unit,
			CollisionManager cm, GameObjectManager gom) {
		this.unit = unit;
		this.cm = cm;
		this.gom = gom;

		// Horizontal shift applied only to fineX, which moves where the building is drawn; the
		// tipi uses 3840, half a tile, to the left.
		int offset = 0;

		switch (unit) {
		case SPAWN_LOCATION_SALOON:
			image = R.drawable.b_3x2_saloon;
			overlayOffsetX = 3;
			overlayOffsetY = -16;

			imageDoor = R.drawable.b_3x2_saloon_open;

			break;
		case SPAWN_LOCATION_FORT:
			image = R.drawable.b_3x2_fort;
			overlayOffsetX = -1;
			overlayOffsetY = -8;

			imageDoor = R.drawable.b_3x2_fort_open;

			break;
		case SPAWN_LOCATION_TIPI:
			image = R.drawable.b_2x1_tipi;
			overlayOffsetX = 12;
			overlayOffsetY = 0;
			offset = 3840;

			imageDoor = R.drawable.b_2x1_tipi_open;

			break;
		case SPAWN_LOCATION_CASINO:
			image = R.drawable.b_3x2_casino;
			overlayOffsetX = 3;
			overlayOffsetY = -16;

			imageDoor = R.drawable.b_3x2_saloon_open;

			break;
		default:
			break;
		}

		this.fineX = x;
		// draw puts the building's bottom edge at fineY, so the drawn image sits 1536 fine units
		// lower than the given y.
		this.fineY = y + 1536;
		this.fineZ = z;

		// full coordinates are taken from the unshifted position
		this.fullX = x / 7680;
		// Integer division gives the tile index; for example x = 23040 gives fullX = 3.
		this.fullY = y / 7680;
		this.fullZ = z / 7680;

		this.fineX -= offset;

		this.unit = unit;

		respawnCounter = 0;
		spawningMode = false;

		spawnType = -1;

		co = cm.createCollisionObject(this);
	}

	/**
	 * Arms a normal spawn with the full countdown. With 1500, the unit appears once the counter
	 * falls below 500, after more than 1000 of dt has passed.
	 */
	public void initSpawn(int unit) {
		spawnType = unit;
		spawningMode = true;
		unitActivity = 2;
		respawnCounter = MAX_RESPAWN_COUNTER;
	}

	/**
	 * Starts at one third of the maximum, so the first update with a positive dt already passes
	 * the spawn check.
	 */
	public void instantSpawn(int unit) {
		spawnType = unit;
		spawningMode = true;
		// activity 6 greets the player on spawn
		unitActivity = 6;
		respawnCounter = MAX_RESPAWN_COUNTER / 3;
	}

	public void update() {
		if (spawningMode) {
			respawnCounter -= GunsAndGloryThread.dt;

			// spawnType is reset to -1 after a successful spawn, so each arming creates at most
			// one unit even though this check stays true on later frames.
			if (respawnCounter < (MAX_RESPAWN_COUNTER / 3) && spawnType >= 0) {
				// Places the unit half a tile (3840) across and three quarters (5760) down its
				// tile, in the units' collision manager rather than cm.
				this.spawn = GameObjectUnit.create(fullX * 7680 + 3840,
						fullY * 7680 + 5760, 7680, spawnType,
						gom.unitGroupCounter, 0, gom.cmUnits);

				// A blocked normal spawn drops its collision object and restarts the full
				// countdown, so the door stays open and the spawn is tried again later.
				if (gom.cmUnits.testBasicCollision(spawn.co).mCollidingEdge >= 0
						&& unitActivity != 6) {
					gom.cmUnits.removeCollisionObject(spawn.co);
					spawn = null;
					respawnCounter = MAX_RESPAWN_COUNTER;
				} else {
					if (unitActivity == 6) {
						spawn.playGreetingsSound();
					}

					spawn.setUnitActivity(unitActivity);

					gom.addNewGameObject(spawn);
					// Gives every later spawn a different group number.
					gom.unitGroupCounter++;
					spawnType = -1;

				}
			}

			// Ends the spawn only after the countdown runs out; a blocked retry resets the
			// counter, which keeps this location busy.
			if (respawnCounter <= 0) {
				spawningMode = false;
			}
		}

	}

	@Override
	public void draw(Canvas canvas, int xOff, int yOff) {

		Bitmap building = BitmapManager.sharedInstance().getBitmap(image);

		if (building == null) {
			return;
		}

		// Converts fine units to pixels with realTilesize / 7680, adds the scroll offset, centres
		// the image on fineX and puts its bottom at fineY. For example, realTilesize 48 and fineX
		// 11520 give a centre at 72 px.
		dst.set(
				(int) (fineX * GunsAndGloryThread.realTilesize / 7680
						+ GunsAndGloryThread.realTilesize * xOff / 7680 - (building
						.getWidth() * GunsAndGloryThread.tileSizeFactor / 2.0f)),
				(int) (fineY * GunsAndGloryThread.realTilesize / 7680
						+ GunsAndGloryThread.realTilesize * yOff / 7680 - (building
						.getHeight() * GunsAndGloryThread.tileSizeFactor)),
				(int) (fineX * GunsAndGloryThread.realTilesize / 7680
						+ GunsAndGloryThread.realTilesize * xOff / 7680 + (building
						.getWidth() * GunsAndGloryThread.tileSizeFactor / 2.0f)),
				fineY * GunsAndGloryThread.realTilesize / 7680
						+ GunsAndGloryThread.realTilesize * yOff / 7680);

		// Skips both the building and the door when the rectangle is off screen.
		if (Playfield.mThread.isObjectOnScreen(dst)) {

			src.set(0, 0, building.getWidth(), building.getHeight());

			canvas.drawBitmap(building, src, dst, null);

			if (spawningMode) {
				Bitmap door = BitmapManager.sharedInstance().getBitmap(
						imageDoor);

				dst.set(
						(int) (fineX * GunsAndGloryThread.realTilesize / 7680
								+ GunsAndGloryThread.realTilesize * xOff / 7680
								+ (int) (overlayOffsetX * GunsAndGloryThread.mScalingFactor) - (door
								.getWidth() * GunsAndGloryThread.tileSizeFactor / 2.0f)),
						(int) (fineY * GunsAndGloryThread.realTilesize / 7680
								+ GunsAndGloryThread.realTilesize * yOff / 7680
								+ (int) (overlayOffsetY * GunsAndGloryThread.mScalingFactor) - (door
								.getHeight() * GunsAndGloryThread.tileSizeFactor)),
						(int) (fineX * GunsAndGloryThread.realTilesize / 7680
								+ xOff * GunsAndGloryThread.realTilesize / 7680
								+ (int) (overlayOffsetX * GunsAndGloryThread.mScalingFactor) + (door
								.getWidth() * GunsAndGloryThread.tileSizeFactor / 2.0f)),
						fineY * GunsAndGloryThread.realTilesize / 7680
								+ yOff * GunsAndGloryThread.realTilesize / 7680
								+ (int) (overlayOffsetY * GunsAndGloryThread.mScalingFactor));

				src.set(0, 0, door.getWidth(), door.getHeight());

				canvas.drawBitmap(door, src, dst, null);
			}
		}
	}

	@Override
	public void addToObjectManager(GameObjectManager gom) {
		super.addToObjectManager(gom);
		// Listed here so SpawnPoolManager can find free locations by kind.
		gom.gameObjectsSpawnLocation.add(this);

	}
}
