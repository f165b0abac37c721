package com.hg.gunsandglory.gamelogic;

import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.gunsandglory.util.Util;

import java.util.Vector;

public class SpawnPoolManager {

	/**
	 * Ein Pool von Einheiten, aus dem an den Spawn-Orten gespawnt wird.<br>
	 * Der Pool kann über Aktionen zu bestimmten Wellen verändert werden.
	 * Zusätzlich werden hier die Kisten erzeugt.
	 */

	public static final int MAX_WAVES = 50;
	public static final int MAX_UNITS = 37;

	public static final int MAX_UNITS_1_6_1 = 34;

	public static final int ACTION_ADD = 0;
	public static final int ACTION_SET = 1;
	public static final int ACTION_ADD_MAX = 2;
	public static final int ACTION_SET_MAX = 3;

	public static final int ACTION_WAVE = 1;
	public static final int ACTION_KIND = 0;
	public static final int ACTION_PROPS_MAX = 2;

	/** Anzahl der Einheiten je Typ im Pool */
	public byte[] units;
	public byte[] unitsSpawned;
	public Vector<SpawnPoolAction> actions;
	public byte[] maxUnits;

	public GameObjectManager gom;
	public UnitDirector ud;

	/** Ab diesem Level gibt es zusätzliche Kistentypen. */
	private static final int FIRST_LEVEL_FOR_NEW_CRATES = 41;
	public int spawnPoolTimerMax;
	public int spawnPoolTimer;
	public int chestSpawnTimerMax;
	public int chestSpawnTimer;
	/** Anzahl der noch zu erzeugenden Kisten */
	public int remainingChestsToSpawn;

	/**
	 * Spawn-Manager. Erstellt grundlegende Arrays etc. und steuert Crate
	 * spawning.
	 */
	public SpawnPoolManager(GameObjectManager gom, UnitDirector ud) {
		this.spawnPoolTimerMax = 15000;

		this.gom = gom;
		this.ud = ud;

		initNewSpawnPool();
	}

	/** Erstellt ein frisches Pool (bei Levelstart) */
	public void initNewSpawnPool() {
		units = new byte[MAX_UNITS];
		unitsSpawned = new byte[MAX_UNITS];
		maxUnits = new byte[MAX_UNITS];
		actions = new Vector<SpawnPoolAction>();

		// Rows are indexed by level - 1, so the level must be at least 1. Column 3 is the chest
		// interval, column 2 the number of chests, and column 7 (used in update) the maximum
		// number of chests present at once.
		chestSpawnTimerMax = GameDesignData.gameDesignData[LevelPack
				.getLevel(false) - 1][3];
		remainingChestsToSpawn = GameDesignData.gameDesignData[LevelPack
				.getLevel(false) - 1][2];

		spawnPoolTimer = spawnPoolTimerMax;
		chestSpawnTimer = chestSpawnTimerMax;
	}

	/** Setzt die Einheiten des Pools */
	public void setSpawnPool(byte[] armada) {
		// The array reference is stored, not copied. Later spawns decrement the caller's array,
		// including an action's units.
		this.units = armada;
	}

	/** Setzt die Obergrenze */
	public void setSpawnPoolMax(byte[] armada) {
		this.maxUnits = armada;
	}

	/** Einheit hinzufügen */
	public void addUnitToSpawnPool(GameObjectUnit unit) {
		// unit.unit is used as an index and must be below MAX_UNITS.
		units[unit.unit]++;
	}

	/** Mehrere Addieren */
	public void addSetToSpawnPool(byte[] set) {
		for (int i = 0; i < set.length; i++) {
			// Byte addition wraps around above 127. set must not be longer than units.
			units[i] += set[i];
		}
	}

	/** Addiert zur Obergrenze */
	public void addSetToSpawnPoolMax(byte[] set) {
		// The loop runs over maxUnits.length, so set must be at least that long.
		for (int i = 0; i < maxUnits.length; i++) {
			maxUnits[i] += set[i];
		}

	}

	/**
	 * Fügt eine Aktion hinzu, welche das Verhalten des SpawnPoolManagers
	 * verändert.
	 * 
	 * @param wave
	 *            In welcher Welle wird die Aktion ausgeführt?
	 * @param action
	 *            Art der Aktion (ACTION_ADD, ACTION_SET, ACTION_ADD_MAX,
	 *            ACTION_SET_MAX)
	 * @param unitCount1
	 *            Anzahl der Einheiten vom Typ 1
	 * @param unitCount2
	 *            Anzahl der Einheiten vom Typ 2
	 * @param unitCount3
	 *            Anzahl der Einheiten vom Typ 3
	 * @param unitCount4
	 *            Anzahl der Einheiten vom Typ 4
	 */
	public void addActionForSpawnPool(int wave, int action, int unitCount1,
			int unitCount2, int unitCount3, int unitCount4) {
		// Only types 1 to 4 are filled; every other entry stays 0.
		byte[] inhalt = new byte[MAX_UNITS];
		inhalt[1] = (byte) unitCount1;
		inhalt[2] = (byte) unitCount2;
		inhalt[3] = (byte) unitCount3;
		inhalt[4] = (byte) unitCount4;
		SpawnPoolAction spA = new SpawnPoolAction((byte) action, (byte) wave,
				inhalt);
		actions.addElement(spA);
	}

	/**
	 * Führt alle Aktionen aus.
	 * 
	 * @param wave
	 *            Die Welle, bei der Aktionen ausgeführt werden.
	 */
	public void performActionsForWave(int wave) {
		for (int i = 0; i < actions.size(); i++) {
			SpawnPoolAction spA = actions.elementAt(i);
			// An action stored for wave N runs when this is called with N - 1. Several actions for
			// one wave apply in the order they were added.
			if (spA.wave == wave + 1) {
				switch (spA.action) {
				case ACTION_ADD:
					addSetToSpawnPool(spA.units);
					break;
				case ACTION_SET:
					setSpawnPool(spA.units);
					break;
				case ACTION_ADD_MAX:
					addSetToSpawnPoolMax(spA.units);
					break;
				case ACTION_SET_MAX:
					setSpawnPoolMax(spA.units);
					break;
				}
			}
		}
	}

	public void clearSpawnPool() {
		for (int i = 0; i < MAX_UNITS; i++) {
			units[i] = 0;
		}
	}

	public void update() {
		spawnPoolTimer -= GunsAndGloryThread.dt;
		chestSpawnTimer -= GunsAndGloryThread.dt;

		// Neu entnehmen
		if (spawnPoolTimer < 0) {
			// The scan starts at a random type and walks forward cyclically, checking each type at
			// most once; type 36 wraps to 0. A type qualifies only if it has units left in the
			// pool and is below its cap.
			int whichOne = Util.random(MAX_UNITS);

			boolean spawnAble = false;

			for (int i = MAX_UNITS; i > 0 && !spawnAble; i--) {
				if (units[whichOne] > 0
						&& unitsSpawned[whichOne] < maxUnits[whichOne]) {
					spawnAble = true;
				} else {
					whichOne++;
					whichOne %= MAX_UNITS;
				}
			}

			// Einheiten abfragen
			if (spawnAble) {
				int searchloc = 0;
				int searchloc2 = 0;

				// Types 1 and 2 use saloons, 3 forts and 4 tipis. Any other type searches for
				// location type 0.
				if (whichOne == 1) {
					searchloc = GameObjectSpawnLocation.SPAWN_LOCATION_SALOON;
					searchloc2 = -1;
				}
				if (whichOne == 2) {
					searchloc = GameObjectSpawnLocation.SPAWN_LOCATION_SALOON;
					searchloc2 = -1;
				}
				if (whichOne == 3) {
					searchloc = GameObjectSpawnLocation.SPAWN_LOCATION_FORT;
					searchloc2 = -1;
				}
				if (whichOne == 4) {
					searchloc = GameObjectSpawnLocation.SPAWN_LOCATION_TIPI;
					searchloc2 = -1;
				}

				GameObjectSpawnLocation tempSpawn = null;
				int counter = 0;

				for (int i = 0; i < gom.gameObjectsSpawnLocation.size(); i++) {
					tempSpawn = gom.gameObjectsSpawnLocation.elementAt(i);

					if ((tempSpawn.unit == searchloc || tempSpawn.unit == searchloc2)
							&& !tempSpawn.spawningMode)
						counter++;
				}

				// If no idle location of the right kind exists, the pool is left unchanged and the
				// type can be picked again on a later tick.
				if (counter > 0) {
					// einen zufälligen finden (0 = erster)
					counter = Util.random(counter);

					// The second pass stops at the matching idle location whose index was drawn at
					// random.
					for (int i = 0; i < gom.gameObjectsSpawnLocation.size(); i++) {
						tempSpawn = gom.gameObjectsSpawnLocation.elementAt(i);

						if ((tempSpawn.unit == searchloc || tempSpawn.unit == searchloc2)
								&& !tempSpawn.spawningMode) {
							counter--;
							if (counter < 0) {
								break;
							}
						}
					}

					tempSpawn.initSpawn(whichOne);

					// counter down
					units[whichOne]--;
					unitsSpawned[whichOne]++;
				}
			}
			// The timer is reset whether or not anything spawned.
			spawnPoolTimer = spawnPoolTimerMax;
		}

		// Erzeugt hin und wieder eine Kiste
		if (chestSpawnTimer < 0) {
			if (remainingChestsToSpawn > 0
					&& gom.gameObjectsChests.size() < GameDesignData.gameDesignData[LevelPack
					.getLevel(false) - 1][7]) {
				int max;
				if (LevelPack.getLevel(false) >= FIRST_LEVEL_FOR_NEW_CRATES) {
					max = 7;
				} else {
					max = 4;
				}
				int rnd = Util.random(max) + 1;

				// reroll chest type 1 if lives are nearly full
				while (rnd == 1
						&& GunsAndGloryThread.lives > (GunsAndGloryThread.maxLives - 5)) {
					rnd = Util.random(2, max);
				}
				// randomize position
				int pX, pY;
				boolean blocked;
				// Positions are drawn until a cell is walkable, not a street, not tile 0x4e and
				// not blocked. The loop has no attempt limit. The drawn ranges leave out column 0
				// and rows 0 and 1.
				do {
					pX = Util.random(gom.bm.width - 2) + 1;
					pY = Util.random(gom.bm.height - 3) + 2;
					blocked = gom.fieldIsBlocked(pX, pY);
				} while (!(GunsAndGloryThread.bgm.isFreeToWalk(pX, pY)
						&& GunsAndGloryThread.bgm.getStreet(pX, pY) == 0
						&& GunsAndGloryThread.bm.get(pX, pY) != 0x4e && !blocked));

				// The chest is placed at the centre of the chosen tile.
				GameObjectCollectable go = new GameObjectCollectable(pX
						* 7680 + 3840, pY * 7680 + 3840, 7680, rnd,
						GunsAndGloryThread.cmUnits);
				gom.addNewGameObject(go);

				remainingChestsToSpawn--;
			}

			chestSpawnTimer = chestSpawnTimerMax;
		}

		// Kisten aktualisieren und entfernte aufräumen
		for (int i = 0; i < gom.gameObjectsChests.size(); i++) {
			GameObjectCollectable go = gom.gameObjectsChests.elementAt(i);
			go.update();
			if (go.remove) {
				gom.gameObjectsDraworder.removeElement(go);
				gom.gameObjectsChests.removeElement(go);
				gom.gameObjects.remove(go);
			}
		}
	}
}
