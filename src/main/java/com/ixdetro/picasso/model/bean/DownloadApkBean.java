/*
 * Base for a downloadable APK item: it shows a download progress notification and installs the
 * file that a subclass supplies through getApkFile. nManager and mNotifyId must be set before
 * startNotification runs, because the same id is posted to the manager and is handed to the delete
 * intent.
 */
package com.ixdetro.picasso.model.bean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ij.tuwwu.R;

import java.io.File;

public abstract class DownloadApkBean extends ItemBean {
	private static final long serialVersionUID = 7708709121358443158L;
	public String installType;
	public String name;
	public String apkURL;
	public boolean isInstalled = false;
	
	/**通知广播相关*/
	public Notification notification;
	public NotificationManager nManager;
	public int mNotifyId;
	public DownloadingBoardcast mDownloadingReceiver;
	
	/** turnClass不为null时，点击通知跳转到该Activity */
	public  void startNotification(Context context, Class<?> turnClass) {
		Intent turn = new Intent();
		if (turnClass != null) {
			turn.setClass(context, turnClass);
		}
		// With a null turnClass the intent has no target class, so tapping the notification opens
		// no given screen.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, turn, PendingIntent.FLAG_UPDATE_CURRENT);

		notification = new Notification(R.drawable.ic_launcher, context.getString(R.string.start_download),
				System.currentTimeMillis());
		notification.contentIntent = contentIntent;

		notification.deleteIntent=DownloadingBoardcast.getDeletePendingIntent(context, mNotifyId);
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
		// The progress bar starts at 1 out of a maximum of 100, with a determinate style.
		notification.contentView.setProgressBar(R.id.sync_pb, 100, 1, false);
		notification.contentView.setTextViewText(R.id.sync_text, name);
		nManager.notify(mNotifyId, notification);
	}
	
	public abstract File getApkFile();

	public void install(Context context) {
		// Delegates to AppInstallUtil with the file that the subclass returns.
		AppInstallUtil.appInstall(context, getApkFile());
	}
}
