package com.hg.framework.dummy;

import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingBackend;

import java.util.HashMap;

/**
 * Dummy interface implementation of a billing backend.
 *
 * @hide
 */
public class BillingBackendDummy implements BillingBackend {

	/**
	 * Kept only so the reporting callbacks can name this module.
	 */
	String mModuleIdentifier;
	
	/**
	 * Default constructor.
	 * 
	 * @param moduleIdentifier the module identifier
	 * @param properties the properties
	 */
	public BillingBackendDummy(String moduleIdentifier, HashMap<String, String> properties) {
		mModuleIdentifier = moduleIdentifier;
	}
	
	@Override
	public void init() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void isBillingSupported() {
		
		// no billing supported
		BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, false);
	}
	
	@Override
	public void requestItemInformation() {
		
		// return with no information set
		BillingManager.fireOnReceivedItemInformation(mModuleIdentifier);
	}

	/**
	 * No callback is fired, so a purchase request never completes.
	 */
	@Override
	public void requestPurchase(String itemId) {		
	}
	
	@Override
	public void consumePurchase(String itemId) {
	}

	@Override
	public void requestRestoreTransactions() {
	}

	@Override
	public boolean isConsumeableItem(String itemId) {		
		return false;
	}
}
