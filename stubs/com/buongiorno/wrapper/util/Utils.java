// Stand-in for the outside com.buongiorno.wrapper library, which this build cannot have:
// exit() ends the process (not when running under Robolectric, where it would end the test run);
// filterPackageInfo() leaves the package info as it is.
package com.buongiorno.wrapper.util;

import android.content.pm.PackageInfo;
import android.os.Build;

public class Utils
{
	public static void exit(int status)
	{
		if ("robolectric".equals(Build.FINGERPRINT))
		{
			return;
		}
		System.exit(status);
	}

	public static void filterPackageInfo(PackageInfo packageInfo)
	{
	}
}
