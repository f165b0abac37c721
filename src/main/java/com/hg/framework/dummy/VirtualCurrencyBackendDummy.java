package com.hg.framework.dummy;

import com.hg.framework.manager.VirtualCurrencyBackend;

import java.util.HashMap;

/**
 * Dummy implementation of a virtual currency backend.
 *
 * @hide
 */
public class VirtualCurrencyBackendDummy implements VirtualCurrencyBackend {

	/**
	 * Default constructor.
	 * 
	 * @param moduleIdentifier the module identifier
	 * @param properties the properties
	 */
	public VirtualCurrencyBackendDummy(String moduleIdentifier, HashMap<String, String> properties) {
	}
	
	/**
	 * Does nothing, and no currency callbacks are ever fired.
	 */
	@Override
	public void init() {
	}
	
	@Override
	public void dispose() {
	}
	
	/**
	 * The request is dropped with no reply, so callers must not wait for offers.
	 */
	@Override
	public void requestOffers() {
	}

	@Override
	public void requestCurrencyUpdate() {
	}
}
