package com.hg.framework.dummy;

import com.hg.framework.manager.LicenseVerificationBackend;

import java.util.HashMap;

/**
 * Dummy implementation of a license verification backend.
 *
 * @hide
 */
public class LicenseVerificationBackendDummy implements LicenseVerificationBackend {

	/**
	 * Stored but not read by any method here. No verification result is ever reported.
	 */
	private final String mModuleIdentifier;

	/**
	 * Default constructor.
	 * 
	 * @param moduleIdentifier the module identifier
	 * @param properties the properties
	 */
	public LicenseVerificationBackendDummy(String moduleIdentifier, HashMap<String, String> properties) {
		this.mModuleIdentifier = moduleIdentifier;		
	}
	
	/**
	 * Does nothing, so no license check is started.
	 */
	@Override
	public void init() {
	}

	@Override
	public void dispose() {
	}
}
