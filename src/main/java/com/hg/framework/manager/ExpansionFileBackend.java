package com.hg.framework.manager;

/**
 * Interface of an expansion file backend. Implementations are created by ExpansionFileManager
 * through reflection and need a public (String, HashMap&lt;String, String&gt;) constructor.
 */
public interface ExpansionFileBackend {

	public void init();

	public void dispose();

	/**
	 * Returns nothing; any result reaches the game through the backend itself.
	 */
	public void checkForExpansionFiles();
}
