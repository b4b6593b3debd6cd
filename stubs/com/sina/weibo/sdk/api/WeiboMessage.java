// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api): a single-part Weibo message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
