/*
 * Sends page and feature usage events to Umeng. handleCount sends a bare count, with an optional
 * label. handleDetail adds the time of day, the version, the channel and a source type. Version
 * and channel are cached in static fields after the first successful lookup. The static arrays
 * list event IDs in a fixed order for callers that pick one by position.
 */
package com.ixdetro.picasso.umevent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixdetro.util.CtxUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**主页面各个事件*/
public final class PageAnaUtil {

    public static final String TAG = PageAnaUtil.class.getSimpleName();
    public static final String TYPE_WP = "wallpaper";
    public static final String TYPE_Avatar = "avatar";
    public static final String TYPE_LiveWp = "livewallpaper";
    public static final String TYPE_PortraitWp = "portraitwp";

    /**
     * Ordered so callers can pick an ID by index; reordering changes which event a given index
     * records.
     */
    public static final String[] homeTopIds;
    static{
        homeTopIds = new String[]{
                EventKey.Home.HOME_RECOMMEND,
                EventKey.Home.HOME_CATEGORY,
                EventKey.Home.HOME_NEW,
                EventKey.Home.HOME_SPECIAL,
        };
    }
    public static final String[] transverseTopIds;
    static{
        transverseTopIds = new String[]{
                EventKey.Transverse.TRANSVERSE_HOT,
                EventKey.Transverse.TRANSVERSE_CATEGORY,
                EventKey.Transverse.TRANSVERSE_NEW,
        };
    }
    public static final String[] vwpTopIds;
    static{
        vwpTopIds = new String[]{
                EventKey.Videowp.VIDEOWP_RECOMMEND,
                EventKey.Videowp.VIDEOWP_ENT,
                EventKey.Videowp.VIDEOWP_NEW,
                EventKey.Videowp.VIDEOWP_HOT,
                EventKey.Videowp.VIDEOWP_CATEGORY,
        };
    }

    /**
     * 统计计数事件
     * @param context
     * @param eventID  EventKey.Home.XX
     */
    public static void handleCount(@NonNull Context context, String eventID){

        // Count only, with no attributes; the Log line merely mirrors the call to logcat.
        MobclickAgent.onEvent(context, eventID);
        Log.i(TAG, String.format("统计计数事件{%s}",eventID));
    }

    /**
     * 统计计数事件
     * @param context
     * @param eventID EventKey.XX
     */
    public static void handleCount(@NonNull Context context, String eventID, String ext){

        // ext is sent as the single label of the event.
        MobclickAgent.onEvent(context, eventID, ext);
        Log.i(TAG, String.format("统计计数事件{%s}--->%s",eventID,ext));
    }

    /**
     * Filled lazily by handleDetail; an empty lookup result is retried on the next call.
     */
    private static String channel = null;
    private static String version = null;
    public static void handleDetail(@NonNull Context context, String eventID, String types) {

        if(TextUtils.isEmpty(version))
            version = CtxUtil.getVersionName(context);
        if(TextUtils.isEmpty(channel))
            channel = CtxUtil.getUmengChannel(context);

        Map<String, String> map = new HashMap<String, String>();
        map.put("span", getTime());
        map.put("version", version);
        map.put("channel", channel);
        // types, such as TYPE_WP, records which kind of content led to the event.
        map.put("from", types);

        Log.i(TAG, String.format("统计计算事件{%s,%s}",eventID,types));
        MobclickAgent.onEvent(context, eventID, map);
    }

    /**获取小时 早中晚 信息*/
    private static String getTime() {
        // Buckets the local hour: 0–10 morning, 11–12 noon, 13–17 afternoon, 18–23 evening, so
        // 12:30 gives "noon". getHours returns 0–23, so "unknown" is only the starting value.
        String result = "unknown";
        Date d = new Date();
        if(d.getHours()<11){
            result = "morning";
        }else if(d.getHours()<13){
            result = "noon";
        }else if(d.getHours()<18){
            result = "afternoon";
        }else if(d.getHours()<24){
            result = "evening";
        }
        return result;
    }
}
