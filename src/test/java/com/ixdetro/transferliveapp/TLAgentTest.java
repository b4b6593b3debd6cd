package com.ixdetro.transferliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubserver.StubServer;

/**
 * J23: TLAgent hands off to the companion Live app: it counts as supporting the hand-off from version 92, a detail
 * opens its home screen with the picasso action, and a missing app is fetched from the market, or over http
 * (notification with progress) when no market app is there.
 */
@RunWith(RobolectricTestRunner.class)
// IxdetroApplication does not compile yet (see README, "Left out"); the plain Application hosts the agent meanwhile.
@Config(application = Application.class)
public class TLAgentTest {
    private static final String LIVE = "com.androidesk.livewallpaper";
    private final Map<String, String> savedProperties = new HashMap<>();
    private boolean serverStarted;

    @After
    public void tearDown() {
        if (serverStarted) {
            StubServer.stop();
            for (Map.Entry<String, String> e : savedProperties.entrySet()) {
                if (e.getValue() == null) {
                    System.clearProperty(e.getKey());
                } else {
                    System.setProperty(e.getKey(), e.getValue());
                }
            }
        }
    }

    private void installLive(Context context, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = LIVE;
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void supportStartsAtVersion92AndDetailOpensLiveHome() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(TLAgent.liveIsInstalled(app));
        assertFalse(TLAgent.liveIsSupport(app));
        installLive(app, 91);
        assertTrue(TLAgent.liveIsInstalled(app));
        assertFalse(TLAgent.liveIsSupport(app));
        installLive(app, 92);
        assertTrue(TLAgent.liveIsSupport(app));

        TLAgent.launchLiveDetailActivity(app, "77");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LIVE + ".AwpHomeActivity", open.getComponent().getClassName());
        assertEquals(LIVE + ".ACTION_PICASSO", open.getAction());
        assertEquals("detail", open.getStringExtra("type"));
        assertEquals("77", open.getStringExtra("value"));
    }

    @Test
    public void downloadGoesToMarketElseOverHttp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TLAgent.downloadLiveWallpaper(app, "Live");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + LIVE, market.getDataString());

        // No market app: the http download starts and shows its progress notification.
        for (String key : StubServer.SETTING_PROPERTIES) {
            savedProperties.put(key, System.getProperty(key));
        }
        StubServer.start();
        serverStarted = true;
        shadowOf(app).checkActivities(true);
        TLAgent.downloadLiveWallpaper(app, "Live");
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Let the download end against the stub before the setting is taken away.
        com.ixdetro.transferliveapp.download.DownloadTask.sInstance.get(20, java.util.concurrent.TimeUnit.SECONDS);
    }
}
