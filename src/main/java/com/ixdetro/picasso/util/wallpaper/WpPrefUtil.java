/*
 * Stores one boolean preference through PrefUtil that says whether downloads go to external
 * storage; it reads as false until something sets it.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;

import com.ixdetro.util.PrefUtil;

public class WpPrefUtil {

	private static final String KEY_DOWNLOAD_EXTERNAL_STORAGE = "key_download_external_storage";
	
	/**
	 * external storage
	 */
	public static boolean isDownloadToExStorage(Context context) {
		return PrefUtil.getBoolean(context, KEY_DOWNLOAD_EXTERNAL_STORAGE, false);
	}

	/**
	 * @param isUse
	 */
	public static void setDownloadToExStorage(Context context, boolean isUse) {
		PrefUtil.putBoolean(context, KEY_DOWNLOAD_EXTERNAL_STORAGE, isUse);
	}
	
}
