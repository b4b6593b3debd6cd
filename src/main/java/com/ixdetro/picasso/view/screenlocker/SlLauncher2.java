/*
 * Acts as a home-screen activity that, on every resume, decides where a Home press should go and
 * then drops itself to the background. Unless a one-shot preference flag is set, it reads the
 * locker status and stored preferences. It then re-shows the lock screen, opens the chosen desktop
 * or the original home, or starts SlDisableHomeActivity when home is disabled. When the flag is
 * set, it instead opens a guide or settings screen on MIUI only. The flag is cleared after each
 * resume.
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

public class SlLauncher2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash-reporting startup failures, Errors included, are only logged, so the activity
		// still runs.
		try {
			CrashlyticsUtil.startCrashlytic(this);
		} catch (Exception e) {
			LogUtil.i(this, e != null ? e.getMessage() : "");
		} catch (Error e) {
			LogUtil.i(this, e != null ? e.getMessage() : "");
		}
	}
	
	@Override
	protected void onResume() {
		LogUtil.i(this, "onResume");
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag suppresses the redirect for exactly one resume, because it is reset to false
		// below whichever branch runs.
		if (!SlPrefs.getSlLauncherNotJumpToSystemLauncher(this)) {
			int status = SlService.getLockerStatus();
			boolean disablehome = SlPrefs.getDisableHome(this);
			String pName = SlPrefs.getChooseDesktopPkgName(this);
			String aName = SlPrefs.getChooseDesktopActivityName(this);
			LogUtil.e(this, "onCreate", "---status=" + status + ", disablehome="
					+ disablehome + ", pName=" + pName + ", aName=" + aName + " lockerEnable = " + SlPrefs.isLockerEnabled(this) + "service instance = " + SlService.getInstance());
			
			if (!disablehome) {
				if (status != 0) {
					// 在SlLockerActivity出现了Home键触发了
					if (SlPrefs.isLockerEnabled(this)) {
						SlLockActivity.relock(this);
					} else {
						// If launchOriginalHome returns false, the user is sent to the
						// default-home setup screen instead.
						boolean rs = CtxUtil.launchOriginalHome(this);
						if (!rs) {
							SlinitSettingActivity.runDefaultHomeActivity(this);
						}
					}
				} else {
					// SlService已经不存活了，则启动选择的桌面
					if (!TextUtils.isEmpty(pName) && !TextUtils.isEmpty(aName)) {
						CtxUtil.launchChooseDesktop(this, pName, aName);
					} else {
						boolean rs = CtxUtil.launchOriginalHome(this);
						if (!rs) {
							SlinitSettingActivity.runDefaultHomeActivity(this);
						}
					}
				}
			} else {
				// Disabling home takes precedence over the locker status and the chosen desktop.
				SlDisableHomeActivity.launch(this);
			}
		} else {
			if (CtxUtil.isMIUI()) {
				// 显示setting下在小米上拖到主屏设置的说明
				if (SlPrefs.getSlDisableHomeAtFirstUnlockGuide(this)) {
					Intent intent = new Intent(this, SlFirstGuideActivity.class);
					startActivity(intent);
					this.overridePendingTransition(0, 0);
				} else {
					Intent intent = new Intent(this, SlinitSettingActivity.class);
					startActivity(intent);
					this.overridePendingTransition(0, 0);
				}
			}
		}
		// reset preference value
		SlPrefs.setSlLauncherNotJumpToSystemLauncher(this, false);
		try {
			// moveTaskToBack(false) succeeds only when this activity is the task root. Otherwise
			// it is finished with no animation, and on an exception it is finished anyway.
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
		MobclickAgent.onPause(this);
	}
}
