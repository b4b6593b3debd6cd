/*
 * Converts timestamps given as decimal strings of seconds into expiry checks, formatted dates and
 * relative "time ago" text. Each public method parses the string, drops the fractional part,
 * scales it to milliseconds and delegates to private formatters. A parse failure is caught and
 * yields the method's fallback: true for isExpired and an empty string elsewhere. The
 * relative-text path chooses among a seconds count, a minutes count, a clock time, a "yesterday"
 * label and a full date, depending on how long ago the time lies.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    private static final long SEC = 1000;
    private static final long TEN_SEC = 10 * 1000;
    private static final long MIN = 60 * SEC;
    private static final long HOUR = 60 * MIN;
    private static final long DAY = 24 * HOUR;
    private static final String tag = "TimeUtil";

    /**
     * whether the time in seconds is before now
     *
     * @param sec time in seconds
     * @return true if expired or empty
     */
    public static boolean isExpired(String sec) {
        boolean flag = true;
        LogUtil.i(tag, "sec = " + sec);
        if (!TextUtils.isEmpty(sec)) {
            try {
                // The cast applies before the multiplication, so "1.9" becomes 1 s, which is 1000
                // ms; an unparsable value leaves flag true, just as an empty one does.
                long atimeMillis = (long) Double.parseDouble(sec) * SEC;
                flag = atimeMillis < System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public static String createTimeFormat(String formatStr, String sec) {
        String result = "";
        try {
            long atimeMillis = (long) Double.parseDouble(sec) * SEC;
            result = formatDateTimeFormat(formatStr, atimeMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * convert sec to MM月dd日 or yyyy年MM月dd日
     */
    public static String createTimeMMDDYY(Context context, String sec) {
        String result = "";
        if (context != null) {
            try {
                long atimeMillis = (long) Double.parseDouble(sec) * SEC;
                result = formatDateTimeMMDDYY(atimeMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param aMillis mills
     */
    private static String formatDateTimeMMDDYY(long aMillis) throws Exception {
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        now.setTime(new Date(aMillis));

        String format;
        // The current year is read before now is reused for the given time. A time in the current
        // year gives the MM月dd日 form, and one from any other year adds the year in front.
        if (nowYear == now.get(Calendar.YEAR)) {
            format = "MM月dd日";
        } else {
            format = "yyyy年MM月dd日";
        }
        return formatDateTimeFormat(format, aMillis);
    }

    private static String formatDateTimeFormat(String formatStr, long aMillis) throws Exception {
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(new Date(aMillis));
        // A new SimpleDateFormat is built on each call, in the default locale and time zone, so no
        // formatter state is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(aCalendar.getTime());
    }


    public static String timeBeforeNow(String sec) {
        try {
            long msec = (long) Double.parseDouble(sec) * SEC;
            long offset = System.currentTimeMillis() - msec;
            // Whole hours elapsed are split into days and leftover hours. For example, 50 h gives
            // 2 days and "2天前", while 5 h gives "5小时前"; anything under a full day reports hours,
            // so 30 minutes gives "0小时前".
            int hours = (int) Math.floor(offset / HOUR);
            int days = (int) Math.floor(hours / (double) 24);
            hours = hours % 24;
            if (days > 0) {
                return days + "天前";
            } else {
                return hours + "小时前";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * create format text by mills passed from now
     *
     * @return text
     */
    public static String createTime(Context context, String sec) {
        String result = "";
        if (context != null) {
            try {
                long millseMills = (long) Double.parseDouble(sec) * SEC;
                result = createTime(context, millseMills);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    private static String createTime(Context context, long commentMillis) throws Exception {
        long timeFromNowMills = System.currentTimeMillis() - commentMillis;

        String result;

        // The thresholds are strict. Exactly one hour falls to the minutes branch and shows 60,
        // exactly one minute shows 60 seconds, and ten seconds or less shows NOW. For example, 125
        // s gives floor(125000 / 60000) = 2 followed by MIN_AGO.
        long offsetMin = timeFromNowMills - HOUR;//当前时间比消息日期大于1小时
        long offsetSec = timeFromNowMills - MIN;//当前时间比消息日期大于1分钟
        if (offsetMin > 0) {
            result = formatDateTime(context, timeFromNowMills, commentMillis);
        } else if (offsetSec > 0) {
            result = createTime(context, timeFromNowMills, MIN, R.string.MIN_AGO);
        } else if (timeFromNowMills > TEN_SEC) {
            result = createTime(context, timeFromNowMills, SEC, R.string.SEC_AGO);
        } else {
            result = createString(context, R.string.NOW);
        }

        return result;
    }

    private static String createTime(Context context, long time, long timeMills, int resid) {
        // Divides in floating point and then floors, so the count is whole units elapsed; the
        // resource text is appended directly after the number.
        int timeSec = (int) Math.floor(time / (double) timeMills);
        return timeSec + createString(context, resid);
    }

    private static String createString(Context context, int resid) {
        return context.getResources().getString(resid);
    }

    /**
     * 格式化时间文字
     *
     * @param timeFromNowMills 与现在相差时间
     * @param commentMillis    在1970之后的毫秒数
     */
    private static String formatDateTime(Context context, long timeFromNowMills, long commentMillis) throws Exception {
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        // Whole hours since midnight, in milliseconds, with the minutes ignored; at 14:30 this is
        // 14 × 3600000 = 50400000.
        int nowHour = now.get(Calendar.HOUR_OF_DAY) * 3600000;
        String result;

        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(new Date(commentMillis));

        String format;
        // t > 0 when less time has passed than that hour mark, which gives only a clock time; for
        // example, 3 h ago at 14:30 gives 50400000 − 10800000 > 0. A gap beyond the mark by less
        // than a day adds the yesterday label. Anything older shows the date, with the year only
        // when it differs from the current year.
        long t = nowHour - timeFromNowMills;
        if (t > 0) {  //评论时间在当天
            format = "HH:mm";
        } else if (-t < DAY) {
            format = createString(context, R.string.yesterday) + " HH:mm";
        } else if (nowYear == aCalendar.get(Calendar.YEAR)) {
            format = "MM-dd HH:mm";
        } else {
            format = "yyyy-MM-dd HH:mm";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        result = sdf.format(aCalendar.getTime());

        return result;
    }

}
