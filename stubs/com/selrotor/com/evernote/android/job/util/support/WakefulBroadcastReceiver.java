// Stand-in for android-job's WakefulBroadcastReceiver (com.evernote:android-job), in the renamed package the
// tree's PlatformAlarmReceiver imports. The support library's receiver does the work (startWakefulService
// holds a wake lock until the started service calls completeWakefulIntent).
package com.selrotor.com.evernote.android.job.util.support;

public abstract class WakefulBroadcastReceiver extends android.support.v4.content.WakefulBroadcastReceiver {
}
