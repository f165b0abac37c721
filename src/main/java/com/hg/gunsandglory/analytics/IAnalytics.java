/*
 * String and int constants for analytics reporting: page-view paths, event categories and actions,
 * custom-variable keys and scopes, in-app-purchase page names and labels for where an unlock or
 * ad-removal offer was opened. The interface declares no methods. Because interface fields are
 * implicitly public static final, an implementing class can use these names without qualifying
 * them.
 */
package com.hg.gunsandglory.analytics;

public interface IAnalytics {

	/**
	 * Predefined page view categories.
	 */
	public static final String PAGE_GAME = "game";
	public static final String PAGE_LEVEL = "level";
	/**
	 * Menu pages all start with "menu/", so reports that group by path prefix keep them together,
	 * apart from "game" and "level".
	 */
	public static final String PAGE_MENU_HELP = "menu/help";
	public static final String PAGE_MENU_MAIN = "menu/main";
	public static final String PAGE_FACTIONS = "menu/factions";
	public static final String PAGE_STATESELECT = "menu/stateselection";
	public static final String PAGE_LEVELSELECT = "menu/levelselection";
	public static final String PAGE_LEVELEND = "menu/levelend";

	/**
	 * Special page view category for pause time accounting in background.
	 */
	public static final String PAGE_APPLICATION_IN_BACKGROUND = "application_in_background";

	/**
	 * Google Analytics action categories.
	 */
	public static final String CATEGORY_APP = "CAT_APPLICATION";
	/**
	 * Category values carry a "CAT_" prefix and action values an "ACTION_" prefix; the recorded
	 * string is the value, not the constant name.
	 */
	public static final String CATEGORY_INFO = "CAT_INFO";
	public static final String CATEGORY_LEVEL = "CAT_LEVEL";
	public static final String CATEGORY_IAP = "CAT_IAP";

	/**
	 * Google Analytics actions.
	 */
	public static final String ACTION_MENU_CLICKED = "ACTION_CLICKED";
	/**
	 * Several constant names differ from their values (ACTION_LEVEL_START records
	 * "ACTION_LEVEL_LAUNCH", ACTION_MENU_CLICKED records "ACTION_CLICKED"), so renaming a constant
	 * leaves recorded data unchanged, while editing a value splits it from earlier data.
	 */
	public static final String ACTION_LEVEL_QUIT = "ACTION_LEVEL_QUIT";
	public static final String ACTION_LEVEL_RESTART = "ACTION_LEVEL_RESTART";
	public static final String ACTION_LEVEL_START = "ACTION_LEVEL_LAUNCH";

	public static final String ACTION_DB_ERROR = "ACTION_DATABASE_ERROR";

	/**
	 * A purchase attempt is recorded with ACTION_IAP_BUY and its outcome with one of success,
	 * refunded or fail.
	 */
	public static final String ACTION_IAP_BUY = "ACTION_BUY";
	public static final String ACTION_IAP_SUCCESS = "ACTION_BUY_SUCCESS";
	public static final String ACTION_IAP_REFUNDED = "ACTION_BUY_REFUNDED";
	public static final String ACTION_IAP_FAIL = "ACTION_BUY_FAIL";

	public static final String ACTION_SHOW = "ACTION_SHOW_INFO";

	public static final String ACTION_WAVE_START = "ACTION_WAVE_LAUNCH";

	/**
	 * Predefined user variable keys.
	 */
	public static final int VAR_KEY_DEVICE = 1;
	/**
	 * Keys and scopes (below) both use the values 1 to 3, so the int type does not stop one being
	 * passed where the other belongs.
	 */
	public static final int VAR_KEY_MEMORY = 2;
	public static final int VAR_KEY_PROFILES = 3;

	/**
	 * Analytics scopes.
	 */
	public static final int VAR_SCOPE_VISITOR = 1;
	public static final int VAR_SCOPE_SESSION = 2;
	public static final int VAR_SCOPE_PAGE = 3;

	/**
	 * Session name.
	 */
	public static final String SESSION_NAME = "UA-XXXXXXXX-X";

	/**
	 * IAP page views names.
	 */
	public static final String PAGE_IAP_RESPONSE_OK = "iap/response/ok";
	/**
	 * The success page nests under "iap/response/", while failure pages sit directly under "iap/"
	 * with a "response_fail_" prefix, so a filter on "iap/response/" matches only successes.
	 */
	public static final String PAGE_IAP_RESPONSE_FAIL_ERROR = "iap/response_fail_error";
	public static final String PAGE_IAP_RESPONSE_FAIL_BILLING_UNAVAILABLE = "iap/response_fail_billing_unavailable";
	public static final String PAGE_IAP_RESPONSE_FAIL_DEVELOPER_ERROR = "iap/response_fail_developer_error";
	public static final String PAGE_IAP_RESPONSE_FAIL_ITEM_UNAVAILABLE = "iap/response_fail_item_unavailable";
	public static final String PAGE_IAP_RESPONSE_FAIL_SERVICE_UNAVAILABLE = "iap/response_fail_service_unavailable";
	public static final String PAGE_IAP_RESPONSE_FAIL_USER_CANCELED = "iap/response_fail_user_canceled";
	
	public static final String PAGE_IAP_STATE_CHANGED_PURCHASED = "iap/statechanged/purchased";
	public static final String PAGE_IAP_STATE_CHANGED_CANCELED = "iap/statechanged/canceled";
	public static final String PAGE_IAP_STATE_CHANGED_REFUNDED = "iap/statechanged/refunded";
	
	/**
	 * The "from..." labels are single words, while the rest are slash-separated menu paths naming
	 * the screen whose button started the unlock or ad-removal offer.
	 */
	public static final String IAP_UNLOCK_DIFFICULTY = "fromdifficulty";
	public static final String IAP_UNLOCK_LEVELLOCKED = "fromlevellock";
	public static final String IAP_UNLOCK_LEVELS_MAPSELECT = "menu/stateselect/unlock_levels";
	public static final String IAP_UNLOCK_LEVELS_DIALOG = "menu/lock_dialog/unlock_levels";
	public static final String IAP_UNLOCK_LEVELS_LEVELSELECT = "menu/levelselect/unlock_levels";
	public static final String IAP_REMOVE_ADS = "menubutton/remove_ads";
	
	public static final String PAYLOAD_X_BUTTON = "x-button/remove_ads";
}
