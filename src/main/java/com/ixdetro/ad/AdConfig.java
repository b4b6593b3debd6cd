package com.ixdetro.ad;

import android.text.TextUtils;

import com.ixdetro.ad.util.LogUtil;

/**
 * Static settings shared by all requests. The channel accessors are synchronized so a set and a
 * get never interleave.
 */
public class AdConfig {
	public static final int NATIVE_AD_API_VERSION = 1;

	public final static String native_ad_url = "http://service.ad.example/v3/ad";
	public final static String online_config_url = "http://service.ad.example/v3/ad/config/wallpaper";
	public final static String AD_TYPE_APK = "apk";
	public final static String AD_TYPE_WEB = "web";
	public final static String AD_TYPE_DISPLAY = "display";

	private static String Channel_Default = "ixdetro";
	protected static String sChannel = Channel_Default;

	/**
	 * 调试模式
	 */
	public synchronized static void setDebug(boolean debug) {
		// 8 is above every log level, so nothing is logged
		LogUtil.setLogLevel(debug ? 3 : 8);
	}

	/**
	 * 频道设置
	 */
	public synchronized static void setChannel(String channel) {
		// Null or empty is accepted here; getChannel substitutes the default.
		sChannel = channel;
	}

	/**
	 * 获取频道
	 */
	public synchronized static String getChannel() {
		// Falls back to "ixdetro", so this never returns null or empty.
		return TextUtils.isEmpty(sChannel) ? Channel_Default : sChannel;
	}

}
