// Stand-in for the outside com.buongiorno.wrapper library, which this build cannot have:
// the description of a store item, with the fields the billing-test listeners read.
package com.buongiorno.wrapper.billing;

public class SkuDetail
{
	public String productId;
	public String type;
	public String title;
}
