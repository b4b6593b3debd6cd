/*
 * Fetches a remote key/value configuration, caches the raw JSON in shared preferences and flattens
 * it into one static map shared across the process. The constructor fills default query parameters
 * from the app's package, channel, version and language, and the chained setters change them.
 * request() reads those parameters when it runs. On a response the JSON is saved, parsed and
 * passed to the listener. On a failure the last cached JSON is used instead, if there is one.
 * getResponseMap lets other code read the same map, loading it from the cache when it is still
 * empty.
 */
package com.ixdetro.http.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.util.AppUtil;
import com.ixdetro.util.MD5Util;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMapLoader {

    /**
     * Static, so every instance and getResponseMap share it; loadJsonToMap only adds or overwrites
     * keys, so keys from an earlier parse stay in the map.
     */
    private static Map<String, String> mResponseMap = new HashMap<>();
    private Context mContext;
    /**
     * Query parameters for the request URL; the constructor fills defaults and the setters
     * override them, but only before request() builds the URL.
     */
    private Map<String, String> mParamMap = new HashMap<>();
    private DataMapListener mDataMapListener;

    public ConfigMapLoader(Context context) {
        mContext = context;
        // appid is the 32-character MD5 of the package name; setPackageName recomputes both
        // entries together so they stay consistent.
        mParamMap.put("appid", MD5Util.encode32MD5(context.getPackageName()));
        mParamMap.put("sys", "android");
        mParamMap.put("channel", AppUtil.getChannel(context));
        mParamMap.put("appver", AppUtil.getVersionName(context));
        mParamMap.put("lan", AppUtil.getLanguage(context));
        mParamMap.put("os", "android");
        mParamMap.put("package_name", context.getPackageName());

    }

    /**
     * Sends one GET; the URL is built at this moment, so parameters set afterwards do not affect
     * this call.
     */
    public void request() {
        UrlHttpUtil.get(getRequestUrl(), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String message) {
                // fall back to the last cached config when the request fails
                String json = loadFromCache(mContext);
                // An empty cache means there is nothing to fall back on, so the original failure
                // code and message are passed through.
                if (TextUtils.isEmpty(json)) {
                    if (mDataMapListener != null) {
                        mDataMapListener.onFailure(code, message);
                    }
                } else {
                    try {
                        loadJsonToMap(json);
                        if (mDataMapListener != null) {
                            // Cached data is reported as success, with the failure message passed
                            // in place of a response body.
                            mDataMapListener.onSuccess(message, mResponseMap);
                        }
                    } catch (JSONException e) {
                        if (mDataMapListener != null) {
                            // Code 0 marks a JSON parse error rather than an HTTP status.
                            mDataMapListener.onFailure(0, e.getMessage());
                        }
                    }

                }

            }

            @Override
            public void onResponse(String response) {
                // The raw response is cached before parsing, so a body that later fails to parse
                // still replaces the previous cache.
                mContext.getSharedPreferences("common_config", Context.MODE_PRIVATE)
                        .edit().putString("config", response).apply();
                try {
                    loadJsonToMap(response);
                    String img = mResponseMap.get("ad_dialog_img");
                    if (img != null) {
                        // Preloads the dialog image into Glide's cache so it can be shown later
                        // without waiting for the network.
                        Glide.with(mContext).load(img).preload();
                    }
                    if (mDataMapListener != null) {
                        mDataMapListener.onSuccess(response, mResponseMap);
                    }
                } catch (JSONException e) {
                    if (mDataMapListener != null) {
                        mDataMapListener.onFailure(0, e.getMessage());
                    }
                }

            }
        });
    }

    public ConfigMapLoader setDataMapListener(DataMapListener dataMapListener) {
        mDataMapListener = dataMapListener;
        return this;
    }

    public ConfigMapLoader setParam(String key, String value) {
        mParamMap.put(key, value);
        return this;
    }

    public ConfigMapLoader setPackageName(String packageName) {
        mParamMap.put("appid", MD5Util.encode32MD5(packageName));
        mParamMap.put("package_name",packageName);
        return this;
    }

    public ConfigMapLoader enableRefresh(boolean refresh) {
        if (refresh) {
            mParamMap.put("currenttime", String.valueOf(System.currentTimeMillis()));
        }
        return this;
    }

    /**
     * Returns the shared map itself, not a copy; the cache is parsed only while the map is empty,
     * and a parse error is only printed, leaving whatever was parsed so far.
     */
    public static Map<String, String> getResponseMap(Context context) {
        if (mResponseMap.isEmpty()) {
            String json = loadFromCache(context);
            if (!TextUtils.isEmpty(json)) {
                try {
                    loadJsonToMap(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mResponseMap;
    }

    /**
     * Expects {"res": {...}}, and when "res" holds a "params" object only that object's keys are
     * copied. For example {"res":{"params":{"a":"1"},"b":"2"}} yields only a=1. A missing "res"
     * leaves the map unchanged. Values go through optString, so numbers and nested objects are
     * stored as text.
     */
    private static void loadJsonToMap(String json) throws JSONException {

        if (!TextUtils.isEmpty(json)) {
            JSONObject resObject = new JSONObject(json).optJSONObject("res");
            if (resObject == null) {
                return;
            }
            JSONObject params = resObject.optJSONObject("params");
            if (params != null) {
                resObject = params;
            }
            Iterator<String> iterator = resObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = resObject.optString(key);
                mResponseMap.put(key, value);
            }
        }
    }

    /**
     * Returns an empty string when nothing is cached, which callers test with TextUtils.isEmpty.
     */
    private static String loadFromCache(Context context) {
        return context.getSharedPreferences("common_config", Context.MODE_PRIVATE).getString("config", "");
    }

    /**
     * Picks one of two endpoints by package name, then appends each parameter as key=value joined
     * by "&". For example sys=android and os=android give "?sys=android&os=android". The order
     * follows HashMap iteration, not insertion order, and values are appended as they are.
     */
    private String getRequestUrl() {
        StringBuilder builderUrl = new StringBuilder();
        if (isWallpaper(mParamMap.get("package_name")))
            builderUrl.append("http://service.config.example/online/params");
        else
            builderUrl.append("http://service.config.example/remote");
        if (mParamMap.size() == 0) return builderUrl.toString();
        builderUrl.append("?");
        for (Map.Entry<String, String> entry : mParamMap.entrySet()) {
            final String key = entry.getKey();
            final String val = entry.getValue();
            builderUrl.append(key).append("=").append(val).append("&");
        }
        // Removes the trailing "&" left by the loop.
        builderUrl.deleteCharAt(builderUrl.length() - 1);
        return builderUrl.toString();
    }

    /**
     * True only for an exact match with one of these four package names, which select the other
     * endpoint.
     */
    private boolean isWallpaper(String packageName) {
        return TextUtils.equals("com.androidesk.livewallpaper", packageName)
                || TextUtils.equals("com.lovebizhi.wallpaper", packageName)
                || TextUtils.equals("com.androidesk", packageName)
                || TextUtils.equals("com.novv.resshare", packageName);
    }

    /**
     * onSuccess receives the raw response, or the failure message when cached data was used,
     * together with the shared map.
     */
    public interface DataMapListener {
        void onSuccess(@NonNull String response, @NonNull Map<String, String> dataMap);

        void onFailure(int code, @Nullable String response);
    }

}
