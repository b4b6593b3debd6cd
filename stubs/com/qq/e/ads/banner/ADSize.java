// Stand-in for the GDT ads SDK (com.qq.e.ads.banner): banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
