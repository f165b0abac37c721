// Stand-in for the outside com.buongiorno.wrapper library, which this build cannot have:
// starts the intent on the given activity, as Activity.startActivity(ForResult) does. A failed
// start (e.g. ActivityNotFoundException) is thrown to the caller, which may fall back on it.
package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Intent;

public class StartActivity
{
	public static void startActivity(Activity activity, Intent intent)
	{
		activity.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode)
	{
		activity.startActivityForResult(intent, requestCode);
	}
}
