/*
 * Tests AutoWallpaperReceiver's timing and alarm handling through the shadow AlarmManager and the
 * WP_AUTO_CHANGED and WP_FREQUENCY_CHANGED preferences. The frequency test reads the change
 * interval in minutes, once with no stored position and once with position 0. The boot test checks
 * that an alarm appears only once auto change is on, repeating every 60 minutes by default. The
 * last test sends the receiver its own intent twice and checks that the alarm is present while on
 * and gone when off.
 */
package com.ixdetro.picasso.receiver.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

/** J17: the timer wallpaper change survives a reboot and re-arms or cancels itself on each alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoWallpaperReceiverTest {

    /**
     * Each test instance takes the application Robolectric set up for that test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void frequencyDefaultsToTheFourthChoice() {
        // No stored position: index 3 of auto_change_frequency_value, 60 minutes.
        assertEquals(60d, AutoWallpaperReceiver.getChangeImageTime(ctx), 0d);
        // Position 0 of the same array gives 5 minutes.
        PrefUtil.putInt(ctx, "WP_FREQUENCY_CHANGED", 0);
        assertEquals(5d, AutoWallpaperReceiver.getChangeImageTime(ctx), 0d);
    }

    @Test
    public void bootArmsTheAlarmOnlyWhenAutoChangeIsOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new AutoWallpaperReceiver().onReceive(ctx, boot);
        // With WP_AUTO_CHANGED unset, boot schedules nothing.
        assertNull(alarms().getNextScheduledAlarm());

        PrefUtil.putBoolean(ctx, "WP_AUTO_CHANGED", true);
        new AutoWallpaperReceiver().onReceive(ctx, boot);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        // The default 60 minutes in milliseconds: 60 * 60 * 1000 = 3,600,000.
        assertEquals(60 * 60 * 1000L, alarm.getIntervalMs());
    }

    @Test
    public void eachAlarmRearmsWhileOnAndCancelsWhenOff() {
        // The local folder is empty, so no wallpaper is set (WallpaperManager does not load under
        // this Robolectric); the alarm handling is what is checked here.
        new File(Const.Dir.getLocalWp()).mkdirs();
        PrefUtil.putBoolean(ctx, "WP_AUTO_CHANGED", true);
        new AutoWallpaperReceiver().onReceive(ctx, new Intent(ctx, AutoWallpaperReceiver.class));
        assertNotNull(alarms().getNextScheduledAlarm());

        PrefUtil.putBoolean(ctx, "WP_AUTO_CHANGED", false);
        new AutoWallpaperReceiver().onReceive(ctx, new Intent(ctx, AutoWallpaperReceiver.class));
        // Once WP_AUTO_CHANGED is off, the same alarm intent leaves no scheduled alarm instead of
        // re-arming it.
        assertNull(alarms().getNextScheduledAlarm());
    }
}
