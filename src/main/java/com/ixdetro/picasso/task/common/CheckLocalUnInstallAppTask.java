/*
 * Finds APKs left in the local APK directory that are not installed yet and posts an install
 * notification for each one. doInBackground deletes files whose package is already installed and
 * collects the other paths in a static list. onPostExecute turns each path into a notification
 * through getAppInfo and startInstallNotification and then empties the list. Notification ids are
 * stored in ApkDownUtil.mDownloadingApps under the app name; this blocks a second notification for
 * the same app and lets onDestory cancel them all. One InstallAppBoardcast receiver is registered
 * lazily and shared by all these notifications until onDestory unregisters it.
 */
package com.ixdetro.picasso.task.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.InstallAppBoardcast;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.ApkSelectActivity;
import com.ixdetro.picasso.view.InstallAppActivity;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckLocalUnInstallAppTask  extends AsyncTaskNew<Void, Void, Void>{
	private Context context;
	/**
	 * Null until the first notification is posted and again after onDestory; the null check keeps
	 * it to one registration.
	 */
	private static InstallAppBoardcast InstallAppDb;
	
	public CheckLocalUnInstallAppTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Errors are caught as well as exceptions, so a failed scan still lets onPostExecute post
		// notifications for the paths collected up to that point.
		try {
			scanLocalApk();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Static, so it is filled on the background thread and read later on the main thread by the
	 * static checkLocalNotInstall.
	 */
	private static List<String> unInstallAppFileList = new ArrayList<String>();
	private void scanLocalApk() {
		File localAppFile = new File(Const.Dir.LOCAL_APK);
		// When the path is not a directory, the list is left as it is rather than cleared.
		if (localAppFile.isDirectory()) {
			unInstallAppFileList.clear();
			File[] appFiles = localAppFile.listFiles();
			if (appFiles != null) {
				for (int i=0; i < appFiles.length; i++) {
					// Files ending in .temp are skipped. A file whose package name is empty is
					// neither deleted nor listed.
					if (!appFiles[i].getAbsolutePath().endsWith(".temp")) {
						String packageName = CtxUtil.getLocalApkPackageName(context, appFiles[i].getAbsolutePath());
						if (!TextUtils.isEmpty(packageName)){
							if (CtxUtil.checkApkExist(context, packageName)) {
								appFiles[i].delete();
							} else {
								unInstallAppFileList.add(appFiles[i].getAbsolutePath());
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		try {
			checkLocalNotInstall(context);
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
		}
		
	}

	
	public static void checkLocalNotInstall(Context context) {
		
		for(int i=0; i< unInstallAppFileList.size(); i++) {
			final String InstallAppPath = unInstallAppFileList.get(i);
			ApkInfo apkInfo = getAppInfo(context, InstallAppPath);
			// Each notification uses two PendingIntent request codes, index and index+1, so
			// stepping by two keeps them apart: i=0 uses 0 and 1, and i=1 uses 2 and 3. With
			// FLAG_UPDATE_CURRENT, two intents that differ only in extras and share a request code
			// would overwrite each other's extras.
			startInstallNotification(context, apkInfo, InstallAppPath, i*2);
		}
		unInstallAppFileList.clear();
	}
	
	
	/**
	 * 显示安装通知
	 * @param context
	 * @param apkInfo  应用信息，包括icon和名称
	 */
	public static void startInstallNotification(Context context, ApkInfo apkInfo, String apkPath, int index){
		// A name that is already in the map means an id is already held for that app, so nothing
		// new is posted. Names come from getAppInfo and are null when loading failed.
		String appName = apkInfo.appName;
		if (ApkDownUtil.mDownloadingApps.get(appName) == null) {
			int mNotifyId = ApkDownUtil.generateSoleId();
			ApkDownUtil.mDownloadingApps.put(appName, mNotifyId);
			Intent intent = new Intent();
			intent.setClass(context, InstallAppActivity.class);
			intent.putExtra("apkPath", apkPath);
			intent.putExtra("appName", appName);
			intent.putExtra("notifyId", mNotifyId);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(R.drawable.ic_launcher, context.getString(R.string.app_install_title), System.currentTimeMillis());
			notification.contentIntent = contentIntent;
			
			notification.deleteIntent = InstallAppBoardcast.getDeletePendingIntent(context, appName,  apkPath, mNotifyId);
			if (InstallAppDb == null) {
				InstallAppDb = InstallAppBoardcast.regester(context.getApplicationContext());
			}
			// FLAG_AUTO_CANCEL removes the notification as soon as it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.install_notification_layout);
			notification.contentView.setTextViewText(R.id.notification_text, "\""+appName+"\"" +  context.getString(R.string.app_install_tip));
			notification.contentView.setImageViewBitmap(R.id.notification_icon, apkInfo.appIcon);
			// The install and cancel buttons get their own PendingIntents only where VerUtil
			// reports HONEYCOMB support; otherwise the button row is hidden and tapping the whole
			// notification opens InstallAppActivity.
			if (VerUtil.sdkSupport(Build.VERSION_CODES.HONEYCOMB)) {
				notification.contentView.setOnClickPendingIntent(R.id.app_install, contentIntent);
				
				Intent cintent = new Intent(context, ApkSelectActivity.class);
				cintent.putExtra("notifyId", mNotifyId);
				cintent.putExtra("appName", appName);
				cintent.putExtra("apkPath", apkPath);
				PendingIntent cpendingIntent = PendingIntent.getActivity(context, index+1, cintent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentView.setOnClickPendingIntent(R.id.app_cancel_install, cpendingIntent);
			} else {
				notification.contentView.setViewVisibility(R.id.app_btn, View.GONE);
			}
			NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(mNotifyId, notification);
			AnalysisUtil.eventHasEventURL("apk_install_notification_show", appName);
		}
	}
	
	
	/**
	 * Notifications are cancelled and the map cleared only while the receiver is registered.
	 * clear() empties the whole ApkDownUtil map, not only the entries added here.
	 */
	public static void onDestory(Context context) {
		try {
			
			if (InstallAppDb != null) {
				InstallAppBoardcast.unregester(context.getApplicationContext(), InstallAppDb);
				InstallAppDb = null;
				NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				for (Integer notifyId: ApkDownUtil.mDownloadingApps.values()) {
					nManager.cancel(notifyId);
				}
				ApkDownUtil.mDownloadingApps.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 根据APK的路径，获取其图标及应用名
	 */
	public static ApkInfo getAppInfo(Context ctx, String apkPath) {
		// On any failure the returned object keeps null fields instead of the method throwing.
		ApkInfo appInfo = new ApkInfo();
		try {
			PackageManager pm=ctx.getPackageManager();
			PackageInfo pInfo=pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if(pInfo != null) {
				ApplicationInfo aInfo = pInfo.applicationInfo;
				/**
				 * 在APP未安装的情况下去加载APK的相关信息，需设置资源路径
				 */
				aInfo.sourceDir = apkPath;
				aInfo.publicSourceDir = apkPath;
				
				appInfo.appName = aInfo.loadLabel(pm).toString();
				Drawable iconDrawAble = aInfo.loadIcon(pm);
				
				// An icon that is not a BitmapDrawable throws ClassCastException here; it is
				// caught, which leaves appName set and appIcon null.
				Bitmap originIcon = ((BitmapDrawable)iconDrawAble).getBitmap();
				// The icon is scaled to a 70 dp square, converted to pixels for the current screen
				// density.
				int width = DeviceUtil.dip2px(ctx, 70);
				int height = DeviceUtil.dip2px(ctx, 70);
				appInfo.appIcon = ImgUtil.getScaledBitmap(originIcon, width, height, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			// After an OutOfMemoryError the method asks for garbage collection and returns
			// whatever it has filled in so far.
			if (e instanceof OutOfMemoryError) {
				System.gc();
			}
		}
		return appInfo;
	}
	
	
	
	static class ApkInfo{
		public String appName;
		public Bitmap appIcon;
	}
}
