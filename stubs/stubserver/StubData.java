/*
 * Stand-in for the app's servers (not an SDK): the seed data of the local stub server. It reads
 * the JSON seed files and placeholder images in stubs/stubserver/data/ and builds every answer
 * from them, in the field names the app's parsers read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Seed records keep a "file" name instead of image URLs; the URLs are made here, on a host the
 * routing setting sends back to this server.
 */
public class StubData {

    /** Host of the image URLs handed out; any host would do, the proxy setting routes them all here. */
    public static final String FILE_HOST = "http://img.wallpaper-app.example";

    /** Meta type codes of the app's beans (WpBean 1, PortraitWpBean 301, AlbumBean 7). */
    public static final int TYPE_WALLPAPER = 1;
    public static final int TYPE_VERTICAL = 301;
    public static final int TYPE_ALBUM = 7;

    private final File dir;
    private final JsonArray wallpapers;
    private final JsonArray verticals;
    private final JsonObject categories;
    private final JsonArray albums;
    private final JsonArray banners;
    private final JsonObject params;
    private final JsonObject adConfig;
    private final JsonArray splash;
    private final JsonArray titles;

    public StubData(File dir) throws IOException {
        this.dir = dir;
        wallpapers = read("wallpapers.json").getAsJsonArray();
        verticals = read("vertical.json").getAsJsonArray();
        categories = read("categories.json").getAsJsonObject();
        albums = read("albums.json").getAsJsonArray();
        banners = read("banners.json").getAsJsonArray();
        params = read("params.json").getAsJsonObject();
        adConfig = read("adconfig.json").getAsJsonObject();
        splash = read("splash.json").getAsJsonArray();
        titles = read("titles.json").getAsJsonArray();
    }

    private JsonElement read(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dir, name).toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
    }

    /** A file under data/files, or null when the name is unsafe or absent. */
    public File file(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(new File(dir, "files"), name);
        return f.isFile() ? f : null;
    }

    public static String fileUrl(String name) {
        return FILE_HOST + "/files/" + name;
    }

    // ---- online params, ad config, splash, titles ----

    public JsonObject params() {
        return params.deepCopy();
    }

    public JsonObject adConfig() {
        return adConfig.deepCopy();
    }

    /** Splash ads in the AdSplashBean field names, the image as a URL. */
    public JsonArray splashAds() {
        JsonArray out = new JsonArray();
        for (JsonElement e : splash) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            String id = s.get("id").getAsString();
            s.addProperty("img", fileUrl(s.remove("file").getAsString()));
            JsonObject tracker = new JsonObject();
            tracker.addProperty("view", "http://ads.service-host.example/v3/ad/report/view?id=" + id);
            tracker.addProperty("clk", "http://ads.service-host.example/v3/ad/report/clk?id=" + id);
            tracker.addProperty("dl", "http://ads.service-host.example/v3/ad/report/dl?id=" + id);
            tracker.addProperty("ins", "http://ads.service-host.example/v3/ad/report/ins?id=" + id);
            s.add("tracker", tracker);
            out.add(s);
        }
        return out;
    }

    /** TitleBean/HonorBean fields: id, icon, name, desc. */
    public JsonArray titles() {
        JsonArray out = new JsonArray();
        for (JsonElement e : titles) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("icon", fileUrl(t.remove("file").getAsString()));
            out.add(t);
        }
        return out;
    }

    // ---- wallpapers ----

    /** "wallpaper" or "vertical", the module names of WpBean and PortraitWpBean; else null. */
    public JsonArray items(String module) {
        if ("wallpaper".equals(module)) {
            return wallpapers;
        }
        if ("vertical".equals(module)) {
            return verticals;
        }
        return null;
    }

    /** One item in WpBean/PortraitWpBean field names: id, thumb, img, wp, rule_new, cid, tag, ... */
    public static JsonObject itemJson(JsonObject seed) {
        JsonObject o = seed.deepCopy();
        String url = fileUrl(o.remove("file").getAsString());
        o.addProperty("thumb", url);
        o.addProperty("img", url);
        o.addProperty("wp", url);
        o.addProperty("rule", "");
        o.addProperty("rule_new", "?w=$<Width>&h=$<Height>");
        o.addProperty("cr", false);
        o.addProperty("xr", false);
        o.add("user", user());
        return o;
    }

    private static JsonObject user() {
        JsonObject u = new JsonObject();
        u.addProperty("id", "u1");
        u.addProperty("name", "stub");
        u.addProperty("avatar", fileUrl("avatar1.png"));
        return u;
    }

    public JsonObject item(String module, String id) {
        JsonArray all = items(module);
        JsonObject seed = all == null ? null : byId(all, id);
        return seed == null ? null : itemJson(seed);
    }

    /**
     * Filters by category id (null: all) and by an id list (null: all), orders by "new" (atime,
     * newest first) or anything else as "hot" (rank, highest first), then pages by skip/limit.
     */
    public JsonArray itemList(String module, String cid, List<String> ids, Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items(module)) {
            JsonObject o = e.getAsJsonObject();
            if (cid != null && !contains(o.getAsJsonArray("cid"), cid)) {
                continue;
            }
            if (ids != null && !ids.contains(o.get("id").getAsString())) {
                continue;
            }
            list.add(o);
        }
        String key = "new".equals(q.get("order")) ? "atime" : "rank";
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : page(list, q)) {
            out.add(itemJson(o));
        }
        return out;
    }

    // ---- categories ----

    /** CategoryBean/PortraitCategoryBean fields: id, type, name, cover, desc, tag. */
    public JsonArray categories(String module) {
        JsonArray out = new JsonArray();
        JsonArray seeds = categories.getAsJsonArray(module);
        if (seeds != null) {
            for (JsonElement e : seeds) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("cover", fileUrl(c.remove("file").getAsString()));
                out.add(c);
            }
        }
        return out;
    }

    // ---- albums ----

    private static int typeOf(String module) {
        return "vertical".equals(module) ? TYPE_VERTICAL : TYPE_WALLPAPER;
    }

    /** AlbumBean fields: id, name, type, desc, isfav, cover, lcover, atime, favs, tag, user. */
    public static JsonObject albumJson(JsonObject seed) {
        JsonObject a = seed.deepCopy();
        a.remove("items");
        String url = fileUrl(a.remove("file").getAsString());
        a.addProperty("cover", url);
        a.addProperty("lcover", url);
        a.addProperty("isfav", false);
        a.add("user", user());
        return a;
    }

    /** Albums of the module's content type, newest first, optionally of one category, paged. */
    public JsonArray albums(String module, String cid, Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : albums) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("type").getAsInt() == typeOf(module)
                    && (cid == null || cid.equals(a.get("cid").getAsString()))) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get("atime").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : page(list, q)) {
            out.add(albumJson(a));
        }
        return out;
    }

    public JsonObject album(String id) {
        JsonObject a = byId(albums, id);
        return a == null ? null : albumJson(a);
    }

    /** The item ids of an album, or null for an unknown album. */
    public List<String> albumItemIds(String id) {
        JsonObject a = byId(albums, id);
        if (a == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("items")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    // ---- banners ----

    /**
     * BannerBean fields: id, thumb, type, module and the target bean under "value" (an album for
     * type 7, else an item of the page's module).
     */
    public JsonArray banners(String module) {
        JsonArray out = new JsonArray();
        for (JsonElement e : banners) {
            JsonObject seed = e.getAsJsonObject();
            if (!module.equals(seed.get("page").getAsString())) {
                continue;
            }
            int type = seed.get("type").getAsInt();
            String ref = seed.get("value").getAsString();
            JsonObject value = type == TYPE_ALBUM ? album(ref) : item(module, ref);
            if (value == null) {
                continue;
            }
            JsonObject b = new JsonObject();
            b.addProperty("id", seed.get("id").getAsString());
            b.addProperty("thumb", fileUrl(seed.get("file").getAsString()));
            b.addProperty("type", String.valueOf(type));
            b.addProperty("module", typeOf(module));
            b.add("value", value);
            out.add(b);
        }
        return out;
    }

    // ---- helpers ----

    private static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** skip (default 0) and limit (default: the rest); bad numbers count as absent. */
    static <T> List<T> page(List<T> list, Map<String, String> q) {
        int skip = Math.max(0, number(q.get("skip"), 0));
        int limit = number(q.get("limit"), -1);
        int from = Math.min(skip, list.size());
        int to = limit < 0 ? list.size() : Math.min(list.size(), from + limit);
        return list.subList(from, to);
    }

    private static int number(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
