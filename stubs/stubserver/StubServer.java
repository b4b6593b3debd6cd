/*
 * Stand-in for the app's servers (not an SDK): a local server on 127.0.0.1 that answers the
 * requests of the app's start path (online params, ad config, splash ad, titles, home lists,
 * categories, albums, item details, images) from the seed data in stubs/stubserver/data/, plus
 * the JVM setting that routes every host the app names to it. The code's URLs stay as written.
 *
 * Routing: http goes through the standard proxy properties (http.proxyHost/http.proxyPort,
 * http.nonProxyHosts = loopback only), so HttpURLConnection and clients that follow the JVM's
 * ProxySelector send absolute-URI requests here, and the server dispatches on host and path.
 * https goes through https.proxyHost/https.proxyPort to TlsProxy, which ends TLS for the app's
 * *.example hosts with a certificate made at start; the setting installs a trust store (and
 * default SSLContext) holding only that certificate.
 *
 * Alone: java -cp <classes>:<gson jar> stubserver.StubServer [port]  (see the README)
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** http.nonProxyHosts of the setting (https uses the same property). */
    public static final String LOOPBACK = "localhost|127.*|[::1]";
    /** The system properties the setting writes. */
    public static final String[] SETTING_PROPERTIES = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts",
            "https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};

    private static StubServer sInstance;

    private final StubData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final TlsProxy tls;
    /**
     * Everything sent with POST/PUT/DELETE, and the ad tracker reports, in arrival order;
     * GET /_stub/posted lists it.
     */
    private final List<JsonObject> posted = new ArrayList<>();

    private StubServer(File dataDir, int port) throws Exception {
        data = new StubData(dataDir);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        tls = new TlsProxy(server.getAddress().getPort(), executor);
    }

    /**
     * Starts the server once per JVM (later calls return the same port), applies the routing
     * setting, and returns the HTTP port.
     */
    public static synchronized int start() {
        return start(0);
    }

    private static synchronized int start(int port) {
        if (sInstance == null) {
            try {
                sInstance = new StubServer(findDataDir(), port);
            } catch (Exception e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
        }
        sInstance.applySetting();
        return sInstance.getPort();
    }

    /** Stops the server and the https proxy; the routing properties are left as they are. */
    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.tls.stop();
            sInstance.server.stop(0);
            sInstance.executor.shutdownNow();
            sInstance = null;
        }
    }

    /** The stored POST/PUT/DELETE requests, oldest first. */
    public static synchronized List<JsonObject> getPosted() {
        List<JsonObject> copy = new ArrayList<>();
        if (sInstance != null) {
            synchronized (sInstance.posted) {
                copy.addAll(sInstance.posted);
            }
        }
        return copy;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getHttpsProxyPort() {
        return tls.getPort();
    }

    /** The JVM setting: proxy properties for http and https, and the stub-only trust store. */
    private void applySetting() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        // only loopback goes direct (the JVM default also lists 0.0.0.0): the app names no such
        // host, and loopback servers of other tests in the same JVM stay reachable
        System.setProperty("http.nonProxyHosts", LOOPBACK);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
        System.setProperty("javax.net.ssl.trustStore", tls.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", tls.getTrustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext ctx = tls.getClientContext();
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    /**
     * The data folder: the stubserver.data property, else stubs/stubserver/data found from the
     * working directory or the class location upwards.
     */
    public static File findDataDir() throws IOException {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
        }
        for (File f : starts) {
            for (; f != null; f = f.getParentFile()) {
                File d = new File(f, "stubs/stubserver/data");
                if (new File(d, "wallpapers.json").isFile()) {
                    return d;
                }
            }
        }
        throw new IOException("stubs/stubserver/data not found; set -Dstubserver.data=<dir>");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        start(port);
        System.out.println("stub server: http proxy 127.0.0.1:" + sInstance.getPort()
                + ", https proxy 127.0.0.1:" + sInstance.getHttpsProxyPort()
                + ", trust store " + sInstance.tls.getTrustStore() + " (password "
                + sInstance.tls.getTrustStorePassword() + ")");
        System.out.println("e.g. curl -x http://127.0.0.1:" + sInstance.getPort()
                + " 'http://service.wallpaper-app.example/v1/wallpaper/wallpaper?limit=2'");
        new CountDownLatch(1).await();
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null ? "/" : uri.getPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Map<String, String> q = parseForm(uri.getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                addBody(q, ex.getRequestHeaders().getFirst("Content-Type"), body);
            }

            if (path.startsWith("/files/")) {
                File f = data.file(path.substring("/files/".length()));
                if (f == null || !"GET".equals(method) && !"HEAD".equals(method)) {
                    sendJson(ex, 404, error(404, "no file " + path));
                } else {
                    send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            if ("/_stub/posted".equals(path)) {
                JsonArray list = new JsonArray();
                for (JsonObject o : getPosted()) {
                    list.add(o);
                }
                JsonObject res = new JsonObject();
                res.add("posted", list);
                sendJson(ex, 200, ok(res));
                return;
            }
            boolean adReport = (host.equals("service.ad.example") || host.equals("ads.service-host.example"))
                    && path.startsWith("/v3/ad/report/");
            if (adReport || !"GET".equals(method) && !"HEAD".equals(method)) {
                // posted things and ad tracker reports are stored

                sendJson(ex, 200, store(method, host, path, q));
                return;
            }
            JsonObject res = route(host, path, q);
            if (res == null) {
                sendJson(ex, 404, error(404, "no stub for " + host + path));
            } else {
                sendJson(ex, 200, ok(res));
            }
        } catch (Exception e) {
            sendJson(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** The "res" object for a GET, or null when nothing answers it. */
    private JsonObject route(String host, String path, Map<String, String> q) {
        List<String> seg = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                seg.add(s);
            }
        }
        JsonObject res = new JsonObject();
        if (host.equals("service.config.example")) {
            // ConfigMapLoader reads res.params (or res itself) as a flat string map
            if (path.equals("/online/params") || path.equals("/remote")) {
                res.add("params", data.params());
                return res;
            }
            return null;
        }
        if (host.equals("service.ad.example") || host.equals("ads.service-host.example")) {
            return routeAd(seg, res);
        }
        if (seg.isEmpty() || !seg.get(0).matches("v[123]")) {
            return null;
        }
        List<String> s = seg.subList(1, seg.size());
        boolean first = !"0".equals(q.get("first"));

        // HomeContentPage: HOST_MAIN_V3 /homepage and /homepage/vertical
        if (s.equals(Arrays.asList("homepage")) || s.equals(Arrays.asList("homepage", "vertical"))) {
            String module = s.size() == 1 ? "wallpaper" : "vertical";
            Map<String, String> hot = new LinkedHashMap<>(q);
            hot.putIfAbsent("order", "hot");
            res.add(module, data.itemList(module, null, null, hot));
            if (first) {
                res.add("homepage", homeUnits(module));
            }
            return res;
        }
        // TitleBean.requestTitle: /user/title
        if (s.equals(Arrays.asList("user", "title"))) {
            res.add("title", data.titles());
            return res;
        }
        if (s.isEmpty() || data.items(s.get(0)) == null) {
            return null;
        }
        String module = s.get(0);
        int n = s.size();
        if (n == 2 && s.get(1).equals(module)) {
            // getItemListUrl(type): /{type}/{type}
            res.add(module, data.itemList(module, q.get("cid"), null, q));
        } else if (n == 3 && s.get(1).equals(module)) {
            // getItemDetailUrl: /{type}/{type}/{id}
            JsonObject item = data.item(module, s.get(2));
            if (item == null) {
                return null;
            }
            res.add(module, item);
        } else if (n == 2 && (s.get(1).equals("new") || s.get(1).equals("hot") || s.get(1).equals("recommend"))) {
            // getItemListUrl(type, sort) and getRecommendListUrl
            Map<String, String> sorted = new LinkedHashMap<>(q);
            sorted.put("order", s.get(1).equals("new") ? "new" : "hot");
            res.add(module, data.itemList(module, null, null, sorted));
        } else if (n == 2 && s.get(1).equals("category")) {
            res.add("category", data.categories(module));
        } else if (n == 4 && s.get(1).equals("category") && s.get(3).equals(module)) {
            res.add(module, data.itemList(module, s.get(2), null, q));
        } else if (n == 4 && s.get(1).equals("category") && s.get(3).equals("album")) {
            res.add("album", data.albums(module, s.get(2), q));
        } else if (n == 2 && s.get(1).equals("album")) {
            res.add("album", data.albums(module, null, q));
        } else if (n == 3 && s.get(1).equals("album")) {
            JsonObject album = data.album(s.get(2));
            if (album == null) {
                return null;
            }
            res.add("album", album);
        } else if (n == 4 && s.get(1).equals("album") && data.items(s.get(3)) != null) {
            List<String> ids = data.albumItemIds(s.get(2));
            if (ids == null) {
                return null;
            }
            res.add(s.get(3), data.itemList(s.get(3), null, ids, q));
        } else if (n == 2 && s.get(1).equals("banner")) {
            res.add("banner", data.banners(module));
        } else {
            return null;
        }
        return res;
    }

    /** Ad hosts: online ad config, splash ads, empty native ad lists, stored reports. */
    private JsonObject routeAd(List<String> seg, JsonObject res) {
        String path = "/" + String.join("/", seg);
        switch (path) {
            case "/v3/ad/config/wallpaper":
                // OnlineConfig.parseJson reads res.appkey and res.pos
                return data.adConfig();
            case "/v3/ad/splash":
                // AdSplashRespBean: res.splash
                res.add("splash", data.splashAds());
                return res;
            case "/v3/ad":
                // native ads (JSONParseManager.getAdsItems): res.ads, none stored
                res.add("ads", new JsonArray());
                return res;
            case "/v3/ad/list":
                // AdRespBean: res.limit, res.ad, res.pos
                res.addProperty("limit", 0);
                res.add("ad", new JsonArray());
                res.add("pos", new JsonObject());
                return res;
            case "/v3/ad/bundle":
                // AdBundleRespBean: res.bundle
                res.add("bundle", new JsonArray());
                return res;
            case "/v3/ad/appdetail":
                // AdAppDetailRespBean: res.ad (no config)
                res.add("ad", new JsonArray());
                return res;
            default:
                return null;
        }
    }

    /** The unit list under res.homepage: a banner unit (UnitBean type 6) for the page. */
    private JsonArray homeUnits(String module) {
        JsonArray units = new JsonArray();
        JsonArray banners = data.banners(module);
        if (banners.size() > 0) {
            JsonObject unit = new JsonObject();
            unit.addProperty("type", 6);
            unit.addProperty("title", "Banners");
            unit.addProperty("hometype", "banner");
            unit.addProperty("total", banners.size());
            unit.addProperty("stime", 1700000000000L);
            unit.add("items", banners);
            units.add(unit);
        }
        return units;
    }

    private JsonObject store(String method, String host, String path, Map<String, String> q) {
        JsonObject entry = new JsonObject();
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> e : q.entrySet()) {
            params.addProperty(e.getKey(), e.getValue());
        }
        synchronized (posted) {
            entry.addProperty("id", "p" + (posted.size() + 1));
            entry.addProperty("method", method);
            entry.addProperty("host", host);
            entry.addProperty("path", path);
            entry.add("params", params);
            posted.add(entry);
        }
        JsonObject res = new JsonObject();
        res.addProperty("id", entry.get("id").getAsString());
        return ok(res);
    }

    // ---- helpers ----

    private static JsonObject ok(JsonObject res) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.add("res", res);
        return o;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // a lone '%' or other bad escape: keep the text as sent
            return s;
        }
    }

    /** Form bodies and JSON-object bodies join the parameters; other bodies are kept as "body". */
    private static void addBody(Map<String, String> q, String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(parseForm(text));
            return;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                    JsonElement v = m.getValue();
                    q.put(m.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                return;
            }
        } catch (RuntimeException ignored) {
        }
        q.put("body", text);
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
