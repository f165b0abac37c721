/*
 * Central lookup of animation timing tables: per-enemy walk sequences sit in a public array, while
 * unit walk and shoot sequences are picked by unit type through two maps filled once at class
 * load, with fixed fallbacks for types that have no entry.
 */
package com.hg.gunsandglory.datastorage;

import java.util.Hashtable;

/*
 * Stores game design relevant visual values which can be easily changed in a central place. E.g. animation speed of
 * units etc..
 */
public class GameDesignOptics {

	/**
	 * Indexed by enemy type 0 to 9 as the inline comment gives. Entry 0 is an empty array, so a
	 * caller reading index 0 gets no values.
	 */
	public static final int[][] enemyAnimationWalk = {
	 /* default enemies (0-9) */
	{}, { 0, 768, 1, 1536, 0, 2304, 2, 3072 }, { 0, 768, 1, 1536, 0, 2304, 2, 3072 }, { 0, 768, 1, 1536, 2, 2304, 3, 3072 },
			{ 0, 768, 1, 1536, 0, 2304, 2, 3072 }, { 0, 768, 1, 1536, 0, 2304, 2, 3072 }, { 0, 768, 1, 1536, 0, 2304, 2, 3072 },
			{ 0, 768, 1, 1536, 0, 2304, 2, 3072 }, { 0, 768, 1, 1536, 2, 2304, 3, 3072 }, { 0, 768, 1, 1536, 0, 2304, 2, 3072 }, };

	private static final int[] animationWalkDefault = { 0, 1536, 1, 3072, 0, 4608, 2, 6144 };
	private static final int[] animationWalkNone = { 0, 768 };
	private static final int[] animationShootDesperado = { 0, 100, 1, 200, 0, 1000 };
	private static final int[] animationShootMexican = { 0, 200, 1, 400 };
	private static final int[] animationShootCannon = { 0, 100, 1, 200 };
	private static final int[] animationShootIndian = { 0, 100, 1, 300, 0, 1500 };
	private static final int[] animationShootSniper = { 0, 100, 1, 300, 0, 1500 };
	private static final int[] animationShootGrandpa = { 0, 100, 1, 300, 0, 1500 };
	private static final int[] animationShootGatling = { 0, 50, 1, 100 };
	private static final int[] animationShootNone = { 0, 100 };

	/**
	 * Both maps hand out the shared static arrays, so several unit types point at the same
	 * instance, and writing into a returned array changes it for all of them.
	 */
	private static Hashtable<Integer, int[]> unitAnimationWalk = new Hashtable<Integer, int[]>();
	private static Hashtable<Integer, int[]> unitAnimationShoot = new Hashtable<Integer, int[]>();

	// keys are unit types
	static {
		// Types 12 and 22 get a shoot sequence below but no walk entry here, so
		// getUnitAnimationWalk returns animationWalkNone for them.
		unitAnimationWalk.put(1, animationWalkDefault);
		unitAnimationWalk.put(2, animationWalkDefault);
		unitAnimationWalk.put(4, animationWalkDefault);
		unitAnimationWalk.put(3, animationWalkDefault);
		unitAnimationWalk.put(6, animationWalkDefault);
		unitAnimationWalk.put(5, animationWalkDefault);
		unitAnimationWalk.put(35, animationWalkDefault);
		unitAnimationWalk.put(36, animationWalkDefault);

		unitAnimationShoot.put(1, animationShootDesperado);
		unitAnimationShoot.put(2, animationShootMexican);
		unitAnimationShoot.put(4, animationShootIndian);
		unitAnimationShoot.put(3, animationShootCannon);
		unitAnimationShoot.put(6, animationShootGrandpa);
		unitAnimationShoot.put(5, animationShootSniper);
		unitAnimationShoot.put(12, animationShootGatling);
		unitAnimationShoot.put(22, animationShootGatling);
		unitAnimationShoot.put(35, animationShootSniper);
		unitAnimationShoot.put(36, animationShootSniper);
	}

	/**
	 * Unknown unit types fall back to animationWalkNone instead of null, so callers need no null
	 * check; e.g. type 12 yields { 0, 768 }.
	 */
	public static int[] getUnitAnimationWalk(int unitType) {
		int[] animation = unitAnimationWalk.get(unitType);
		if (animation == null) {
			return animationWalkNone;
		}
		return animation;
	}
	
	/**
	 * Same fallback scheme as the walk lookup: type 1 yields the desperado sequence, and an
	 * unlisted type such as 7 yields animationShootNone.
	 */
	public static int[] getUnitAnimationShoot(int unitType) {
		int[] animation = unitAnimationShoot.get(unitType);
		if (animation == null) {
			return animationShootNone;
		}
		return animation;
	}
}
