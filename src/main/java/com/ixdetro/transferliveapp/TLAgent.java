/*
 * Static entry point that other code calls to check, launch and download the live wallpaper app.
 * Every public method is synchronized on the TLAgent class, so concurrent callers run one at a
 * time. Each call is forwarded to AppUtil or DownloadManager inside a try block that catches both
 * Exception and Error and prints the stack trace. The detail and preview launch methods, and
 * launchSlPreActivity, also show a short failure toast. The two scheme builders produce the
 * transferlive URIs that TLActivity.transfer parses back into a host and an id.
 */
package com.ixdetro.transferliveapp;

import android.content.Context;
import android.widget.Toast;

import com.ixdetro.transferliveapp.manager.DownloadManager;
import com.ixdetro.transferliveapp.util.AppUtil;

public class TLAgent {
    private static final String tag = "TLAgent";

    private static final String sDownloadURL = "http://apk.example/liveapk/LiveWallpaper-picasso.apk";
    private static final String sDetailScheme = "transferlive://detail/";
    private static final String sPreScheme = "transferlive://preview/";

    /**
     * Holder idiom: the JVM creates sInstance only when getInstance first touches TLAgentHolder,
     * and class initialization makes that creation happen once.
     */
    private static class TLAgentHolder {
        public static final TLAgent sInstance = new TLAgent();
    }

    private static TLAgent getInstance() {
        return TLAgentHolder.sInstance;
    }

    public synchronized static boolean liveIsInstalled(Context context) {
        return AppUtil.liveIsInstalled(context);
    }

    public synchronized static boolean liveIsSupport(Context context) {
        return AppUtil.liveIsSupport(context);
    }

    public synchronized static String getDetailScheme(String id) {
        return sDetailScheme + id;
    }

    public synchronized static String getPreviewScheme(String id) {
        return sPreScheme + id;
    }

    public synchronized static void launchLiveApp(final Context context) {
        try {
            // Failures here are only logged; unlike the other launch methods, no toast is shown.
            AppUtil.launchLiveApp(context);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    public synchronized static void launchLivePreActivity(final Context context, String liveId) {
        try {
            AppUtil.launchLivePreActivity(context, liveId);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();

        }

    }

    public synchronized static void launchSlPreActivity(final Context context, String livePath) {
        try {
            AppUtil.launchSlPreActivity(context, livePath);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();

        }

    }

    public synchronized static void launchLiveDetailActivity(final Context context, String liveId) {
        try {
            AppUtil.launchLiveDetailActivity(context, liveId);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            e.printStackTrace();
            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();

        }

    }

    public synchronized static void downloadLiveWallpaperMarket(final Context context) {
        // Passes a null app name; how DownloadManager handles null is decided there.
        downloadLiveWallpaperMarket(context, null);
    }

    public synchronized static void downloadLiveWallpaperMarket(final Context context, String appName) {
        try {
            DownloadManager.downloadLiveAppForMarket(context, appName);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public synchronized static void downloadLiveWallpaperHttp(final Context context, String appName) {
        try {
            // Downloads from the fixed sDownloadURL; errors are logged and not rethrown, so the
            // caller gets no signal that the download failed.
            DownloadManager.downloadAppForHttp(context, sDownloadURL, appName);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the market first and falls back to the HTTP download only when DownloadManager throws.
     * The nested call to downloadLiveWallpaperHttp acquires the same class lock again, which works
     * because Java monitors are reentrant.
     */
    public synchronized static void downloadLiveWallpaper(final Context context, String appName) {
        try {
            // Called directly: downloadLiveWallpaperMarket swallows the error, so the http fallback never ran.
            DownloadManager.downloadLiveAppForMarket(context, appName);
        } catch (Exception e) {
            e.printStackTrace();
            downloadLiveWallpaperHttp(context, appName);
        } catch (Error e) {
            e.printStackTrace();
            downloadLiveWallpaperHttp(context, appName);
        }
    }
}
