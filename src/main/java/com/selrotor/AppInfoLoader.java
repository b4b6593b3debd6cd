/*
 * Gathers details about installed packages from the Android package manager and wraps them in
 * AppInfo objects. loadAppInfo fetches a PackageInfo through a package-manager method resolved by
 * reflection, then hands it to buildAppInfo, which reads its fields by reflection and calls
 * getAppLabel for the display label. isPackageInstalled and hasLaunchIntent answer yes-or-no
 * questions for a package name. Every class, method and field name used by reflection, and every
 * log message, is built at run time by decryptString from the shared character table and xor key.
 * Failures mostly become null or false results, but isPackageInstalled rethrows unexpected
 * throwables unchecked.
 */
package com.selrotor;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.IContext;

/**
 * Utility class for loading and processing app information
 */
final class AppInfoLoader {
    // Counters whose parity drives the branch checks below
    private static int flowCounter;
    private static int flowToggle;
    /**
     * Character table read by decryptString; each call reads len entries starting at its offset
     * argument.
     */
    private static char[] encodedChars;
    /**
     * Multiplied by each character's index and mixed into that character during decoding.
     */
    private static long xorKey;
    private static final Logger logger;

    static {
        flowCounter = 0;
        flowToggle = 1;
        encodedChars = new char[]{};
        xorKey = 6367661286125647523L;
        logger = new Logger();
        int k = flowToggle + 11;
        flowCounter = k % 128;
        if (k % 2 != 0) {
            ((AppInfoLoader) null).superHashCode();
        }
    }

    /**
     * Load app info from package manager
     */
    static AppInfo loadAppInfo(IContext context, String pkg) {
        PackageInfo pi;
        try {
            try {
                PackageManager packageManager = context.getPackageManager();
                try {
                    Object[] args = new Object[2];
                    // The reflected method is looked up with a (String, int) signature, so the
                    // package name goes at index 0 and the flag value 128 at index 1.
                    args[1] = 128;
                    args[0] = pkg;
                    pi = (PackageInfo) Class.forName(decryptString('\u3331', 33, 0).intern())
                            .getMethod(decryptString('\u9338', 14, 33).intern(), String.class, int.class)
                            .invoke(packageManager, args);
                } catch (Throwable t) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException; rethrowing the cause lets the
                    // NameNotFoundException catch below see the package-manager exception itself
                    // rather than the wrapper.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is an expected outcome: it is logged at verbose level with
                // the package name and yields null without going to CaughtExceptionManager.
                logger.v(decryptString('\0', 57, 47).intern(), pkg);
                return null;
            }
        } catch (Throwable t) {
            // Any other failure, including reflection errors while resolving the method, is
            // reported to CaughtExceptionManager and also yields null.
            CaughtExceptionManager.handleException(t);
            return null;
        }
        int k = flowToggle + 105;
        flowCounter = k % 128;
        AppInfo appInfo;
        try {
            // buildAppInfo catches its own failures and returns null, and that null passes
            // straight through to the caller.
            appInfo = buildAppInfo(context, pi);
        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
            return null;
        }
        int k2 = flowToggle + 121;
        flowCounter = k2 % 128;
        if (k2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return appInfo;
    }

    /**
     * Build AppInfo object from PackageInfo
     */
    static AppInfo buildAppInfo(IContext context, PackageInfo pi) {
        int k = flowToggle + 89;
        flowCounter = k % 128;
        // The same decoded class name is reused for the reflective field reads on the PackageInfo
        // below.
        String infoClassName = decryptString('\u4c41', 30, 104).intern();
        try {
            // Reads a field of the PackageInfo that holds an ApplicationInfo and takes its icon
            // resource id; a nonzero id later marks the result enabled.
            int icon = ((ApplicationInfo) Class.forName(infoClassName)
                    .getField(decryptString('\ubdd1', 15, 134).intern()).get(pi)).icon;
            // Values set before a failure in the inner block are kept and the rest stay at these
            // defaults, so a partial failure still produces an AppInfo.
            String label = "";
            boolean isSystemApp = false;
            String versionName = "";
            try {
                label = getAppLabel(context, pi);
                Object applicationInfo = Class.forName(decryptString('\u4c41', 30, 104).intern())
                        .getField(decryptString('\ubdd1', 15, 134).intern()).get(pi);
                // Only the lowest bit of an int field on the ApplicationInfo sets the system-app
                // flag; a field value of 0x81 gives true, while 0x80 gives false.
                isSystemApp = (Class.forName(decryptString('\0', 34, 313).intern())
                        .getField(decryptString('\ube72', 5, 347).intern()).getInt(applicationInfo) & 1) != 0;
                String version;
                // When the string version field is null or empty, the version falls back to the
                // decimal text of an int field, so an int of 42 becomes "42".
                if (TextUtils.isEmpty((CharSequence) Class.forName(decryptString('\u4c41', 30, 104).intern())
                        .getField(decryptString('\ube70', 11, 352).intern()).get(pi))) {
                    version = String.valueOf(Class.forName(decryptString('\u4c41', 30, 104).intern())
                            .getField(decryptString('\0', 11, 363).intern()).getInt(pi));
                } else {
                    int k2 = flowCounter + 81;
                    flowToggle = k2 % 128;
                    version = (String) Class.forName(decryptString('\u4c41', 30, 104).intern())
                            .getField(decryptString('\ube70', 11, 352).intern()).get(pi);
                    if (k2 % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                }
                versionName = version;
            } catch (Exception e) {
                // A failure in the label, flag or version step is logged as a warning with a value
                // read from the PackageInfo and the exception message, and building continues.
                logger.w(decryptString('\0', 58, 149).intern(),
                        Class.forName(infoClassName).getField(decryptString('\u9bf3', 11, 207).intern()).get(pi),
                        e.getMessage());
            }
            // Two long fields of the PackageInfo supply the install and update times passed to the
            // AppInfo constructor.
            long firstInstallTime = Class.forName(infoClassName)
                    .getField(decryptString('\u8d65', 16, 218).intern()).getLong(pi);
            long lastUpdateTime = Class.forName(infoClassName)
                    .getField(decryptString('\0', 14, 234).intern()).getLong(pi);
            final AppInfo appInfo = new AppInfo(
                    (String) Class.forName(infoClassName).getField(decryptString('\u9bf3', 11, 207).intern()).get(pi),
                    label, versionName, firstInstallTime, lastUpdateTime, isSystemApp);
            appInfo.setEnabled(icon != 0);
            return appInfo;
        } catch (final Throwable t) {
            // Any failure outside the inner block, such as a missing field, is reported and the
            // method returns null.
            CaughtExceptionManager.handleException(t);
        }
        return null;
    }

    /**
     * Check if a package is installed
     */
    static boolean isPackageInstalled(PreferencesContext context, String pkg) {
        try {
            PackageManager packageManager = context.getPackageManager();
            int k = flowToggle + 31;
            flowCounter = k % 128;
            Object packageInfo;
            try {
                // Same reflective call as in loadAppInfo, but here only whether a result comes
                // back matters.
                Object[] args = new Object[2];
                args[1] = 128;
                args[0] = pkg;
                packageInfo = Class.forName(decryptString('\u3331', 33, 0).intern())
                        .getMethod(decryptString('\u9338', 14, 33).intern(), String.class, int.class)
                        .invoke(packageManager, args);
            } catch (Throwable t) {
                // Unwraps the invocation exception so that a NameNotFoundException from the
                // package manager maps to false; every other throwable falls through to the outer
                // catch.
                try {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                } catch (PackageManager.NameNotFoundException e) {
                    logger.v(decryptString('\0', 57, 47).intern(), pkg);
                    return false;
                }
            }
            // A non-null result means the package manager knows the package.
            if (packageInfo != null) {
                return true;
            }
            int k2 = flowToggle + 103;
            flowCounter = k2 % 128;
            if (k2 % 2 != 0) {
                int quotient = 26 / 0;
            }
            return false;
        } catch (Throwable t) {
            // rethrow lets checked throwables leave this method unchanged and undeclared; the
            // throw keyword satisfies the compiler, since rethrow never returns normally.
            throw rethrow(t);
        }
    }

    /**
     * Check if package has a launch intent
     */
    static boolean hasLaunchIntent(SecureContextProvider context, String pkg) {
        int k = flowToggle + 123;
        flowCounter = k % 128;
        final Intent launchIntent;
        try {
            // getLaunchIntentForPackage returns null when the package has no launchable entry
            // point, which gives false below.
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        } catch (final Throwable t) {
            // Any exception here, including one for an unknown package, is logged verbosely and
            // reported as no launch intent.
            logger.v(decryptString('\0', 65, 248).intern(), pkg);
            return false;
        }
        int k2 = flowToggle + 1;
        flowCounter = k2 % 128;
        if (launchIntent != null) {
            return true;
        }
        int k3 = flowCounter + 5;
        flowToggle = k3 % 128;
        if (k3 % 2 == 0) {
            ((AppInfoLoader) null).superHashCode();
        }
        return false;
    }

    /**
     * Get application label, falling back to a reflective field read on failure
     */
    private static String getAppLabel(IContext context, PackageInfo pi) throws ClassNotFoundException,
            IllegalAccessException, NoSuchFieldException {
        int k = flowCounter + 115;
        flowToggle = k % 128;
        String label;
        try {
            // Asks the package manager for the label of the ApplicationInfo held in the
            // PackageInfo.
            label = context.getPackageManager()
                    .getApplicationLabel((ApplicationInfo) Class.forName(decryptString('\u4c41', 30, 104).intern())
                    .getField(decryptString('\ubdd1', 15, 134).intern()).get(pi)).toString();
        } catch (final Exception ex) {
            // If the label lookup throws, a string field read directly from the ApplicationInfo is
            // returned instead; exceptions from this fallback propagate to buildAppInfo, whose
            // catch logs them and keeps the empty label.
            final Object applicationInfo = Class.forName(decryptString('\u4c41', 30, 104).intern())
                    .getField(decryptString('\ubdd1', 15, 134).intern()).get(pi);
            return (String) Class.forName(decryptString('\0', 34, 313).intern())
                    .getField(decryptString('\u9bf3', 11, 207).intern()).get(applicationInfo);
        }
        int k2 = flowToggle + 83;
        flowCounter = k2 % 128;
        return label;
    }

    // Decodes len characters of the encoded table starting at magic
    private static String decryptString(char key, int len, int magic) {
        int k = flowCounter + 35;
        flowToggle = k % 128;
        // Each output character is the table entry at magic + i, xored with i * xorKey and with
        // key, then cut to 16 bits; callers must keep magic + len within the table.
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            // For i = 0 the xorKey term is zero, so the first character is just the table entry
            // xored with key.
            chars[i] = (char) (int) (encodedChars[magic + i] ^ i * xorKey ^ key);
        }
        String result = new String(chars);
        int k2 = flowCounter + 9;
        flowToggle = k2 % 128;
        if (k2 % 2 == 0) {
            ((AppInfoLoader) null).superHashCode();
        }
        return result;
    }

    // Throws a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves as-is, without wrapping.
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
