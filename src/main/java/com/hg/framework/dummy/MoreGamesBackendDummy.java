package com.hg.framework.dummy;

import com.hg.framework.manager.MoreGamesBackend;
import com.hg.framework.manager.MoreGamesManager;

import java.util.HashMap;

/**
 * Dummy class for {@link MoreGamesBackend}
 * 
 * @see com.hg.framework.manager.MoreGamesBackend
 *
 * @hide
 */
public class MoreGamesBackendDummy implements MoreGamesBackend {

	String mModuleIdentifier;

	/**
	 * Default constructor.
	 * 
	 * @param moduleIdentifier the moduleIdentifier
	 * @param properties the backend properties
	 */
	public MoreGamesBackendDummy(String moduleIdentifier, HashMap<String, String> properties) {
		
		this.mModuleIdentifier = moduleIdentifier;		
	}
	
	@Override
	public void init() {
	}

	@Override
	public void dispose() {
	}

	/**
	 * Reports a click right away without showing anything, so callers carry on as if the user had
	 * acted.
	 */
	@Override
	public void displayMoreGames() {
		MoreGamesManager.fireOnPlayButtonClicked(mModuleIdentifier);
	}
}
