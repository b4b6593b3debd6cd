/*
 * Notification listener service that reports its bind state and forwards posted and removed
 * notifications as broadcasts addressed to this app's own package. Binding sets the static
 * isAccessNotification and sends ACTION_ONBIND; unbinding clears it and sends ACTION_ONUNBIND,
 * which NotificationBroadcastReceive mirrors into SlSettingActivity. isServiceRunning checks the
 * running-services list separately.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ixdetro.util.LogUtil;

/**
 * 通知接收
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) 
public class NotificationListener extends NotificationListenerService{
	
	private static final String tag = NotificationListener.class.getSimpleName();
	
	/**
	 * Holds this instance while bound, and null after unbind.
	 */
	public NotificationListener sService;
	public static final String ACTION_ONBIND = "notification_action_onbind";
	public static final String ACTION_ONUNBIND = "notification_action_onunbind";
	public static boolean isAccessNotification = false;

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) 
	public IBinder onBind(Intent intent) {
		LogUtil.i(tag, "onBind");
		isAccessNotification = true;
		sService = this;
		Intent onBindIntent = new Intent(ACTION_ONBIND);
		sendBroadcast(onBindIntent);
		// The flag and the broadcast come first; the binder returned is the framework's from
		// super, which the system uses to deliver notifications.
		return super.onBind(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.i(tag, "onUnbind");
		Intent onBindIntent = new Intent(ACTION_ONUNBIND);
		sendBroadcast(onBindIntent);
		// The broadcast goes out before the flag and the field are cleared, and all of this
		// happens before super.onUnbind.
		isAccessNotification = false;
		sService = null;
		return super.onUnbind(intent);
	}
	/**
	 * 检测通知监听服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on this class's fully qualified name; an empty list gives false.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (NotificationListener.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	

	@TargetApi(Build.VERSION_CODES.KITKAT) 
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		try {
			Notification mNotification = sbn.getNotification();
			if (mNotification != null) {
				// Copies all the notification's extras plus the posting package into the
				// broadcast, and setPackage limits delivery to this app. Notification.extras needs
				// API 19, hence the KITKAT annotation. Any exception or error is printed and
				// dropped, so one notification that fails cannot escape this callback.
				Intent intent = new Intent("com.androidesk.screenlocker.notification.ADD");
				intent.setPackage(getPackageName());
				intent.putExtras(mNotification.extras);
				intent.putExtra("packageName", sbn.getPackageName());
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		Notification mNotification = sbn.getNotification();
		if (mNotification != null) {
			// Only the posting package is sent, so receivers identify a removal by package alone.
			Intent intent = new Intent("com.androidesk.screenlocker.notification.REMOVE");
			intent.setPackage(getPackageName());
			intent.putExtra("packageName", sbn.getPackageName());
			sendBroadcast(intent);
		}

	}

}
