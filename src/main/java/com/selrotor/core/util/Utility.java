/*
 * Static helpers that turn text into a hex digest, random characters or Base64, read the app's
 * manifest meta-data, derive a stable device-based integer, render stack traces as text and report
 * whether the screen is on. Nearly every literal they use comes from decode(): algorithm, class,
 * method and service names, and separators. Each reflective call unwraps the cause of its failure
 * and rethrows it, and sneakyThrow lets checked throwables leave methods that do not declare them.
 * The static counters flowSeed and flowState are read and rewritten by most methods and are shared
 * by all of them.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.view.Display;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SecureUtilityException;
import com.selrotor.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

public class Utility {
    // State for the opaque branch checks spread through this class
    private static int flowSeed = 0;
    private static int flowState = 1;
    // Encoded character table and multiplier used by decode()
    private static char[] encodedChars = new char[]{};
    /**
     * decode multiplies this by the character index, so index 0 contributes nothing and only the
     * key is XORed into the first character.
     */
    private static long indexMultiplier = 336581185837561967L;
    /**
     * Used only by getApplicationMetaData, to record a failed lookup.
     */
    private static final Logger logger = new Logger();

    static {
        int step = flowSeed + 91;
        flowState = step % 128;
        if (step % 2 == 0) {
            ((Utility) null).superHashCode();
        }
    }

    /**
     * Returns one two-digit lowercase hex group per digest byte. A null s fails at getBytes with
     * NullPointerException.
     */
    public static String md5(String s) throws SecureUtilityException, NullPointerException {
        try {
            try {
                // The decoded algorithm name is the single argument to a static lookup method,
                // which is reached by reflection.
                String algorithm = decode('\u12c3', 3, 0).intern();
                int step = flowSeed + 123;
                flowState = step % 128;
                if (step % 2 == 0) {
                    int trap = 27 / 0;
                }
                Object messageDigest;
                try {
                    // All three reflective calls use the same decoded class name, so the lookup,
                    // the byte update and the final read target one class. Rethrowing getCause
                    // exposes the real failure, such as NoSuchAlgorithmException, to the catch
                    // further down.
                    messageDigest = Class.forName(decode('\0', 27, 3).intern())
                            .getMethod(decode('\uba83', 11, 30).intern(), String.class)
                            .invoke(null, new Object[]{algorithm});
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // getBytes() with no argument encodes in the platform default charset, so the same
                // text can hash differently on devices with different defaults.
                byte[] bytes = s.getBytes();
                try {
                    // The whole array goes to a one-argument byte[] method on the digest object,
                    // and its return value is discarded.
                    Class.forName(decode('\0', 27, 3).intern())
                            .getMethod(decode('\0', 6, 41).intern(), byte[].class)
                            .invoke(messageDigest, new Object[]{bytes});
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                byte[] digest;
                try {
                    // The no-argument call's result is cast to byte[], and every byte of it is
                    // printed.
                    digest = (byte[]) Class.forName(decode('\0', 27, 3).intern())
                            .getMethod(decode('\uf73d', 6, 47).intern())
                            .invoke(messageDigest);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                StringBuilder sb = new StringBuilder();
                for (byte aDigest : digest) {
                    // Masking with 255 maps a signed byte to 0..255. For example, byte -1 becomes
                    // "ff", while byte 10 becomes "a", which needs padding.
                    String hexString = Integer.toHexString(aDigest & 255);

                    int next = flowSeed + 99;
                    flowState = next % 128;
                    if (next % 2 == 0) {
                        int trap = 1 / 0;
                    }
                    // Left-pad single hex digits
                    while (hexString.length() < 2) {
                        hexString = decode('\0', 1, 53).intern() + hexString;
                    }
                    sb.append(hexString);

                    int after = flowState + 29;
                    flowSeed = after % 128;
                    if (after % 2 != 0) {
                        int trap = 27 / 0;
                    }
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                // Only NoSuchAlgorithmException is wrapped; every other throwable reaches the
                // outer catch and leaves unchanged through sneakyThrow.
                throw new SecureUtilityException(e);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Each character is drawn uniformly from minVal..maxVal inclusive. For example, (97, 122, 8)
     * gives eight characters with codes 97 to 122. If maxVal is below minVal, nextInt gets a bound
     * of zero or less and throws IllegalArgumentException.
     */
    public static String randomString(int minVal, int maxVal, int cLength) {
        flowState = (flowSeed + 21) % 128;

        if (cLength > 0) {
            Random rng = new Random();
            char[] uid = new char[cLength];

            for (int ii = 0; ii < cLength; ii++) {
                // Adding minVal after nextInt shifts the range 0..(maxVal-minVal) up to
                // minVal..maxVal. The char cast keeps only the low 16 bits.
                uid[ii] = (char) (rng.nextInt((maxVal - minVal) + 1) + minVal);

                flowSeed = (flowState + 31) % 128;
            }
            String result = new String(uid);

            int step = flowSeed + 39;
            flowState = step % 128;
            if (step % 2 == 0) {
                int trap = ((Object[]) null).length;
            }
            return result;
        }

        // A length of zero or less yields null, not an empty string.
        flowSeed = (flowState + 1) % 128;
        return null;
    }

    public static String base64(String s) throws UnsupportedEncodingException {
        flowSeed = (flowState + 9) % 128;
        String encodeToString;

        // Flag 0 is Base64.DEFAULT, so long output is wrapped into lines and ends with a newline.
        encodeToString = Base64.encodeToString(s.getBytes(decode('\0', 5, 54).intern()), 0);
        flowState = (flowSeed + 105) % 128;
        return encodeToString;
    }

    public static String unBase64(String s) throws UnsupportedEncodingException {
        // Uses the same decoded charset name as base64, so unBase64(base64(s)) returns s.
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        String s3 = new String(Base64.decode(s, 0), decode('\0', 5, 54).intern());
        flowState = (flowSeed + 81) % 128;
        return s3;
    }

    public static Bundle getApplicationMetaData(Context context) {
        try {
            PackageManager packageManager;
            try {
                // The context itself is the receiver of both reflective calls: the first returns
                // its package manager and the second its package name.
                packageManager = (PackageManager) Class.forName(decode('\0', 23, 59).intern())
                        .getMethod(decode('\u6e76', 17, 82).intern())
                        .invoke(context);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            flowState = (flowSeed + 121) % 128;

            String packageName;
            try {
                packageName = (String) Class.forName(decode('\0', 23, 59).intern())
                        .getMethod(decode('\ud40f', 14, 99).intern())
                        .invoke(context);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // 128 is PackageManager.GET_META_DATA; without that flag metaData is not filled in. It
            // can still be null when the manifest declares no meta-data.
            Bundle metaData = packageManager.getApplicationInfo(packageName, 128).metaData;
            flowSeed = (flowState + 111) % 128;
            return metaData;
        } catch (Throwable e) {
            // Any failure, including an unknown package name, is reported and logged here, and the
            // caller gets null instead of an exception.
            CaughtExceptionManager.handleException(e);
            logger.e(e, decode('\u30ed', 32, 113).intern());
            return null;
        }
    }

    public static int getUniquePhoneIdentity() {
        // Each Build field adds the digit of its length modulo a small number. For example, a
        // BRAND of length 11 adds 11 % 8 = 3, so every term adds one character after the decoded
        // prefix.
        String str = decode('\u9885', 2, 145).intern() + Build.BOARD.length() % 10 + Build.BRAND.length() % 8 + Build.CPU_ABI.length() % 7 + Build.DEVICE.length() % 6 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 8 + Build.PRODUCT.length() % 7;
        int hashCode;
        try {
            // The second half comes from a Build field read by reflection. A missing field, or a
            // null value at toString, drops into the catch.
            String str2 = Build.class.getField(decode('\u412d', 6, 147).intern()).get(null).toString();
            UUID uuid = new UUID(str.hashCode(), str2.hashCode());
            // The result is the hashCode of the UUID's text, built from the two string hashes.
            // Every input is a device constant, so repeated calls return the same value.
            hashCode = uuid.toString().hashCode();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            // A fixed decoded string replaces the field value, so the result stays stable on a
            // device where the field cannot be read.
            String fallback = decode('\u09f2', 6, 153).intern();
            return new UUID(str.hashCode(), fallback.hashCode()).toString().hashCode();
        }

        flowSeed = (flowState + 121) % 128;
        return hashCode;
    }

    /**
     * Writes one entry per frame of the given thread, in getStackTrace order. Each entry uses the
     * same decoded prefix and one-character suffix as getStacktraceString, so both outputs format
     * frames alike.
     */
    public static String getCurrentStacktrace(Thread thread) {
        StringBuffer stringBuffer = new StringBuffer(500);
        StackTraceElement[] stackTrace = thread.getStackTrace();

        for (StackTraceElement stackTraceElement : stackTrace) {
            stringBuffer.append(decode('\ua7db', 5, 159).intern() + stackTraceElement.toString() + decode('\uc0db', 1, 164).intern());
            int step = flowSeed + 47;
            flowState = step % 128;
            if (step % 2 == 0) {
                int trap = ((Object[]) null).length;
            }
        }
        String stringBuffer2 = stringBuffer.toString();
        int step = flowSeed + 59;
        flowState = step % 128;
        if (step % 2 == 0) {
            int trap = 85 / 0;
        }

        return stringBuffer2;
    }

    public static String getStacktraceString(Throwable e) {
        StringBuffer stringBuffer = new StringBuffer(500);
        StackTraceElement[] stackTrace = e.getStackTrace();

        // The header joins the class name and the message with a decoded separator. A null message
        // prints as "null". Causes and suppressed exceptions are not included.
        stringBuffer.append(e.getClass().getName() + decode('\u9806', 2, 165).intern() + e.getMessage() + decode('\uc0db', 1, 164).intern());
        for (StackTraceElement stackTraceElement : stackTrace) {
            stringBuffer.append(decode('\ua7db', 5, 159).intern() + stackTraceElement.toString() + decode('\uc0db', 1, 164).intern());

            int step = flowState + 43;
            flowSeed = step % 128;
            if (step % 2 != 0) {
                int trap = ((Object[]) null).length;
            }
        }

        return stringBuffer.toString();
    }

    public static boolean isScreenOn(Context context) {
        try {
            flowState = (flowSeed + 61) % 128;

            // API 20 added per-display state, so newer devices ask DisplayManager and older ones
            // fall back to PowerManager.isScreenOn.
            if (Build.VERSION.SDK_INT >= 20) {
                int step = flowState + 11;
                flowSeed = step % 128;
                String name = decode('\uadca', 7, 167).intern();
                if (step % 2 != 0) {
                    int trap = ((Object[]) null).length;
                }

                flowState = (flowSeed + 67) % 128;
                Object service;
                try {
                    // The context is the receiver and the decoded service name is the single
                    // argument. The result is cast to DisplayManager without a null check.
                    service = Class.forName(decode('\0', 23, 59).intern())
                            .getMethod(decode('\ua833', 16, 174).intern(), String.class)
                            .invoke(context, new Object[]{name});
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                Display[] displays = ((DisplayManager) service).getDisplays();
                boolean flag = false;
                // On when any display is not in the off state
                for (Display display : displays) {
                    // State 1 is Display.STATE_OFF, so a display in any other state, including
                    // unknown, counts as on. An empty display list gives false.
                    if (display.getState() != 1) {
                        flag = true;
                    }
                }
                return flag;
            } else {
                String name = decode('\0', 5, 190).intern();
                flowState = (flowSeed + 27) % 128;
                Object service;
                try {
                    service = Class.forName(decode('\0', 23, 59).intern())
                            .getMethod(decode('\ua833', 16, 174).intern(), String.class)
                            .invoke(context, new Object[]{name});
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                PowerManager powerManager = (PowerManager) service;

                // A missing power service is reported as screen off rather than thrown.
                if (powerManager != null) {
                    return powerManager.isScreenOn();
                }
                return false;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes a string from the encoded character table
    private static String decode(char key, int length, int offset) {
        // Reads length entries starting at offset, so offset plus length must not pass the table's
        // end. The callers' ranges lie end to end: (3, 0) covers 0..2, (27, 3) covers 3..29, and
        // (11, 30) starts at 30.
        char[] cArr = new char[length];
        for (int i2 = 0; i2 < length; i2++) {
            // The XOR runs in long arithmetic, and the char cast keeps its low 16 bits. With key
            // '\0', only the table entry and the index term remain.
            cArr[i2] = (char) (encodedChars[offset + i2] ^ i2 * indexMultiplier ^ key);
            flowSeed = (flowState + 35) % 128;
        }
        String s = new String(cArr);
        int step = flowState + 89;
        flowSeed = step % 128;
        if (step % 2 != 0) {
            int trap = 82 / 0;
        }
        return s;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
