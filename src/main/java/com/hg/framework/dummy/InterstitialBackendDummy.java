package com.hg.framework.dummy;

import com.hg.framework.manager.InterstitialBackend;

import java.util.HashMap;

/**
 * Interstitial backend dummy.
 *
 * @hide
 */
public class InterstitialBackendDummy implements InterstitialBackend {

	/**
	 * Default constructor.
	 * 
	 * @param moduleIdentifier the module identifier
	 * @param properties the properties
	 */
	public InterstitialBackendDummy(String moduleIdentifier, HashMap<String, String> properties) {
	}
	
	@Override
	public void init() {
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public void requestInterstitial() {
	}

	/**
	 * Always false, so showInterstitial should not be reached through the usual ready check.
	 */
	@Override
	public boolean isInterstitialReady() {
		return false;
	}

	@Override
	public void showInterstitial() {
	}
}
