/*
 * Drives ConfigMapLoader against the stub server and checks three things: the map handed to the
 * listener, the static response map and the SharedPreferences cache. setUp saves the stub's
 * setting properties before starting the server. tearDown stops the server and restores each
 * property, clearing those that were unset, so one test's settings don't leak into the next.
 * requestAndWait resets the listener fields, fires one request and pumps the main looper until a
 * callback lands. The test requests twice, live and then with the server stopped, so the second
 * answer can only come from the cache the first one wrote.
 */
package com.ixdetro.http.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubserver.StubServer;

/**
 * J01: ConfigMapLoader.request gets the online params from the stub server (its URL as written,
 * routed by the stub's setting), maps res.params and caches the reply; with the server gone it
 * falls back to the cached reply.
 */
@RunWith(RobolectricTestRunner.class)
// IxdetroApplication does not compile yet (see README, "Left out"); the plain Application hosts the loader meanwhile.
@Config(application = Application.class)
public class ConfigMapLoaderTest {
    /**
     * Values are captured before the stub starts; a null value means the property was unset and is
     * cleared again in tearDown.
     */
    private final Map<String, String> savedProperties = new HashMap<>();
    private Map<String, String> result;
    private String response;
    /**
     * -1 stands for no failure reported; the wait loop keeps going only while this stays -1 and
     * result stays null.
     */
    private int failureCode = -1;

    @Before
    public void setUp() {
        for (String key : StubServer.SETTING_PROPERTIES) {
            savedProperties.put(key, System.getProperty(key));
        }
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        for (Map.Entry<String, String> e : savedProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Blocks until the listener answers or 15 s pass; on timeout both result and failureCode keep
     * their reset values, which the caller's assertions then report.
     */
    private void requestAndWait(Context context) throws InterruptedException {
        result = null;
        response = null;
        failureCode = -1;
        new ConfigMapLoader(context).enableRefresh(true).setDataMapListener(new ConfigMapLoader.DataMapListener() {
            @Override
            public void onSuccess(String res, Map<String, String> dataMap) {
                response = res;
                // Copied into a HashMap of the test's own, so the assertions read a snapshot taken
                // at callback time.
                result = new HashMap<>(dataMap);
            }

            @Override
            public void onFailure(int code, String res) {
                failureCode = code;
            }
        }).request();
        long end = System.currentTimeMillis() + 15000;
        while (result == null && failureCode == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Runs whatever has been posted to the Robolectric main looper, so a callback
            // delivered on the main thread can reach the listener during the wait.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void request_readsStubParams_thenFallsBackToCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Expected values are read from params.json in the stub's data directory, so the test
        // follows that file instead of fixed literals.
        File params = new File(StubServer.findDataDir(), "params.json");
        JsonObject expected = JsonParser.parseString(
                new String(Files.readAllBytes(params.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Guards against a vacuous pass: with an empty object the per-key loop below would check
        // nothing.
        assertFalse(expected.entrySet().isEmpty());

        requestAndWait(context);
        assertEquals(-1, failureCode);
        assertNotNull("no answer from the stub server", result);
        for (Map.Entry<String, JsonElement> e : expected.entrySet()) {
            // Both maps are compared as strings, so a JSON number such as 1 must come through as
            // "1".
            assertEquals(e.getKey(), e.getValue().getAsString(), result.get(e.getKey()));
            assertEquals(e.getValue().getAsString(), ConfigMapLoader.getResponseMap(context).get(e.getKey()));
        }
        // res.params is flattened: no "params" key of its own
        assertNull(result.get("params"));
        // The raw reply must sit under "config" in the "common_config" preferences, equal to the
        // string handed to onSuccess.
        String cached = context.getSharedPreferences("common_config", Context.MODE_PRIVATE).getString("config", "");
        assertEquals(response, cached);

        // server gone: the request fails at the proxy port and the cached reply answers instead
        StubServer.stop();
        requestAndWait(context);
        assertEquals(-1, failureCode);
        assertNotNull("cache fallback gave no answer", result);
        // Only containment is checked here, so the cached map may hold extra keys; transfer_enable
        // must exist in params.json or the next line throws.
        assertTrue(result.keySet().containsAll(expected.keySet()));
        assertEquals(expected.get("transfer_enable").getAsString(), result.get("transfer_enable"));
    }
}
