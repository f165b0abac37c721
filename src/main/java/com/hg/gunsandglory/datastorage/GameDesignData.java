/*
 * Holds the game's balance numbers as static int tables: per-level settings, enemy stats, per-unit
 * stat rows and unlock settings. Each table is read by picking a row and then a column with one of
 * the matching *_DATA_* constants. Unit tables are reached through unitData by a numeric unit type
 * id, and unlock settings through unlockUnitData by the same ids. Field initializers and the
 * static block fill everything when the class loads, so no setup call is needed. The maps and
 * arrays are public and mutable, so a write through one reference is seen by every reader.
 */
package com.hg.gunsandglory.datastorage;

import com.hg.gunsandglory.R;

import java.util.HashMap;

public class GameDesignData {
	
	/**
	 * Rows hold up to twelve values, and the LEVEL_DATA_* and WAVE_DATA_* constants address the
	 * same rows. In the first row, cash is 65, lives 50, max chests 0, chest time 10000 and max
	 * upgrades 0. The awesome message values are 20000 and 4, max playfield chests 17, hit-point
	 * modifiers 100, 125 and 155, and gambler time 119000.
	 */
	public static final int[][] gameDesignData = {	// columns indexed by the LEVEL_DATA_* and WAVE_DATA_* constants
		{ 65, 50, 0, 10000, 0, 20000, 4, 17, 100, 125, 155, 119000 },
		{ 100, 50, 0, 10000, 0, 20000, 4, 20, 75, 140, 170, 119000 },		
		{ 300, 50, 10, 10, 0, 25000, 5, 22, 75, 150, 188, 119000 },
		{ 300, 50, 999, 25000, 0, 30000, 5, 32, 75, 150, 188, 299000 },
		{ 250, 50, 999, 25000, 1, 30000, 5, 32, 75, 150, 200, 119000 },
		{ 250, 50, 999, 25000, 2, 30000, 5, 17, 75, 100, 125, 119000 },
		{ 400, 50, 999, 25000, 3, 30000, 5, 32, 75, 150, 188, 119000 },
		{ 350, 10, 999, 25000, 3, 30000, 5, 17, 75, 125, 150, 119000 },
		{ 600, 25, 0, 25000, 3, 30000, 5, 32, 75, 100, 125, 119000 },
		{ 350, 25, 999, 25000, 3, 30000, 5, 32, 75, 150, 188, 119000 },
		{ 365, 25, 999, 25000, 3, 30000, 5, 12, 75, 100, 120, 119000 },
		{ 365, 25, 999, 25000, 3, 30000, 5, 10, 75, 100, 130, 119000 },
		{ 365, 25, 999, 25000, 3, 30000, 5, 10, 75, 100, 130, 119000 },
		{ 365, 25, 999, 25000, 3, 30000, 5, 10, 75, 100, 115, 119000 },
		{ 365, 20, 999, 25000, 3, 30000, 5, 10, 75, 100, 115, 119000 },
		{ 365, 20, 999, 25000, 3, 30000, 5, 10, 75, 100, 110, 119000 },
		{ 365, 20, 999, 25000, 3, 30000, 5, 10, 75, 100, 120 },
		{ 425, 20, 999, 25000, 3, 30000, 5, 16, 75, 100, 110 },
		{ 365, 15, 999, 25000, 3, 30000, 5, 10, 75, 100, 110, 119000 },
		{ 450, 1, 999, 25000, 3, 30000, 5, 12, 75, 100, 110, 119000 },
		{ 75, 25, 999, 25000, 3, 30000, 5, 15, 86, 115, 140, 299000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 86, 115, 140, 119000 },
		{ 300, 25, 999, 25000, 3, 30000, 5, 15, 97, 125, 150, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 86, 115, 140, 119000 },
		{ 65, 1, 999, 25000, 3, 30000, 5, 15, 86, 115, 140, 119000 },
		{ 375, 25, 999, 25000, 3, 30000, 5, 15, 86, 115, 175, 119000 },
		{ 500, 25, 999, 25000, 3, 30000, 5, 15, 86, 115, 175, 119000 },
		{ 600, 25, 999, 25000, 3, 30000, 5, 15, 86, 115, 175, 299000 },
		{ 50, 25, 999, 25000, 3, 30000, 5, 15, 82, 110, 150, 119000 },
		{ 400, 25, 999, 25000, 3, 30000, 5, 15, 86, 115, 175, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 56, 75, 100, 299000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 56, 75, 98, 119000 },
		{ 300, 25, 999, 25000, 3, 30000, 5, 15, 56, 75, 90 },
		{ 300, 25, 999, 25000, 3, 30000, 5, 15, 56, 75, 110, 119000 },
		{ 300, 25, 999, 25000, 3, 30000, 5, 15, 56, 75, 95, 119000 },
		{ 200, 25, 999, 25000, 3, 30000, 5, 15, 56, 75, 125, 119000 },
		{ 350, 25, 999, 25000, 3, 30000, 5, 15, 56, 75, 110, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 56, 75, 100, 119000 },
		{ 250, 10, 999, 25000, 3, 30000, 5, 15, 56, 75, 100, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 56, 75, 110, 119000 },
		{ 150, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 140, 119000 },
		{ 300, 25, 999, 25000, 3, 30000, 5, 15, 75, 110, 155, 119000 },
		{ 50, 25, 999, 25000, 3, 30000, 5, 15, 65, 85, 105, 89000 },
		{ 130, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 150, 119000 },
		{ 350, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 115, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 25, 75, 100, 135, 299000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 135, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 135, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 135, 179000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 135, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 135, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 135, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 135, 119000 },
		{ 0, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 135, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 85, 115, 150, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 100, 140, 160, 179000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 85, 115, 150, 119000 },
		{ 200, 25, 999, 25000, 3, 30000, 5, 15, 75, 100, 135, 119000 },
		{ 250, 25, 999, 25000, 3, 30000, 5, 15, 100, 135, 160, 119000 },
		{ 200, 25, 999, 25000, 3, 30000, 5, 15, 90, 135, 160, 179000 },
	};
	/**
	 * Columns 0 to 7 of each enemyDesignData row, and every row there holds exactly these eight
	 * values.
	 */
	public static final int ENEMY_DATA_SPEED = 0;
	public static final int ENEMY_DATA_HITPOINTS = 1;
	public static final int ENEMY_DATA_CASH_REWARD = 2;
	public static final int ENEMY_DATA_PENETRATION_VS_LIGHT = 3;
	public static final int ENEMY_DATA_PENETRATION_VS_FIRE = 4;
	public static final int ENEMY_DATA_PENETRATION_VS_HEAVY = 5;
	public static final int ENEMY_DATA_PENETRATION_VS_POISON = 6;
	public static final int ENEMY_DATA_HAS_TURNING_ANIMATION = 7;

	/**
	 * Columns 0 to 15 of a unit table row; the unit tables below lay out sixteen values per row in
	 * this order.
	 */
	public static final int UNIT_DATA_SPEED = 0;
	public static final int UNIT_DATA_PRICE = 1;
	public static final int UNIT_DATA_DAMAGE_TYPE = 2;
	public static final int UNIT_DATA_DAMAGE = 3;
	public static final int UNIT_DATA_RANGE = 4;
	public static final int UNIT_DATA_AOE_RANGE = 5;
	public static final int UNIT_DATA_POST_DAMAGE = 6;
	public static final int UNIT_DATA_POST_DAMAGE_DURATION = 7;
	public static final int UNIT_DATA_RELOAD_TIME = 8;
	public static final int UNIT_DATA_BULLET_SPEED = 9;
	public static final int UNIT_DATA_SPECIAL_RELOAD_TIME = 10;
	public static final int UNIT_DATA_SPECIAL_RELOAD_FREQUENCY = 11;
	public static final int UNIT_DATA_DAMAGE_STYLE = 12;
	public static final int UNIT_DATA_SLOWDOWN_DURATION = 13;
	public static final int UNIT_DATA_POISON_DURATION = 14;
	public static final int UNIT_DATA_POISON_DAMAGE = 15;

	/**
	 * These are columns 8 to 10 of the gameDesignData rows rather than a separate table, so the
	 * base, MEDIUM and HARD modifiers sit side by side, such as 100, 125 and 155 in the first row.
	 */
	public static final int WAVE_DATA_HP_MODIFIER = 8;
	public static final int WAVE_DATA_HP_MODIFIER_MEDIUM = 9;
	public static final int WAVE_DATA_HP_MODIFIER_HARD = 10;


	/**
	 * The values are not declared in column order: index 7 belongs to MAX_CHESTS_PLAYFIELD and
	 * indices 8 to 10 to WAVE_DATA_*, so check every taken number before adding a column.
	 */
	public static final int LEVEL_DATA_CASH = 0;
	public static final int LEVEL_DATA_LIVES = 1;
	public static final int LEVEL_DATA_MAX_CHESTS = 2;
	public static final int LEVEL_DATA_CHEST_TIME = 3;
	public static final int LEVEL_DATA_MAX_UPGRADES = 4;
	public static final int LEVEL_DATA_MAX_CHESTS_PLAYFIELD = 7;
	public static final int LEVEL_DATA_AWESOME_MESSAGE_MIN = 5;
	public static final int LEVEL_DATA_AWESOME_MESSAGE_UNIT = 6;
	public static final int LEVEL_DATA_GAMBLER_TIME = 11;

	
	/**
	 * Columns of the four-value arrays stored in unlockUnitData.
	 */
	public static final int UNLOCK_DATA_AVAILABLE = 0;
	public static final int UNLOCK_DATA_UNLOCK = 1;
	public static final int UNLOCK_DATA_DIALOG_TEXT = 2;
	public static final int UNLOCK_DATA_DIALOG_PORTRAIT = 3;
	
	
	public static final int UNLOCK_DIFFICULTY_HARD_LEVEL = 30;
	
	/**
	 * Nine rows of eight values; the fourth row, for instance, gives speed 500, hitpoints 200 and
	 * cash reward 10, then penetration 50, 100, 66 and 100 against light, fire, heavy and poison.
	 */
	public static final int[][] enemyDesignData = {		// columns indexed by the ENEMY_DATA_* constants
		{ 500, 18, 1, 100, 50, 25, 75, 0 },
		{ 500, 18, 1, 100, 50, 25, 75, 0 },
		{ 500, 60, 2, 100, 50, 25, 75, 100 },
		{ 500, 200, 10, 50, 100, 66, 100, 200 },
		{ 500, 300, 15, 50, 100, 66, 100, 100 },
		{ 500, 500, 25, 33, 25, 100, 100, 200 },
		{ 500, 2500, 50, 100, 50, 25, 75, 100 },
		{ 500, 200, 0, 100, 100, 100, 100, 100 },
		{ 500, 30, 3, 100, 50, 15, 10, 0 },
	};
	
	/**
	 * Four rows make 0 to 3 the valid upgrade indexes. Across them the price drops from 75 to 25,
	 * reload time from 500 to 300 and special reload from 1500 to 1000, while damage rises from
	 * 140 to 180.
	 */
	public static final int[][] unitDataDesperado = {		// one row per upgrade level, columns indexed by the UNIT_DATA_* constants
		{ 1500,   75, 0, 140,  38400, 0, 0, 0, 500,  600, 1500,  6, 0, 0, 0, 0 },
		{ 1750,   25, 0, 140,  38400, 0, 0, 0, 400,  600, 1250,  6, 0, 0, 0, 0 },
		{ 1750,   25, 0, 180,  38400, 0, 0, 0, 400,  600, 1250,  6, 0, 0, 0, 0 },
		{ 1750,   25, 0, 180,  38400, 0, 0, 0, 300,  600, 1000,  6, 0, 0, 0, 0 },
	};
	
	/**
	 * Damage type 2 with an AOE range; only the last row adds post damage, 12 for a duration of
	 * 5000.
	 */
	public static final int[][] unitDataMexican = {
		{ 1500,  100, 2, 500,  30720,  7680, 0, 0, 2500, 1500,    0,  1, 3, 0, 0, 0 },
		{ 1750,   75, 2, 650,  30720,  7680, 0, 0, 2250, 1500,    0,  1, 3, 0, 0, 0 },
		{ 1750,   75, 2, 650,  30720,  11520, 0, 0, 2250, 1500,    0,  1, 3, 0, 0, 0 },
		{ 1750,   75, 2, 650,  30720,  11520, 12, 5000, 2250, 1500,    0,  1, 3, 0, 0, 0 },
	};

	/**
	 * Reload time falls 2500, 2250, 2000 and 1750 across the rows, while only the last row widens
	 * the AOE range from 1920 to 7680.
	 */
	public static final int[][] unitDataCannon = {
		{ 1000,  150, 2, 1250,  46080,  1920, 0, 0, 2500, 1600,    0,  1, 4, 0, 0, 0 },
		{ 1200,  100, 2, 1400,  46080,  1920, 0, 0, 2250, 1600,    0,  1, 4, 0, 0, 0 },
		{ 1400,  100, 2, 1550,  46080,  1920, 0, 0, 2000, 1600,    0,  1, 4, 0, 0, 0 },
		{ 1400,  100, 2, 1550,  46080,  7680, 0, 0, 1750, 1600,    0,  1, 4, 0, 0, 0 },
	};
	
	
	/**
	 * All four rows use damage type 1 with post damage 12, while the post-damage duration climbs
	 * from 5000 to 8000 and reload falls from 1500 to 750.
	 */
	public static final int[][] unitDataIndian = {
		{ 1500,  125, 1, 400,  38400,  0, 12, 5000, 1500, 800,    0,  1, 2, 0, 0, 0 },
		{ 1750,   75, 1, 500,  38400,  0, 12, 6000, 1250, 800,    0,  1, 2, 0, 0, 0 },
		{ 1750,   75, 1, 600,  38400,  0, 12, 7000, 1000, 800,    0,  1, 2, 0, 0, 0 },
		{ 1750,   75, 1, 700,  38400,  0, 12, 8000, 750, 800,    0,  1, 2, 0, 0, 0 },
	};

	/**
	 * The only table whose range grows on every row, from 69120 to 92160 in steps of 7680.
	 */
	public static final int[][] unitDataSniper = {
		{ 1500,   90, 0, 1000,  69120,  0, 0, 0, 2250, 1000,    0,  1, 0, 0, 0, 0 },
		{ 1750,   50, 0, 1100,  76800,  0, 0, 0, 2000, 1000,    0,  1, 0, 0, 0, 0 },
		{ 1750,   50, 0, 1200,  84480,  0, 0, 0, 1750, 1000,    0,  1, 0, 0, 0, 0 },
		{ 1750,   50, 0, 1300,  92160,  0, 0, 0, 1500, 1000,    0,  1, 0, 0, 0, 0 },
	};

	/**
	 * Every row combines AOE with post damage 12; only the last row raises the post-damage
	 * duration from 500 to 1000.
	 */
	public static final int[][] unitDataPyromaniac = {
		{ 2000,  130, 2, 300,  46080,  7680, 12, 500, 4000, 1000,    0,  1, 6, 0, 0, 0 },
		{ 2000,   75, 2, 350,  46080,  7680, 12, 500, 4000, 1000,    0,  1, 6, 0, 0, 0 },
		{ 2000,   75, 2, 400,  46080,  11520, 12, 500, 4000, 1000,    0,  1, 6, 0, 0, 0 },
		{ 2000,   75, 2, 450,  46080,  11520, 12, 1000, 4000, 1000,    0,  1, 6, 0, 0, 0 },
	};
	
	/**
	 * The only table with damage type 3 and with nonzero poison columns 14 and 15; poison damage
	 * rises 40, 45, 50 and 55. The last row also adds a slowdown duration of 1000 and raises
	 * poison duration to 3500.
	 */
	public static final int[][] unitDataSalesman = {
		{ 1500,   110, 3, 75,  30720,  15360, 0,  0, 5000, 1500,    0,  1, 5, 0, 3000, 40 },
		{ 1750,   75, 3, 75,  30720,  15360, 0,  0, 4750, 1500,    0,  1, 5, 0, 3000, 45 },
		{ 1750,   75, 3, 75,  30720,  15360, 0,  0, 4500, 1500,    0,  1, 5, 0, 3000, 50 },
		{ 1750,   75, 3, 75,  30720,  15360, 0,  0, 4250, 1500,    0,  1, 5, 1000, 3500, 55 },
	};

	/**
	 * Special reload columns 10 and 11 hold 1500 and 2 in every row, and the slowdown duration in
	 * column 13 rises from 2000 to 2500 from the third row on.
	 */
	public static final int[][] unitDataGrandpa = {
		{ 1500,   80, 0, 50,  38400,  3840, 0, 0, 750, 600,  1500,  2, 0, 2000, 0, 0 },
		{ 1750,   50, 0, 100,  38400,  3840, 0, 0, 750, 600,  1500,  2, 0, 2000, 0, 0 },
		{ 1750,   50, 0, 150,  38400,  3840, 0, 0, 600, 600,  1500,  2, 0, 2500, 0, 0 },
		{ 1750,   50, 0, 200,  38400,  7680, 0, 0, 400, 600,  1500,  2, 0, 2500, 0, 0 },
	};

	/**
	 * Stored under ids 12 and 22; reload falls from 300 to 150 as rows advance.
	 */
	public static final int[][] unitDataGatling = {
		{ 3000,   125, 0, 125,  38400,  0, 0, 0, 300, 750,  0,  1, 0, 0, 0, 0 },
		{ 3000,   75, 0, 150,  38400,  0, 0, 0, 250, 750,  0,  1, 0, 0, 0, 0 },
		{ 3000,   75, 0, 175,  38400,  0, 0, 0, 200, 750,  0,  1, 0, 0, 0, 0 },
		{ 3000,   75, 0, 200,  38400,  0, 0, 0, 150, 750,  0,  1, 0, 0, 0, 0 },
	};
	
	/**
	 * A single row stored under ids 10, 11, 20 and 21, so any upgrade index above 0 is out of
	 * bounds for them; price and damage are 0 and range is -1.
	 */
	public static final int[][] unitDataTrain = {
		{ 3000,   0, 0, 0,  -1,  0, 0, 0, 9999, 9999,  0,  1, 0, 0, 0, 0 },
	};
	
	/**
	 * A single row stored under ids 30, 31 and 33; like the train table it has price 0, damage 0
	 * and range -1, but its damage type is 2.
	 */
	public static final int[][] unitDataSteamer = {
		{ 1000,   0, 2, 0,  -1,  0, 0, 0, 9999, 9999,  0,  1, 0, 0, 0, 0 },
	};
	
	/**
	 * Reload is 100 in every row, with special reload 3500, then 3000 from the third row, at
	 * frequency 2; range steps up from 76800 to 92160 at the third row.
	 */
	public static final int[][] unitDataDoubleCannon = {
		{ 1000,  150, 2, 650,  76800,  1920, 0, 0, 100, 1600,    3500,  2, 4, 0, 0, 0 },
		{ 1000,  100, 2, 700,  76800,  1920, 0, 0, 100, 1600,    3500,  2, 4, 0, 0, 0 },
		{ 1000,  100, 2, 750,  92160,  1920, 0, 0, 100, 1600,    3000,  2, 4, 0, 0, 0 },
		{ 1000,  100, 2, 800,  92160,  7680, 0, 0, 100, 1600,    3000,  2, 4, 0, 0, 0 },
	};
	
	/**
	 * Stored under ids 7 and 8; one row with speed 0, damage 5000 and reload 59000.
	 */
	public static final int[][] unitDataDynamite = {
		{ 0,   0, 2, 5000,  23040,  0, 0, 0, 59000, 0,  0,  0, 4, 0, 0, 0 },
	};
	
	/**
	 * Matches the dynamite row except for price 50 and reload 2000; stored under id 9.
	 */
	public static final int[][] unitDataGambler = {
		{ 0,   50, 2, 5000,  23040,  0, 0, 0, 2000, 0,  0,  0, 4, 0, 0, 0 },
	};

	/**
	 * Each unlock array follows the UNLOCK_DATA_* columns: the AVAILABLE and UNLOCK values come
	 * first, then a string resource id and a drawable resource id.
	 */
	private static int[] unlockGrandpa = { 21, 30, R.string.T_UNLOCK_UNIT_01, R.drawable.oregon_dakota_portrait_geezer };
	/**
	 * This array and unlockGambler hold -1 where the others hold resource ids, so readers must
	 * check for it before loading a dialog text or portrait.
	 */
	private static int[] unlockDynamite = { 21, 30, -1, -1 };
	private static int[] unlockSniper = { 31, 40, R.string.T_UNLOCK_UNIT_02, R.drawable.oregon_dakota_portrait_calamity };
	private static int[] unlockPyromaniac = { 41, 50, R.string.T_UNLOCK_UNIT_03, R.drawable.portrait_pyromaniac };
	private static int[] unlockSalesman = { 51, 60, R.string.T_UNLOCK_UNIT_04, R.drawable.portrait_salesman };
	private static int[] unlockGambler = { 41, 50, -1, -1 };
	
	/**
	 * Looked up with get(unitTypeId); an id that is never put below, such as 13, yields null from
	 * the HashMap.
	 */
	public static HashMap <Integer,int[][]> unitData = new HashMap<Integer,int[][]> (20);
	/**
	 * Only ids 5 to 9, 35 and 36 get entries, so get returns null for every other unit type.
	 */
	public static HashMap <Integer,int[]> unlockUnitData = new HashMap<Integer,int[]> (10);
	
	// keyed by unit type id
	static{
		// Runs once at class load after the field initializers above, so every array put here is
		// already built.
		unitData.put(1, unitDataDesperado);
		unitData.put(2, unitDataMexican);
		unitData.put(4, unitDataIndian);
		unitData.put(3, unitDataCannon);
		// The train array goes in under four ids, the gatling and dynamite arrays under two each,
		// and the steamer array under three. These keys share one instance, so editing a value
		// through one key changes it for all of them.
		unitData.put(10, unitDataTrain);
		unitData.put(11, unitDataTrain);
		unitData.put(12, unitDataGatling);
		unitData.put(20, unitDataTrain);
		unitData.put(21, unitDataTrain);
		unitData.put(22, unitDataGatling);
		unitData.put(30, unitDataSteamer);
		unitData.put(31, unitDataSteamer);
		unitData.put(32, unitDataDoubleCannon);
		unitData.put(33, unitDataSteamer);
		unitData.put(6, unitDataGrandpa);
		unitData.put(5, unitDataSniper);
		unitData.put(8, unitDataDynamite);
		unitData.put(7, unitDataDynamite);
		unitData.put(35, unitDataPyromaniac);
		unitData.put(36, unitDataSalesman);
		unitData.put(9, unitDataGambler);
		
		// Ids 7 and 8 share one unlock array, just as they share the dynamite unit table.
		unlockUnitData.put(6, unlockGrandpa);
		unlockUnitData.put(8, unlockDynamite);
		unlockUnitData.put(7, unlockDynamite);
		unlockUnitData.put(5, unlockSniper);
		unlockUnitData.put(35, unlockPyromaniac);
		unlockUnitData.put(36, unlockSalesman);
		unlockUnitData.put(9, unlockGambler);
	}
}
