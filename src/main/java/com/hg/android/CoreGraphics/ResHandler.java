package com.hg.android.CoreGraphics;

import android.content.Context;

import com.hg.android.cocos2dx.Application;

/**
 * Access to the running activity's context and its display scale.
 */
public class ResHandler
{
	/**
	 * @return the framework's current activity, or null before it is created
	 */
	public static Context getContext()
	{
		return Application.getInstance();
	}

	/**
	 * Scales a value given for a density of 1 (160 dpi) to the display, e.g. 1 becomes 2 on an
	 * xhdpi screen.
	 */
	public static float getScaledValue(float value)
	{
		// Needs a running activity: before one exists getContext() is null and this throws a
		// NullPointerException.
		return value * getContext().getResources().getDisplayMetrics().density;
	}
}
