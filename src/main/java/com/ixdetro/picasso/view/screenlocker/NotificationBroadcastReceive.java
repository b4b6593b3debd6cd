/*
 * Copies the notification listener's bind state into SlSettingActivity.isAccessNotification: the
 * ONBIND broadcast sets it and ONUNBIND clears it, with action names compared ignoring case. Any
 * other action is only logged.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.util.LogUtil;

public class NotificationBroadcastReceive extends BroadcastReceiver {

	private static final String tag = NotificationBroadcastReceive.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(tag, "onReceive action = " + intent.getAction());
		if(intent.getAction().equalsIgnoreCase(NotificationListener.ACTION_ONBIND)){
			SlSettingActivity.isAccessNotification = true;
		}else if(intent.getAction().equalsIgnoreCase(NotificationListener.ACTION_ONUNBIND)){
			SlSettingActivity.isAccessNotification = false;
		}
	}

}
