package com.hg.gunsandglory.datastorage;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.gamelogic.GameObjectManager;
import com.hg.gunsandglory.gamelogic.GameObjectSpawnLocation;
import com.hg.gunsandglory.gamelogic.SpawnPoolManager;
import com.hg.gunsandglory.gamelogic.WaveManager;

/**
 * The waves of all 60 levels and the units that the saloons, forts and tipis of a map send out.
 * Wave k of a level comes from spawn point k % spawn points; the last wave comes from all of them.
 */
public final class GameDesignWaves {

	/**
	 * Delays in ms before a wave: 20 s before the first, 12 s before each later one.
	 */
	private static final int DELAY_FIRST_WAVE = 20000;
	private static final int DELAY_WAVE = 12000;
	/** hit points grow by this many percent per wave of a level */
	private static final int HP_PER_WAVE = 4;

	/** Enemy mix of a wave: settler groups of 1, 2, 3 and 4, riders, covered wagons, post coaches,
	 * gold transports, bosses, docs. */
	private static final int[][] MIX = {
		{  6,  2,  0,  0,  0,  0,  0,  0,  0,  0 },	// 0
		{  5,  3,  1,  0,  0,  0,  0,  0,  0,  0 },	// 1
		{  5,  3,  1,  0,  1,  0,  0,  0,  0,  0 },	// 2
		{  4,  4,  2,  0,  2,  0,  0,  0,  0,  0 },	// 3
		{  3,  4,  2,  1,  3,  0,  0,  0,  0,  0 },	// 4
		{  3,  4,  2,  1,  3,  1,  0,  0,  0,  0 },	// 5
		{  2,  3,  3,  1,  4,  1,  0,  0,  0,  0 },	// 6
		{  2,  3,  3,  2,  4,  2,  0,  0,  0,  0 },	// 7
		{  1,  3,  3,  2,  5,  2,  1,  0,  0,  0 },	// 8
		{  1,  2,  3,  3,  5,  2,  1,  0,  0,  0 },	// 9
		{  0,  2,  3,  3,  6,  3,  1,  0,  0,  0 },	// 10
		{  0,  2,  3,  3,  6,  3,  2,  1,  0,  0 },	// 11
		{  0,  1,  3,  4,  7,  3,  2,  1,  0,  0 },	// 12
		{  0,  1,  3,  4,  8,  4,  2,  1,  0,  0 },	// 13
		{  0,  1,  3,  4,  8,  4,  3,  2,  0,  0 },	// 14
		{  0,  0,  3,  5,  9,  4,  3,  2,  0,  1 },	// 15
		{  0,  0,  3,  5, 10,  5,  3,  2,  0,  1 },	// 16
		{  0,  0,  2,  6, 10,  5,  4,  3,  0,  1 },	// 17
		{  0,  0,  2,  6, 11,  6,  4,  3,  0,  2 },	// 18
		{  0,  0,  2,  7, 12,  6,  5,  3,  0,  2 },	// 19
		{  0,  0,  2,  3,  4,  2,  1,  1,  1,  0 },	// 20
	};

	/** One row per level: spawn points on the map, hit points %, speed %, gap between spawns in ms,
	 * then the MIX of each wave. */
	private static final int[][] LEVELS = {
		{ 1, 100, 100, 2380,  0, 1, 2, 3, 4 },	// 1
		{ 1, 100, 100, 2360,  0, 1, 2, 3, 4 },	// 2
		{ 1, 101, 100, 2340,  0, 1, 2, 3, 4 },	// 3
		{ 1, 102, 100, 2320,  0, 1, 2, 3, 4 },	// 4
		{ 2, 103, 100, 2300,  1, 2, 3, 4, 5 },	// 5
		{ 2, 104, 100, 2280,  1, 2, 3, 3, 4, 5 },	// 6
		{ 2, 105, 101, 2260,  1, 2, 3, 3, 4, 5 },	// 7
		{ 2, 105, 101, 2240,  1, 2, 3, 4, 5, 6 },	// 8
		{ 2, 106, 101, 2220,  2, 3, 4, 5, 6, 7 },	// 9
		{ 2, 107, 101, 2200,  2, 3, 4, 5, 6, 7 },	// 10
		{ 2, 108, 101, 2180,  2, 3, 4, 4, 5, 6, 7 },	// 11
		{ 2, 109, 101, 2160,  2, 3, 4, 4, 5, 6, 7 },	// 12
		{ 2, 110, 102, 2140,  3, 4, 5, 5, 6, 7, 8 },	// 13
		{ 3, 110, 102, 2120,  3, 4, 5, 5, 6, 7, 8 },	// 14
		{ 2, 111, 102, 2100,  3, 4, 5, 5, 6, 7, 8 },	// 15
		{ 3, 112, 102, 2080,  3, 4, 5, 6, 6, 7, 8, 9 },	// 16
		{ 3, 113, 102, 2060,  4, 5, 6, 7, 7, 8, 9, 10 },	// 17
		{ 2, 114, 102, 2040,  4, 5, 6, 7, 7, 8, 9, 10 },	// 18
		{ 3, 115, 103, 2020,  4, 5, 6, 7, 7, 8, 9, 10 },	// 19
		{ 3, 115, 103, 2000,  4, 5, 6, 7, 7, 8, 9, 20 },	// 20
		{ 2, 116, 103, 1980,  5, 6, 7, 7, 8, 9, 9, 10, 11 },	// 21
		{ 3, 117, 103, 1960,  5, 6, 7, 7, 8, 9, 9, 10, 11 },	// 22
		{ 3, 118, 103, 1940,  5, 6, 7, 7, 8, 9, 9, 10, 11 },	// 23
		{ 2, 119, 103, 1920,  5, 6, 7, 8, 9, 9, 10, 11, 12 },	// 24
		{ 3, 120, 104, 1900,  6, 7, 8, 9, 10, 10, 11, 12, 20 },	// 25
		{ 3, 120, 104, 1880,  6, 7, 8, 8, 9, 10, 11, 11, 12, 13 },	// 26
		{ 2, 121, 104, 1860,  6, 7, 8, 8, 9, 10, 11, 11, 12, 13 },	// 27
		{ 3, 122, 104, 1840,  6, 7, 8, 8, 9, 10, 11, 11, 12, 13 },	// 28
		{ 3, 123, 104, 1820,  7, 8, 9, 9, 10, 11, 12, 12, 13, 14 },	// 29
		{ 2, 124, 104, 1800,  7, 8, 9, 9, 10, 11, 12, 12, 13, 20 },	// 30
		{ 3, 125, 105, 1780,  7, 8, 8, 9, 10, 11, 11, 12, 13, 13, 14 },	// 31
		{ 3, 125, 105, 1760,  7, 8, 9, 9, 10, 11, 12, 13, 13, 14, 15 },	// 32
		{ 2, 126, 105, 1740,  8, 9, 10, 10, 11, 12, 13, 14, 14, 15, 16 },	// 33
		{ 3, 127, 105, 1720,  8, 9, 10, 10, 11, 12, 13, 14, 14, 15, 16 },	// 34
		{ 3, 128, 105, 1700,  8, 9, 10, 10, 11, 12, 13, 14, 14, 15, 20 },	// 35
		{ 2, 129, 105, 1680,  8, 9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16 },	// 36
		{ 3, 130, 106, 1660,  9, 10, 10, 11, 12, 13, 13, 14, 15, 16, 16, 17 },	// 37
		{ 3, 130, 106, 1640,  9, 10, 10, 11, 12, 13, 13, 14, 15, 16, 16, 17 },	// 38
		{ 2, 131, 106, 1620,  9, 10, 10, 11, 12, 13, 13, 14, 15, 16, 16, 17 },	// 39
		{ 3, 132, 106, 1600,  9, 10, 11, 11, 12, 13, 14, 15, 16, 16, 17, 20 },	// 40
		{ 3, 133, 106, 1580,  10, 11, 12, 12, 13, 14, 14, 15, 16, 17, 18, 18, 19 },	// 41
		{ 2, 134, 106, 1560,  10, 11, 12, 12, 13, 14, 14, 15, 16, 17, 18, 18, 19 },	// 42
		{ 3, 135, 107, 1540,  10, 11, 12, 12, 13, 14, 14, 15, 16, 17, 18, 18, 19 },	// 43
		{ 3, 135, 107, 1520,  10, 11, 12, 12, 13, 14, 14, 15, 16, 17, 18, 18, 19 },	// 44
		{ 2, 136, 107, 1500,  11, 12, 13, 13, 14, 15, 15, 16, 17, 18, 19, 19, 20 },	// 45
		{ 3, 137, 107, 1480,  11, 12, 12, 13, 14, 14, 15, 16, 17, 17, 18, 19, 19, 19 },	// 46
		{ 3, 138, 107, 1460,  11, 12, 12, 13, 14, 14, 15, 16, 17, 17, 18, 19, 19, 19 },	// 47
		{ 2, 139, 107, 1440,  11, 12, 13, 13, 14, 15, 16, 16, 17, 18, 19, 19, 19, 19 },	// 48
		{ 3, 140, 108, 1420,  12, 13, 14, 14, 15, 16, 17, 17, 18, 19, 19, 19, 19, 19 },	// 49
		{ 3, 140, 108, 1400,  12, 13, 14, 14, 15, 16, 17, 17, 18, 19, 19, 19, 19, 20 },	// 50
		{ 2, 141, 108, 1380,  12, 13, 13, 14, 15, 16, 16, 17, 18, 18, 19, 19, 19, 19, 19 },	// 51
		{ 3, 142, 108, 1360,  12, 13, 13, 14, 15, 16, 16, 17, 18, 18, 19, 19, 19, 19, 19 },	// 52
		{ 3, 143, 108, 1340,  13, 14, 14, 15, 16, 17, 17, 18, 19, 19, 19, 19, 19, 19, 19 },	// 53
		{ 2, 144, 108, 1320,  13, 14, 14, 15, 16, 17, 17, 18, 19, 19, 19, 19, 19, 19, 19 },	// 54
		{ 3, 145, 109, 1300,  13, 14, 14, 15, 16, 17, 17, 18, 19, 19, 19, 19, 19, 19, 20 },	// 55
		{ 3, 145, 109, 1280,  13, 14, 14, 15, 16, 17, 17, 18, 19, 19, 19, 19, 19, 19, 19, 19 },	// 56
		{ 2, 146, 109, 1260,  14, 15, 15, 16, 17, 18, 18, 19, 19, 19, 19, 19, 19, 19, 19, 19 },	// 57
		{ 3, 147, 109, 1240,  14, 15, 15, 16, 17, 18, 18, 19, 19, 19, 19, 19, 19, 19, 19, 19 },	// 58
		{ 3, 148, 109, 1220,  14, 15, 15, 16, 17, 18, 18, 19, 19, 19, 19, 19, 19, 19, 19, 19 },	// 59
		{ 2, 149, 109, 1200,  14, 15, 15, 16, 17, 18, 18, 19, 19, 19, 19, 19, 19, 19, 19, 20 },	// 60
	};

	/** Units that the saloons (desperado, mexican), forts (cannon) and tipis (indian) of a map send
	 * out, one row per level pack: at the start of a level, then added at half of its waves. A kind
	 * is pooled only where the map has its building, as the pool waits on a kind it cannot send. */
	private static final int[][] POOL = {
		{ 1, 1, 1, 1, 1, 0, 0, 0 },
		{ 2, 1, 1, 1, 1, 1, 0, 0 },
		{ 2, 1, 1, 1, 1, 1, 1, 0 },
		{ 2, 2, 1, 1, 1, 1, 1, 1 },
		{ 2, 2, 2, 1, 1, 1, 1, 1 },
		{ 3, 2, 2, 2, 1, 1, 1, 1 },
	};

	/** The building that sends each pooled kind. */
	private static final int[] BUILDING = { GameObjectSpawnLocation.SPAWN_LOCATION_SALOON,
			GameObjectSpawnLocation.SPAWN_LOCATION_SALOON, GameObjectSpawnLocation.SPAWN_LOCATION_FORT,
			GameObjectSpawnLocation.SPAWN_LOCATION_TIPI };

	/**
	 * Only static tables and methods; never instantiated.
	 */
	private GameDesignWaves() {
	}

	/**
	 * Fills the waves and the spawn pool of a level from 1 to 60. The map's buildings must already
	 * exist in spm.gom, or every pooled kind is cleared.
	 */
	public static void setWaves(WaveManager wm, SpawnPoolManager spm, int level) {
		// level is 1-based; 0 or anything above 60 throws ArrayIndexOutOfBoundsException.
		int[] row = LEVELS[level - 1];
		int spawnPoints = row[0];
		// Rows differ in length; the wave count is everything after the four header fields, e.g.
		// level 1 has 9 - 4 = 5 waves and level 60 has 20.
		int waves = row.length - 4;
		for (int k = 0; k < waves; k++) {
			// Each entry names a MIX row; row 20 holds the only boss and closes every fifth level
			// from 20 on.
			int[] mix = MIX[row[4 + k]];
			// Hit points rise by 4 % per wave, e.g. level 1 wave 4 gets 100 + 4 * 4 = 116 %, and
			// level 60's last wave 149 + 19 * 4 = 225 %.
			wm.newWave(getText(mix), getPortrait(mix), k == 0 ? DELAY_FIRST_WAVE : DELAY_WAVE,
					row[1] + k * HP_PER_WAVE, row[2]);
			for (int spawn = 0; spawn < spawnPoints; spawn++) {
				// Level 14 has 3 spawn points and 7 waves, so waves 0 to 5 come from points 0, 1,
				// 2, 0, 1, 2 and wave 6 from all three. With one point every wave comes from point
				// 0.
				if (spawn == k % spawnPoints || k == waves - 1) {
					// In the last wave each spawn point gets the whole mix, so a map with 3 points
					// sends three times the units.
					wm.addToWave(spawn, row[3], mix[0], mix[1], mix[2], mix[3], mix[4], mix[5], mix[6], mix[7], mix[8], mix[9]);
				}
			}
		}
		// Levels 1 to 10 use row 0 and 51 to 60 row 5. The row is cloned because kinds get zeroed
		// below; without the copy the shared table would lose them for every later level.
		int[] pool = POOL[(level - 1) / 10].clone();
		// Columns 0 to 3 are the start counts and 4 to 7 the later additions of the same kinds. A
		// map without a saloon loses both desperados and mexicans.
		for (int kind = 0; kind < BUILDING.length; kind++) {
			if (!hasBuilding(spm.gom, BUILDING[kind])) {
				// The start count and the later addition of a kind are cleared together.
				pool[kind] = pool[kind + BUILDING.length] = 0;
			}
		}
		// The additions come at the middle of the level, e.g. 5 waves give wave 3 and 20 waves
		// give wave 11; the start actions use 1.
		int half = waves / 2 + 1;
		// The current count and its maximum are set to the same values.
		spm.addActionForSpawnPool(1, SpawnPoolManager.ACTION_SET, pool[0], pool[1], pool[2], pool[3]);
		spm.addActionForSpawnPool(1, SpawnPoolManager.ACTION_SET_MAX, pool[0], pool[1], pool[2], pool[3]);
		// The addition raises both the count and its maximum by the same amounts.
		spm.addActionForSpawnPool(half, SpawnPoolManager.ACTION_ADD, pool[4], pool[5], pool[6], pool[7]);
		spm.addActionForSpawnPool(half, SpawnPoolManager.ACTION_ADD_MAX, pool[4], pool[5], pool[6], pool[7]);
	}

	/** Whether the map has a building of that kind (the object manager creates them from the map). */
	private static boolean hasBuilding(GameObjectManager gom, int kind) {
		// An empty list finds no building, so every kind is dropped from the pool.
		for (GameObjectSpawnLocation building : gom.gameObjectsSpawnLocation) {
			if (building.unit == kind) {
				return true;
			}
		}
		return false;
	}

	/** The wave message names the strongest kind of enemy in the wave. */
	private static int getText(int[] mix) {
		// Checked from the strongest down, so the first match wins: MIX 15 has gold transports and
		// a doc and is announced as a doc wave.
		if (mix[8] > 0) return R.string.T_WAVE_BOSS;
		if (mix[9] > 0) return R.string.T_WAVE_DOC;
		if (mix[7] > 0) return R.string.T_WAVE_GOLD_TRANSPORT;
		if (mix[6] > 0) return R.string.T_WAVE_POST_COACH;
		if (mix[5] > 0) return R.string.T_WAVE_COVERED_WAGON;
		if (mix[4] > 0) return R.string.T_WAVE_RIDER;
		return R.string.T_WAVE_SETTLER;
	}

	/**
	 * Only bosses, docs and riders get their own portrait, e.g. MIX 2 with one rider shows the
	 * sheriff, and MIX 0 and 1 show settlers.
	 */
	private static int getPortrait(int[] mix) {
		if (mix[8] > 0) return R.drawable.oregon_dakota_portrait_boss;
		if (mix[9] > 0) return R.drawable.portrait_doc;
		if (mix[4] > 0) return R.drawable.portrait_sheriff;
		return R.drawable.portrait_settlers;
	}
}
