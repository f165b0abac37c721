package com.hg.framework.manager;

/**
 * Interface of a virtual currency backend. Implementations are created by VirtualCurrencyManager
 * through reflection and need a public (String, HashMap&lt;String, String&gt;) constructor.
 */
public interface VirtualCurrencyBackend {

	public void init();

	public void dispose();

	public void requestOffers();

	/**
	 * Has no return value; the amount reaches the game through the listener's onCurrencyUpdate.
	 */
	public void requestCurrencyUpdate();
}
