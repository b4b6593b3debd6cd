/*
 * Tests DialogConfig using params planted in ConfigMapLoader's cache instead of fetched ones.
 * withCachedParams empties the loader's static mResponseMap by reflection. It then writes a reply
 * of shape {res:{params:...}} under "config" in "common_config", which DialogConfig is expected to
 * read. The first test walks the show rule through rewriteTime and a stored date two days old,
 * then the link rotation. The second checks that without ad_dialog_enable nothing is shown.
 */
package com.ixdetro.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.ixdetro.http.config.ConfigMapLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J51: DialogConfig reads the ad-dialog switches from ConfigMapLoader's cached online params: off when the params
 * don't enable it, shown the first time, then at most once a day; its links rotate.
 */
@RunWith(RobolectricTestRunner.class)
// IxdetroApplication does not compile yet (see README, "Left out"); the plain Application hosts the config meanwhile.
@Config(application = Application.class)
public class DialogConfigTest {

    private static Context withCachedParams(String params) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // mResponseMap is static (read with f.get(null)), so it is cleared to drop anything an
        // earlier test left there.
        java.lang.reflect.Field f = ConfigMapLoader.class.getDeclaredField("mResponseMap");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
        app.getSharedPreferences("common_config", Context.MODE_PRIVATE).edit()
                .putString("config", "{\"res\":{\"params\":" + params + "}}").commit();
        return app;
    }

    @Test
    public void showsFirstTimeThenOncePerDayAndRotatesLinks() throws Exception {
        Context app = withCachedParams("{\"ad_dialog_enable\":\"true\",\"ad_dialog_show\":\"true\","
                + "\"ad_dialog_img\":\"http://img.example/a.png\",\"ad_dialog_links\":\"http://a.example,http://b.example\"}");

        DialogConfig config = new DialogConfig(app);
        assertTrue(config.isShow());
        assertEquals("http://img.example/a.png", config.getImg());
        // After rewriteTime, isShow is false both on this object and on a fresh one, so the show
        // time is stored rather than held in memory.
        config.rewriteTime(app);
        assertFalse(config.isShow());
        assertFalse(new DialogConfig(app).isShow());

        app.getSharedPreferences("dialog_config", Context.MODE_PRIVATE).edit()
                .putLong("ad_dialog_date", System.currentTimeMillis() - 2L * 24 * 3600 * 1000).commit();
        DialogConfig later = new DialogConfig(app);
        assertTrue(later.isShow());
        // Links come from the comma-separated ad_dialog_links in order and wrap to the first after
        // the last: a, b, a.
        assertEquals("http://a.example", later.getNextLink(app));
        assertEquals("http://b.example", later.getNextLink(app));
        assertEquals("http://a.example", later.getNextLink(app));
    }

    @Test
    public void paramsWithoutTheSwitchKeepTheDialogOff() throws Exception {
        Context app = withCachedParams("{\"ad_dialog_show\":\"true\"}");
        DialogConfig config = new DialogConfig(app);
        assertFalse(config.isEnable());
        assertFalse(config.isShow());
        // A disabled dialog hands out an empty string, not null, as its next link.
        assertEquals("", config.getNextLink(app));
    }
}
