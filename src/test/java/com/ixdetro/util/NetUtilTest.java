/*
 * Runs NetUtil against a JDK HttpServer on loopback with three paths. One serves a 20000-byte
 * file, one answers 404 with no body, and one echoes the request method, the raw form body and the
 * session header. setUp starts a new server for each test. tearDown stops it and clears the
 * UserUtil session, so a session set by one test cannot reach another.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import com.ixdetro.picasso.util.UserUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** NetUtil downloads and form posts against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    /**
     * Filled with a position-based pattern, so a truncated, padded or reordered copy fails the
     * byte-array comparison.
     */
    private final byte[] body = new byte[20000];
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The cast keeps only the low eight bits of i * 7, so the pattern wraps every 256 bytes.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wp.jpg", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/missing.jpg", ex -> {
            // A length of -1 sends the 404 with no response body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.createContext("/post", ex -> {
            String form;
            try (InputStream in = ex.getRequestBody()) {
                form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // getFirst gives null when the header was not sent, which the echo prints as
            // "session=null".
            String session = ex.getRequestHeaders().getFirst("X-Transmission-Session-Id");
            byte[] reply = (ex.getRequestMethod() + " " + form + " session=" + session).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        UserUtil.setSession(null);
    }

    @Test
    public void downloadFileToPathWritesWholeFileThroughTemp() throws Exception {
        File target = new File(tmp.getRoot(), "wallpapers/1.jpg");
        File temp = new File(tmp.getRoot(), "temp/1.jpg.tmp");
        // On success, the target path is expected as the return value.
        assertEquals(target.getPath(), NetUtil.downloadFileToPath(ctx, base + "/wp.jpg", target.getPath(), temp.getPath()));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        // The temp file must be gone once the download completes, with its bytes now at the
        // target.
        assertFalse(temp.exists());

        assertArrayEquals(body, NetUtil.downloadFile(ctx, base + "/wp.jpg"));
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        File target = new File(tmp.getRoot(), "2.jpg");
        // This call passes no temp path; no file may remain at the target, and no ".tmp" file
        // beside it.
        assertNull(NetUtil.downloadFileToPath(ctx, base + "/missing.jpg", target.getPath()));
        assertFalse(target.exists());
        assertFalse(new File(target.getPath() + ".tmp").exists());
        assertNull(NetUtil.downloadFile(ctx, base + "/missing.jpg"));
        // downloadFile and requestData are also expected to return null on a 404.
        assertNull(NetUtil.requestData(ctx, base + "/missing.jpg"));
    }

    @Test
    public void postSendsEncodedFormAndSessionOnlyWhenAsked() {
        UserUtil.setSession("s-42");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("desc", "a b&c");
        params.put("cids", "3,7");
        // A LinkedHashMap keeps insertion order, so the form is desc first and cids second; the
        // space becomes "+", "&" becomes %26, and the comma becomes %2C.
        assertEquals("POST desc=a+b%26c&cids=3%2C7 session=s-42", NetUtil.requestPostData(ctx, base + "/post", params, true));
        // Without the true flag, no session header is sent, even though a session is set.
        assertEquals("POST desc=a+b%26c&cids=3%2C7 session=null", NetUtil.requestPostData(ctx, base + "/post", params));
    }
}
