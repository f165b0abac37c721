/*
 * Callbacks an interstitial backend raises as its ads load, fail, show, close or send the user out
 * of the app; each passes its module identifier, and the rewarded ones also pass the reward.
 */
package com.hg.framework.listener;

import com.hg.framework.manager.InterstitialManager;

/**
 * Callbacks from an interstitial backend; each names the module that raised it.
 */
public interface IInterstitialBackendListener {

	public void onInterstitialReceived(String moduleIdentifier);

	public void onRewardedInterstitialReceived(String moduleIdentifier, int reward);

	public void onRewardedInterstitialFinished(String moduleIdentifier, int reward);

	public void onFailedToReceiveInterstitial(String moduleIdentifier, InterstitialManager.InterstitialErrors error);

	public void onPresentInterstitial(String moduleIdentifier);

	public void onInterstitialDismissed(String moduleIdentifier);

	public void onLeaveApplication(String moduleIdentifier);
}
