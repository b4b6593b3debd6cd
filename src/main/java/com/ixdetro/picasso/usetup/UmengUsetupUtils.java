/*
 * Reads the online config parameter "open_usetup_ana_channel" and starts the use-setup monitor
 * when its first entry is "all" or any entry matches the app's channel. Otherwise it kills the
 * process whose id is stored in the monitor's pid file and deletes that file. Lookup, file and
 * parsing failures are caught and only logged.
 */
package com.ixdetro.picasso.usetup;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class UmengUsetupUtils {
    /**
     * 开始use-setup监控
     * <p>
     * 1.如果 open_usetup_ana_channel=all，那么就所有用户启动use-setup分析
     * 2.如果 open_usetup_ana_channel=abc,bcd,cde，那么就对abc,bcd,cde等渠道启动use-setup分析。
     * 3.否则结束 pid 文件中记录的监控进程并删除该文件。
     */
    public static void startUsetupAna(Context context) {
        try {
            String usetupAnaChannel = UmengOnlineUtil.getConfigParam(context, "open_usetup_ana_channel");
            // A missing or empty parameter skips both starting and stopping, leaving any recorded
            // pid file untouched.
            if (!TextUtils.isEmpty(usetupAnaChannel)) {
                String[] split = usetupAnaChannel.split(",");
                if (split.length > 0) {
                    boolean isStartAna = false;

                    // Only the first entry is checked for "all"; for "abc,all" the word all is
                    // treated as an ordinary channel name.
                    if (!split[0].equalsIgnoreCase("all")) {
                        for (String channel : split) {
                            // Matching ignores case but not spaces, so in "abc, bcd" the second
                            // entry is " bcd" and does not match "bcd".
                            if (channel.equalsIgnoreCase(CtxUtil.getUmengChannel(context))) {
                                UsetupUtils.startMonitor(context);
                                isStartAna = true;
                                break;
                            }
                        }
                    } else {
                        UsetupUtils.startMonitor(context);
                        isStartAna = true;
                    }

                    if (!isStartAna) {
                        String pidFilePath = UsetupUtils.getPidFilePath();
                        File file = new File(pidFilePath);
                        if (file.exists()) {
                            BufferedReader reader = new BufferedReader(new FileReader(file));
                            String tempString = "";
                            String pidStringTemp = "";
                            // Lines are joined with no separator, so digits split over two lines
                            // form one pid.
                            while ((tempString = reader.readLine()) != null) {
                                pidStringTemp += tempString;
                            }

                            if (!TextUtils.isEmpty(pidStringTemp)) {
                                // Non-numeric content throws here, so no process is killed and the
                                // file is kept.
                                int pid = Integer.parseInt(pidStringTemp);
                                LogUtil.i("UmengUsetupUtils", "pid = " + pid);
                                android.os.Process.killProcess(pid);
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("UmengUsetupUtils", "error = " + (e != null ? e.getMessage() : "null"));
        }
    }
}
