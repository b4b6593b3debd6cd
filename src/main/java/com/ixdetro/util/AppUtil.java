package com.ixdetro.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;

/**
 * Facts about this app that the config request sends.
 */
public class AppUtil {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /** The channel from the manifest meta-data UMENG_CHANNEL; "" if none is set. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                Object value = meta.get(CHANNEL_KEY);
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            LogUtil.e("AppUtil", "getChannel", e.toString());
        }
        return "";
    }

    /** The versionName of the installed package; "" if it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            LogUtil.e("AppUtil", "getVersionName", e.toString());
            return "";
        }
    }

    /** The language of the current configuration, e.g. "zh" or "en". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }
}
