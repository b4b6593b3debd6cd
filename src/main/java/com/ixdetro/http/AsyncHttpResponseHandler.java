package com.ixdetro.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;

/**
 * Receives the outcome of an AsyncHttpClient request. The request runs on a worker thread; every
 * callback runs on the looper of the thread that created the handler (the main looper when that
 * thread has none).
 * <p>
 * Order: onStart, then onSuccess or onFailure, then onFinish. A status of 300 or more is a
 * failure; a request that got no response at all fails with status 0. After
 * AsyncHttpClient.cancelRequests no further callback is delivered.
 * <p>
 * The success overloads chain: onSuccess(int, Header[], String) calls onSuccess(int, String),
 * which calls onSuccess(String), so a subclass overrides the one it needs.
 * <p>
 * When isCache() is true, each successful body is kept in the app's cache directory and, when a
 * later identical request gets no response (no network), the kept body is delivered as a success
 * instead of the failure.
 */
public class AsyncHttpResponseHandler {
    static final String DEFAULT_CHARSET = "UTF-8";

    private final Handler mHandler;
    private volatile boolean mCancelled;
    /** Where the body of the current request is cached, or null. Set by AsyncHttpClient. */
    volatile File mCacheFile;

    public AsyncHttpResponseHandler() {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Cache switch; off by default.
     */
    public boolean isCache() {
        return false;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onSuccess(int statusCode, Header[] headers, String content) {
        onSuccess(statusCode, content);
    }

    public void onFailure(int statusCode, Throwable error) {
    }

    // ---- called on the worker thread ----

    /** A new request starts with this handler: clear the state of an earlier one. */
    void onRequestStart() {
        mCancelled = false;
    }

    void setCancelled() {
        mCancelled = true;
    }

    boolean isRequestCancelled() {
        return mCancelled;
    }

    /** Runs the callback on the handler's looper unless the request was cancelled. */
    protected final void postCallback(final Runnable callback) {
        if (mCancelled) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    callback.run();
                }
            }
        });
    }

    void sendStartMessage() {
        postCallback(new Runnable() {
            @Override
            public void run() {
                onStart();
            }
        });
    }

    void sendFinishMessage() {
        postCallback(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }

    /**
     * A response arrived. Reads the body as text (charset of the Content-Type, UTF-8 by default).
     */
    void sendResponseMessage(int statusCode, Header[] headers, HttpEntity entity)
            throws IOException, InterruptedException {
        String body = readString(entity);
        File cacheFile = mCacheFile;
        if (statusCode < 300 && cacheFile != null && body != null) {
            writeCache(cacheFile, body);
        }
        sendStringResponse(statusCode, headers, body);
    }

    /**
     * The request got no response (connection or read error). A cached body stands in for it
     * when caching is on.
     */
    void sendNoResponseMessage(Throwable error) {
        File cacheFile = mCacheFile;
        if (cacheFile != null && cacheFile.isFile()) {
            try {
                sendStringResponse(200, new Header[0], readCache(cacheFile));
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sendFailureMessage(0, null, error, null);
    }

    void sendStringResponse(final int statusCode, final Header[] headers, final String body) {
        if (statusCode >= 300) {
            sendFailureMessage(statusCode, headers, new HttpResponseException(statusCode, "HTTP status " + statusCode), body);
        } else {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    onSuccess(statusCode, headers, body);
                }
            });
        }
    }

    void sendFailureMessage(final int statusCode, Header[] headers, final Throwable error, String body) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, error);
            }
        });
    }

    static String readString(HttpEntity entity) throws IOException {
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString(getCharset(entity));
        } finally {
            in.close();
        }
    }

    private static String getCharset(HttpEntity entity) {
        Header contentType = entity.getContentType();
        if (contentType != null && contentType.getValue() != null) {
            for (String part : contentType.getValue().split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    String charset = part.substring(8).replace("\"", "").trim();
                    if (!charset.isEmpty() && java.nio.charset.Charset.isSupported(charset)) {
                        return charset;
                    }
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int count;
        while ((count = in.read(buf)) != -1) {
            out.write(buf, 0, count);
        }
    }

    private static void writeCache(File cacheFile, String body) {
        File parent = cacheFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(cacheFile.getPath() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(body.getBytes(DEFAULT_CHARSET));
            } finally {
                out.close();
            }
            if (!temp.renameTo(cacheFile)) {
                temp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
        }
    }

    private static String readCache(File cacheFile) throws IOException {
        InputStream in = new FileInputStream(cacheFile);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString(DEFAULT_CHARSET);
        } finally {
            in.close();
        }
    }
}
