// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api): a music clip attached to a Weibo message.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
