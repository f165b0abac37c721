package com.hg.gunsandglory;

import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.LicenseVerificationManager;
import com.hg.framework.manager.MoreGamesManager;

/**
 * This class is responsible for configuration the modules/design patterns to
 * know which implementation/classes to use.
 */
public class ProductFlavorsConfig extends AbstractProductFlavorsConfig {

	@Override
	public void init() {

		super.init();

		// This flavor stores false for using the online config plist and true for the offline
		// version, as strings in ProductFlavorsManager's game data.
		ProductFlavorsManager.setGameData(ProductFlavorsManager.GAME_DATA_KEY_USE_ONLINE_CONFIG_PLIST,
				String.valueOf(false));
		ProductFlavorsManager.setGameData(ProductFlavorsManager.GAME_DATA_KEY_OFFLINE_VERSION, String.valueOf(true));
	}

	@Override
	public void initLicensing() {
		// Every module in this flavor is bound to a framework dummy backend by fully qualified
		// class name. The module names must match the ones used for later calls, such as
		// BILLING_MODULE in requestPurchase.
		LicenseVerificationManager.create(ProductFlavorsManager.LICENSING_MODULE,
				"com.hg.framework.dummy.LicenseVerificationBackendDummy" // implementor class package and name
				, null // params
		);
	}

	@Override
	public void initAnalytics() {
		AnalyticsManager.create(ProductFlavorsManager.ANALYTICS_MODULE, // module name
				"com.hg.framework.dummy.AnalyticsBackendDummy" // implementor class package and name
				, null // params
		);
	}

	@Override
	public void initMoreGames() {
		MoreGamesManager.create(ProductFlavorsManager.MOREGAMES_MODULE, // module name
				"com.hg.framework.dummy.MoreGamesBackendDummy" // implementor class package and name
				, null // params
		);
	}

	@Override
    public void initDialogs() {
        DialogManager.create(ProductFlavorsManager.DIALOG_MODULE_DEFAULT, // module name
				"com.hg.framework.dummy.DialogBackendDummy" // implementor class
															// package and name
				, null // params
				);
    }

	@Override
	public void initAds() {
		AdManager.create(ProductFlavorsManager.ADS_MODULE, // module name
				"com.hg.framework.dummy.AdBackendDummy" // implementor class
														// package and name
				, null // params
				);
	}

	@Override
	public void initInterstitials() {
        InterstitialManager.create(ProductFlavorsManager.INTERSTITIAL_MODULE_DEFAULT, // module name
				"com.hg.framework.dummy.InterstitialBackendDummy", // implementor class package and name
				null // params
		);
	}

	@Override
	public void initBilling() {
        BillingManager.create(ProductFlavorsManager.BILLING_MODULE, // module name
				"com.hg.framework.dummy.BillingBackendDummy", // implementor class package and name
				null // params
		);
	}

	@Override
	public void initVirtualCurrency() {
	}
}
