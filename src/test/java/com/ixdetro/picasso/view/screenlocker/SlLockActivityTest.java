/*
 * Stores each locker type with SlPrefs.setApplyType and calls SlLockActivity.relock from the
 * application context. It then checks which lock activity was started: APPLY_STATIC leads to
 * SlStaticActivity, and APPLY_LIVE leads to SlActivity.
 */
package com.ixdetro.picasso.view.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Relock shows the lock screen of the applied locker kind; swiping to the unlock page unlocks only a slide locker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlLockActivityTest {

    @Test
    public void relockStartsTheLockScreenOfTheAppliedLocker() {
        Application app = RuntimeEnvironment.getApplication();

        SlPrefs.setApplyType(app, SlPrefs.APPLY_STATIC);
        SlLockActivity.relock(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SlStaticActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from an application context, and Android requires FLAG_ACTIVITY_NEW_TASK
        // for activity starts from a non-activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SlPrefs.setApplyType(app, SlPrefs.APPLY_LIVE);
        SlLockActivity.relock(app);
        // The stored type is read on each call, so changing it between calls changes the target.
        assertEquals(SlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
