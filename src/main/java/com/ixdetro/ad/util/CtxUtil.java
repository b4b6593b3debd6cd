/*
 * Reads this app's own version code and name from the package manager, with one lookup per call.
 * Any failure there is logged and mapped to -1 or "", and a null versionName also gives "".
 */
package com.ixdetro.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class CtxUtil {

	/**
	 * -1 when the package info cannot be read.
	 */
	public static int getVersionCode(Context context) {
		PackageInfo pi = getPackageInfo(context);
		return pi == null ? -1 : pi.versionCode;
	}

	/**
	 * "" when the package info cannot be read.
	 */
	public static String getVersionName(Context context) {
		PackageInfo pi = getPackageInfo(context);
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
