/*
 * Holds one store item: its identifier and consumable flag are fixed at construction, and its
 * name, price, currency and display price stay unset until one of the JSON update methods fills
 * them from a store item description.
 */
package com.hg.framework.manager.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemData {
    private final String mItemIdentifier;
    private final boolean mIsConsumeable;
    private String mItemName;
    private double mItemPrice;
    private String mItemPriceString;
    private String mItemCurrency;

    /**
     * Opaque store object, set only by updateFromJsonObjectWithSKU and handed back unchanged.
     */
    private Object mSKUDetails;

    public ItemData(String itemIdentifier, boolean isConsumeable) {
        mItemIdentifier = itemIdentifier;
        mIsConsumeable = isConsumeable;
    }

    public String getItemIdentifier() {
        return mItemIdentifier;
    }
    
    public boolean getIsConsumable() {
        return mIsConsumeable;
    }
    
    public double getItemPrice() {
        return mItemPrice;
    }
    
    public String getItemPriceString() {
        return mItemPriceString;
    }
    
    public String getItemName() {
        return mItemName;
    }
    
    public String getItemCurrency() {
        return mItemCurrency;
    }
    
    public void updateFromJsonObject(JSONObject object) throws JSONException {
        mItemName = object.getString("title");
        // The price arrives in millionths of the currency unit, so 1990000 becomes 1.99.
        mItemPrice =(double) object.getInt("price_amount_micros") / 1000000.0;
        mItemCurrency = object.getString("price_currency_code");

        // The display price is taken as given by the store, for example with its currency symbol.
        mItemPriceString = object.getString("price");
    }
    
	public void updateFromJsonObjectWithSKU(JSONObject object, Object marketObject) throws JSONException {
		updateFromJsonObject(object);
		mSKUDetails = marketObject;
    }

    public Object getSKUDetails() {
        return mSKUDetails;
    }

}  //end class ItemData
