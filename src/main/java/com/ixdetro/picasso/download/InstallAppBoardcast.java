/*
 * Handles dismissal of an app-download notification. getDeletePendingIntent packs the app name and
 * file path into a broadcast. The receiver registered by regester then deletes that file and
 * removes the name from ApkDownUtil.mDownloadingApps, which frees the name for a later download.
 * The caller passes the returned instance to unregester when done.
 */
package com.ixdetro.picasso.download;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.FileUtil;

public class InstallAppBoardcast extends BroadcastReceiver {

	public static final String ACTION_FAVORATE_REMOVE_APPNAME = "ACTION_FAVORATE_REMOVE_APPNAME";
	public static final String APP_NAME = "DATA_APP_NAME";
	public static final String APP_PATH = "DATA_APP_PATH";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_FAVORATE_REMOVE_APPNAME.equals(action)) {
			String appName = intent.getStringExtra(APP_NAME);
			String appPath = intent.getStringExtra(APP_PATH);
			FileUtil.deleteFile(appPath);
			// The entry is removed only when the name currently maps to a non-null value.
			if(ApkDownUtil.mDownloadingApps.get(appName)!=null)
			ApkDownUtil.mDownloadingApps.remove(appName);
		}
	}

	public static InstallAppBoardcast regester(Context ctx) {
		InstallAppBoardcast favorateReceiver = new InstallAppBoardcast();
		IntentFilter intentFilter = new IntentFilter(
				ACTION_FAVORATE_REMOVE_APPNAME);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// API 33 and later require an export mode; not exported restricts the receiver to the
			// app's own broadcasts.
			ctx.registerReceiver(favorateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(favorateReceiver, intentFilter);
		}
		return favorateReceiver;
	}

	public static void unregester(Context ctx, InstallAppBoardcast db) {
		try {
			ctx.unregisterReceiver(db);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static PendingIntent getDeletePendingIntent(Context ctx,
			String appName, String appPath, int notifyId) {
		Intent delIntent = new Intent(ACTION_FAVORATE_REMOVE_APPNAME);
		delIntent.putExtra(APP_NAME, appName);
		delIntent.putExtra(APP_PATH, appPath);
		// The request code is notifyId, so each notification keeps its own PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces its name and path extras.
		PendingIntent delPending = PendingIntent.getBroadcast(ctx, notifyId,
				delIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return delPending;
	}
	

}
