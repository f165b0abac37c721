package com.hg.framework.manager;

/**
 * Interface of an input backend. Implementations are created by InputManager through reflection
 * and need a public (String, HashMap&lt;String, String&gt;) constructor.
 */
public interface InputBackend {

	public void init();

	public void dispose();

	/**
	 * Takes no arguments; a backend keeps its own state between calls.
	 */
	public void update();
}
