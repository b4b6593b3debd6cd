/*
 * Supplies the device, OS, network, screen and locale values for native ad requests. Each getter
 * stands alone and reads the platform at call time, with nothing cached. Telephony values come
 * through getTelephony, and the network and Wi-Fi getters fall back to "" when their system
 * service fails.
 */
package com.ixdetro.ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * 原生广告请求需要的设备信息. Every getter returns "" (or 0) instead of throwing when the value
 * cannot be read, e.g. without the phone permission.
 */
public class DeviceUtil {

	public static String getOS() {
		return "android";
	}

	public static String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static int getOSVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAndroidID(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMEI(Context context) {
		try {
			String id = getTelephony(context).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			String id = getTelephony(context).getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff".
	 */
	public static String getMACAddress(Context context) {
		try {
			// Only the interface named wlan0 is used; if there is no such interface, or listing
			// the interfaces throws, the result is "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(ni.getName())) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				// A wlan0 with no readable address ends the search at once with "".
				if (mac == null) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// %02x prints a byte as two unsigned hex digits, so for example -1 gives ff
					// and every octet is two lowercase digits.
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * "wifi", "mobile", or "" when offline.
	 */
	public static String getNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "";
			}
			// Any connected network that is not Wi-Fi counts as "mobile".
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Exception e) {
			return "";
		}
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * This is the height from the resource metrics, which can leave out the system bars, unlike
	 * AdvSDK DeviceUtil.getRealDisplayH.
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * e.g. "zh-CN".
	 */
	public static String getCurrentLanguage() {
		Locale locale = Locale.getDefault();
		// A locale with no country gives a trailing hyphen, for example "en-".
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	public static String getWiFiSSID(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String ssid = info == null ? null : info.getSSID();
			// Every double quote is removed, including the pair the platform puts around the
			// network name.
			return ssid == null ? "" : ssid.replace("\"", "");
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
