/*
 * Acts as this app's Home activity and decides on each resume where a Home press goes. It can
 * forward to the saved desktop or the original home, relock, reopen SlDisableHomeActivity, or
 * return to one of the first-setup screens. The choice depends on SlPrefs flags and the locker
 * status from SlService. The not-jump flag is cleared on every resume, so it affects only one Home
 * press. Afterwards the activity moves its task to the back or finishes, so it does not stay on
 * screen.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class SlLauncher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to start crash reporting is only logged, so Home handling still goes on.
        try {
            CrashlyticsUtil.startCrashlytic(this);
        } catch (Exception e) {
            LogUtil.i(this, e!=null?e.getMessage():"");
        }catch (Error e){
            LogUtil.i(this, e!=null?e.getMessage():"");
        }
    }

    @Override
    protected void onResume() {
        LogUtil.i(this, "onResume");
        super.onResume();

        MobclickAgent.onResume(this);

        // SlFirstGuideActivity sets this flag before showing the Home chooser; while it is set,
        // normal routing is skipped.
        if(!SlPrefs.getSlLauncherNotJumpToSystemLauncher(this)){

            int status = SlService.getLockerStatus();
            boolean disablehome = SlPrefs.getDisableHome(this);
            String pName = SlPrefs.getChooseDesktopPkgName(this);
            String aName = SlPrefs.getChooseDesktopActivityName(this);
            LogUtil.e(this, "onCreate", "---status=" + status + ", disablehome=" + disablehome + ", pName=" + pName + ", aName=" + aName
                    + " lockerEnable = " + SlPrefs.isLockerEnabled(this)
                    + "service instance = " + SlService.getInstance());

            if (!disablehome) {
                // With status 0, Home goes to the saved desktop when both its package and activity
                // names are stored, and otherwise to the original home. If launching the original
                // home returns false, the choose-home dialog is shown.
                if (status == 0) {
                    if(!TextUtils.isEmpty(pName) && !TextUtils.isEmpty(aName)){
                        CtxUtil.launchChooseDesktop(this, pName, aName);
                    }else{
                        boolean rs = CtxUtil.launchOriginalHome(this);
                        if(!rs){
                            SlinitSettingActivity.showChooseHomeDialog(this);
                        }
                    }
                } else {
                    // With any other status, the lock screen is shown again if the locker is
                    // enabled; otherwise Home goes to the original home, with the same dialog as
                    // fallback.
                    if (SlPrefs.isLockerEnabled(this) ) {
                        SlLockActivity.relock(this);
                    } else {
                        boolean rs = CtxUtil.launchOriginalHome(this);
                        if(!rs){
                            SlinitSettingActivity.showChooseHomeDialog(this);
                        }
                    }
                }
            } else { // disablehome为true,证明用户正在执行隐藏home键的设置流程
                // 跳转到home键锁定流程的Activity
                SlDisableHomeActivity.launch(this);
            }
        } else { // 表示Home键被清除后，应返回爱壁纸，并继续设置隐藏桌面
            // Off MIUI, nothing is started in this branch; the flag is cleared and the task is
            // sent back.
            if(CtxUtil.isMIUI()){ // 直接跳转到设置桌面activity
                // The preference is set by SlFirstGuideActivity when its guide starts, and it
                // picks which setup screen to return to.
                if (SlPrefs.getSlDisableHomeAtFirstUnlockGuide(this)) {
                    Intent firstSetUnLock = new Intent(this, SlFirstGuideActivity.class);
                    startActivity(firstSetUnLock);
                    overridePendingTransition(0, 0);
                } else {
                    Intent firstSetUnLock = new Intent(this, SlinitSettingActivity.class);
                    startActivity(firstSetUnLock);
                    overridePendingTransition(0, 0);
                }
            }
        }
        // 用户此处Home键被清除后为应返回爱壁纸，所以先将SlPrefs里对应的标志值修改为false
        SlPrefs.setSlLauncherNotJumpToSystemLauncher(this, false);

        try {
            // moveTaskToBack(false) returns false when this activity is not the root of its task;
            // in that case, or if it throws, the activity finishes instead.
            if (!moveTaskToBack(false)) {
                finish();
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onPause() {
        LogUtil.i(this, "onPause");
        super.onPause();
        // Pairs with the MobclickAgent.onResume call so analytics can time the session.
        MobclickAgent.onPause(this);
    }

}
