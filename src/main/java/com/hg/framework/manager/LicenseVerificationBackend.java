package com.hg.framework.manager;

/**
 * Interface of a license verification backend. Implementations are created by
 * LicenseVerificationManager through reflection and need a public
 * (String, HashMap&lt;String, String&gt;) constructor.
 */
public interface LicenseVerificationBackend {

	/**
	 * There is no verify call; the result arrives through
	 * ILicenseVerificationBackendListener.onLicenseVerified.
	 */
	public void init();

	public void dispose();
}
