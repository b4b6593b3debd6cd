// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the share request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.ConstantsAPI;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /**
         * Unlike the SDK's Req, which declares WXSceneSession and WXSceneTimeline for this field,
         * this stub declares no scene constants.
         */
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
