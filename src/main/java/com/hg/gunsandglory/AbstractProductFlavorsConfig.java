/*
 * Declares the setup hooks that each build flavor must supply; init() calls six of them in a fixed
 * order, licensing first and billing last.
 */
package com.hg.gunsandglory;

public abstract class AbstractProductFlavorsConfig {

	public void init() {
		initLicensing();
		initAnalytics();
		initMoreGames();
		initDialogs();
		initAds();
		initBilling();
	}
	
	public abstract void initLicensing();
	public abstract void initAnalytics();
	public abstract void initMoreGames();
	public abstract void initDialogs();
	public abstract void initInterstitials();
	public abstract void initAds();
	public abstract void initVirtualCurrency();
	public abstract void initBilling();
}
