// Stand-in for the WeChat SDK (com.tencent.mm.sdk). There is no WeChat client to talk to: the handle
// reports WeChat as not installed (API level 0), so the app's own "no WeChat" branches run, and every
// request is refused (sendReq returns false). WeChat never calls back, so handleIntent has nothing to hand on.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }

    private static final class StandInWXAPI implements IWXAPI {
        private String mAppId;

        StandInWXAPI(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
