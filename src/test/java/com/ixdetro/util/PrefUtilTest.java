/*
 * Checks that PrefUtil stores boolean, int, long and string values and reads them back, and that
 * each getter returns the caller's default for a key not yet written.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings survive through PrefUtil, and unset keys give the caller's default. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefUtilTest {

    @Test
    public void roundTripAndDefaults() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application with empty preferences, so every getter
        // here must return its default.
        assertTrue(PrefUtil.getBoolean(ctx, "isFirstInit", true));
        assertNull(PrefUtil.getString(ctx, "CATEGORY_ID", null));
        assertEquals(0L, PrefUtil.getLong(ctx, "lastNotifyTime", 0L));

        PrefUtil.putBoolean(ctx, "isFirstInit", false);
        PrefUtil.putInt(ctx, "count", 7);
        // Three days in milliseconds; the long literal keeps the multiplication in long
        // arithmetic.
        PrefUtil.putLong(ctx, "lastNotifyTime", 86400000L * 3);
        PrefUtil.putString(ctx, "CATEGORY_ID", "4e4d610cdf714d2966000000");

        assertFalse(PrefUtil.getBoolean(ctx, "isFirstInit", true));
        assertEquals(7, PrefUtil.getInt(ctx, "count", 0));
        assertEquals(86400000L * 3, PrefUtil.getLong(ctx, "lastNotifyTime", 0L));
        // The string value must come back exactly as it was stored.
        assertEquals("4e4d610cdf714d2966000000", PrefUtil.getString(ctx, "CATEGORY_ID", null));
    }
}
