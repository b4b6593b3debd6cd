/*
 * Routes locker-related system broadcasts to SlService, but only while SlPrefs reports the locker
 * enabled. User-present, boot-completed and media-mounted each go to their own SlService method,
 * and outgoing calls are only logged. Every other action registers a phone-state listener that
 * forwards call-state changes to SlService.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixdetro.util.LogUtil;

public class SlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		boolean lockerOn = SlPrefs.isLockerEnabled(context);
		String action = intent.getAction();
		LogUtil.i(this, "onReceive", "lockerOn=" + lockerOn + ", action=" + action);

		// When disabled, the preference is written as false again and nothing is forwarded.
		if (!lockerOn) {
			SlPrefs.setLockerEnabled(context, false);
			return;
		}

		if (action.equals(Intent.ACTION_USER_PRESENT)) {
			LogUtil.d("DevTrace", "ACTION_USER_PRESENT");
			SlService.onUserPresent(context);
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			LogUtil.d("DevTrace", "ACTION_BOOT_COMPLETED");
			SlService.onBootCompleted(context);
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			LogUtil.d("DevTrace", "ACTION_MEDIA_MOUNTED");
			SlService.onMediaMounted(context);
		} else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			LogUtil.d("DevTrace", "ACTION_NEW_OUTGOING_CALL");
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					super.onCallStateChanged(state, incomingNumber);
					SlService.onCallStateChanged(context, state);
				}
			}, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

}
