/*
 * Collects device, screen, network, SIM and cell values for ad requests; each getter reads one
 * platform source and falls back to a fixed value when the read fails. The telephony getters all
 * go through getTelephony, and getMCC and getMNC split the same operator string from
 * getSimOperator. getUniqueID is the only method that writes state: it stores a generated id in
 * the preference file that PrefUtil also uses, under its own key.
 */
package com.ixdetro.AdvSDK.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 广告请求需要的设备和网络信息. Getters return "", -1 or 0 rather than throw when a value cannot be
 * read (no SIM, no permission).
 */
public class DeviceUtil {

	/** getNetworkTypeYD results */
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	/**
	 * Any connected network that is not Wi-Fi maps to this value, not only cellular ones.
	 */
	public static final int NETWORK_MOBILE = 3;

	/**
	 * PrefUtil uses the same file name, so the keys written here and there share one namespace and
	 * must not clash.
	 */
	private static final String PREF_NAME = "ixdetro_adv_sdk";
	private static final String KEY_UNIQUE_ID = "unique_id";

	/**
	 * Today as a number, e.g. 20160315, to compare with ad start and end dates.
	 */
	public static int currentTimeYYYYMMDD() {
		// Locale.US keeps the formatted digits Western, so parseInt receives plain digits whatever
		// the device language is.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	/**
	 * ANDROID_ID when available, otherwise a random id made once and kept in preferences.
	 */
	public static synchronized String getUniqueID(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(id)) {
				return id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_UNIQUE_ID, null);
		// The first call that finds no ANDROID_ID makes a 32-character hex id (a UUID without its
		// four hyphens) and commits it synchronously, so later calls return the same id even after
		// a restart; synchronized stops two threads from each generating one.
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_UNIQUE_ID, id).commit();
		}
		return id;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static float getDisplayDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getDisplayW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Full screen height including system bars.
	 */
	public static int getRealDisplayH(Context context) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getRealMetrics(dm);
			return dm.heightPixels;
		} catch (Exception e) {
			// If any exception occurs, the height comes from the resource metrics instead, and
			// that height may leave out the system bars.
			return context.getResources().getDisplayMetrics().heightPixels;
		}
	}

	/**
	 * NETWORK_WIFI, NETWORK_MOBILE, or NETWORK_NONE when offline.
	 */
	public static int getNetworkTypeYD(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return NETWORK_NONE;
			}
			return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
		} catch (Exception e) {
			return NETWORK_NONE;
		}
	}

	/**
	 * TelephonyManager.NETWORK_TYPE_* of the mobile connection, 0 when unknown.
	 */
	public static int getMobleNetworkType(Context context) {
		try {
			return getTelephony(context).getNetworkType();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getMCC(Context context) {
		String op = getSimOperator(context);
		// The MCC is the first three characters of the operator code: for example "12345" gives
		// "123", and getMNC gives "45".
		return op.length() >= 3 ? op.substring(0, 3) : "";
	}

	public static String getMNC(Context context) {
		String op = getSimOperator(context);
		// A code of exactly three characters gives "" here, while getMCC still returns those three
		// characters.
		return op.length() > 3 ? op.substring(3) : "";
	}

	public static String getSimCountryIso(Context context) {
		try {
			String iso = getTelephony(context).getSimCountryIso();
			return iso == null ? "" : iso;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimOperatorName(Context context) {
		try {
			String name = getTelephony(context).getSimOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Location area code of the GSM cell, -1 when unknown.
	 */
	public static int getLac(Context context) {
		GsmCellLocation location = getGsmCellLocation(context);
		// Only a GSM cell location gives values; a location of another kind, or no location, gives
		// -1 through getGsmCellLocation.
		return location == null ? -1 : location.getLac();
	}

	/**
	 * Cell id of the GSM cell, -1 when unknown.
	 */
	public static int getCid(Context context) {
		GsmCellLocation location = getGsmCellLocation(context);
		return location == null ? -1 : location.getCid();
	}

	private static GsmCellLocation getGsmCellLocation(Context context) {
		try {
			Object location = getTelephony(context).getCellLocation();
			return location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String getSimOperator(Context context) {
		try {
			String op = getTelephony(context).getSimOperator();
			return op == null ? "" : op;
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
