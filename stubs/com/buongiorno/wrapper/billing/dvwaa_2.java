// Stand-in for the outside com.buongiorno.wrapper library, which this build cannot have:
// purchase setup and authentication of the wrapper's billing. Both do nothing, so nothing is
// owned or bought through it.
package com.buongiorno.wrapper.billing;

import android.app.Activity;

public class dvwaa_2
{
	public static void setInfo(int store, String packageName, String productId, String type, String payload)
	{
	}

	public static void doAuthActions(Activity activity)
	{
	}
}
