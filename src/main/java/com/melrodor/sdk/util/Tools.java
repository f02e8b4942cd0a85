/*
 * Reads typed values from the app's manifest meta-data, returning the caller's default when a key
 * is absent or the lookup fails.
 */
package com.melrodor.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Tools {
	public static int getIntMetaData(Context context, String key, int def) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; the resulting exception is
			// swallowed and def is returned.
			return appInfo.metaData.getInt(key, def);
		} catch (Exception e) {}
		return def;
	}
	
	public static String getStringMetaData(Context context, String key, String def) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String value = appInfo.metaData.getString(key);
			// A key holding a non-string value also reads as null here and falls back to def.
			if (value != null) {
				return value;
			}
		} catch (Exception e) {}
		return def;
	}
}
