/*
 * Checks that setToWallPaper starts the system live-wallpaper preview naming LwVideoLiveWallpaper.
 * It also checks that voiceNormal and voiceSilence each send one broadcast with
 * VIDEO_PARAMS_CONTROL_ACTION, limited to the app's own package, whose KEY_ACTION extra carries
 * the chosen sound action.
 */
package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J24: the detail and settings pages set the video wallpaper through setToWallPaper and switch
 * its sound with voiceSilence / voiceNormal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LwVideoLiveWallpaperTest {

	@Test
	public void setToWallPaperOpensSystemPreviewAndVoiceReachesService() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		LwVideoLiveWallpaper.setToWallPaper(activity);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName(activity, LwVideoLiveWallpaper.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		LwVideoLiveWallpaper.voiceNormal(activity);
		LwVideoLiveWallpaper.voiceSilence(activity);
		// The application's shadow records every broadcast sent during the test; a total of two
		// with the order checked below shows each voice call sent one and setToWallPaper sent
		// none.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(2, sent.size());
		for (Intent control : sent) {
			assertEquals(LwVideoLiveWallpaper.VIDEO_PARAMS_CONTROL_ACTION, control.getAction());
			// With the package set on the intent, only receivers in this app can get the control
			// broadcast.
			assertEquals(activity.getPackageName(), control.getPackage());
		}
		// -1 is the fallback if the extra is missing; the list keeps the order in which the calls
		// were made.
		assertEquals(LwVideoLiveWallpaper.ACTION_VOICE_NORMAL, sent.get(0).getIntExtra(LwVideoLiveWallpaper.KEY_ACTION, -1));
		assertEquals(LwVideoLiveWallpaper.ACTION_VOICE_SILENCE, sent.get(1).getIntExtra(LwVideoLiveWallpaper.KEY_ACTION, -1));
	}
}
