// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share). There is no Weibo client: the handle
// reports Weibo as not installed (support level -1) and refuses every request. If a reply intent is
// handed in anyway, it answers the handler with a failed share (errCode 2), so the caller can finish.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    /** errCode of a failed share, as SinaWeiboRespActivity reads it (0 ok, 1 cancelled, 2 failed). */
    static final int ERR_FAILED = 2;
    /** getType() of a share response. */
    static final int COMMAND_TO_WEIBO = 1;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean needDownloadWeibo) {
        return new StandInShareAPI();
    }

    private static final class StandInShareAPI implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null) {
                return false;
            }
            BaseResponse response = new BaseResponse() {
                @Override
                public int getType() {
                    return COMMAND_TO_WEIBO;
                }
            };
            response.errCode = ERR_FAILED;
            response.errMsg = "Weibo is not available";
            handler.onResponse(response);
            return true;
        }
    }
}
