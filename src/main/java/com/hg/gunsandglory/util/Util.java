/*
 * Random integer helpers sharing one time-seeded Random.
 */
package com.hg.gunsandglory.util;

import java.util.Random;

public class Util
{
	private static final Random rnd = new Random(System.currentTimeMillis());
	
	
	public final static int random(int upper)
	{
		return rnd.nextInt(upper);
	}
	
	
	public final static int random(int lower, int upper)
	{
		if (upper < lower)
			return upper;

		// Both bounds inclusive: random(3, 5) gives 3, 4 or 5.
		return random(upper - lower + 1) + lower;
	}
}
