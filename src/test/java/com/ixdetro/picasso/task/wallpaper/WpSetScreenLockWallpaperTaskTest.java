/*
 * Checks WpSetScreenLockWallpaperTask under two Build.BRAND values set through ShadowBuild. With
 * the first brand, a chooser is started and the success toast follows. With the second, no
 * activity starts, the background step returns false and the failure toast is shown. Each test
 * sets the brand, builds a real Robolectric activity, drives the task's two steps through run, and
 * then inspects the shadow activity's started intents and the latest toast.
 */
package com.ixdetro.picasso.task.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.ij.tuwwu.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * J14: WpSetScreenLockWallpaperTask picks the lock-screen helper by Build.BRAND. On Samsung it hands the file to
 * the system's ATTACH_DATA chooser; on a brand without a helper nothing starts and the failure is toasted.
 */
@RunWith(RobolectricTestRunner.class)
// IxdetroApplication does not compile yet (see README, "Left out"); the plain Application hosts the task meanwhile.
@Config(application = Application.class)
public class WpSetScreenLockWallpaperTaskTest {

    /**
     * Runs both steps in order on the test thread with no executor, so any toast or started
     * activity exists when this returns; the flag returned is the one handed to onPostExecute.
     */
    private boolean run(Activity activity, String path) {
        WpSetScreenLockWallpaperTask task = new WpSetScreenLockWallpaperTask(activity, path);
        boolean ok = task.doInBackground();
        task.onPostExecute(ok);
        return ok;
    }

    @Test
    public void samsungOpensAttachDataChooserForTheFile() {
        // Set before the task exists, because the task picks its helper from Build.BRAND.
        ShadowBuild.setBrand("Samsung");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = "/sdcard/androidesk/wallpapers/42.jpg";

        assertTrue(run(activity, path));

        // The intent that was started is the chooser wrapper; the ATTACH_DATA intent that carries
        // the file sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.ATTACH_DATA", attach.getAction());
        // The data equals a file Uri built from the same path string, so the path reaches the
        // intent unchanged.
        assertEquals(Uri.fromFile(new File(path)), attach.getData());
        assertEquals(activity.getString(R.string.set_lockwallpaper_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brandWithoutHelperStartsNothingAndToastsFailure() {
        ShadowBuild.setBrand("google");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(run(activity, "/sdcard/androidesk/wallpapers/42.jpg"));

        // Null means the task started no activity at all, not merely no chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.set_lockwallpaper_failed), ShadowToast.getTextOfLatestToast());
    }
}
