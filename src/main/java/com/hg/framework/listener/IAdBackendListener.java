package com.hg.framework.listener;

import com.hg.framework.manager.AdError;

/**
 * Callbacks from an ad backend; each names the module that raised it.
 */
public interface IAdBackendListener {

	/**
	 * moduleIdentifier is the one the backend was constructed with, so one listener can tell
	 * several backends apart.
	 */
	public void onRequestAdSuccess(String moduleIdentifier);

	public void onRequestAdFailure(String moduleIdentifier, AdError error);

	public void onPresentAd(String moduleIdentifier);

	public void onDismissAd(String moduleIdentifier);

	public void onLeaveApplication(String moduleIdentifier);

	public void onPressRemoveAdButton(String moduleIdentifier);
}
