// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share): the callback that receives Weibo's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
