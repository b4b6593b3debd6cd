/*
 * Checks that UmengOnlineUtil reads online parameters from JSON cached in the common_config
 * preferences under the key config, with the values held under res.params. It covers a single
 * value, a missing value, the comma-list form and the VIP flag.
 */
package com.ixdetro.picasso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Online parameters come from the config that ConfigMapLoader cached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UmengOnlineUtilTest {
    @Test
    public void readsParamsFromCachedRemoteConfig() throws Exception {
        // ConfigMapLoader keeps the loaded config for the whole process; start from none, as a new process does
        java.lang.reflect.Field loaded = com.ixdetro.http.config.ConfigMapLoader.class.getDeclaredField("mResponseMap");
        // mResponseMap is private and static, so reflection reaches it; emptying it keeps a map
        // left by another test from answering the lookups below.
        loaded.setAccessible(true);
        ((java.util.Map<?, ?>) loaded.get(null)).clear();
        Context ctx = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the JSON is stored before the first lookup.
        ctx.getSharedPreferences("common_config", Context.MODE_PRIVATE).edit()
                .putString("config", "{\"res\":{\"params\":{\"quit_ad_mask_channel_new\":\"all,\","
                        + "\"cate_ad_cate\":\"Girls, Cars,\",\"is_open_vip\":\"TRUE\"}}}")
                .commit();
        // The value comes back exactly as stored, trailing comma included; a key absent from
        // params gives null.
        assertEquals("all,", UmengOnlineUtil.getConfigParam(ctx, "quit_ad_mask_channel_new"));
        assertNull(UmengOnlineUtil.getConfigParam(ctx, "fanxing_url"));
        // The list form splits on commas, trims spaces and drops the empty piece after the last
        // comma: "Girls, Cars," gives [Girls, Cars].
        List<String> cates = UmengOnlineUtil.getConfigParams(ctx, "cate_ad_cate");
        assertEquals(List.of("Girls", "Cars"), cates);
        // A missing key gives an empty list rather than null.
        assertTrue(UmengOnlineUtil.getConfigParams(ctx, "missing").isEmpty());
        // The stored value is the upper-case string TRUE, and isOpenVip reports true for it.
        assertTrue(UmengOnlineUtil.isOpenVip(ctx));
    }
}
