/*
 * Turns a parameter map into a URL query string and supplies a cached map of device, app and
 * channel fields for ad requests. createDefaultParams fills a static map on its first call and
 * returns that same instance on every later call. parseURL encodes any map through
 * encodeParameters and joins it to the base URL with "?" or "&", depending on whether the URL
 * already holds a query.
 */
package com.ixdetro.ad.nativead.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.AdConfig;
import com.ixdetro.ad.util.CtxUtil;
import com.ixdetro.ad.util.DeviceUtil;
import com.ixdetro.ad.util.LogUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParseUtil {

    private static final String tag = "UrlParseUtil";

    /**
     * Lazily filled cache of default parameters, returned by reference to every caller, so changes
     * made by one caller are seen by all.
     */
    private static HashMap<String, String> params;

    public static String parseURL(String url, HashMap<String, String> params) {
        String encodedParams = encodeParameters(params, "utf-8");
        if (encodedParams == null) {
            encodedParams = "";
        }
        if (TextUtils.isEmpty(url)) {
            url = null;
        } else {
            // A base of "path?x=2" with {a=1} becomes "path?x=2&a=1"; "path" becomes "path?a=1".
            // An empty map still adds a trailing "?" or "&".
            if (url.contains("?")) {
                url = url + "&" + encodedParams;
            } else {
                url = url + "?" + encodedParams;
            }
        }
        return url;
    }

    public static HashMap<String, String> createDefaultParams(Context context) {
        // Once built, the map is never rebuilt, so values such as network or wifissid reflect the
        // first call.
        if (params != null) {
            return params;
        }

        // params is assigned before filling, so if a getter throws, the partly filled map is still
        // cached and returned from then on, with the later keys missing.
        params = new HashMap<>();
        try {
                String u = System.getProperty("http.agent");
                params.put("os", DeviceUtil.getOS());
                params.put("osversion_name", DeviceUtil.getOSVersionName());
                params.put("osversion_code", "" + DeviceUtil.getOSVersionCode());
                params.put("appversion", CtxUtil.getVersionName(context));
                params.put("appversioncode", "" + CtxUtil.getVersionCode(context));
                params.put("androidid", DeviceUtil.getAndroidID(context));

                params.put("imei", DeviceUtil.getIMEI(context));
                params.put("mac", DeviceUtil.getMACAddress(context));

                params.put("apppackagename", context.getPackageName());

                params.put("imsi", DeviceUtil.getIMSI(context));
                params.put("ua", u);
                params.put("network", DeviceUtil.getNetwork(context));
                params.put("screenwidth", "" + DeviceUtil.getScreenWidth(context));
                params.put("screenheight", "" + DeviceUtil.getScreenHeight(context));
                params.put("manufacturer", DeviceUtil.getManufacturer());
                params.put("brand", DeviceUtil.getBrand());
                params.put("model", DeviceUtil.getModel());
                params.put("language", DeviceUtil.getCurrentLanguage());
                params.put("wifissid", DeviceUtil.getWiFiSSID(context));

                params.put("channel", AdConfig.getChannel());
                // apiver is the one fixed value in the map.
                params.put("apiver", "1");


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    private static String encodeParameters(Map<String, String> params, String paramsEncoding) {
        // A null or empty map gives "", and so does an encoding failure, since res keeps its
        // initial value.
        String res = "";
        if (params != null && !params.isEmpty()) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    String value = entry.getValue();
                    // Null or empty values are sent as "key=", because URLEncoder.encode would
                    // throw on null.
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                    encodedParams.append('&');
                }
                // Drops the trailing '&' left by the last entry; the map is non-empty here, so
                // there is at least one. Entry order follows HashMap iteration, not insertion
                // order.
                encodedParams.delete(encodedParams.length() - 1, encodedParams.length());

                res = encodedParams.toString();
            } catch (Exception uee) {
                LogUtil.e(tag, "Encoding not supported: " + paramsEncoding);
                if (uee != null) {
                    uee.printStackTrace();
                }
            }

        }
        return res;
    }
}
