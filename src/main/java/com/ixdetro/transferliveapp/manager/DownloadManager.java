/*
 * Gets the companion live wallpaper app onto the device in one of two ways: an app-market page, or
 * a direct http download of its APK. The http path builds a DownloadTaskListener whose callbacks
 * turn DownloadTask progress into one notification, replaced in place under NOTIFY_ID, and end in
 * the installer or a toast. It shares two static flags with other classes: DownloadTask.sInstance
 * guards against a second download, and TLActivity.sCancelDownload tells an error apart from a
 * cancel by the user.
 */
package com.ixdetro.transferliveapp.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixdetro.transferliveapp.R;
import com.ixdetro.transferliveapp.TLActivity;
import com.ixdetro.transferliveapp.download.DownloadTask;
import com.ixdetro.transferliveapp.download.DownloadTaskListener;
import com.ixdetro.transferliveapp.util.AppUtil;

import java.io.File;

/**
 * 下载动态壁纸应用: 通过应用市场或直接 http 下载 (带通知栏进度)
 */
public class DownloadManager {
    private static final String tag = "DownloadManager";

    private static final String LIVE_PACKAGE = "com.androidesk.livewallpaper";
    private static final String CHANNEL_ID = "transferlive_download";
    private static final int NOTIFY_ID = 0x7100;

    /**
     * Opens the live app's page in an app market. Throws ActivityNotFoundException when no market
     * is installed, so the caller can fall back to downloadAppForHttp.
     */
    public static void downloadLiveAppForMarket(Context context, String appName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LIVE_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Downloads the APK at url into the public download folder as name + ".apk", showing progress
     * in a notification; when done the installer opens. Tapping the notification while it runs
     * cancels the download (TLActivity "action_cancel"). Only one download runs at a time.
     */
    public static void downloadAppForHttp(Context context, String url, String name) {
        final Context ctx = context.getApplicationContext();
        // Only a task that is RUNNING blocks a new one; a finished or never-run sInstance lets the
        // call go on.
        if (DownloadTask.sInstance != null
                && DownloadTask.sInstance.getStatus() == android.os.AsyncTask.Status.RUNNING) {
            Log.i(tag, "a download is already running");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = "LiveWallpaper";
        }
        final String appName = name;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final String apkPath = new File(dir, appName + ".apk").getAbsolutePath();
        // Cleared before the task starts, so a cancel flag left over from an earlier download does
        // not hide this download's error toast.
        TLActivity.sCancelDownload = false;

        final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26; the same id is reused on each call, so repeated
        // downloads do not add channels. Low importance keeps the progress updates silent.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
        }

        DownloadTaskListener listener = new DownloadTaskListener() {
            @Override
            public void preDownload(DownloadTask task) {
                nm.notify(NOTIFY_ID, buildNotification(ctx, appName, 0, actionIntent(ctx, "action_cancel", apkPath, 0)));
            }

            @Override
            public void updateProcess(DownloadTask task) {
                // The percent is truncated, e.g. 99.7 shows as 99%; below 100 the notification
                // stays ongoing.
                nm.notify(NOTIFY_ID, buildNotification(ctx, appName, (int) task.getDownloadPercent(),
                        actionIntent(ctx, "action_cancel", apkPath, 0)));
            }

            @Override
            public void finishDownload(DownloadTask task) {
                // The finished notification swaps the cancel action for an install action and, at
                // 100, becomes dismissible by tapping.
                nm.notify(NOTIFY_ID, buildNotification(ctx, appName, 100,
                        actionIntent(ctx, "action_install", apkPath, 1)));
                AppUtil.installApp(ctx, apkPath);
            }

            @Override
            public void errorDownload(DownloadTask task, Throwable error, int code) {
                nm.cancel(NOTIFY_ID);
                // When sCancelDownload is set the notification is still removed but no toast is
                // shown.
                if (!TLActivity.sCancelDownload) {
                    Toast.makeText(ctx, code == DownloadTask.EXCEPTION_NO_MEMORY ? "存储空间不足" : "下载失败，请重试",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void networkException(DownloadTask task) {
                nm.cancel(NOTIFY_ID);
                Toast.makeText(ctx, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        };
        new DownloadTask(ctx, url, apkPath, listener).execute();
    }

    private static Notification buildNotification(Context ctx, String appName, int percent, PendingIntent intent) {
        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.notification_download);
        views.setTextViewText(R.id.sync_text, appName);
        views.setTextViewText(R.id.sync_progress_tv, percent + "%");
        views.setProgressBar(R.id.sync_pb, 100, percent, false);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(ctx, CHANNEL_ID) : new Notification.Builder(ctx);
        // Ongoing while below 100 so it cannot be swiped away mid-download; auto-cancelled from
        // 100 so tapping the install action also clears it.
        builder.setSmallIcon(R.drawable.download)
                .setContent(views)
                .setContentIntent(intent)
                .setOngoing(percent < 100)
                .setAutoCancel(percent >= 100);
        return builder.build();
    }

    private static PendingIntent actionIntent(Context ctx, String action, String apkPath, int requestCode) {
        Intent intent = new Intent(ctx, TLActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_action", action);
        intent.putExtra("key_app_path", apkPath);
        intent.putExtra("key_notify_id", NOTIFY_ID);
        // The cancel and install intents differ only in extras, which PendingIntent matching
        // ignores, so request codes 0 and 1 keep them apart; FLAG_UPDATE_CURRENT refreshes the
        // extras of the one reused on every progress update.
        return PendingIntent.getActivity(ctx, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
