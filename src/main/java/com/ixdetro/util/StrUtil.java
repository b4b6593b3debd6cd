package com.ixdetro.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * String helpers, including reading the {"code":..,"msg":..} envelope of server replies.
 */
public class StrUtil {

    /** The code given when a reply has no readable code; 0 is reserved for success. */
    public static final int CODE_INVALID = -1;

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** The "code" of a JSON reply, or CODE_INVALID if the reply is empty, not JSON or has none. */
    public static int getCodeFromJSON(String json) {
        if (TextUtils.isEmpty(json)) {
            return CODE_INVALID;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.has("code")) {
                return CODE_INVALID;
            }
            return obj.getInt("code");
        } catch (Exception e) {
            return CODE_INVALID;
        }
    }

    /** The "msg" of a JSON reply, or "" if there is none. */
    public static String getMsgFromJSON(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString("msg", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean CheckEmailFormat(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /** The part after the first separator; "" if the separator is absent. */
    public static String getSubStrAfter(String str, String separator) {
        if (str == null || separator == null) {
            return "";
        }
        int pos = str.indexOf(separator);
        if (pos < 0) {
            return "";
        }
        return str.substring(pos + separator.length());
    }

    /** The part before the first separator; the whole string if the separator is absent. */
    public static String getSubStrBefore(String str, String separator) {
        if (str == null || TextUtils.isEmpty(separator)) {
            return str;
        }
        int pos = str.indexOf(separator);
        return pos < 0 ? str : str.substring(0, pos);
    }

    /** The part before the last separator, e.g. ("a.b.jpg", ".") gives "a.b"; the whole string if absent. */
    public static String getSubStrBeforeLast(String str, String separator) {
        if (str == null || TextUtils.isEmpty(separator)) {
            return str;
        }
        int pos = str.lastIndexOf(separator);
        return pos < 0 ? str : str.substring(0, pos);
    }

    /**
     * The first match of regex in str: its first group if the pattern has one, else the whole
     * match; null if nothing matches.
     */
    public static String getMatcger(String regex, String str) {
        if (regex == null || str == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(str);
        if (!matcher.find()) {
            return null;
        }
        return matcher.groupCount() >= 1 ? matcher.group(1) : matcher.group();
    }
}
