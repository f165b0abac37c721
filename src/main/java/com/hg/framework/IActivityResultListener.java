package com.hg.framework;

import android.content.Intent;

/**
 * Receives the activity result for the request code it was registered under in PluginRegistry.
 */
public interface IActivityResultListener
{
	/**
	 * requestCode is the one the listener was registered under.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
