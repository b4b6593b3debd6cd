/*
 * Starts APK downloads with a progress notification, rejects a second download under the same
 * name, and installs the file when the download completes. Each started download records item name
 * to notification id in the shared static mDownloadingApps, which both blocks a duplicate and
 * keeps generateSoleId from reusing an id. After the task is queued with DownloadCommonUtils, an
 * anonymous DownloadListener on DownloadReceiver filters events by task id and metaType and
 * updates the notification. It calls the caller's DownloadApkListener, and on completion, error or
 * stop it removes the map entry, unregisters the per-download receiver and cancels the
 * notification. The public overloads differ only in save-path pattern and metaType.
 */
package com.ixdetro.util;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.manager.AppInstallManager;
import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

public class ApkDownUtil {

    /**
     * Shared static state keyed by item name, with the notification id as value; LinkedHashMap
     * keeps insertion order. Entries are added when a download starts and removed by
     * removeDownloadAppBean.
     */
    public static HashMap<String, Integer> mDownloadingApps = new LinkedHashMap<String, Integer>();

    /**
     * 生产和系统不冲突的NotifyID
     */
    public static int generateSoleId() {
        // Tries 150 first; if that is taken, it draws random ids in 150..349 (nextInt(200) gives
        // 0..199) until one is not a value in mDownloadingApps. Example: with 150 in use, a draw
        // of 37 gives 187.
        int soleId = 150;
        Random random = new Random();
        while (mDownloadingApps.values().contains(soleId)) {
            int randomInt = random.nextInt(200);
            soleId = randomInt + 150;
        }
        return soleId;
    }

    public static final int INSTALL_APK = 15;

    public static void downApkWithNotification(Context context, AppBean item, boolean isInstall, DownloadApkListener downloadApkListener) {
        downApkWithNotification(context, item, isInstall, false, downloadApkListener);
    }

    public static void downloadScoreApkWithNotification(Context context, SWBean item, boolean isInstall, boolean adAnalysis, DownloadApkListener downloadApkListener) {
        // Score-wall downloads use SCORE_APK_PATH and metaType 26; progress, pause, continue,
        // completion and error events with any other type are ignored by the listener.
        downApkWithNotification(context, item, isInstall, adAnalysis, Const.Dir.SCORE_APK_PATH, downloadApkListener, 26);
    }

    public static void downApkWithNotification(Context context, AppBean item, boolean isInstall, boolean adAnalysis, DownloadApkListener downloadApkListener) {
        // Ad downloads use AD_APK_PATH and metaType 17; the four-argument overload above is this
        // one with adAnalysis false.
        downApkWithNotification(context, item, isInstall, adAnalysis, Const.Dir.AD_APK_PATH, downloadApkListener, 17);
    }

    /**
     * @param adAnalysis 是否使用adAnalysis统计安装状态
     */
    public static void downApkWithNotification(Context context, DownloadApkBean item, boolean isInstall, boolean adAnalysis, String apkFormatPath, DownloadApkListener downloadApkListener, final int metaType) {
        // The click action is sent before any check, so it fires even when the file already exists
        // or the name is already downloading.
        UserActionManager.sendClickAdAction(context);
        if (context != null) {
            // apkFormatPath is a format pattern filled with item.id to give the save file; the
            // completion branch rebuilds the same path to read the package name.
            File appSaveFile = new File(String.format(apkFormatPath, item.id));
            if (appSaveFile.exists()) {
                if (isInstall) {
                    if (downloadApkListener != null) downloadApkListener.onLocalExistInstall();
                    item.install(context);
                    return;
                } else {
                    // Without install, an existing file is deleted so the new download starts from
                    // nothing.
                    appSaveFile.delete();
                }
            }
            // The id is taken before the duplicate check, so a rejected duplicate keeps the new id
            // on item but never enters the map.
            item.mNotifyId = generateSoleId();
            if (TextUtils.isEmpty(item.name)) {
                // An empty name falls back to the notify id, for example "187", because the name
                // is the map key.
                item.name = "" + item.mNotifyId;
            }
            // Duplicates are found by name only, so two different items with the same name block
            // each other.
            if (mDownloadingApps.get(item.name) != null) {
                ToastUtil.showToast(context, R.string.apk_has_downing);
            } else {
                ApkDownUtil.mDownloadingApps.put(item.name, item.mNotifyId);
                if (item != null) {
                    // Progress events check this receiver, registered for the notify id, for an
                    // interrupt; removeDownloadAppBean unregisters it.
                    item.mDownloadingReceiver = DownloadingBoardcast.regester(context, item.mNotifyId);
                }
                if (downloadApkListener != null) downloadApkListener.onStartDownload();
                LogUtil.i("ApkDownUtil", "itemBean.metaInfo().type = " + item.metaInfo().type);
                DownloadCommonUtils.add(context, item);
                DownloadReceiver.addDownloadListener(new DownloadListener() {

                    // Set once cleanup has run, so later stop, progress, completion or error
                    // events for this task are dropped; pause and continue do not check it.
                    private boolean hasFinish = false;

                    /**
                     * 移除下载的记录
                     */
                    private void removeDownloadAppBean() {
                        try {
                            hasFinish = true;
                            if (item != null) {
                                if (item.mDownloadingReceiver != null) {
                                    DownloadingBoardcast.unregester(context, item.mDownloadingReceiver);
                                    item.mDownloadingReceiver = null;
                                }
                                // Freeing the name and id lets the same app be downloaded again
                                // and lets generateSoleId hand out the id again.
                                ApkDownUtil.mDownloadingApps.remove(item.name);
                                item.nManager.cancel(item.mNotifyId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void downloadStoped(String taskId, int type) {
                        LogUtil.e(this, "downloadStop", "item id=" + item.id);
                        // A stop event matches on task id only, without the metaType filter the
                        // other events use.
                        if (item.id.equals(taskId) && !hasFinish) {
                            LogUtil.e(this, "downloadStop", "item id=" + item.id);
                            if (downloadApkListener != null) downloadApkListener.onDownloadStop();
                            removeDownloadAppBean();
                        }
                    }

                    @Override
                    public void downloadProgressUpdate(String taskId, int type, int percent, int totalSize) {
                        if (item.id.equals(taskId) && type == metaType && !hasFinish) {
                            // If the per-download receiver reports an interrupt, the task is
                            // stopped through stopApk and the notification is not updated.
                            if (item != null && item.mDownloadingReceiver != null && item.mDownloadingReceiver.isInterrupted()) {
                                DownloadCommonUtils.stopApk(context, item.id);
                            } else {
                                item.notification.contentView.setProgressBar(R.id.sync_pb, 100, percent, false);
                                if (totalSize > 0) {
                                    // Sizes are totalSize/1024, with the done part scaled by
                                    // percent: totalSize 20480 at 50 percent gives
                                    // "(10.00M/20.00M)". The text is skipped when the total is 0
                                    // or less.
                                    String progress = String.format("(%.2fM/%.2fM)", (totalSize / 1024f) * (percent / 100f), totalSize / 1024f);
                                    item.notification.contentView.setTextViewText(R.id.sync_progress_tv, progress);
                                }
                                item.nManager.notify(item.mNotifyId, item.notification);
                            }
                        }
                    }

                    @Override
                    public void downloadPaused(String taskId, int type) {
                        if (item.id.equals(taskId) && type == metaType) {
                            item.notification.contentView.setTextViewText(R.id.sync_text, context.getString(R.string.down_fail));
                            item.nManager.notify(item.mNotifyId, item.notification);
                            // The failure text is posted and the notification is cancelled right
                            // away; the map entry and receiver remain, because a pause does not
                            // run cleanup.
                            item.nManager.cancel(item.mNotifyId);
                            Toast.makeText(context, R.string.down_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void downloadContinued(String taskId, int type) {
                        if (item.id.equals(taskId) && type == metaType) {
                            item.notification.contentView.setTextViewText(R.id.sync_text, item.name);
                            item.nManager.notify(item.mNotifyId, item.notification);
                        }
                    }

                    @Override
                    public void downloadCompleted(String taskId, int type) {
                        // Completion fills the bar to 100, removes the notification and reports
                        // success; with adAnalysis it records the package before starting the
                        // installer and cleaning up.
                        if (item.id.equals(taskId) && type == metaType && !hasFinish) {
                            LogUtil.e(this, "app download success");
                            item.notification.contentView.setProgressBar(R.id.sync_pb, 100, 100, false);
                            item.nManager.notify(item.mNotifyId, item.notification);
                            item.nManager.cancel(item.mNotifyId);
                            if (downloadApkListener != null) downloadApkListener.onDownloadSuccess();
                            if (adAnalysis) {
                                // The package name read from the saved APK goes to
                                // AppInstallManager with the item; an unreadable file gives an
                                // empty name and is skipped.
                                String packageName = CtxUtil.getLocalApkPackageName(context, String.format(apkFormatPath, item.id));
                                if (!TextUtils.isEmpty(packageName)) AppInstallManager.addPkg(packageName, item);
                            }
                            item.install(context);
                            removeDownloadAppBean();
                        }
                    }

                    @Override
                    public void downloadError(String taskId, int type) {
                        if (item.id.equals(taskId) && type == metaType && !hasFinish) {
                            Toast.makeText(context, R.string.down_fail, Toast.LENGTH_SHORT).show();
                            if (downloadApkListener != null) downloadApkListener.onDownloadError();
                            removeDownloadAppBean();
                        }
                    }
                });
                // The listener callbacks dereference item.nManager, so it is assigned here, before
                // startNotification shows the progress notification.
                item.nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                item.startNotification(context, null);
            }
        } else {
            Toast.makeText(context, R.string.apk_download_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * APK 下载监听
     */
    public static interface DownloadApkListener {
        /**
         * Called after the task is queued and the listener attached, before the notification
         * manager is fetched.
         */
        public void onStartDownload();

        /**
         * Called before the installer is started and before cleanup.
         */
        public void onDownloadSuccess();

        /**
         * Called at most once, on the first matching stop event, and only if the download has not
         * already finished.
         */
        public void onDownloadStop();

        /**
         * Called on a matching error event, after the failure toast and before cleanup.
         */
        public void onDownloadError();

        /**
         * 下载文件已经存在，直接安装
         */
        public void onLocalExistInstall();
    }
}
