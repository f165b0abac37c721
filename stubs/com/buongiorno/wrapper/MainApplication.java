// Stand-in for the outside com.buongiorno.wrapper library, which this build cannot have:
// a plain Application that keeps itself in the static context field once it is created.
package com.buongiorno.wrapper;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application
{
	public static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = this;
	}
}
