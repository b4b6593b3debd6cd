/*
 * Routes an incoming intent either to one of two live screens or to a download notification
 * action, then closes itself. onCreate first passes the intent's data URI to transfer, which maps
 * the host detail or preview to a TLAgent launch with the last path segment as the id. If nothing
 * is launched, checkAppInstall reads the key_action, key_app_path and key_notify_id extras to
 * install a downloaded APK or to cancel the running DownloadTask. Both branches call finish, so
 * the activity never shows its own layout.
 */
package com.ixdetro.transferliveapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixdetro.transferliveapp.download.DownloadTask;
import com.ixdetro.transferliveapp.util.AppUtil;

import java.io.File;
import java.util.List;

/**
 * 入口Activity
 *
 */
public class TLActivity extends Activity {
    private static final String tag = "TLActivity";

    /**
     * Matches the scheme of the URIs that TLAgent builds; transfer never compares the scheme, only
     * the host.
     */
    public static final String SCHEMEM = "transferlive";
    //详情页面
    private static final String HOST_DETAIL = "detail";
    //预览页面
    private static final String HOST_PREVIEW = "preview";

    /**
     * Set to true when the cancel action arrives; being static, the request stays visible to other
     * code after this activity has finished.
     */
    public static boolean sCancelDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            String actionString = null;
            if(intent.getData() != null)
                actionString = intent.getData().toString();
            //通过uri判断进入哪个页面
            if(!TextUtils.isEmpty(actionString)) {
                Uri data = Uri.parse(actionString);
                // A false result falls through to checkAppInstall, so a URI with an unknown host
                // or no path is treated like a plain notification intent.
                boolean rs = transfer(TLActivity.this, data);
                Log.i(tag, "rs = " + rs + " action string = " + actionString);
                //如果进入相应的页面了，就直接finish
                if(rs) {
                    finish();
                    return;
                }
            }
            //操作安装app
            checkAppInstall();
            finish();
        }
    }

    /**
     * @return true 表示切换到相应页面，false表示没有进入相应页面
     */
    public boolean transfer(Context context, Uri data) {
        boolean isTransfer = false;
        if(context != null && data != null) {
            final String host = data.getHost();
            if(!TextUtils.isEmpty(host)) {
                List<String> paths = data.getPathSegments();
                if(!paths.isEmpty()) {
                    // The host comparison ignores case, so DETAIL also matches; any other host
                    // leaves isTransfer false.
                    if(host.equalsIgnoreCase(HOST_DETAIL)) {
                        //最后一段路径作为id
                        TLAgent.launchLiveDetailActivity(context, paths.get(paths.size()-1));
                        isTransfer = true;
                    }
                    else if(host.equalsIgnoreCase(HOST_PREVIEW)) {
                        //最后一段路径作为id
                        TLAgent.launchLivePreActivity(context, paths.get(paths.size()-1));
                        isTransfer = true;

                    }
                }
            }
        }

        return isTransfer;

    }

    private void checkAppInstall() {
        String action = getIntent().getStringExtra("key_action");
        String apkPath = getIntent().getStringExtra("key_app_path");
        // -1 is used when the extra is absent, and it is passed to cancel as it is.
        int id = getIntent().getIntExtra("key_notify_id", -1);

        if(!TextUtils.isEmpty(action)) {
            if(action.equalsIgnoreCase("action_install")) { // 安装点击.

                File apkFile = new File(apkPath);
                if (apkFile.exists()) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    AppUtil.installApp(TLActivity.this, apkPath);
                    // The notification is removed only when the APK file exists; otherwise the
                    // install action does nothing and the notification stays.
                    notificationManager.cancel(id);
                }
            }
            else if(action.equalsIgnoreCase("action_cancel")) { // 取消点击.
                sCancelDownload = true;
                // Only a task in the RUNNING state is cancelled; AsyncTask then calls
                // DownloadTask.onCancelled, which deletes the temp file unless the task was marked
                // paused.
                if(DownloadTask.sInstance != null
                        && DownloadTask.sInstance.getStatus() == AsyncTask.Status.RUNNING)
                    DownloadTask.sInstance.cancel(true);

            }

        }
    }
}
