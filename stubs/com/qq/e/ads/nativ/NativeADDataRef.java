// Stand-in for the GDT ads SDK (com.qq.e.ads.nativ): the data of one native ad, as the app reads it.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isAPP();

    int getAPPStatus();

    int getProgress();

    void onExposured(View view);

    void onClicked(View view);
}
