package com.hg.framework.manager;

/**
 * Reasons an ad request failed. Sent to the listeners as ordinal(), so the order is the code.
 */
public enum AdError {
	/**
	 * Add new reasons only at the end, or the listeners' codes shift.
	 */
	AD_ERROR_NETWORK,
	AD_ERROR_NO_FILL,
	AD_ERROR_INVALID_REQUEST,
	AD_ERROR_UNKNOWN
}
