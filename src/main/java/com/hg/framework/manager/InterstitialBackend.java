package com.hg.framework.manager;

/**
 * Interface of an interstitial backend. Implementations are created by InterstitialManager
 * through reflection and need a public (String, HashMap&lt;String, String&gt;) constructor.
 */
public interface InterstitialBackend {

	public void init();

	public void dispose();

	public void requestInterstitial();

	public boolean isInterstitialReady();

	/**
	 * Check isInterstitialReady first; showing before one was received is left to the backend.
	 */
	public void showInterstitial();
}
