/*
 * Lets a notification's delete action interrupt one download. getDeletePendingIntent builds a
 * broadcast that carries the notification id. The receiver registered through regester latches
 * isInterrupt when an incoming id matches its own, and the download side polls isInterrupted. The
 * caller passes the same receiver to unregester when the work ends.
 */
package com.ixdetro.picasso.download;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadingBoardcast extends BroadcastReceiver {

	public static final String ACTION_FAVORATE_INTERRUPT = "ACTION_FAVORATE_INTERRUPT";
	public static final String DATA_NOTIFY_ID = "DATA_NOTIFY_ID";
	public final int mNotifyId;
	/**
	 * Atomic because onReceive runs on the main thread while the flag may be polled from another
	 * thread; once set, it never clears.
	 */
	private AtomicBoolean isInterrupt = new AtomicBoolean(false);

	public DownloadingBoardcast(int notifyId) {
		this.mNotifyId = notifyId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (ACTION_FAVORATE_INTERRUPT.equals(action)) {
			int notifyId = intent.getIntExtra(DATA_NOTIFY_ID, -1);
			if (notifyId == mNotifyId) {
				isInterrupt.set(true);
				
				ToastUtil.showToast(context, R.string.notification_download_cancel);
			}
		}
	}

	public static DownloadingBoardcast regester(Context ctx, int notifyId) {
		DownloadingBoardcast favorateReceiver = new DownloadingBoardcast(notifyId);
		IntentFilter intentFilter = new IntentFilter(ACTION_FAVORATE_INTERRUPT);
		// From API 33, a runtime receiver must declare whether it is exported; this one accepts
		// only broadcasts from the app itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ctx.registerReceiver(favorateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(favorateReceiver, intentFilter);
		}
		return favorateReceiver;
	}

	public static void unregester(Context ctx, DownloadingBoardcast db) {
		try {
			// Unregistering a receiver that is not registered throws; here that is only logged.
			ctx.unregisterReceiver(db);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static PendingIntent getDeletePendingIntent(Context ctx, int notifyId) {
		Intent delIntent = new Intent(ACTION_FAVORATE_INTERRUPT);
		delIntent.putExtra(DATA_NOTIFY_ID, notifyId);
		// Using notifyId as the request code keeps one PendingIntent per notification, and
		// FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent delPending = PendingIntent.getBroadcast(ctx, notifyId,
				delIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return delPending;
	}

	public boolean isInterrupted() {
		return isInterrupt.get();
	}

}
