package com.hg.android.UI;

/**
 * One accelerometer reading, in display axes (m/s^2).
 */
public class UIAcceleration
{
	/**
	 * The delegate gets one reused object; copy these values to keep them.
	 */
	public float x;
	public float y;
	public float z;
}
