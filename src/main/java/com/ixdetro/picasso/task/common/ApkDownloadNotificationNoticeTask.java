/*
 * Downloads an APK through ApkDownloadBaseTask while a status-bar notification shows its progress,
 * then can install the file. onPreExecute posts the notification under an id taken from the clock,
 * registers a DownloadingBoardcast receiver with that id, and sets an interrupted listener that
 * removes the notification. onProgressUpdate either cancels the task once, when that receiver
 * reports an interruption, or moves the progress bar forward. onPostExecute branches on the result
 * code; on success the two install flags choose between no install, a direct install and a confirm
 * dialog first. install() starts the installer, can signal the handler so the host exits, and
 * removes the notification.
 */
package com.ixdetro.picasso.task.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class ApkDownloadNotificationNoticeTask extends ApkDownloadBaseTask{
	public NotificationManager nManager;
	public Notification notification;
	/**
	 * Set in onPreExecute and used by every notify and cancel call for this download.
	 */
	public int mNotifyId;
	private DownloadingBoardcast downloadingBoardcast;
	/**
	 * With mInstallAfterDownload false, a successful download ends without any install step, and
	 * mAskForInstall and mExitBeforeInstall are then never read.
	 */
	private boolean mInstallAfterDownload;  //下载完成后，是否进行安装
	private boolean mAskForInstall;//下载完成后，设置为进行安装的话是否询问用户确定后安装
	private boolean mExitBeforeInstall; //下载完成后，安装前是否退出主程序
	private Handler mHandler;
	
	public String name;
	/**
	 * Highest percentage posted so far; only a larger value re-posts the notification, so repeated
	 * or smaller values cost nothing.
	 */
	private int downloadProgress = 0;
	/**
	 * Makes sure the cancel and the receiver unregistration happen at most once, even though
	 * progress updates keep arriving.
	 */
	private boolean hasCancel = false;
	/**
	 * Set by the interrupted listener so a later progress update cannot post the removed
	 * notification again.
	 */
	private boolean hasInterrupted = false;

	public ApkDownloadNotificationNoticeTask(Context ctx, String name, String downloadURL,
			 boolean installAfterDownload, boolean askForInstall, 
			 boolean existBeforeInstall, Handler handler, boolean coverOldFile) {
		mContext = ctx;
		mDownloadURL = downloadURL;
		this.mInstallAfterDownload = installAfterDownload;
		this.mAskForInstall = askForInstall; 
		this.mExitBeforeInstall = existBeforeInstall;
		this.mHandler = handler;
		this.name = name;
		nManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		this.mCoverOldFile = coverOldFile;
	}
	
	@Override
	protected void onPreExecute() {
		LogUtil.i("ApkDownloadNotificationNoticeTask", "onPreExecute");
		// The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative;
		// it only has to match between notify and cancel.
		mNotifyId = (int)System.currentTimeMillis();
		// The receiver is registered with the same id that the delete intent below is built with,
		// and onProgressUpdate polls its isInterrupted() flag.
		downloadingBoardcast = DownloadingBoardcast.regester(mContext.getApplicationContext(), mNotifyId);
		Intent  intent = new Intent(); 
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
		
		notification = new Notification(R.drawable.ic_launcher, mContext.getString(R.string.start_download), System.currentTimeMillis());
		notification.contentIntent = contentIntent;
		notification.deleteIntent = DownloadingBoardcast.getDeletePendingIntent(mContext, mNotifyId);
		notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_download);
		// Maximum 100 and a starting value of 1, so the bar is determinate and shows a sliver
		// before the first update arrives.
		notification.contentView.setProgressBar(R.id.sync_pb, 100, 1, false);
		notification.contentView.setTextViewText(R.id.sync_text, name);

		nManager.notify(mNotifyId, notification);
		downloadProgress = 0;
	    AnalysisUtil.eventHasXd("apk_start_download", name, "", mDownloadURL);
	    
	    // The base task calls this listener; it removes the notification and stops any further
	    // progress posts.
	    super.setInterruptedListener(new InterruptedListener() {
			
			@Override
			public void hasInterrupted() {
				hasInterrupted = true;
				nManager.cancel(mNotifyId);
			}
		}); 
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
        LogUtil.i("ApkDownloadNotificationNoticeTask", "onProgressUpdate progress[0] = " + progress[0]);
        
        /**
         * 下载被中断时取消任务
         */
        if (downloadingBoardcast.isInterrupted() && !hasCancel) {
        	cancel(true);
        	hasCancel = true;
        	DownloadingBoardcast.unregester(mContext.getApplicationContext(), downloadingBoardcast);
		} else if (progress[0]  > downloadProgress && !hasInterrupted) {
			notification.contentView.setProgressBar(R.id.sync_pb, 100, progress[0], false);
			// The doubled percent sign prints a literal one, so 42 gives (42/100%).
			String progressString = String.format("(%d/100%%)", progress[0]);
			notification.contentView.setTextViewText(R.id.sync_progress_tv, progressString);
	        nManager.notify(mNotifyId, notification); 
	        downloadProgress = progress[0];
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
        LogUtil.i("ApkDownloadNotificationNoticeTask", "onPostExecute result = " + result + " Const.OP.SUCC " + Const.OP.SUCC);

        switch (result) {
        case Const.OP.SUCC:
        	LogUtil.i(this, "end", "progress bar finish");
        	AnalysisUtil.eventHasXd("apk_down_finished", name, "", mDownloadURL);
        	LogUtil.i("ApkDownloadNotificationNoticeTask", "this.mAskForInstall = " + mAskForInstall);
        	LogUtil.i("ApkDownloadNotificationNoticeTask", "this.mInstallAfterDownload = " + mInstallAfterDownload);
        	if (mInstallAfterDownload) {
        		if (mAskForInstall) {
        			// The dialog is built on mContext, so a confirm prompt only works when that
        			// context can host a window.
        			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
        			builder.setCancelable(false);
        			builder.setTitle(R.string.notice);
        			builder.setMessage(R.string.install_now);
        			builder.setCancelable(true);
        			builder.setPositiveButton(R.string.alert_option_install_apk_ok, new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					dialog.dismiss();
        					install();
        				}
        			});
        			builder.setNegativeButton(R.string.alert_option_install_apk_no, new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					dialog.dismiss();
        				}
        			});
        			// If the dialog cannot be shown, the error is only printed: nothing is
        			// installed and the notification stays.
        			try {
        				builder.show();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
				} else {
					install();
				}
			}
        	break;
        // The other cases compare raw result codes: two of them rewrite the notification text with
        // an error string and keep it posted, and the last two only show a toast and leave the
        // notification untouched.
        case 272:
        	LogUtil.i(this, "end", "stop by cancel");
        	break;
        case 259:
        	LogUtil.i(this, "end", "stop by io err");
        	notification.contentView.setTextViewText(R.id.sync_text, mContext.getString(R.string.alert_download_io_error));
        	nManager.notify( mNotifyId, notification);
        	break;
        case 258:
        	LogUtil.i(this, "end", "stop by network err");
        	notification.contentView.setTextViewText(R.id.sync_text, mContext.getString(R.string.alert_download_network_error));
        	nManager.notify(mNotifyId, notification);
        	break;
        case 279:
        	Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_download_outof_sd_store), Toast.LENGTH_LONG).show();
        	break;
        case 257:
        	ToastUtil.showToast(mContext, R.string.sdcard_no_mount);
        	break;
        }
    }

    private void install() {
		// The path is LOCAL_APK joined with mLocalFileStr from the base task;
		// FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an activity.
		AppInstallUtil.appInstall(mContext, new File(Const.Dir.LOCAL_APK,mLocalFileStr), Intent.FLAG_ACTIVITY_NEW_TASK);
		// The message is sent after the installer has been started; it carries no what code or
		// data, so the handler can only react to its arrival.
		if (mExitBeforeInstall && mHandler != null) {
        	Message message = Message.obtain();
        	mHandler.sendMessage(message);
		}
		LogUtil.i(this, "install", "start apkPath = "+ Const.Dir.LOCAL_APK +"/"+mLocalFileStr);
		nManager.cancel(mNotifyId);
    }

	
}
