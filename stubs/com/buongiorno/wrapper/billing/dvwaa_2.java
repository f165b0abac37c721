// Stand-in for the outside com.buongiorno.wrapper library, which this build cannot have:
// purchase setup, authentication, and the store's item and purchase lists of the wrapper's
// billing. The lists are empty unless a test's own call fills them, so nothing is owned or
// bought through it.
package com.buongiorno.wrapper.billing;

import android.app.Activity;

import java.util.ArrayList;

public class dvwaa_2
{
	public static void setInfo(int store, String packageName, String productId, String type, String payload)
	{
	}

	public static void doAuthActions(Activity activity)
	{
	}

	public static final ArrayList<SkuDetail> skuDetails = new ArrayList<SkuDetail>();
	public static final ArrayList<SkuDetail> purchases = new ArrayList<SkuDetail>();

	public static ArrayList<SkuDetail> getSkuDetails(String packageName)
	{
		return new ArrayList<SkuDetail>(skuDetails);
	}

	public static ArrayList<SkuDetail> getPurchases(String packageName)
	{
		return new ArrayList<SkuDetail>(purchases);
	}

	public static void consumePurchase(String packageName, String productId)
	{
		purchases.removeIf(p -> p.productId.equals(productId));
	}
}
