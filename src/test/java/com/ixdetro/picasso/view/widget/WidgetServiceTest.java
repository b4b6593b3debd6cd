/*
 * Starts WidgetService with the widgets' click actions through Robolectric's service controller
 * and checks the stored state each action changes. The first test switches the auto-change flag on
 * and checks that a broadcast reached AutoWallpaperReceiver. It then sets an alarm, switches the
 * flag off, and checks that no alarm is left. The second test, with external storage mounted and
 * no network, steps the ImageId in the com.ixdetro.widget preferences with prev, next and thumb
 * clicks. WidgetService.widget is static, so each test resets it to null first.
 */
package com.ixdetro.picasso.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.ixdetro.picasso.model.database.WpCategoryDbAdapter;
import com.ixdetro.picasso.receiver.wallpaper.AutoWallpaperReceiver;
import com.ixdetro.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** J18/J19: the widgets' click actions reach WidgetService and change the stored state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private void start(Intent intent) {
        // create followed by one startCommand with start id 1 delivers the intent once; each call
        // builds a new service instance.
        Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void autoChangeToggleFlipsTheFlagAndTellsTheTimer() {
        // Cleared first because the static field outlives any one service instance; the null check
        // later then shows the toggle did not set it.
        WidgetService.widget = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start(new Intent("com.ixdetro.widget.onekey.auto.change"));
        assertTrue(PrefUtil.getBoolean(ctx, "WP_AUTO_CHANGED", false));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        boolean toTimer = false;
        // Only broadcasts addressed by component to AutoWallpaperReceiver count; the null check
        // skips implicit ones.
        for (Intent i : sent) {
            toTimer |= i.getComponent() != null
                    && AutoWallpaperReceiver.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(toTimer);
        assertNull("the widget does not build WidgetInfo for the toggle", WidgetService.widget);

        // An alarm is scheduled first, so the off switch has something to cancel and the null
        // check below proves a cancel.
        AutoWallpaperReceiver.setAlarm(ctx, 60);
        start(new Intent("com.ixdetro.widget.onekey.auto.change"));
        // The read's default is true, so false can only come from a stored false.
        assertFalse(PrefUtil.getBoolean(ctx, "WP_AUTO_CHANGED", true));
        // Switching off cancels the timer.
        assertNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void thumbAndPageClicksMoveTheCurrentImage() throws Exception {
        // A stored category, so the widget does not fetch the category list.
        WpCategoryDbAdapter.getInstance().insertCategory(ctx, "1", "cate", 1, 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the storage path, so free-space queries on it see non-zero
        // space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // Offline, so the widget never fetches lists; only the stored position changes.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        WidgetService.widget = null;
        // The widget's own preferences file, where the current ImageId is kept.
        SharedPreferences pref = ctx.getSharedPreferences("com.ixdetro.widget", Context.MODE_PRIVATE);

        start(new Intent("com.ixdetro.widget.click.prev"));
        // Read with default 0: prev at the first image leaves the position at 0 rather than going
        // below it.
        assertEquals("no image before the first", 0, pref.getInt("ImageId", 0));
        // thumbId is the slot in the row of three, not an image number: at image 0, slot 2 maps to
        // image 2.
        start(new Intent("com.ixdetro.widget.click.thumb3").putExtra("thumbId", 2));
        // At image 0 the thumbs show images 0, 1, 2.
        assertEquals(2, pref.getInt("ImageId", 0));
        start(new Intent("com.ixdetro.widget.click.next"));
        assertEquals(3, pref.getInt("ImageId", 0));
        // From image 3, slot 0 maps to 3 - 1 + 0 = 2, so this thumb moves back one image.
        start(new Intent("com.ixdetro.widget.click.thumb1").putExtra("thumbId", 0));
        // From image 3 the thumbs show 2, 3, 4.
        assertEquals(2, pref.getInt("ImageId", 0));
        // Unlike the toggle, page and thumb clicks leave a widget object in the static field.
        assertNotNull(WidgetService.widget);
        // Runs any work the service posted to the main looper, so it finishes inside this test.
        ShadowLooper.idleMainLooper();
    }
}
