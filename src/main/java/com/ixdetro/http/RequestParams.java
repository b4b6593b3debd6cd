package com.ixdetro.http;

import com.ixdetro.util.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in insertion order. They travel as the query string of GET and DELETE
 * requests and as the form body (application/x-www-form-urlencoded, UTF-8) of POST and PUT.
 * Serializable because a login's params are saved to a file and replayed later.
 */
public class RequestParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "RequestParams";
    static final String ENCODING = "UTF-8";

    private final LinkedHashMap<String, String> mUrlParams = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    public RequestParams(RequestParams source) {
        if (source != null) {
            synchronized (source) {
                mUrlParams.putAll(source.mUrlParams);
            }
        }
    }

    /**
     * A null key or value is ignored.
     */
    public synchronized void put(String key, String value) {
        if (key != null && value != null) {
            mUrlParams.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return mUrlParams.get(key);
    }

    public synchronized void remove(String key) {
        mUrlParams.remove(key);
    }

    public synchronized void removeAll() {
        mUrlParams.clear();
    }

    public synchronized boolean isEmpty() {
        return mUrlParams.isEmpty();
    }

    public void printHead() {
        LogUtil.i(TAG, "params = " + toString());
    }

    /**
     * The URL-encoded form, e.g. "q=a+b&page=2".
     */
    @Override
    public synchronized String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mUrlParams.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
