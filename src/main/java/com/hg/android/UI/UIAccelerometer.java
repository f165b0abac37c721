/*
 * Wraps the device accelerometer in one lazily created shared object that reports readings to a
 * single delegate. sharedAccelerometer builds the instance and runs init, which gets the sensor
 * service through the ResHandler context, keeps the first accelerometer found and records the
 * display rotation. setDelegate starts or stops sensor updates, and each reading is remapped using
 * the last recorded rotation before it is passed on.
 */
package com.hg.android.UI;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import com.hg.android.CoreGraphics.ResHandler;

import java.util.List;

public class UIAccelerometer
{
	public static synchronized UIAccelerometer sharedAccelerometer()
	{
		if(sharedAccelerometer_ == null)
		{
	        sharedAccelerometer_ = new UIAccelerometer();
	        // init runs inside the synchronized factory, so a concurrent first caller waits and
	        // never receives an instance whose sensor is not yet looked up.
	        sharedAccelerometer_.init();
		}
		
		return sharedAccelerometer_;
	}
	
	public void init()
	{
		sensorManager_ = (SensorManager) ResHandler.getContext().getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager_.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(sensors.size() > 0)
		{
			accelerometer_ = sensors.get(0);
		}
		
		updateRotation();
	}
	
	public boolean hasAccelerometer()
	{
		return accelerometer_ != null;
	}
	
	public void updateRotation()
	{
		if(accelerometer_ != null)
		{
			Display display = ((WindowManager) ResHandler.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The rotation is read only here and in init, so after the display rotates the mapping
			// in onSensorChanged stays stale until updateRotation is called again.
			rotationIndex = display.getOrientation();
		}
	}

	public void setDelegate(UIAccelerometerDelegate delegate)
	{
		delegate_ = delegate;
		// Without an accelerometer the delegate is stored but never called, because no listener is
		// registered.
		if(accelerometer_ != null)
		{
			if(delegate != null)
			{
				sensorManager_.registerListener(sensorListener, accelerometer_, SensorManager.SENSOR_DELAY_GAME);
			}
			else
			{
				sensorManager_.unregisterListener(sensorListener);
			}
		}
	}
	
	private static UIAccelerometer sharedAccelerometer_;

	private SensorManager sensorManager_;
	private Sensor accelerometer_;
	private DefaultSensorEventListener sensorListener = new DefaultSensorEventListener();
	private UIAccelerometerDelegate delegate_;

  // Display rotation index (rotation index 0 is the native rotation)
  private int rotationIndex;
   
  private class DefaultSensorEventListener implements SensorEventListener
  {
  	/**
  	 * One UIAcceleration is reused for every event, so a delegate that keeps the reference sees it
  	 * overwritten by the next reading.
  	 */
  	private UIAcceleration acceleration = new UIAcceleration();
  	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Maps device axes to screen axes. With rotation 0, a reading of (1, 2, 9.8) becomes (-1,
		// -2, 9.8); with 2 it is passed through unchanged; 1 and 3 swap x and y. An index outside
		// 0 to 3 leaves the previous values in place.
		switch(rotationIndex)
		{
		case 0:
			// native rotation
			acceleration.x = -event.values[0];
			acceleration.y = -event.values[1];
			acceleration.z = event.values[2];
			break;
		case 3:
			acceleration.x = -event.values[1];
			acceleration.y = event.values[0];
			acceleration.z = event.values[2];
			break;
		case 1:
			acceleration.x = event.values[1];
			acceleration.y = -event.values[0];
			acceleration.z = event.values[2];
			break;
		case 2:
			acceleration.x = event.values[0];
			acceleration.y = event.values[1];
			acceleration.z = event.values[2];
			break;
		}
		
		if(delegate_ != null)
		{
			delegate_.accelerometer(event.sensor, acceleration);
		}
	}
  }
}
