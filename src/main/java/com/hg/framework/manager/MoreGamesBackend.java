package com.hg.framework.manager;

/**
 * Interface of a more-games backend. Implementations are created by MoreGamesManager through
 * reflection and need a public (String, HashMap&lt;String, String&gt;) constructor.
 */
public interface MoreGamesBackend {

	public void init();

	public void dispose();

	/**
	 * The user's choice to play comes back through IMoreGamesBackendListener.onPlayButtonClicked.
	 */
	public void displayMoreGames();
}
