/*
 * Looks up one third-party live wallpaper app by package name, first among the locally installed
 * apps and then among the not-installed entries, and acts on the result. It either launches the
 * app, installs it, or offers to download its APK. initData fills the result list with at most one
 * bean, and onPostExecute reads that bean's titleType to choose the action. An empty list leads to
 * a confirmation dialog whose OK button calls downloadThirdLwApk. That method registers a
 * listener, records the download in ApkDownUtil.mDownloadingApps and shows a progress
 * notification. The listener updates that notification through the shared nManager, notification
 * and mNotifyId fields, and installs the APK once it completes.
 */
package com.ixdetro.picasso.task.livewallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.model.bean.livewallpaper.LwLocalThirdBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.livewallpaper.LiveWallpaperUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LwThirdCheckTask extends LwScanLocalLiveWallpaperTask {
    private static final String tag = LwThirdCheckTask.class.getSimpleName();

    private DownloadListener downloadListener;
    private DownloadingBoardcast mDownloadingReceiver;

    /**
     * These notification fields are assigned in downloadThirdLwApk and startNotification, and the
     * download listener reuses them to update or cancel the same notification.
     */
    public NotificationManager nManager;
    public Notification notification;
    public int mNotifyId;

    /**
     * The package name is the key used to match scanned apps, and it also becomes the download id
     * that the listener callbacks compare against.
     */
    private String mLwThirdBeanPkgName;
    private String mLwThirdBeanApkName;
    private String mLwThirdBeanApkUrl;

    /**
     * With this constructor the package name stays null, so initData matches no bean (equals(null)
     * is false) and onPostExecute goes to the download dialog.
     */
    public LwThirdCheckTask(Context context) {
        super(context);
    }

    public LwThirdCheckTask(Context context, String pkgName, String apkName, String apkUrl) {
        super(context);
        mLwThirdBeanPkgName = pkgName;
        mLwThirdBeanApkName = apkName;
        mLwThirdBeanApkUrl = apkUrl;
    }

    @Override
    protected void initData(List<LwLocalThirdBean> mLocalThirdBeans) {
        List<LwLocalThirdBean> localInstalledBeans = new ArrayList<LwLocalThirdBean>();
        LwLocalThirdBean lwThirdBean = null;
        initLocalInstalledData(localInstalledBeans);
        for (LwLocalThirdBean bean : localInstalledBeans) {
            if(bean.packageName.equals(mLwThirdBeanPkgName)){
                lwThirdBean = bean;
                lwThirdBean.titleType = LwLocalThirdBean.TitleType.INSTALL;
                break;
            }
        }
        if(lwThirdBean==null){
            // The list is reused for the second scan, so it is cleared first to keep installed
            // entries out of the not-installed search.
            localInstalledBeans.clear();
            initLocalNotInstalledData(localInstalledBeans);
            for (LwLocalThirdBean bean : localInstalledBeans) {
                if(bean.packageName.equals(mLwThirdBeanPkgName)){
                    lwThirdBean = bean;
                    lwThirdBean.titleType = LwLocalThirdBean.TitleType.UNINSTALL;
                    break;
                }
            }
        }
        if(lwThirdBean != null){
            mLocalThirdBeans.add(lwThirdBean);
        }
    }

    @Override
    protected void onPostExecute(List<LwLocalThirdBean> beans) {
        if(beans!=null && beans.size()>0){
            // initData adds at most one bean, so the first element is the only candidate.
            LwLocalThirdBean lwLocalThirdBean = (LwLocalThirdBean) beans.get(0);
            LwLocalThirdBean installLwThirdBean = lwLocalThirdBean;
            if(lwLocalThirdBean.titleType == LwLocalThirdBean.TitleType.INSTALL){
                LiveWallpaperUtil.startOtherLWApp(installLwThirdBean, mContext);
            }else{
                LiveWallpaperUtil.installLiveWallpaper(mContext, installLwThirdBean);
            }
        }else{
            // Any Exception or Error raised while building or showing the dialog is turned into a
            // retry toast and logged, rather than propagating out of onPostExecute.
            try{
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
                builder.setTitle(R.string.notice);
                builder.setMessage(R.string.lw_third_apk_download_tip);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadThirdLwApk();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }catch(Exception e){
                ToastUtil.showToast(mContext, R.string.error_unknow_please_tryagain);
                e.printStackTrace();
                CrashlyticsUtil.logException(e);
            }catch(Error e){
                ToastUtil.showToast(mContext, R.string.error_unknow_please_tryagain);
                e.printStackTrace();
                CrashlyticsUtil.logException(e);
            }
        }
    }

    /**
     * Builds two beans from the constructor fields. The package name serves as the download id,
     * and lwInstallThirdBean points at LOCAL_LWT/<package>.apk. For example, package "a.b" gives
     * LOCAL_LWT + separator + "a.b.apk", which is what installLiveWallpaper receives on
     * completion.
     */
    public void downloadThirdLwApk() {
        final LwLocalThirdBean lwInstallThirdBean = new LwLocalThirdBean();
        final LwThirdBean lwThirdBean = new LwThirdBean();
        lwInstallThirdBean.id = lwThirdBean.id = mLwThirdBeanPkgName;
        lwThirdBean.zipURL = mLwThirdBeanApkUrl;
        lwInstallThirdBean.packageName = lwThirdBean.packageName = mLwThirdBeanPkgName;
        lwInstallThirdBean.name = lwThirdBean.name = mLwThirdBeanApkName;
        lwInstallThirdBean.filePath = Const.Dir.LOCAL_LWT + File.separator + mLwThirdBeanPkgName + ".apk";
        
        downloadListener = new DownloadListener() {
            // Once set, hasFinish makes every guarded callback below ignore further events for
            // this download.
            private boolean hasFinish = false;
            // Removing the name from mDownloadingApps lets a later call to downloadThirdLwApk
            // start the download again. Cancelling mNotifyId removes the progress notification.
            private void stopDownload() {
                try{
                    hasFinish = true;
                    ApkDownUtil.mDownloadingApps.remove(lwThirdBean.name);
                    nManager.cancel(mNotifyId);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            
            @Override
            public void downloadStoped(String id, int statusCode) {
                LogUtil.i(tag, "downloadStoped id = " + id + " meta = " + statusCode + " lwThirdBean.name = " + lwThirdBean.name);
                if (lwThirdBean != null && lwThirdBean.id.equals(id) && !hasFinish) {
                    stopDownload();
                }
            }
            
            @Override
            public void downloadProgressUpdate(String id, int statusCode, int progress, int totalSize) {
                if (lwThirdBean != null && lwThirdBean.id.equals(id) && !hasFinish) {
                    // The receiver registered for this notification id can report an interruption.
                    // In that case the download is stopped instead of the progress bar being
                    // updated.
                    if (mDownloadingReceiver != null && mDownloadingReceiver.isInterrupted()) {
                        DownloadCommonUtils.stopApk(mContext, id);
                        stopDownload();
                    } else {
                        // The progress bar's maximum is 100, so progress is drawn as a percentage.
                        notification.contentView.setProgressBar(R.id.sync_pb,  100, progress, false);
                        nManager.notify(mNotifyId,  notification);
                    }
                }
            }
            
            @Override
            public void downloadPaused(String id, int statusCode) {
                LogUtil.i(tag, "downloadPaused id = " + id + " meta = " + statusCode);
                // Only one specific status code produces the failure notice. hasFinish is not set
                // on this path, so later callbacks for this id are still handled.
                if (lwThirdBean.id.equals(id) && statusCode == 17 && !hasFinish) {
                    notification.contentView.setTextViewText(R.id.sync_text,  mContext.getString(R.string.down_fail));
                    nManager.notify(mNotifyId,  notification);
                    nManager.cancel(mNotifyId);
                    ToastUtil.showToast(mContext, R.string.down_fail);
                }
            }
            
            @Override
            public void downloadError(String id, int meta) {
                LogUtil.i(tag, "downloadError id = " + id +  " meta = " + meta);
                if (lwThirdBean != null && lwThirdBean.id.equals(id) && !hasFinish) {
                    ToastUtil.showToast(mContext, R.string.download_failed);
                    nManager.notify(mNotifyId,  notification);
                    stopDownload();
                }
            }
            
            @Override
            public void downloadContinued(String id, int meta) {
                LogUtil.i(tag, "downloadContinued id = " + id + " meta = " + meta);
            }
            
            @Override
            public void downloadCompleted(String id, int meta) {
                LogUtil.i(tag, "downloadCompleted id = " + id + " meta = " + meta);
                if (lwThirdBean != null && lwThirdBean.id.equals(id) && !hasFinish) {
                    ToastUtil.showToast(mContext, R.string.download_successed);
                    // The bar is set to full and the text to finished before the notification is
                    // cancelled and installation starts.
                    notification.contentView.setProgressBar(R.id.sync_pb,  100, 100, false);
                    notification.contentView.setTextViewText(R.id.sync_text,  mContext.getString(R.string.download_finish));
                    nManager.notify(mNotifyId,  notification);
                    nManager.cancel(mNotifyId);
                    LiveWallpaperUtil.installLiveWallpaper(mContext, lwInstallThirdBean);
                    stopDownload();
                }
            }
        };

        
        // The map is keyed by app name. If a download with that name is already running, only the
        // toast is shown, and no second download, listener or notification is created.
        if (ApkDownUtil.mDownloadingApps.containsKey(lwThirdBean.name)) {
            ToastUtil.showToast(mContext, R.string.downloading_wait);
        } else {
            ToastUtil.showToast(mContext, R.string.downloading_wait);
            DownloadCommonUtils.add(mContext, lwThirdBean);
            DownloadReceiver.addDownloadListener(downloadListener);
            // mNotifyId and nManager must be set before the receiver registration and
            // startNotification, because both use them.
            mNotifyId = ApkDownUtil.generateSoleId();
            nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
            mDownloadingReceiver = DownloadingBoardcast.regester(mContext, mNotifyId);
            ApkDownUtil.mDownloadingApps.put(lwThirdBean.name, mNotifyId);
            startNotification(mContext, null, lwThirdBean.name);
        }
    }
    
    /**
     * Creates the progress notification under mNotifyId with an empty bar out of 100 and the app
     * name as its text. A null turnClass leaves the content intent without a target class. The
     * delete intent is tied to mNotifyId, the same id the interruption receiver was registered
     * with.
     */
    public void startNotification(Context context,  Class<?>  turnClass, String name){
        Intent intent = new Intent();
        if (turnClass != null) {
            intent.setClass(context,  turnClass);
        }
        PendingIntent contentIntent=PendingIntent.getActivity(context,  0,  intent, PendingIntent.FLAG_UPDATE_CURRENT); 
        notification = new Notification(R.drawable.ic_launcher, context.getString(R.string.start_download), System.currentTimeMillis());
        notification.contentIntent = contentIntent;
        notification.deleteIntent = DownloadingBoardcast.getDeletePendingIntent(context, mNotifyId);
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        notification.contentView.setProgressBar(R.id.sync_pb,  100,  0,  false);
        notification.contentView.setTextViewText(R.id.sync_text,  name);
        nManager.notify(mNotifyId,  notification);
    }
    
}
