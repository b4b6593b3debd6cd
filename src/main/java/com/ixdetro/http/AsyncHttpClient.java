/*
 * An HTTP client that runs each request on a pool of daemon threads with HttpURLConnection and
 * reports start, response, failure and finish through an AsyncHttpResponseHandler. sendRequest
 * builds the final URL or form body, snapshots the client-wide headers, derives an optional cache
 * file name, and submits the request. When a Context is given, it also files a weak reference to
 * the request under that Context. cancelRequests later finds that list by Context, marks each live
 * request cancelled so its worker stops reporting, and can interrupt and disconnect it.
 * getGetSession reads the session header back out of a response.
 */
package com.ixdetro.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Sends HTTP requests on a worker pool and reports to an AsyncHttpResponseHandler on the
 * handler's looper. Parameters go in the query string for GET and DELETE and in a form body for
 * POST and PUT. Requests made with a Context can be cancelled together with cancelRequests.
 */
public class AsyncHttpClient {

    public enum HTTP_TYPE {
        GET, POST, PUT, DELETE
    }

    /** Response (and request) header that carries the login session. */
    public static final String HEADER_SESSION = "X-Transmission-Session-Id";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final String CACHE_DIR = "http_cache";

    /**
     * Cached pool: idle threads are reused and new ones are created without limit. They are daemon
     * threads, so pending requests never keep the process alive.
     */
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncHttpClient #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Insertion-ordered, so headers go out in the order they were added. sendRequest copies it
     * under its lock for each request.
     */
    private final Map<String, String> mClientHeaders = new LinkedHashMap<String, String>();
    /**
     * Weak keys let a Context be collected while it still has entries. The lists hold weak
     * references, so the map does not keep a finished request alive either.
     */
    private final Map<Context, List<WeakReference<AsyncHttpRequest>>> mRequestMap =
            new WeakHashMap<Context, List<WeakReference<AsyncHttpRequest>>>();

    public void setUserAgent(String userAgent) {
        addHeader("User-Agent", userAgent);
    }

    /**
     * Adds a header to every later request; a null value removes it.
     */
    public void addHeader(String name, String value) {
        synchronized (mClientHeaders) {
            if (value == null) {
                mClientHeaders.remove(name);
            } else {
                mClientHeaders.put(name, value);
            }
        }
    }

    public void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        get(context, url, null, responseHandler);
    }

    public void get(Context context, String url, RequestParams params,
                    AsyncHttpResponseHandler responseHandler) {
        sendRequest(context, HTTP_TYPE.GET, url, params, responseHandler);
    }

    public void post(Context context, String url, RequestParams params,
                     AsyncHttpResponseHandler responseHandler) {
        sendRequest(context, HTTP_TYPE.POST, url, params, responseHandler);
    }

    public void put(Context context, String url, RequestParams params,
                    AsyncHttpResponseHandler responseHandler) {
        sendRequest(context, HTTP_TYPE.PUT, url, params, responseHandler);
    }

    public void delete(String url, AsyncHttpResponseHandler responseHandler) {
        sendRequest(null, HTTP_TYPE.DELETE, url, null, responseHandler);
    }

    public void delete(Context context, String url, RequestParams params,
                       AsyncHttpResponseHandler responseHandler) {
        sendRequest(context, HTTP_TYPE.DELETE, url, params, responseHandler);
    }

    public void request(Context context, HTTP_TYPE type, String url, RequestParams params,
                        AsyncHttpResponseHandler responseHandler) {
        sendRequest(context, type, url, params, responseHandler);
    }

    /**
     * Cancels every unfinished request made with this context. Their handlers get no further
     * callback; mayInterruptIfRunning also interrupts the worker and drops its connection.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        List<WeakReference<AsyncHttpRequest>> requests;
        synchronized (mRequestMap) {
            // The whole list is removed, so a second call with the same Context finds nothing
            // until new requests are made with it. Requests sent without a Context are never
            // listed and cannot be cancelled here.
            requests = mRequestMap.remove(context);
        }
        if (requests == null) {
            return;
        }
        for (WeakReference<AsyncHttpRequest> ref : requests) {
            AsyncHttpRequest request = ref.get();
            if (request != null) {
                request.cancel(mayInterruptIfRunning);
            }
        }
    }

    /**
     * The session the server sent in its response headers, or "" when there is none.
     */
    public static String getGetSession(Header[] headers) {
        if (headers != null) {
            for (Header header : headers) {
                // Header names match case-insensitively and the first match wins. A null value
                // reads as "".
                if (header != null && HEADER_SESSION.equalsIgnoreCase(header.getName())) {
                    return header.getValue() == null ? "" : header.getValue();
                }
            }
        }
        return "";
    }

    private void sendRequest(Context context, HTTP_TYPE type, String url, RequestParams params,
                             AsyncHttpResponseHandler responseHandler) {
        // Fails fast on the caller's thread instead of letting the worker fail on its first
        // handler call.
        if (responseHandler == null) {
            throw new IllegalArgumentException("responseHandler must not be null");
        }
        // params.toString() is used as the query or body exactly as returned, and null params mean
        // none.
        String query = params == null ? "" : params.toString();
        boolean hasBody = type == HTTP_TYPE.POST || type == HTTP_TYPE.PUT;
        String fullUrl = url;
        if (!hasBody && query.length() > 0) {
            fullUrl = url + (url.contains("?") ? "&" : "?") + query;
        }
        Map<String, String> headers;
        synchronized (mClientHeaders) {
            // A snapshot, so addHeader calls made after this point do not affect this request.
            headers = new LinkedHashMap<String, String>(mClientHeaders);
        }
        File cacheFile = null;
        // The cache file name hashes the method and full URL, plus the body for POST and PUT, so
        // two posts to one URL with different forms get different files. Without a Context there
        // is no cache directory, so no cache file is used.
        if (context != null && responseHandler.isCache()) {
            cacheFile = new File(new File(context.getCacheDir(), CACHE_DIR),
                    md5(type + " " + fullUrl + (hasBody ? " " + query : "")));
        }
        AsyncHttpRequest request = new AsyncHttpRequest(type.name(), fullUrl, hasBody ? query : null,
                headers, cacheFile, responseHandler);
        // mFuture is assigned before the request is listed under its Context, so any cancel
        // reached through cancelRequests sees the Future.
        request.mFuture = mThreadPool.submit(request);
        if (context != null) {
            synchronized (mRequestMap) {
                List<WeakReference<AsyncHttpRequest>> requests = mRequestMap.get(context);
                if (requests == null) {
                    requests = new ArrayList<WeakReference<AsyncHttpRequest>>();
                    mRequestMap.put(context, requests);
                }
                // Each new request prunes entries whose request was collected or has finished,
                // which stops the list from growing with every call.
                for (Iterator<WeakReference<AsyncHttpRequest>> it = requests.iterator(); it.hasNext(); ) {
                    AsyncHttpRequest old = it.next().get();
                    if (old == null || old.isDone()) {
                        it.remove();
                    }
                }
                requests.add(new WeakReference<AsyncHttpRequest>(request));
            }
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(RequestParams.ENCODING));
            // %032x left-pads with zeros because BigInteger drops leading zero bytes. The hashCode
            // fallback runs only if MD5 or the encoding is unavailable.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(s.hashCode());
        }
    }

    /**
     * One request: connects with HttpURLConnection and hands the response to the handler.
     */
    private static class AsyncHttpRequest implements Runnable {
        private final String mMethod;
        private final String mUrl;
        private final String mBody;
        private final Map<String, String> mHeaders;
        private final File mCacheFile;
        private final AsyncHttpResponseHandler mHandler;
        /**
         * Set by sendRequest right after submit. It is volatile because cancel reads it from
         * another thread.
         */
        volatile Future<?> mFuture;
        /**
         * Published by execute before connecting, so cancel can disconnect a request that is
         * blocked on network I/O.
         */
        private volatile HttpURLConnection mConnection;
        private volatile boolean mCancelled;
        private volatile boolean mDone;

        AsyncHttpRequest(String method, String url, String body, Map<String, String> headers,
                         File cacheFile, AsyncHttpResponseHandler handler) {
            mMethod = method;
            mUrl = url;
            mBody = body;
            mHeaders = headers;
            mCacheFile = cacheFile;
            mHandler = handler;
        }

        boolean isDone() {
            return mDone;
        }

        void cancel(boolean mayInterruptIfRunning) {
            // The flag is set before the Future is cancelled, so run and execute stop reporting
            // even when the worker is already past its first check.
            mCancelled = true;
            mHandler.setCancelled();
            Future<?> future = mFuture;
            if (future != null) {
                future.cancel(mayInterruptIfRunning);
            }
            HttpURLConnection connection = mConnection;
            // Disconnecting unblocks a worker stuck in a socket read. The IOException it then gets
            // is not reported, because mCancelled is already set.
            if (mayInterruptIfRunning && connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            // A request cancelled while still queued exits without any callback.
            if (mCancelled) {
                return;
            }
            mHandler.onRequestStart();
            // The cache file is handed to the handler before the start message, so it is available
            // for the whole response.
            mHandler.mCacheFile = mCacheFile;
            mHandler.sendStartMessage();
            try {
                execute();
            } catch (IOException e) {
                // Connection failures and timeouts become a no-response message, except when they
                // are caused by cancel's disconnect.
                if (!mCancelled) {
                    mHandler.sendNoResponseMessage(e);
                }
            } catch (InterruptedException e) {
                // cancelled
            } catch (RuntimeException e) {
                if (!mCancelled) {
                    // Any other runtime error is reported as a failure with status 0 and no
                    // headers or body.
                    mHandler.sendFailureMessage(0, null, e, null);
                }
            } finally {
                HttpURLConnection connection = mConnection;
                if (connection != null) {
                    connection.disconnect();
                }
                // mDone is set on every path, which lets sendRequest prune this entry. The finish
                // message follows only for requests that were not cancelled.
                mDone = true;
                if (!mCancelled) {
                    mHandler.sendFinishMessage();
                }
                // Pool threads are reused: drop an interrupt aimed at this request.
                Thread.interrupted();
            }
        }

        private void execute() throws IOException, InterruptedException {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            mConnection = connection;
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod(mMethod);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mBody != null) {
                byte[] body = mBody.getBytes(RequestParams.ENCODING);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + RequestParams.ENCODING);
                // Fixed-length mode streams the body without buffering it and sends an exact
                // Content-Length.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Sends the request and blocks until the status line arrives. A cancel during that
            // wait is caught by the check right after, so no response is delivered.
            int statusCode = connection.getResponseCode();
            if (mCancelled) {
                return;
            }
            // getInputStream throws for 4xx and 5xx replies, so those bodies are read from the
            // error stream instead.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(in);
            // getContentLength is -1 when the server gives no length.
            entity.setContentLength(connection.getContentLength());
            String contentType = connection.getContentType();
            if (contentType != null) {
                entity.setContentType(contentType);
            }
            // run's finally disconnects as soon as this returns, so the handler has to consume the
            // entity's stream inside sendResponseMessage.
            mHandler.sendResponseMessage(statusCode, getHeaders(connection), entity);
        }

        private static Header[] getHeaders(HttpURLConnection connection) {
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The status line comes back under a null key.
                if (entry.getKey() == null) {
                    continue;
                }
                // A header with several values becomes one Header per value, in the order the
                // connection lists them.
                for (String value : entry.getValue()) {
                    headers.add(new BasicHeader(entry.getKey(), value));
                }
            }
            return headers.toArray(new Header[headers.size()]);
        }
    }
}
