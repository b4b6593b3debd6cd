// Stand-in for the Alibaba (Baichuan) feedback SDK (com.alibaba.sdk.android.feedback), which no registry
// serves. The remote feedback service is not reachable: there is no feedback screen to open, and the
// unread-reply count always answers onSuccess(0), so the app shows no "new reply" prompt.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

public class FeedbackAPI {
    private static JSONObject sAppExtInfo;

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey, String appSecret) {
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        sAppExtInfo = extInfo;
    }

    public static void openFeedbackActivity() {
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (callback != null) {
            callback.onSuccess(0);
        }
    }
}
