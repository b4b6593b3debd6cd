/*
 * Sends each message to android.util.Log only while Const.PARAMS.DEBUG is true, and the flag is
 * read again on every call. The three-argument forms put the method name in front of the text and
 * then call the two-argument forms, so each level checks the flag in one place.
 */
package com.ixdetro.util;

import android.util.Log;

import com.ixdetro.picasso.Const;

/**
 * Logging that is on only while Const.PARAMS.DEBUG is set. The tag may be a String or any object,
 * whose simple class name is then used.
 */
public class LogUtil {

    public static void i(Object tag, String msg) {
        if (Const.PARAMS.DEBUG) {
            // String.valueOf turns a null msg into the text "null" instead of passing null on.
            Log.i(getTag(tag), String.valueOf(msg));
        }
    }

    public static void i(Object tag, String method, String msg) {
        i(tag, join(method, msg));
    }

    public static void d(Object tag, String msg) {
        if (Const.PARAMS.DEBUG) {
            Log.d(getTag(tag), String.valueOf(msg));
        }
    }

    public static void d(Object tag, String method, String msg) {
        d(tag, join(method, msg));
    }

    public static void w(Object tag, String msg) {
        if (Const.PARAMS.DEBUG) {
            Log.w(getTag(tag), String.valueOf(msg));
        }
    }

    public static void w(Object tag, String method, String msg) {
        w(tag, join(method, msg));
    }

    public static void e(Object tag, String msg) {
        if (Const.PARAMS.DEBUG) {
            Log.e(getTag(tag), String.valueOf(msg));
        }
    }

    public static void e(Object tag, String method, String msg) {
        e(tag, join(method, msg));
    }

    private static String join(String method, String msg) {
        return method + ": " + msg;
    }

    /**
     * A null tag gives "LogUtil". A Class object gives that class's simple name, not "Class". An
     * anonymous class has an empty simple name.
     */
    private static String getTag(Object tag) {
        if (tag == null) {
            return "LogUtil";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return tag.getClass().getSimpleName();
    }
}
