/*
 * Classifies the active connection into one of the string constants below. No usable network gives
 * DISABLED, Wi-Fi gives WIFI, and a mobile connection is refined into a carrier WAP label using
 * the preferred APN's user field and then the network's extra info, falling back to MOBILE. Any
 * exception anywhere in the lookup yields OTHR.
 */
package com.ixdetro.AdvSDK.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

public class NetUtil {
	/**
	 * @Fields NETWORK_CMWAP : 中国移动cmwap
	 */
	public static final String NETWORK_CMWAP = "CMWAP";
	/**
	 * @Fields NETWORK_CTWAP : 中国电信ctwap
	 */
	public static final String NETWORK_CTWAP = "CTWAP";
	/**
	 * @Fields NETWORK_DISABLED : 网络不可用(flight mode / no network)
	 */
	public static final String NETWORK_DISABLED = "DISABLED";
	/**
	 * @Fields NETWORK_GPRS : GPRS
	 */
	public static final String NETWORK_GPRS = "GPRS";
	/**
	 * @Fields NETWORK_MOBILE : 移动网络
	 */
	public static final String NETWORK_MOBILE = "MOBILE";
	/**
	 * @Fields NETWORK_OTHER : other network
	 */
	public static final String NETWORK_OTHER = "OTHR";
	/**
	 * @Fields NETWORK_UNIWAP : 联通uniwap
	 */
	public static final String NETWORK_UNIWAP = "UNIWAP";
	/**
	 * @Fields NETWORK_WIFI : WIFI network
	 */
	public static final String NETWORK_WIFI = "WIFI";
	/**
	 * Queried only for mobile connections to read the preferred APN's user column.
	 */
	public static final Uri URI_PREFERAPN = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * 获取当前网络类型
	 */
	public static String getNetworkType(Context context) {
		try {
			// "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
			ConnectivityManager cm = ((ConnectivityManager) context.getSystemService("connectivity"));
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Both a missing active network and one that is not available map to DISABLED.
			if (info == null) {
				return NETWORK_DISABLED;
			} else if (!info.isAvailable()) {
				return NETWORK_DISABLED;
			} else {
				int nType = info.getType();
				if (nType == ConnectivityManager.TYPE_WIFI) {
					return NETWORK_WIFI;
				} else if (nType == ConnectivityManager.TYPE_MOBILE) {
					// A null cursor skips the APN check and goes straight to the extra-info test.
					Cursor c = context.getContentResolver().query(URI_PREFERAPN, null, null, null, null);
					if (c != null) {
						c.moveToFirst();
						// Only the first row is read; an empty cursor or a missing "user" column
						// throws here, which the outer catch turns into OTHR.
						String user = c.getString(c.getColumnIndex("user"));
						if (!TextUtils.isEmpty(user)) {
							// Case-sensitive prefix test: a user of "ctwap@host" gives CTWAP,
							// while "CTWAP@host" falls through to the extra-info test.
							boolean isCTWAP = user.startsWith("ctwap");
							if (isCTWAP) {
								return NETWORK_CTWAP;
							}
						}
					}
					// 关闭cursor
					try {
						if (c != null) {
							if (!c.isClosed()) {
								c.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					String extrainfo = info.getExtraInfo();
					if (extrainfo != null) {
						// Lower-casing lets "CMWAP" and "cmwap" match alike, but only exact names
						// match, so "cmwap.x" ends as MOBILE.
						extrainfo = extrainfo.toLowerCase();
						if (extrainfo.equals("cmwap")) {
							return NETWORK_CMWAP;
						} else if (extrainfo.equals("uniwap")) {
							return NETWORK_UNIWAP;
						} else if (extrainfo.equals("uninet")) {
							return NETWORK_CTWAP;
						}
					}
					return NETWORK_MOBILE;
				} else {
					// Any connection type other than Wi-Fi and mobile is also reported as MOBILE.
					return NETWORK_MOBILE;
				}

			}
		} catch (Exception e) {
			return NETWORK_OTHER;
		}
	}
}
