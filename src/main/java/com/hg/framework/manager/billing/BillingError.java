package com.hg.framework.manager.billing;

/**
 * Reasons a purchase failed. Sent to the listeners as ordinal(), so the order is the code.
 */
public enum BillingError {
	/**
	 * Append new errors at the end; reordering changes the codes listeners receive.
	 */
	ERROR_USER_CANCELED,
	ERROR_NETWORK_ERROR,
	ERROR_BILLING_NOT_SUPPORTED,
	ERROR_ITEM_UNAVAILABLE,
	ERROR_DEVELOPER_ERROR,
	ERROR_ITEM_ALREADY_OWNED
}
