// Stand-in for the GDT ads SDK (com.qq.e.ads.nativ): the view of one native express ad. The stand-in
// NativeExpressAD never loads an ad, so no such view is ever handed to the app; render and destroy do nothing.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }
}
