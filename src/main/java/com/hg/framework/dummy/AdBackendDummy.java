package com.hg.framework.dummy;

import com.hg.framework.manager.AdBackend;

import java.util.HashMap;

/**
 * Dummy interface implementation of an ad backend.
 *
 * @hide
 */
public class AdBackendDummy implements AdBackend {

	/**
	 * Default constructor.
	 * 
	 * @param moduleIdentifier the module identifier
	 * @param properties the properties
	 */
	public AdBackendDummy(String moduleIdentifier, HashMap<String, String> properties) {
	}
	
	@Override
	public void init() {
	}
	
	@Override
	public void dispose() {
	}

	/**
	 * Returns the width of an ad.
	 *
	 * @return the width of an ad
	 */
	@Override
	public int getAdWidth() {
		// A size of 0 by 0 tells layout code that no space needs to be reserved for an ad.
		return 0;
	}

	/**
	 * Returns the height of an ad.
	 *
	 * @return the height of an ad
	 */
	@Override
	public int getAdHeight() {
		return 0;
	}

	/**
	 * Request an ad from the backend.
	 */
	@Override
	public void requestAd() {
	}

	/**
	 * Sets the ad visibility to enabled/disabled.
	 *
	 * @param enabled the enabled state
	 */
	@Override
	public void setAdVisibility(boolean enabled) {
	}

	/**
	 * Check whether the backend is initialized.
	 *
	 * @return <code>true</code>, if the backend is initialized;
	 *         <code>false</code>, otherwise
	 */
	@Override
	public boolean isInitialized() {
		// Always false, so callers waiting for initialization never treat this backend as ready.
		return false;
	}

	/**
	 * Method called when the remove-ad button is shown and must be animated.
	 */
	@Override
	public void startRemoveAdButtonAnimation() {
	}

	/**
	 * Method called when the remove-ad button is faded out and the animation
	 * should be hidden.
	 * 
	 * @param fadeout if true, fade out the animation
	 */
	@Override
	public void stopRemoveAdButtonAnimation(boolean fadeout) {
	}
}
