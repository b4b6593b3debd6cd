/*
 * Adds two actions to the inherited lock-wallpaper preview: opening the screen-locker settings,
 * and setting the image as the system lock wallpaper after turning off the app's own locker. The
 * override of setLockWallpaper crops the preview bitmap in a background task and applies the
 * result as a static locker wallpaper, storing the wallpaper id in preferences.
 * setSysLockWallpaper reaches the inherited setter that this override hides.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Intent;
import android.view.View;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.wallpaper.WpCropCustomLockWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.picasso.view.screenlocker.SlSettingActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class WpCustomLockPreviewActivity extends WpLockPreviewActivity {
	private View mSlSettingView;   // 锁屏
	private static final String tag = WpCustomLockPreviewActivity.class.getSimpleName();
	private View mSysLocker;                      // 系统锁屏
	private WpLockScreenWallpaper mLockScreenWallpaper; // 系统锁屏
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.wp_img_custom_lock_preview);
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		mSysLocker = (View)findViewById(R.id.sys_lock_wallpaper);
		mSlSettingView = (View)findViewById(R.id.wp_locker_setting);
		mSlSettingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent slIt = new Intent(WpCustomLockPreviewActivity.this,  SlSettingActivity.class);
				startActivity(slIt);
			}
		});
		mSysLocker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Marks the close as caused by setting a wallpaper, and disables the locker before
				// any system wallpaper is applied.
				isCloseBySetWallpaper = true;
				// 关闭锁屏
				SlPrefs.setLockerEnabled(WpCustomLockPreviewActivity.this, false);
				// 设置锁屏
				if(mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")){
					mLockScreenWallpaper.setLockWallaper(mWpBean.filePath);
				}else{
					setSysLockWallpaper();
					finish();					
				}
			}
		});
		
		// Created after the listeners are attached, but before any click can reach the system-lock
		// handler that uses it. The option is hidden when checkSupport fails.
		mLockScreenWallpaper = new WpLockScreenWallpaper(this);
		if(!mLockScreenWallpaper.checkSupport()){
			mSysLocker.setVisibility(View.GONE);
		}
	}
	
	private void setSysLockWallpaper(){
		super.setLockWallpaper();
	}
	
	@Override
	protected void setLockWallpaper(){
		AnalysisUtil.event("sl_static_set_click", WpBean.getMetaInfo().module, tag, ((WpBean)mWpBean).id);
		float yOffset = 1.0f;
		WpCropCustomLockWallpaperTask task = new WpCropCustomLockWallpaperTask(this,
				this.mPreviewBitmap,
				(int)this.mXcoordinate, yOffset){
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null result means the crop failed, and only a toast is shown. Otherwise the
				// cropped file is applied and the wallpaper id is saved under
				// current_sl_wp_resid_key.
				if (result != null) { 
					SlUtil.applyStatic(WpCustomLockPreviewActivity.this, result);
					try {
						LogUtil.e(this, "sendRequest", "wpbenId="+((WpBean)mWpBean).id);
						PrefUtil.putString(WpCustomLockPreviewActivity.this, "current_sl_wp_resid_key", ((WpBean)mWpBean).id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), R.string.image_crop_failed);
				}
			}
		};
		task.execute();
	}
}
