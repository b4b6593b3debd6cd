// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the music payload of a share message.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
