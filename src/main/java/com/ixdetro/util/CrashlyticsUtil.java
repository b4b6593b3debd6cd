package com.ixdetro.util;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting front. No crash-reporting SDK is bundled, so caught exceptions go to the log
 * (while debugging is on) with their full stack trace.
 */
public class CrashlyticsUtil {

    private static final String TAG = "CrashlyticsUtil";
    private static Context sAppContext;

    /** Called by every launcher activity; only the first call has an effect. */
    public static synchronized void startCrashlytic(Context context) {
        if (sAppContext != null || context == null) {
            return;
        }
        sAppContext = context.getApplicationContext();
        LogUtil.i(TAG, "startCrashlytic", "crash reporting started");
    }

    /** Records an exception that was caught and handled. */
    public static void logException(Throwable e) {
        if (e == null) {
            return;
        }
        LogUtil.e(TAG, "logException", Log.getStackTraceString(e));
    }
}
