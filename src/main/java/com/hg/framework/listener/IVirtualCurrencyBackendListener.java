package com.hg.framework.listener;

/**
 * Callbacks from a virtual currency backend.
 */
public interface IVirtualCurrencyBackendListener {

	/**
	 * @param amount the currency amount the backend reports
	 */
	public void onCurrencyUpdate(String moduleIdentifier, int amount);

	/**
	 * Raised by the module named in moduleIdentifier when its offerwall closes.
	 */
	public void onOfferwallClosed(String moduleIdentifier);
}
