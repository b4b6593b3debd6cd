package com.ixdetro.picasso.usetup;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.LogUtil;

import java.io.File;

/**
 * Uninstall ("use-setup") monitor. The monitor itself was a native process, started through a JNI library that
 * this build does not have, so startMonitor only logs that no monitor is started and no pid file is ever written.
 * getPidFilePath still names the file such a process would record its pid in, so UmengUsetupUtils can clean up.
 */
public class UsetupUtils {
    private static final String tag = "UsetupUtils";

    public static void startMonitor(Context context) {
        LogUtil.i(tag, "startMonitor: no native uninstall monitor in this build, nothing started");
    }

    public static String getPidFilePath() {
        return Const.Dir.APP + File.separator + "usetup.pid";
    }
}
