/*
 * Runs a GET on a pooled background thread and passes the outcome to the CallBackUtil on that same
 * thread. A 2xx status hands the open body stream to onSuccess, which parses it and posts
 * onResponse to the main thread. Any other status hands over the error stream, and a thrown
 * IOException or RuntimeException sets code 0 and the exception; both go to onError. The
 * connection is disconnected only after the callback returns, so any reading of the streams must
 * finish inside onSuccess or onError.
 */
package com.ixdetro.http.config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plain HttpURLConnection requests run on a background thread. A status of 200-299 goes to the
 * callback's onResponse, anything else (or no response at all) to onFailure.
 */
public class UrlHttpUtil {
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * A cached pool reuses idle threads and creates new ones on demand; daemon threads do not keep
     * the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "UrlHttpUtil");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void get(final String url, final CallBackUtil.CallBackString callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RealResponse response = new RealResponse();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setRequestMethod("GET");
                    // getResponseCode sends the request, so an unreachable host or a timeout
                    // throws here and ends in the catch.
                    response.code = connection.getResponseCode();
                    response.contentLength = connection.getContentLength();
                    if (response.code >= 200 && response.code < 300) {
                        response.inputStream = connection.getInputStream();
                        callBack.onSuccess(response);
                    } else {
                        // getErrorStream can return null when there is no error body; onError then
                        // reports a null message.
                        response.errorStream = connection.getErrorStream();
                        callBack.onError(response);
                    }
                } catch (IOException | RuntimeException e) {
                    response.code = 0;
                    response.exception = e;
                    callBack.onError(response);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
