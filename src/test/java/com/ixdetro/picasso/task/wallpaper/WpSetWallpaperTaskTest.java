package com.ixdetro.picasso.task.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import com.ij.tuwwu.R;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J13: WpSetWallpaperTask toasts the outcome of WpWallpaperUtil.setWallpaper; a downloaded file that is not there
 * fails with the failure toast. (The success path is not tested: Robolectric 4.18.1's ShadowWallpaperManager needs
 * the SDK 36 class WallpaperDescription and cannot load on SDK 35.)
 */
@RunWith(RobolectricTestRunner.class)
// IxdetroApplication does not compile yet (see README, "Left out"); the plain Application hosts the task meanwhile.
@Config(application = Application.class)
public class WpSetWallpaperTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void missingFileSetsNothingAndToastsFailure() {
        Application app = RuntimeEnvironment.getApplication();
        WpSetWallpaperTask task = new WpSetWallpaperTask(app, new File(tmp.getRoot(), "gone.jpg").getPath());
        boolean ok = task.doInBackground();
        task.onPostExecute(ok);

        assertFalse(ok);
        assertEquals(app.getString(R.string.set_wallpaper_failed), ShadowToast.getTextOfLatestToast());
    }
}
