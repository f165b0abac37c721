package com.hg.framework.manager.billing;

/**
 * Interface of a billing backend. Implementations are created by BillingManager through
 * reflection and need a public (String, HashMap&lt;String, String&gt;) constructor. Answers come
 * back through the BillingManager.fireOn... callbacks.
 */
public interface BillingBackend {

	public void init();

	public void dispose();

	/**
	 * Answers through BillingManager.fireOnInAppPurchaseSupported.
	 */
	public void isBillingSupported();

	public void requestItemInformation();

	public void requestPurchase(String itemId);

	/**
	 * Pairs with isConsumeableItem, which tells callers whether an item is of the consumable kind.
	 */
	public void consumePurchase(String itemId);

	public void requestRestoreTransactions();

	public boolean isConsumeableItem(String itemId);
}
