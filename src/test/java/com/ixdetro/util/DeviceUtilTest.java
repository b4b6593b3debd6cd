/*
 * Checks DeviceUtil's dip and pixel conversions under the xhdpi qualifier, where the display
 * density is 2.0.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Layout sizes throughout the app rest on dip2px rounding to the nearest pixel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class DeviceUtilTest {
    @Test
    public void dip2pxScalesByDensityAndRounds() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(2.0f, DeviceUtil.getDisplayDensity(ctx), 0f);
        assertEquals(20, DeviceUtil.dip2px(ctx, 10));
        // 1.3 × 2 = 2.6 gives 3, so the conversion rounds rather than truncates.
        assertEquals(3, DeviceUtil.dip2px(ctx, 1.3f));
        // 0.3 × 2 = 0.6 gives 1; truncation would give 0.
        assertEquals(1, DeviceUtil.dip2px(ctx, 0.3f));
        assertEquals(0, DeviceUtil.dip2px(ctx, 0));
        // The reverse conversion divides by the density: 20 / 2 = 10.
        assertEquals(10, DeviceUtil.px2dip(ctx, 20));
    }
}
