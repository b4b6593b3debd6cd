// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api): a web page attached to a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
