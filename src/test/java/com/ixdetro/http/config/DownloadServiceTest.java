package com.ixdetro.http.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J54: DownloadService.Builder starts the service, which downloads into storeDir and reports through listener and broadcast. */
@RunWith(RobolectricTestRunner.class)
// IxdetroApplication does not compile yet (see README, "Left out"); the plain Application hosts the service meanwhile.
@Config(application = Application.class)
public class DownloadServiceTest {
    private HttpServer server;
    /**
     * Byte i holds (byte) i, so the content repeats every 256 bytes and a truncated or shifted
     * copy fails assertArrayEquals.
     */
    private final byte[] body = new byte[10000];
    private final List<String> events = new ArrayList<>();
    /**
     * Statuses from every broadcast, in arrival order; the tests look only at the last one.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // Port 0 lets the OS pick a free port, read back later through getAddress().getPort(); a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/missing.apk", ex -> {
            // A length of -1 sends no body, so the service receives only the 404 status.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    private File download(String path) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "dl");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 99 is what gets recorded when a broadcast carries no STATUS extra.
                statuses.add(intent.getIntExtra(DownloadService.STATUS, 99));
            }
        }, new IntentFilter(DownloadService.ACTION));
        DownloadService.Builder.create("http://127.0.0.1:" + server.getAddress().getPort() + path)
                .setStoreDir(dir.getPath()).setStoreFileName("a.apk").setIsSendBroadcast(true)
                .setUpdateProgressListener(new UpdateProgressListener() {
                    public void start() { events.add("start"); }
                    public void update(int progress) { }
                    public void success() { events.add("success"); }
                    public void error() { events.add("error"); }
                }).build(app);
        // build(app) only asks for the service to start; Robolectric records that intent, which is
        // taken here to run the service with it.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // Up to 200 rounds of 20 ms, about 4 s. The loop ends early once start and a final success
        // or error are logged; update adds nothing, so progress calls never count.
        for (int i = 0; i < 200 && events.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new File(dir, "a.apk");
    }

    @Test
    public void downloadsFileAndReportsSuccess() throws Exception {
        File f = download("/app.apk");
        assertEquals("[start, success]", events.toString());
        assertArrayEquals(body, Files.readAllBytes(f.toPath()));
        // Only the last broadcast status is checked; any earlier ones are not constrained.
        assertEquals(DownloadService.UPDATE_SUCCESS_STATUS, (int) statuses.get(statuses.size() - 1));
    }

    @Test
    public void httpErrorReportsError() throws Exception {
        File f = download("/missing.apk");
        assertEquals("[start, error]", events.toString());
        // A 404 must leave no a.apk in storeDir.
        assertFalse(f.exists());
        assertEquals(DownloadService.UPDATE_ERROR_STATUS, (int) statuses.get(statuses.size() - 1));
    }
}
