/*
 * Network helpers for the download code: a connectivity check that reports false on any failure,
 * and a URLConnection opener.
 */
package com.ixdetro.transferliveapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class NetUtil {

    private static final int TIME_OUT = 30000;

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens a connection to url through the system's proxy settings, with 30 s timeouts.
     */
    public static URLConnection getHttpConnectionProxy(Context context, String url) throws IOException {
        // openConnection only prepares the connection; nothing is sent until the caller connects
        // or reads, so the timeouts set here apply to that first use.
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        return conn;
    }
}
