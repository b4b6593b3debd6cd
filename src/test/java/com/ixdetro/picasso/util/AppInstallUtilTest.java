package com.ixdetro.picasso.util;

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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J43 (and J22's APK install): AppInstallUtil opens the system installer on a downloaded APK; a missing file or a
 * device without an installer ends in a toast and false instead of a crash.
 */
@RunWith(RobolectricTestRunner.class)
// IxdetroApplication does not compile yet (see README, "Left out"); the plain Application hosts the util meanwhile.
@Config(application = Application.class)
public class AppInstallUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensInstallerOnTheApk() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = tmp.newFile("game.apk");

        assertTrue(AppInstallUtil.appInstall(app, apk.getPath()));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void missingFileOrNoInstallerToastsAndReturnsFalse() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(AppInstallUtil.appInstall(app, new File(tmp.getRoot(), "gone.apk").getPath()));
        assertEquals(app.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getApplication()).checkActivities(true);
        assertFalse(AppInstallUtil.appInstall(app, tmp.newFile("game.apk").getPath()));
        assertEquals(app.getString(R.string.install_failed), ShadowToast.getTextOfLatestToast());
    }
}
