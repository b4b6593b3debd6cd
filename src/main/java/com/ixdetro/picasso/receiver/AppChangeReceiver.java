/*
 * Handles package-install broadcasts. It first deletes the downloaded APK for the new package,
 * then checks whether the install came from the score wall or the app wall. Score-wall installs
 * move from the installing map to the installed map in SWScoreManager, are logged, rescored and
 * launched. App-wall installs are logged and launched only when the remote
 * "app_wall_auto_open_app" setting allows it. Package-removal broadcasts are matched but do
 * nothing.
 */
package com.ixdetro.picasso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.manager.AppInstallManager;
import com.ixdetro.picasso.model.manager.LocalAPKManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

public class AppChangeReceiver extends BroadcastReceiver {
    /**
     * Static and created when the class loads, so it is bound to the Looper of the loading thread;
     * it delays the app launch after an install.
     */
    private static Handler handleViewDelay = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtil.i(this, "onReceive action = " + intent.getAction() + " package = " + intent.getDataString()
                + " context = " + context);
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
            //安装成功
            final String packageName = intent.getDataString().replace("package:", "");
            FileUtil.deleteFile(LocalAPKManager.apkPath(packageName));
            // A score-wall entry wins; the app-wall set is checked only when this lookup finds
            // nothing.
            final SWBean swBean = (SWBean) SWScoreManager.getInstallingScoreApp().get(packageName);
            if(swBean != null){//积分墙安装
                SWScoreManager.getInstalledScoreApp().put(packageName, swBean);
                SWScoreManager.getInstallingScoreApp().remove(packageName);
                
                AnalysisUtil.eventHasXd("score_wall_installed", swBean.name, swBean.apkURL, packageName);
                
                // Recalculated after the map move so the newly installed app counts toward the
                // score.
                SWScoreManager.calculateScore();
                
                AnalysisUtil.eventHasXd("app_auto_open", packageName, null);
                
                // The launch runs 1000 ms later, using the Context that came with this broadcast.
                handleViewDelay.postDelayed(new Runnable() {
                
                    @Override
                    public void run() {
                        CtxUtil.launchAppFormPackage(context, packageName);
                    }
                }, 1000);
                
            }else if(AppInstallManager.contains(packageName)){//应用墙安装
                DownloadApkBean downloadApkBean = AppInstallManager.removePkg(packageName);
                if(downloadApkBean != null){
                    AnalysisUtil.eventHasEventURL(downloadApkBean.installType, downloadApkBean.apkURL);
                }
                // Any non-empty value except "false" (in any case) turns auto-open on, for example
                // "true" or "1"; an empty or missing value keeps it off.
                String openApp = UmengOnlineUtil.getConfigParam(context, "app_wall_auto_open_app");
                if(!TextUtils.isEmpty(openApp) && !openApp.equalsIgnoreCase("false")){
                    AnalysisUtil.eventHasXd("app_auto_open", packageName, null);
                    
                    handleViewDelay.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            CtxUtil.launchAppFormPackage(context, packageName);
                        }
                    }, 1000);
                }
                
            }
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
            
        }
    }
}
