/*
 * Checks the app's manifest metadata and records whether the SDK may run on this device.
 * hasPhoneIdentityMeta scans application metadata for prefixed keys whose int value equals the
 * device's unique phone identity. readMetaDataString fetches a single metadata value through a
 * PackageManager and package name obtained by reflection, and readValidatedId checks that value
 * against validIdPattern. verifyAndStore logs the package and versions, validates the given id
 * with the same pattern, runs SystemChecks, and writes the resulting flag into SecuredPreferences.
 * All text the class uses is produced by decodeString from keyChars and xorKey, and most paths
 * also advance the static counters seedA and seedB.
 */
package com.selrotor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.SecureUtility;
import com.selrotor.core.storage.SecuredPreferences;
import com.selrotor.core.util.Utility;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * All members are static, so the class is used only through its package-private static methods and
 * is never instantiated here.
 */
final class MetaDataVerifier {

    /**
     * seedA and seedB are rolling counters; each update stores the other counter plus a constant,
     * modulo 128, so after a write each holds a value in 0..127.
     */
    private static int seedA = 0;
    private static int seedB;
    /**
     * decodeString indexes this table by startIndex + i, so every decoded string depends on its
     * contents and on the offsets passed in.
     */
    private static char[] keyChars;
    /**
     * Mixed into each decoded char as i * xorKey, so the key applied to a char changes with its
     * position in the string.
     */
    private static long xorKey;
    private static final Logger logger;
    private static Pattern validIdPattern;

    static {
        seedB = 1;
        keyChars = new char[]{};
        xorKey = -1047469284340237273L;
        logger = new Logger();
        // Compiled once; both readValidatedId and verifyAndStore use matches(), so the whole input
        // must fit the pattern, not just a part of it.
        validIdPattern = Pattern.compile(decodeString('\0', 8, 648).intern());
        // The counters get their first derived value here: seedB becomes (0 + 1) % 128 = 1.
        int idx = seedA + 1;
        seedB = idx % 128;
        if (idx % 2 == 0) {}
    }

    /**
     * Returns true as soon as any prefixed metadata key holds an int equal to
     * Utility.getUniquePhoneIdentity(); null metadata, a null key set, or no matching key all give
     * false.
     */
    static boolean hasPhoneIdentityMeta(final Context context) {
        Bundle metaData = Utility.getApplicationMetaData(context);
        boolean isValid;
        result:
        switch (metaData == null ? 4 : 72) {
            case 4:
                isValid = false;
                break;
            default: {
                Set<String> keys = metaData.keySet();
                switch (keys == null ? 0 : 1) {
                    case 1: {
                        // The identity is read once before the loop and logged, so every key is
                        // compared against the same value.
                        int phoneId = Utility.getUniquePhoneIdentity();
                        logger.i(decodeString('\uc59c', 39, 0).intern(), String.valueOf(phoneId));
                        Iterator<String> keyIterator = keys.iterator();
                        while (keyIterator.hasNext()) {
                            int idx = seedB + 45;
                            seedA = idx % 128;
                            if (idx % 2 != 0) {}
                            String key = keyIterator.next();
                            // Keys that do not start with the decoded prefix are skipped without
                            // reading their values.
                            switch (key.startsWith(decodeString('\uf170', 14, 39).intern()) ? 1 : 0) {
                                case 0:
                                    continue;
                                default: {
                                    idx = seedB + 113;
                                    seedA = idx % 128;
                                    if (idx % 2 != 0) {
                                        int value = metaData.getInt(key);
                                        int length = ((Object[]) null).length;
                                        if (value != phoneId) {
                                            continue;
                                        }
                                    } else if (metaData.getInt(key) != phoneId) {
                                        continue;
                                    }
                                    logger.i(decodeString('\u11a6', 46, 53).intern());
                                    idx = seedB + 71;
                                    seedA = idx % 128;
                                    switch (idx % 2 == 0 ? 1 : 0) {
                                        case 1:
                                            isValid = true;
                                            break;
                                        default: {
                                            int crash = 50 / 0;
                                            isValid = true;
                                            break;
                                        }
                                    }
                                    // Leaves the outer labelled switch directly, skipping the
                                    // false assignments that follow the loop.
                                    break result;
                                }
                            }
                        }
                        // Reached only when the iterator is exhausted without a match.
                        int idx = seedB + 31;
                        seedA = idx % 128;
                        if (idx % 2 != 0) {
                            int crash = 93 / 0;
                            isValid = false;
                            break;
                        }
                        isValid = false;
                        break;
                    }
                    default: {
                        int idx = seedA + 97;
                        seedB = idx % 128;
                        if (idx % 2 == 0) {}
                        isValid = false;
                        break;
                    }
                }
                break;
            }
        }
        return isValid;
    }

    /**
     * Returns the metadata value for key as a string, or defaultValue when metadata or the key is
     * absent or when any step throws; only the error path logs.
     */
    private static String readMetaDataString(final Context context, final String key, final String defaultValue) {
        try {
            int idx = seedB + 29;
            seedA = idx % 128;
            if (idx % 2 != 0) {}
            Exception error;
            failed: {
                PackageManager pm;
                try {
                    // The PackageManager is obtained by reflectively calling a no-argument method
                    // on context, and the package name is obtained the same way below.
                    pm = (PackageManager) Class.forName(decodeString('\0', 23, 99).intern())
                            .getMethod(decodeString('\u246c', 17, 122).intern(), null).invoke(context, null);
                } catch (Throwable throwable) {
                    // Unwraps the cause of a reflective failure so the underlying exception
                    // reaches the handler; a Throwable that is not an Exception escapes to the
                    // outer catch.
                    try {
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw throwable;
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                }
                idx = seedB + 21;
                seedA = idx % 128;
                if (idx % 2 != 0) {}
                String packageName;
                try {
                    packageName = (String) Class.forName(decodeString('\0', 23, 99).intern())
                            .getMethod(decodeString('\0', 14, 139).intern(), null).invoke(context, null);
                } catch (Throwable throwable) {
                    try {
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw throwable;
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                }
                missing: {
                    Bundle metaData;
                    try {
                        // 128 is PackageManager.GET_META_DATA, without which
                        // ApplicationInfo.metaData is not filled in.
                        metaData = pm.getApplicationInfo(packageName, 128).metaData;
                        // A null bundle or an absent key breaks to the missing block, which
                        // returns defaultValue without logging.
                        switch (metaData != null ? 0 : 1) {
                            case 1:
                                break missing;
                            default:
                                switch (metaData.containsKey(key) ? 0 : 1) {
                                    case 1:
                                        break missing;
                                    default:
                                        break;
                                }
                                break;
                        }
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                    idx = seedA + 61;
                    seedB = idx % 128;
                    switch (idx % 2 == 0 ? 33 : 74) {
                        case 74:
                            try {
                                // Any stored type is turned into text with toString(); a key
                                // mapped to null throws here, and the exception is logged and
                                // defaultValue returned.
                                return metaData.get(key).toString();
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                        default:
                            try {
                                String value = metaData.get(key).toString();
                                int crash = 41 / 0;
                                return value;
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                    }
                    break failed;
                }
                idx = seedA + 17;
                seedB = idx % 128;
                if (idx % 2 == 0) {
                    return defaultValue;
                }
                return defaultValue;
            }
            // Every caught failure ends here: the exception is logged with a decoded message and
            // the caller still gets defaultValue.
            logger.e(error, decodeString('\0', 61, 153).intern());
            return defaultValue;
        } catch (Throwable throwable) {
            // Rethrows errors that escape the inner handlers unchanged, without wrapping them.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads a decoded metadata key with a decoded fallback; a null or non-matching value is
     * reported and replaced by that same fallback.
     */
    static String readValidatedId(final Context context) {
        String meta = readMetaDataString(context, decodeString('\0', 7, 214).intern(), decodeString('\ub8a2', 2, 221).intern());
        boolean matchFound = false;
        // A null value leaves matchFound false, so it takes the same path as a pattern mismatch.
        switch (meta != null ? 29 : 24) {
            case 29:
                matchFound = validIdPattern.matcher(meta).matches();
                break;
        }
        switch (matchFound ? 0 : 1) {
            case 1: {
                // The failure is reported through CaughtExceptionManager instead of being thrown,
                // so callers always receive a string.
                CaughtExceptionManager.handleException(new UnknownError(decodeString('\0', 13, 223).intern()));
                meta = decodeString('\ub8a2', 2, 221).intern();
                int idx = seedB + 5;
                seedA = idx % 128;
                if (idx % 2 != 0) {}
                break;
            }
            default: {
                int idx = seedB + 53;
                seedA = idx % 128;
                if (idx % 2 != 0) {}
                break;
            }
        }
        return meta;
    }

    /**
     * Computes whether the SDK is executable and persists that flag; it is written on every call,
     * so a later call overwrites an earlier result.
     */
    static void verifyAndStore(final Context context, final String id) {
        try {
            // The package name is read from the application context, while the other checks
            // receive the original context.
            Context appContext = context.getApplicationContext();
            String packageName;
            try {
                packageName = (String) Class.forName(decodeString('\0', 23, 99).intern())
                        .getMethod(decodeString('\0', 14, 139).intern(), null).invoke(appContext, null);
            } catch (Throwable throwable) {
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }
            String protocolVersion = GeneratedProtocolConstants.getProtocolVersion();
            String sdkVersion = GeneratedProtocolConstants.getSdkVersion();
            // Logs package name, protocol version and SDK version joined by two decoded
            // separators.
            logger.user(packageName + decodeString('\ub56b', 5, 236).intern() + protocolVersion + decodeString('\ubc0a', 5, 241).intern() + sdkVersion, (Object[]) new String[0]);
            // A phone identity match only adds a log line; it does not change the stored flag.
            switch (hasPhoneIdentityMeta(context) ? 84 : 37) {
                case 37:
                    break;
                default:
                    logger.user(decodeString('\0', 35, 246).intern(), (Object[]) new String[0]);
                    break;
            }
            boolean isVerifiedId = false;
            // A null id skips matching and leaves isVerifiedId false.
            switch (id != null ? 1 : 0) {
                case 1: {
                    int idx = seedA + 123;
                    seedB = idx % 128;
                    switch (idx % 2 == 0 ? 1 : 0) {
                        case 1:
                            isVerifiedId = validIdPattern.matcher(id).matches();
                            ((MetaDataVerifier) null).hashCode();
                            break;
                        default:
                            isVerifiedId = validIdPattern.matcher(id).matches();
                            break;
                    }
                    break;
                }
            }
            // Starts true and is cleared only by a failed id check or by isPackageInstalled
            // returning false; service availability and enabled state only log warnings.
            boolean isExecuteable = true;
            if (!isVerifiedId) {
                logger.user(decodeString('\ue621', 45, 281).intern(), (Object[]) new String[0]);
                isExecuteable = false;
            }

            if (!SystemChecks.isServiceAvailable(context)) {
                logger.w(decodeString('\uc135', 69, 326).intern());
            }

            if (!SystemChecks.isEnabled(context)) {
                int idx = seedA + 1;
                seedB = idx % 128;
                if (idx % 2 == 0) {}
                logger.w(decodeString('\u0869', 82, 395).intern());
            }

            if (!SystemChecks.isPackageInstalled(context)) {
                int idx = seedB + 85;
                seedA = idx % 128;
                if (idx % 2 != 0) {}
                logger.user(decodeString('\uc1bb', 68, 477).intern(), (Object[]) new String[0]);
                isExecuteable = false;
            }
            // Logs one of two decoded messages depending on the final flag.
            switch (!isExecuteable ? 64 : 74) {
                case 64: {
                    int idx = seedB + 99;
                    seedA = idx % 128;
                    switch (idx % 2 != 0 ? 1 : 0) {
                        case 0:
                            logger.user(decodeString('\u393e', 44, 545).intern(), (Object[]) new String[0]);
                            break;
                        default:
                            logger.user(decodeString('\u393e', 44, 545).intern(), (Object[]) new String[0]);
                            break;
                    }
                    break;
                }
                default:
                    logger.user(decodeString('\0', 9, 589).intern(), (Object[]) new String[0]);
                    break;
            }

            // SecureUtility and SecuredPreferences are built from decoded arguments each time, so
            // the flag goes to the same preference store on every call.
            SecureUtility utility = new SecureUtility(decodeString('\ua480', 23, 598).intern());
            SecuredPreferences securedPreferences = new SecuredPreferences(context, decodeString('\0', 23, 621).intern(), utility, true);
            // The boolean goes in under a decoded key, replacing any earlier value.
            securedPreferences.putBoolean(decodeString('\ud55f', 4, 644).intern(), isExecuteable);
        } catch (Throwable throwable) {
            // Any failure propagates to the caller unchanged, and then no flag is written for this
            // call.
            throw sneakyThrow(throwable);
        }
    }

    // Decodes a string from keyChars using the given key char and the xor key.
    private static String decodeString(final char c, final int length,
            final int startIndex) {
        int idx = seedB + 109;
        seedA = idx % 128;
        char[] temp;
        switch (idx % 2 != 0 ? 10 : 12) {
            case 12:
                temp = new char[length];
                break;
            default:
                temp = new char[length];
                break;
        }
        idx = seedA + 53;
        seedB = idx % 128;
        if (idx % 2 == 0) {}
        // Each output char is keyChars[startIndex + i] ^ (i * xorKey) ^ c, with the multiplication
        // done in long first and the cast keeping the low 16 bits; for i = 0 the middle term is 0,
        // so the first char is just keyChars[startIndex] ^ c.
        for (int i = 0; i < temp.length; i++) {
            int step = seedB + 111;
            seedA = step % 128;
            if (step % 2 != 0) {}
            temp[i] = (char) (int) (keyChars[startIndex + i] ^ i * xorKey ^ c);
        }
        // The result is a new String; callers intern it, so repeated decodes of the same text
        // share one instance.
        return new String(temp);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }
}
