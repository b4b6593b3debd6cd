/*
 * Reports whether the app's LwService live-wallpaper service is among the services ActivityManager
 * lists as running, by comparing class names.
 */
package com.ixdetro.picasso.util.livewallpaper;

import android.app.ActivityManager;
import android.content.Context;

import com.ixdetro.picasso.view.livewallpaper.LwService;
import com.ixdetro.util.LogUtil;

import java.util.List;

public class LwUtil {

    private static final String tag = "LwUtil";

    /**
     * 判断动态壁纸服务是否在运行
     */
    public static synchronized boolean isLwServiceRunning(Context context) {
        boolean isServiceRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE places no limit on how many services are returned. A null or empty
            // list gives false.
            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
            if (serviceList != null && !serviceList.isEmpty()) {
                // Package name plus simple name equals the fully qualified name for a top-level
                // class, which is what RunningServiceInfo.service reports.
                String serviceClassName = LwService.class.getPackage().getName() + "."
                        + LwService.class.getSimpleName();
                LogUtil.i(tag, "serviceClassName = " + serviceClassName);
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                    if (serviceClassName.equals(serviceInfo.service.getClassName())) {
                        isServiceRunning = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return isServiceRunning;
    }

}
