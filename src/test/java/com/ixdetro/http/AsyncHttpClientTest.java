/*
 * Runs AsyncHttpClient against a JDK HttpServer on a free loopback port, with one route per case:
 * echo, server error, non-JSON text, binary file, 404 and a held-back reply. Handlers append
 * callback names to a shared events list. The test thread idles the Robolectric main looper until
 * "finish" appears, then checks the order of events and the captured values. setUp and tearDown
 * give each test its own server and latch.
 */
package com.ixdetro.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** AsyncHttpClient against a loopback server: params, JSON parsing, failures, file download, cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncHttpClientTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    private Context ctx;
    /**
     * Filled in setUp with i*13 cut to a byte, so the byte comparison shows any lost or misplaced
     * chunk of the download.
     */
    private final byte[] file = new byte[10000];
    /**
     * Holds the /slow route until counted down; tearDown counts it down as well, so no server
     * thread is left waiting out its 5 s.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Callback names in arrival order, compared against whole expected sequences.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 13);
        // Port 0 lets the system pick a free port; base is built from the bound port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the method, raw query, body and Content-Type as JSON, so tests can check what the
        // client actually sent.
        server.createContext("/echo", ex -> {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("method", ex.getRequestMethod());
                // getRawQuery keeps the percent-encoding, so the asserted query is the exact
                // string the client sent.
                json.put("query", ex.getRequestURI().getRawQuery());
                json.put("body", body);
                json.put("type", ex.getRequestHeaders().getFirst("Content-Type"));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            reply(ex, 200, json.toString());
        });
        server.createContext("/error", ex -> reply(ex, 500, "{\"msg\":\"broken\"}"));
        server.createContext("/text", ex -> reply(ex, 200, "not json"));
        // The declared length is file.length, and the last progress value is expected to reach
        // that same count.
        server.createContext("/file", ex -> {
            ex.sendResponseHeaders(200, file.length);
            ex.getResponseBody().write(file);
            ex.close();
        });
        server.createContext("/missing", ex -> reply(ex, 404, "gone"));
        // Keeps the request in flight until the cancel test releases it or 5 s pass.
        server.createContext("/slow", ex -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, "{}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    /**
     * Every route that uses reply also sends the session header, so getGetSession can be checked
     * from onSuccess.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange ex, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add(AsyncHttpClient.HEADER_SESSION, "s-42");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Runs main-looper callbacks until "finish" arrives (or 5 s pass). */
    private void awaitFinish() throws InterruptedException {
        // Short sleeps let worker threads finish the network part while idle() runs what they
        // posted to the main looper; the last idle drains anything posted right after finish.
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains("finish") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private class JsonHandler extends JsonHttpResponseHandler<JSONObject> {
        JSONObject result;
        Throwable error;
        String raw;
        /**
         * Stays -1 when no status callback ran.
         */
        int status = -1;
        String session;

        @Override public void onStart() { events.add("start"); }
        @Override public void onFinish() { events.add("finish"); }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawResponse, JSONObject response) {
            events.add("success");
            status = statusCode;
            raw = rawResponse;
            result = response;
            session = AsyncHttpClient.getGetSession(headers);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, JSONObject errorResponse) {
            events.add("failure");
            status = statusCode;
            error = throwable;
            raw = rawData;
            result = errorResponse;
        }

        /**
         * Turns the raw body into the typed result; when this throws, as it does for non-JSON
         * text, the response goes to onFailure.
         */
        @Override
        protected JSONObject parseResponse(String rawData) throws Throwable {
            return new JSONObject(rawData);
        }
    }

    @Test
    public void getAndPostSendEncodedParamsAndParseJson() throws Exception {
        RequestParams params = new RequestParams();
        params.put("q", "a b&c");
        params.put("name", "壁纸");
        params.put("skip", null);
        // The null-valued key is left out, a space becomes +, & becomes %26 and the non-ASCII text
        // is UTF-8 percent-encoded.
        assertEquals("q=a+b%26c&name=%E5%A3%81%E7%BA%B8", params.toString());
        // Removing from the copy leaves params unchanged, so the copy holds its own entries.
        RequestParams copy = new RequestParams(params);
        copy.remove("name");
        assertEquals("壁纸", params.get("name"));

        JsonHandler get = new JsonHandler();
        new AsyncHttpClient().get(ctx, base + "/echo?x=1", copy, get);
        awaitFinish();
        assertEquals(List.of("start", "success", "finish"), events);
        assertEquals(200, get.status);
        assertEquals("GET", get.result.getString("method"));
        // The params come after the URL's own query x=1, joined with &, and name is absent because
        // it was removed from the copy.
        assertEquals("x=1&q=a+b%26c", get.result.getString("query"));
        assertEquals("s-42", get.session);

        events.clear();
        JsonHandler post = new JsonHandler();
        new AsyncHttpClient().post(ctx, base + "/echo", params, post);
        awaitFinish();
        assertEquals("POST", post.result.getString("method"));
        // POST sends the same encoded string as a form body instead of in the query.
        assertEquals(params.toString(), post.result.getString("body"));
        assertTrue(post.result.getString("type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void failureStatusAndParseErrorGoToOnFailure() throws Exception {
        JsonHandler serverError = new JsonHandler();
        new AsyncHttpClient().get(ctx, base + "/error", serverError);
        awaitFinish();
        assertEquals(List.of("start", "failure", "finish"), events);
        assertEquals(500, serverError.status);
        assertEquals("{\"msg\":\"broken\"}", serverError.raw);
        // The body of a 500 reply is still parsed, so errorResponse carries the server's JSON.
        assertEquals("broken", serverError.result.getString("msg"));

        events.clear();
        JsonHandler badJson = new JsonHandler();
        new AsyncHttpClient().get(ctx, base + "/text", badJson);
        awaitFinish();
        assertEquals(List.of("start", "failure", "finish"), events);
        // A parse failure keeps the real 200 status, the raw text and a null result, and the
        // throwable is the JSONException from parseResponse.
        assertEquals(200, badJson.status);
        assertTrue(badJson.error instanceof JSONException);
        assertEquals("not json", badJson.raw);
        assertNull(badJson.result);

        // The plain handler's overloads chain down to onSuccess(String).
        events.clear();
        final String[] content = new String[1];
        new AsyncHttpClient().get(ctx, base + "/text", new AsyncHttpResponseHandler() {
            @Override public void onSuccess(String c) { content[0] = c; }
            @Override public void onFinish() { events.add("finish"); }
        });
        awaitFinish();
        // The overriding anonymous handler gets the body as a plain string, with no parsing
        // involved.
        assertEquals("not json", content[0]);
    }

    private class FileHandler extends FileAsyncHttpResponseHandler {
        File result;
        int lastProgress;
        boolean interruptOnProgress;

        FileHandler(File target) { super(target); }

        @Override public void onSuccess(int statusCode, Header[] headers, File f) { events.add("success"); result = f; }
        @Override public void onFailure(int statusCode, Header[] headers, Throwable t, File f) { events.add("failure " + statusCode); }
        @Override public void onProgress(int written, int total) { lastProgress = written; }
        @Override public void onInterrupt() { events.add("interrupt"); }
        @Override public void onFinish() { events.add("finish"); }

        /**
         * Setting the interrupt flag on the thread that reports progress acts like another thread
         * interrupting the download.
         */
        @Override
        protected void sendProgressMessage(int bytesWritten, int bytesTotal) {
            if (interruptOnProgress) {
                Thread.currentThread().interrupt();
            }
            super.sendProgressMessage(bytesWritten, bytesTotal);
        }
    }

    @Test
    public void fileHandlerWritesTargetAndDropsPartialOrFailedDownloads() throws Exception {
        // The dir folder does not exist yet, so this download succeeds only if the parent folder
        // is created along the way.
        File target = new File(tmp.getRoot(), "dir/wp.jpg");
        FileHandler ok = new FileHandler(target);
        new AsyncHttpClient().get(ctx, base + "/file", ok);
        awaitFinish();
        // No start event appears because FileHandler does not override onStart.
        assertEquals(List.of("success", "finish"), events);
        assertArrayEquals(file, Files.readAllBytes(target.toPath()));
        assertEquals(file.length, ok.lastProgress);

        events.clear();
        File missing = new File(tmp.getRoot(), "missing.jpg");
        new AsyncHttpClient().get(ctx, base + "/missing", new FileHandler(missing));
        awaitFinish();
        assertEquals(List.of("failure 404", "finish"), events);
        // A 404 reports its status to onFailure and leaves no file at the target.
        assertFalse(missing.exists());

        // Interrupting the download thread (as RtItem does) ends in onInterrupt, not onSuccess.
        events.clear();
        File partial = new File(tmp.getRoot(), "partial.jpg");
        FileHandler interrupted = new FileHandler(partial);
        interrupted.interruptOnProgress = true;
        new AsyncHttpClient().get(ctx, base + "/file", interrupted);
        awaitFinish();
        // The interrupted download calls onInterrupt, and neither onSuccess nor onFailure.
        assertEquals(List.of("interrupt", "finish"), events);
        // The partly written file is removed.
        assertFalse(partial.exists());
    }

    @Test
    public void cancelRequestsSilencesTheHandler() throws Exception {
        AsyncHttpClient client = new AsyncHttpClient();
        JsonHandler handler = new JsonHandler();
        client.get(ctx, base + "/slow", handler);
        // Gives the request time to reach /slow before it is cancelled.
        Thread.sleep(200);
        client.cancelRequests(ctx, true);
        // The server is released only after the cancel, and the looper then runs anything posted;
        // no success, failure or finish may show up.
        release.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("success"));
        assertFalse(events.contains("failure"));
        assertFalse(events.contains("finish"));
    }
}
