package com.hg.android.UI;

import android.hardware.Sensor;

/**
 * Receives the accelerometer readings of UIAccelerometer, in display axes.
 */
public interface UIAccelerometerDelegate
{
	/**
	 * The acceleration object is reused for every reading.
	 */
	public void accelerometer(Sensor sensor, UIAcceleration acceleration);
}
