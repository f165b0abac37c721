package com.hg.framework.listener;

import com.hg.framework.manager.billing.BillingError;

/**
 * Callbacks from a billing backend; all but onReceivedItemInformation name the module that raised
 * them.
 */
public interface IBillingBackendListener {
	
	/**
	 * This method is triggered after inquiring if InApp-Billing is supported with the current backend.
	 * 
	 * @param value
	 *   <code>true</code> is supported <code>false</code> is not supported.
	 */
	public void onInAppPurchaseSupported(String moduleIdentifier, boolean value);
	
	/**
	 * This method is triggered to create a native object holding the information of an item.
	 * 
	 * @param
	 * 	moduleIdentifier Identification string of the module
	 * @param
	 * 	type Type of in-app purchase item, like subscription or consumable.
	 * @param
	 * 	productIdentifier Identifier of the product
	 * @param
	 * 	extraData Any extra data for that product
	 */
	public void onCreateNativeItemInformation(String moduleIdentifier, String type, String productIdentifier, String extraData);
	
	/**
	 * This method is triggered when a purchase was successfully done.
	 * The identification string of the item is passed.
	 */
	public void onRequestPurchaseSuccess(String moduleIdentifier, String type, int receiptIdentifier);
	
	/**
	 * This method is triggered when an error occurs during purchasing an item.
	 * The error code and a description is passed.
	 */
	public void onRequestPurchaseFailure(String moduleIdentifier, String errorText, BillingError errorType);
	
	/**
	 * This method is triggered when a purchase was successfully restored.
	 * The identification string of the item is passed.
	 */
	public void onTransactionRestored(String moduleIdentifier, String purchase, int receiptIdentifier);
	
	/**
	 * This method is triggered when the item information was received.
	 * 
	 * @param receiptIdentifier identifier of the list request
	 */
	public void onReceivedItemInformation(String receiptIdentifier);
}
