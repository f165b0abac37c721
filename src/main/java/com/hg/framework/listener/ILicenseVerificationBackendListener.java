package com.hg.framework.listener;

/**
 * Callback from a license verification backend.
 */
public interface ILicenseVerificationBackendListener {

	/**
	 * Triggered when the module has verified the license.
	 */
	public void onLicenseVerified(String moduleIdentifier);
}
