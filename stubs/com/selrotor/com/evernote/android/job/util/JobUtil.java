// Stand-in for android-job's JobUtil (com.evernote:android-job), in the renamed package the tree's
// PlatformAlarmReceiver imports; the published library uses com.evernote.*, so it cannot serve this name.
package com.selrotor.com.evernote.android.job.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class JobUtil {

    private JobUtil() {
    }

    /** True when the app holds WAKE_LOCK, which a wakeful service start needs. */
    public static boolean hasWakeLockPermission(Context context) {
        try {
            return context.getPackageManager().checkPermission(Manifest.permission.WAKE_LOCK,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }
}
