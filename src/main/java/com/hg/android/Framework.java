package com.hg.android;

import android.app.Activity;

import com.hg.android.cocos2dx.Application;

/**
 * Process-wide helper for activities of the game that need framework behaviour outside the
 * cocos2dx.Application class.
 */
public class Framework
{
	private static Framework sInstance;

	/**
	 * Synchronized so that two threads calling this at once cannot each create an instance.
	 */
	public static synchronized Framework getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new Framework();
		}

		return sInstance;
	}

	/** Hides the system bars of the game's activity as the Application does for itself. */
	public void hideSystemUI(Activity activity)
	{
		// Any other activity is left unchanged, so callers need not check its type first.
		if (activity instanceof Application)
		{
			((Application) activity).hideSystemUI();
		}
	}
}
