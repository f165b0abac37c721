package com.hg.framework;

/**
 * Receives the lifecycle events of the main activity through PluginRegistry.
 */
public interface IActivityLifecycleListener
{
	/**
	 * Each method is called on the main activity's event of the same name.
	 */
	public void onCreate();

	public void onStart();

	public void onRestart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();
}
