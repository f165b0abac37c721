package com.hg.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Receives the key and motion events of the main activity through PluginRegistry.
 */
public interface IInputListener
{
	public void onKeyDown(int keyCode, KeyEvent event);

	public void onKeyUp(int keyCode, KeyEvent event);

	/**
	 * Receives generic motion events, such as joystick or gamepad input.
	 */
	public void onGenerericMotionEvent(MotionEvent event);
}
