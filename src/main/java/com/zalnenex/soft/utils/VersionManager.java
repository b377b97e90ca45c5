/*
 * Reads the app's version name and code from PackageManager once and caches them in static fields.
 * The methods are synchronized, so concurrent first calls perform a single lookup.
 */
package com.zalnenex.soft.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionManager{

	public static String VERSIONNAME  = null;
	public static int VERSIONCODE = 0;

	public static synchronized String getVersionName(Context context) {
		if(VERSIONNAME != null){
			return VERSIONNAME;
		}
		// If the package lookup fails, "0.0.0" is cached and returned from then on.
		String version = "0.0.0";
		try {
			PackageInfo pi = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		VERSIONNAME = version;
		return version;
	}

	public static synchronized int getVersionCode(Context context) {
		// 0 doubles as "not loaded yet", so a failed lookup, which leaves 0, is retried on every
		// call.
		if(VERSIONCODE != 0){
			return VERSIONCODE;
		}
		int versioncode = 0;
		try {
			// ---get the package info---
			PackageInfo pi = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versioncode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		VERSIONCODE = versioncode;
		return versioncode;
	}

}
