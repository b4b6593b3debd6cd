/*
 * Records VIP screen, plan choice and payment events with Umeng. Each method sends one fixed event
 * ID with no attributes, except anaVipDuration, which adds a numeric value. Callers invoke the
 * method matching the step reached, so the IDs together form a purchase funnel.
 */
package com.ixdetro.picasso.umevent;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class VipAnaUtil {
    public static void clickVip(Context context){
        MobclickAgent.onEvent(context, "click_vip");
    }
    public static void showVip(Context context){
        MobclickAgent.onEvent(context, "show_vip");
    }
    /**
     * Plan-length events, one ID per plan offered.
     */
    public static void buy7day(Context context){
        MobclickAgent.onEvent(context, "buy_7day");
    }
    public static void buy1month(Context context){
        MobclickAgent.onEvent(context, "buy_1month");
    }
    public static void buy6month(Context context){
        MobclickAgent.onEvent(context, "buy_6month");
    }
    public static void buy1year(Context context){
        MobclickAgent.onEvent(context, "buy_1year");
    }
    /**
     * The payment-method choice is recorded apart from its later success, fail or login event.
     */
    public static void buyAliPay(Context context){
        MobclickAgent.onEvent(context, "buy_alipay");
    }
    public static void buyWechat(Context context){
        MobclickAgent.onEvent(context, "buy_wechat");
    }
    public static void buyDanDanCoinSuccess(Context context){
        MobclickAgent.onEvent(context, "buy_dandancoin_success");
    }
    /**
     * The failure is recorded under the ID "buy_dandancoin", not a "_fail" variant, so reports
     * must look for that exact ID.
     */
    public static void buyDanDanCoinFail(Context context){
        MobclickAgent.onEvent(context, "buy_dandancoin");
    }
    public static void buyAliPaySuccess(Context context){
        MobclickAgent.onEvent(context, "buy_alipay_success");
    }
    public static void buyAliPayFail(Context context){
        MobclickAgent.onEvent(context, "buy_alipay_fail");
    }
    public static void buyWechatSuccess(Context context){
        MobclickAgent.onEvent(context, "buy_wechat_success");
    }
    public static void buyWechatFail(Context context){
        MobclickAgent.onEvent(context, "buy_wechat_fail");
    }

    public static void buyAliPayLogin(Context context) {
        MobclickAgent.onEvent(context, "buy_alipay_login");
    }

    public static void buyWechatLogin(Context context) {
        MobclickAgent.onEvent(context, "buy_wechat_login");
    }

    public static void anaVipDuration(Context context, int duration) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "duration");
        // duration becomes the numeric value of show_vip_time, alongside a constant type
        // attribute; its unit is whatever the caller passes.
        MobclickAgent.onEventValue(context, "show_vip_time" , map , duration);
    }
}
