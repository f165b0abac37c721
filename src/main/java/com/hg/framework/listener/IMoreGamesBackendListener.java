package com.hg.framework.listener;

/**
 * Callback from a more-games backend.
 */
public interface IMoreGamesBackendListener {

	/**
	 * Triggered when the user chose to play, i.e. to leave the more-games page for the game.
	 */
	public void onPlayButtonClicked(String moduleIdentifier);
}
