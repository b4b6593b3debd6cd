package com.ixdetro.util;

import android.os.Build;

/**
 * Android version checks.
 */
public class VerUtil {

    /** True when the device runs API level sdk or newer. */
    public static boolean sdkSupport(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static int sdkVer() {
        return Build.VERSION.SDK_INT;
    }

    /** The release name, e.g. "9". */
    public static String sdkVerName() {
        return Build.VERSION.RELEASE;
    }
}
