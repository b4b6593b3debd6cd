package com.selrotor;

import android.content.Context;
import android.os.Build;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SelectiveExceptionHandler;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.SecuredPreferences;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

final class CrashReporter {

    private static long keyMultiplier = 294460026269350461L;
    WeakReference<Context> contextRef;
    boolean cacheEnabled = false;
    SecuredPreferences preferences;
    private HashSet<String> packages;
    static RequestCache requestCache;
    private static char[] keyChars = new char[]{};
    static final Logger logger = new Logger();
    private static String appInfoCode = null;
    private static String appInfoName = null;
    private static String appInfoValue = null;
    private static String osRelease = null;
    private static String deviceModel = null;
    private static String deviceManufacturer = null;
    private static CrashReporter instance = null;
    String errorReportUrl;
    private CrashReporterListener listener = new CrashReporterListener(this);
    private SelectiveExceptionHandler exceptionHandler;
    private boolean started = false;

    private CrashReporter(Context context) {
        if (requestCache == null) {
            try {
                requestCache = new RequestCache(context, decodeString('\u0000', 3, 0).intern());
            } catch (IOException e) {
                logger.e(e, decodeString('\u0000', 10, 3).intern());
            }
        }
        this.packages = new HashSet<>();
        this.packages.add(getClass().getPackage().getName());
        this.packages.add(decodeString('\u0000', 23, 13).intern());
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        // App details are read reflectively; any failure is logged and leaves them unset.
        Object target;
        try {
            target = Class.forName(decodeString('\u0000', 23, 91).intern()).getMethod(decodeString('\u0000', 17, 114).intern()).invoke(context);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            logger.e(cause != null ? cause : e, decodeString('\u0000', 29, 36).intern());
            return;
        }
        Object key;
        try {
            key = Class.forName(decodeString('\u0000', 23, 91).intern()).getMethod(decodeString('\u0000', 14, 131).intern()).invoke(context);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            logger.e(cause != null ? cause : e, decodeString('\u0000', 29, 36).intern());
            return;
        }
        Object info;
        try {
            info = Class.forName(decodeString('\u0000', 33, 145).intern())
                    .getMethod(decodeString('\u8871', 14, 178).intern(), String.class, int.class)
                    .invoke(target, key, 0);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            logger.e(cause != null ? cause : e, decodeString('\u0000', 29, 36).intern());
            return;
        }
        try {
            appInfoName = (String) Class.forName(decodeString('\u0000', 30, 192).intern()).getField(decodeString('\u776b', 11, 222).intern()).get(info);
            appInfoCode = new StringBuilder().append(Class.forName(decodeString('\u0000', 30, 192).intern()).getField(decodeString('\u7a16', 11, 233).intern()).getInt(info)).toString();
            appInfoValue = (String) Class.forName(decodeString('\u0000', 30, 192).intern()).getField(decodeString('\uabc4', 11, 244).intern()).get(info);
            osRelease = Build.VERSION.RELEASE;
            deviceModel = Build.MODEL;
            deviceManufacturer = Build.MANUFACTURER;
        } catch (Throwable e) {
            logger.e(e, decodeString('\u0000', 29, 36).intern());
        }
    }

    final boolean isStarted() {
        return this.started;
    }

    static CrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReporter(context);
        }
        return instance;
    }

    final void configure(SettingsMap settingsMap) {
        try {
            if (settingsMap.containsKey(decodeString('\u0000', 3, 65).intern())) {
                this.cacheEnabled = settingsMap.getInteger(decodeString('\u0000', 3, 65).intern()).intValue() == 1;
            }
        } catch (Throwable e) {
            logger.e(e, decodeString('\u0000', 16, 68).intern());
            CaughtExceptionManager.handleException(e);
        }
    }

    final void setPreferences(SecuredPreferences securedPreferences) {
        this.preferences = securedPreferences;
    }

    final void start(PreferenceConfiguration preferenceConfiguration) {
        if (!this.started) {
            try {
                this.errorReportUrl = new StringBuilder().append(preferenceConfiguration.getBaseUrl()).append(preferenceConfiguration.getErrorReportPath()).toString();
                this.exceptionHandler = new SelectiveExceptionHandler(this.listener, this.packages);
                this.started = true;
            } catch (Throwable e) {
                logger.e(e, decodeString('\u0000', 7, 84).intern());
            }
        }
    }

    static HashMap buildReport(Throwable th) {
        HashMap hashMap = new HashMap();
        try {
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            hashMap.put(decodeString('\u92ce', 4, 323).intern(), new Date());
            hashMap.put(decodeString('\uaa16', 7, 327).intern(), appInfoName);
            hashMap.put(decodeString('\u0000', 10, 334).intern(), stringWriter.toString());
            hashMap.put(decodeString('\u0000', 12, 344).intern(), appInfoCode);
            hashMap.put(decodeString('\u0000', 8, 356).intern(), appInfoValue);
            hashMap.put(decodeString('\u0000', 2, 364).intern(), osRelease);
            hashMap.put(decodeString('\u7f91', 4, 366).intern(), deviceManufacturer);
            hashMap.put(decodeString('\uf636', 5, 370).intern(), deviceModel);
            hashMap.put(decodeString('\u8b3a', 4, 375).intern(), UUID.randomUUID().toString());
            hashMap.put(decodeString('\u0000', 3, 379).intern(), AppContext.getInstance().getSdkVersion());
            String key = decodeString('\u0000', 11, 382).intern();
            AppContext.getInstance();
            hashMap.put(key, AppContext.getProtocolVersion());
        } catch (Exception e) {
            logger.e(e, decodeString('\u0000', 18, 393).intern());
        }
        return hashMap;
    }

    // Stores the crash time and increments the stored crash count.
    static void recordCrash(CrashReporter crashReporter) {
        if (crashReporter.preferences != null) {
            crashReporter.preferences.putLong(decodeString('\u5bf0', 7, 255).intern(), System.currentTimeMillis());
            int intValue = crashReporter.preferences.getInt(decodeString('\ud9b0', 8, 262).intern(), 0).intValue();
            logger.d(decodeString('\uf2e1', 53, 270).intern(), String.valueOf(intValue));
            crashReporter.preferences.putInt(decodeString('\ud9b0', 8, 262).intern(), intValue + 1);
        }
    }

    static String decodeString(char c, int length, int offset) {
        char[] cArr = new char[length];
        int index = 0;
        while (index < length) {
            cArr[index] = (char) (keyChars[offset + index] ^ index * keyMultiplier ^ c);
            index++;
        }
        return new String(cArr);
    }
}
