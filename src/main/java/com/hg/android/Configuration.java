package com.hg.android;

import android.content.Context;

import com.hg.android.CoreTypes.NSDictionary;

/**
 * Feature switches of the build, read from the asset config.plist. A feature is on when its key
 * holds a value other than false; a missing key, a false value or an unreadable file means off.
 */
public class Configuration
{
	private static final String CONFIG_FILE = "config.plist";

	private static NSDictionary sFeatures;

	public static void init(Context context)
	{
		// null if the file is missing or cannot be parsed
		sFeatures = NSDictionary.dictionaryWithAsset(context, CONFIG_FILE);
	}

	/**
	 * @return the value configured for the feature, or null if the feature is off
	 */
	public static Object getFeature(String key)
	{
		// Before init has run, or when the asset could not be read, every feature is off.
		if (sFeatures == null)
		{
			return null;
		}

		Object value = sFeatures.objectForKey(key);
		// Only an explicit false turns a present key off; true, a string or a dictionary is handed
		// back as the feature's setting.
		if (Boolean.FALSE.equals(value))
		{
			return null;
		}
		return value;
	}
}
