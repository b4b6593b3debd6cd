// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api): a video clip attached to a Weibo message.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
