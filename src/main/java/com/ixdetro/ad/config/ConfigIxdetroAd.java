/*
 * Gathers constants the ad SDK shares: request URLs built from one host, a version prefix and an
 * endpoint path, bundle type and position codes, and ad display types. requestParams reads app,
 * device, network and SIM details from the Context and returns them as string key/value pairs to
 * send with ad requests.
 */
package com.ixdetro.ad.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.CtxUtil;
import com.ixdetro.AdvSDK.util.DeviceUtil;
import com.ixdetro.AdvSDK.util.GeneralUtil;

import java.util.HashMap;

public class ConfigIxdetroAd {

	private static final String HOST = "http://service.ad.example";
	private static final String API_VERSION = "/v3";

	private static final String AD_LIST = "/ad/list";
	/**
	 * Each public URL is host + version + path concatenated once at class load, so changing HOST
	 * or API_VERSION moves every endpoint together.
	 */
	public static final String AD_REQUEST_URL = HOST + API_VERSION + AD_LIST;

	private static final String AD_BUNDLE = "/ad/bundle";
	public static final String AD_BUNDLE_URL = HOST + API_VERSION + AD_BUNDLE;

	private static final String AD_APPDETAIL = "/ad/appdetail";
	public static final String AD_APPDETAIL_URL = HOST + API_VERSION
			+ AD_APPDETAIL;

	private static final String AD_SPLASH = "/ad/splash";
	public static final String AD_SPLASH_URL = HOST + API_VERSION + AD_SPLASH;

	public static final String BUNDLE_TYPE_DEFAULT = "default";
	public static final String BUNDLE_TYPE_SPECIAL = "special";

	public static final int BUNDLE_POSITION_GUIDE = 1; //新手引导 
	public static final int BUNDLE_POSITION_SPLASH = 2; //闪屏 跳转
	public static final int BUNDLE_POSITION_APP = 3; //应用内 跳转

	/**
	 * 展示类型 1、display，即Nativead单图广告 2、web，即跳转到网页 3、apk，即apk下载推广
	 */
	public static final String TYPE_DISPLAY = "display";
	public static final String TYPE_WEB = "web";
	public static final String TYPE_APK = "apk";

	/**
	 * Returns an empty map when context is null. Any Exception or Error thrown by a helper is
	 * printed and swallowed, so the caller gets whichever keys were put before the failure. Keys
	 * are added in the order written, so the later optional ones are the first to go missing.
	 */
	public static HashMap<String, String> requestParams(Context context,
			String app, String ch) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (context != null) {
			try {
				params.put("app", app);
				params.put("ver", CtxUtil.getAppVersionCode(context) + "");// app版本号
				params.put("ch", ch);
				params.put("did", DeviceUtil.getUniqueID(context));
				params.put("appPackageName", context.getPackageName());
				// Height comes first: a real display height of 1920 and a width of 1080 yield
				// "1920*1080".
				params.put("resolution", DeviceUtil.getRealDisplayH(context)
						+ "*" + DeviceUtil.getDisplayW(context));
				params.put("osName", "Android"); // 操作系统名
				params.put("device_brand", Build.BRAND); // 设备品牌
				params.put("osVer", Build.VERSION.SDK); // 系统版本号
				params.put("ct", DeviceUtil.getNetworkTypeYD(context) + "");// 网络类型
				// The detailed mobile network type "dct" is added only when the network type code
				// is 3, the same code sent as "ct".
				if (DeviceUtil.getNetworkTypeYD(context) == 3) {// 移动网络时附带具体网络类型
					params.put("dct", DeviceUtil.getMobleNetworkType(context)
							+ "");// int
				}
				params.put("dn", DeviceUtil.getDeviceModel());// 设备产品型号
																// String
				params.put("z", GeneralUtil.getTimeZone());// 时区
				params.put("o", "p"); // 屏幕方向
				params.put("sc_a", DeviceUtil.getDisplayDensity(context) + "");// density

				// Optional SIM and cell values are left out when empty, or when -1 for lac and
				// cid, so the server sees the key absent rather than blank. Each helper is called
				// twice, once to test the value and once to store it.
				if (!TextUtils.isEmpty(DeviceUtil.getMCC(context))) {
					params.put("mcc", DeviceUtil.getMCC(context));
				}
				if (!TextUtils.isEmpty(DeviceUtil.getMNC(context))) {
					params.put("mnc", DeviceUtil.getMNC(context));
				}
				if (!TextUtils.isEmpty(DeviceUtil.getSimCountryIso(context))) {
					params.put("iso", DeviceUtil.getSimCountryIso(context));
				}
				if (!TextUtils.isEmpty(DeviceUtil.getSimOperatorName(context))) {
					params.put("cn", DeviceUtil.getSimOperatorName(context));
				}
				if (DeviceUtil.getLac(context) != -1) {
					params.put("lac", DeviceUtil.getLac(context) + "");
				}
				if (DeviceUtil.getCid(context) != -1) {
					params.put("cid", DeviceUtil.getCid(context) + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return params;
	}
}
