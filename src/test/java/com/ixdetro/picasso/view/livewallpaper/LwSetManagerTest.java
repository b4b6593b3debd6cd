/*
 * Calls LwSetManager.gotoPreview twice on a real activity. The first call, with the wallpaper not
 * marked started, opens the system live-wallpaper preview for LwService and stores the folder with
 * the changed flag. After LwPrefUtil.setLwpStarted(true), the second call stores the new folder
 * and starts nothing.
 */
package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J20: setting a live wallpaper stores its folder and opens the system preview of LwService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LwSetManagerTest {

	@Test
	public void gotoPreviewOpensLwServiceUnlessAlreadyRunning() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The compatible setting is fixed to false, so the outcome below does not depend on a
		// value stored earlier.
		LwPrefUtil.setCompatibleProperties(activity, false);

		LwSetManager.getInstance().gotoPreview(activity, "/x/lw/123", true);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		// The component extra names the service the preview shows; it has to be this app's
		// LwService.
		ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(new ComponentName(activity, LwService.class), component);
		assertEquals("/x/lw/123", LwPrefUtil.getLwpPath(activity));
		assertTrue(LwPrefUtil.isLwpChanged(activity));

		// With the wallpaper already running, the new folder is stored and no screen opens.
		LwPrefUtil.setLwpStarted(activity, true);
		LwSetManager.getInstance().gotoPreview(activity, "/x/lw/456", true);
		// getNextStartedActivity removes what it returns, so null means the second call started
		// nothing new.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("/x/lw/456", LwPrefUtil.getLwpPath(activity));
	}
}
