/*
 * Handles the install action from a download notification. onCreate reads the APK path, app name
 * and notification id from the intent, install starts the package install, removes the app name
 * from ApkDownUtil.mDownloadingApps, cancels the notification and finishes, and then an analytics
 * event is recorded with the app name.
 */
package com.ixdetro.picasso.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.ApkDownUtil;

public class InstallAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		String apkPath = intent.getStringExtra("apkPath");
		String appName = intent.getStringExtra("appName");
		int notifyId = intent.getIntExtra("notifyId", -1);
		
		install(apkPath,appName,notifyId);
		AnalysisUtil.eventHasEventURL("apk_install_notification_install", appName);
	}
	
	public void install(String apkPath, String appName, int notifyId) {
		AppInstallUtil.appInstall(this,apkPath);
		
		ApkDownUtil.mDownloadingApps.remove(appName);
		dismissNotification(notifyId);
		finish();
	}
	public void dismissNotification(int notifyId) {
		// -1 is the default used in onCreate when no "notifyId" extra was supplied, so no
		// notification is cancelled.
		if (notifyId != -1) {
			NotificationManager nManager = (NotificationManager) getApplicationContext()
	                .getSystemService(Activity.NOTIFICATION_SERVICE);
	        nManager.cancel(notifyId);
		}
	}
	
}
