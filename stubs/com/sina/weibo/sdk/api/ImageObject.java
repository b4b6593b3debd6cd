// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api): the image part of a Weibo message.
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
    public String imagePath;
}
