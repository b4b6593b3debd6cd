package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.config.ConfigMapLoader;
import com.ixdetro.picasso.UmengKey;

import java.util.ArrayList;
import java.util.Map;

/**
 * Online parameters. They come from the remote config map that ConfigMapLoader fetches and keeps
 * (the last response is cached, so values survive a restart without network).
 */
public class UmengOnlineUtil {

    private UmengOnlineUtil() {
    }

    /**
     * @return the value, or null when the parameter is not set
     */
    public static String getConfigParam(Context context, String key) {
        Map<String, String> configMap = ConfigMapLoader.getResponseMap(context.getApplicationContext());
        return configMap == null ? null : configMap.get(key);
    }

    /**
     * A comma-separated parameter as a list, e.g. "a, b,c" gives [a, b, c]. Never null; an unset
     * parameter gives an empty list.
     */
    public static ArrayList<String> getConfigParams(Context context, String key) {
        ArrayList<String> list = new ArrayList<String>();
        String value = getConfigParam(context, key);
        if (!TextUtils.isEmpty(value)) {
            for (String item : value.split(",")) {
                item = item.trim();
                if (item.length() > 0) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * The VIP switch: on only when the parameter is "true" (any case).
     */
    public static boolean isOpenVip(Context context) {
        return "true".equalsIgnoreCase(getConfigParam(context, UmengKey.OnlineParamsKey.IS_OPEN_VIP));
    }

    /**
     * Fetches the parameters again; readers see the new values once the response has arrived.
     */
    public static void updateOnlineConfig(Context context) {
        new ConfigMapLoader(context.getApplicationContext()).enableRefresh(true).request();
    }
}
