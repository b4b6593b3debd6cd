// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share): base of Weibo's answers to a request.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;

    public abstract int getType();
}
