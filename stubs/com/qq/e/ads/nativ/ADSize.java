// Stand-in for the GDT ads SDK (com.qq.e.ads.nativ): the size (in dp) asked of a native express ad.
package com.qq.e.ads.nativ;

public class ADSize {
    private final int mWidth;
    private final int mHeight;

    public ADSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
