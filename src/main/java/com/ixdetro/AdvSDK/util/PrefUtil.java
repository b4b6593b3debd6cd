/*
 * Reads and writes booleans in the SDK's private preference file, which also holds DeviceUtil's
 * generated id; commit writes synchronously, so putBoolean waits on the disk and a read made right
 * after sees the value.
 */
package com.ixdetro.AdvSDK.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告SDK自己的 SharedPreferences
 */
public class PrefUtil {

	private static final String PREF_NAME = "ixdetro_adv_sdk";

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPref(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
