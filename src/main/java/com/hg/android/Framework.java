package com.hg.android;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.hg.framework.core.R;

/**
 * Process-wide helper for activities of the game that need framework behaviour outside the
 * cocos2dx.Application class.
 */
public class Framework
{
	private static Framework sInstance;

	public static synchronized Framework getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new Framework();
		}

		return sInstance;
	}

	/**
	 * Hides the action bar and puts the activity into sticky immersive mode, as the Application
	 * does for itself; does nothing when the framework's enable_fullscreen flag is off.
	 */
	public void hideSystemUI(Activity activity)
	{
		if (!activity.getResources().getBoolean(R.bool.enable_fullscreen)) return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if (activity.getActionBar() != null)
			{
				activity.getActionBar().hide();
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
					View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Older devices cannot hide the navigation bar, so the bars are only dimmed.
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
}
