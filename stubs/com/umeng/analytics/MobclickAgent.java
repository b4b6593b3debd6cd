// Stand-in for the Umeng analytics SDK (com.umeng.analytics). The published Umeng artifacts lack the
// UMAnalyticsConfig/startWithConfigure API this app calls, so this class offers only the called members.
// Events and page/session calls are accepted and dropped: nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    /** Start-up settings; kept only so startWithConfigure has something to take. */
    public static class UMAnalyticsConfig {
        public final Context context;
        public final String appKey;
        public final String channelId;
        public final EScenarioType scenarioType;
        public final boolean crashEnable;

        public UMAnalyticsConfig(Context context, String appKey, String channelId,
                EScenarioType scenarioType, boolean crashEnable) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
            this.scenarioType = scenarioType;
            this.crashEnable = crashEnable;
        }
    }

    private MobclickAgent() {
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }
}
