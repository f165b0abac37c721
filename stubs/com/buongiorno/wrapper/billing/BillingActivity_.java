// Stand-in for the outside com.buongiorno.wrapper library, which this build cannot have:
// the purchase screen. It answers unpaid: it closes at once with RESULT_CANCELED, buying nothing.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;

public class BillingActivity_ extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
