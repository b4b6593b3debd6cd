// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the message carried by a share request.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Marker for the payload kinds a WXMediaMessage can carry. */
    public interface IMediaObject {
    }
}
