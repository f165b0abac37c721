package com.hg.gunsandglory;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.InterstitialManager;

import java.util.HashMap;

/**
 * Manager for handling product flavors and their realization of features.
 */
public class ProductFlavorsManager {

	// --------------------------------------------------------------------------------------------
	// CONSTANTS (IDs and their properties for all release platforms/flavors).

	// -- GAME DATA KEYS
	public static final String GAME_DATA_KEY_USE_BILLING_BACKEND = "use.billing.backend";
	public static final String GAME_DATA_KEY_FREE_VERSION = "free.version";
	public static final String GAME_DATA_KEY_OFFLINE_VERSION = "offline.version";
	public static final String GAME_DATA_KEY_USE_ONLINE_CONFIG_PLIST = "use.online.config.plist";
	public static final String GAME_DATA_KEY_USE_VIRTUAL_CURRENCY = "use.virtual.currency";
	public static final String GAME_DATA_KEY_USE_RATE_ME = "use.rate.me";

	// -- MODULE NAMES
	public static final String ANALYTICS_MODULE = "MyAnalytics";
	public static final String LICENSING_MODULE = "GoogleLicensing";
	public static final String MOREGAMES_MODULE = "MyMoreGames";
	public static final String DIALOG_MODULE_DEFAULT = "DefaultDialog";
	public static final String DIALOG_MODULE_RATEME = "MyRateMe";
	public static final String DIALOG_MODULE_FACEBOOK_LIKE = "MyFacebookLikeDialog";
	public static final String DIALOG_MODULE_PURCHASE = "MyPurchaseDialog";
	public static final String ADS_MODULE = "MyAds";
	public static final String INTERSTITIAL_MODULE_DEFAULT = "DefaultInterstitials";
	public static final String INTERSTITIAL_MODULE_ADMOB = "AdmobInterstitials";
	public static final String INTERSTITIAL_MODULE_ADCOLONY = "AdColonyInterstitials";
	public static final String BILLING_MODULE = "MyBilling";
	public static final String VIRTUALCURRENCY_MODULE_IRONSOURCE = "IronSourceVirtualCurrency";
	public static final String VIRTUALCURRENCY_MODULE_FYBER = "FyberVirtualCurrency";
	
	// --------------------------------------------------------------------------------------------

	static ProductFlavorsConfig productFlavorsConfigInstance = null;

	// storage for misc properties of game engine
	private static HashMap<String, String> gameData = new HashMap<String, String>();

	/**
	 * Initialization of project flavors.
	 */
	public static void init() {

		// Only the first call builds and applies the config; later calls are no-ops. Not
		// synchronized, so concurrent first calls could each create one.
		if (productFlavorsConfigInstance != null) {
			return;
		}

		productFlavorsConfigInstance = new ProductFlavorsConfig();

		// -- APPLY FLAVOR SETTINGS
		productFlavorsConfigInstance.init();
	}

	/**
	 * Calls {@link AbstractProductFlavorsConfig#initInterstitials()}.
	 */
	public static void initInterstitials() {
		// Makes sure the flavor config exists before use, so this can be called before init.
		init();
		productFlavorsConfigInstance.initInterstitials();

		// initialize the default interstitial module
		InterstitialManager.init(ProductFlavorsManager.INTERSTITIAL_MODULE_DEFAULT);
	}

	/**
	 * Calls {@link AbstractProductFlavorsConfig#initVirtualCurrency()}.
	 */
	public static void initVirtualCurrency() {
		init();
		productFlavorsConfigInstance.initVirtualCurrency();
	}

	/**
	 * Stores a <code>String</code> value in the game data.
	 * 
	 * @param key
	 * @param value
	 */
	public static void setGameData(String key, String value) {
		// Values are stored as strings; the boolean getters below parse them through
		// FrameworkWrapper.
		gameData.put(key, value);
	}

	public static HashMap<String, String> getGameData() {
		// Returns the live map, not a copy, so callers can change the stored settings.
		return gameData;
	}

	/**
	 * Returns <code>true</code> if free version is set.
	 * 
	 * @return
	 */
	public static boolean isFreeVersion() {
		// Defaults to false when the key is not set; the flavor config shown never sets it.
		return FrameworkWrapper.getBooleanProperty(GAME_DATA_KEY_FREE_VERSION, gameData, false);
	}

	public static boolean isBillingEnabled() {
		// Defaults to true when the key is not set, so billing is on unless a flavor turns it off.
		return FrameworkWrapper.getBooleanProperty(GAME_DATA_KEY_USE_BILLING_BACKEND, gameData, true);
	}
}
