/*
 * Sends advertising analytics events to Umeng, each with a fixed test tag, the app version and the
 * Umeng channel attached.
 */
package com.ixdetro.picasso.umevent;

import android.content.Context;

import com.ixdetro.util.CtxUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**广告统计工具类*/
public class AdAnaUtil {

    /**统计ad数据*/
    public static void anaAd(Context context, String adChannel ,String action) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag", "test");
        map.put("version", CtxUtil.getVersionName(context));
        map.put("channel", CtxUtil.getUmengChannel(context));
        map.put("platform", adChannel);
        // The action is prefixed with the platform; for example, platform "gdt" and action "show"
        // are recorded as "gdt_show".
        map.put("action", adChannel+"_"+action);
        MobclickAgent.onEvent(context, "ad_all_ana", map);
    }


    /**统计gdt信息流的事件*/
    public static void anaAdGdt(Context context, String action) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag", "test");
        map.put("version", CtxUtil.getVersionName(context));
        map.put("channel", CtxUtil.getUmengChannel(context));
        map.put("action", action);
        // Unlike anaAd, no platform key is sent, and the action is stored unprefixed under its own
        // event ID.
        MobclickAgent.onEvent(context, "ad_all_gdt", map);
    }
}
