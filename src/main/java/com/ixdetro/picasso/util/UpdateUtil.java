/*
 * Chooses between an in-app APK download and the app-store page when an update is requested.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.picasso.task.common.ApkDownloadDialogNoticeTask;
import com.ixdetro.util.CtxUtil;

public class UpdateUtil {
    public static void update(Context ctx, String apkURL) {
        // This online config parameter holds a version code. When it is at least the installed
        // version code, the APK is downloaded; otherwise the store page opens. An absent or empty
        // value goes straight to the download, and a non-integer value makes parseInt throw.
        String localUpdate = UmengOnlineUtil.getConfigParam(ctx, "picasso_local_update");
        if (!TextUtils.isEmpty(localUpdate)) {
            int appstoreVersionCode = Integer.parseInt(localUpdate);
            if (appstoreVersionCode >= CtxUtil.getVersionCode(ctx)) {
                defUpdate(ctx, apkURL);
            } else {
                try {
                    Intent appstore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.androidesk"));
                    ctx.startActivity(appstore);
                } catch (Exception e) {
                    e.printStackTrace();
                    defUpdate(ctx, apkURL);
                }
            }
        } else {
            defUpdate(ctx, apkURL);
        }
    }

    private static void defUpdate(Context context, String url) {
        // Builds the download task for the given URL and executes it immediately.
        ApkDownloadDialogNoticeTask task = new ApkDownloadDialogNoticeTask(context, url, true, false, false, null);
        task.execute();
    }
}
