package com.ixdetro.ad.util;

import android.util.Log;

/**
 * 广告模块日志. Messages below the level are dropped: 3 (debug) logs everything here, 8 nothing.
 */
public class LogUtil {

	private static int sLogLevel = 8;

	public static void setLogLevel(int level) {
		sLogLevel = level;
	}

	public static void i(String tag, String msg) {
		if (sLogLevel <= Log.INFO) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (sLogLevel <= Log.ERROR) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
