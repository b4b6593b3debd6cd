/*
 * Previews a portrait wallpaper as a lock screen image and offers three actions: opening the
 * locker settings screen, setting the image as the system lock wallpaper, or applying it to the
 * app's own locker. onCreate runs initUI and then the inherited initImageData. Both apply paths
 * crop the inherited preview bitmap in a background task and, after a successful crop, store the
 * wallpaper id under "current_sl_wp_resid_key". The isCloseBySetWallpaper flag is set before the
 * screen closes through an apply action, and it stops onDestroy from recycling the bitmap that a
 * crop task may still be reading.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.WpCropCustomLockWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpCropSingleWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpSetScreenLockWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.picasso.view.screenlocker.SlSettingActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

/**
 * 默认预览锁屏壁纸界面
 */
public class PortraitWpLockPreviewActivity extends PortraitWpPreviewImgActivity {

	private static final String tag = PortraitWpLockPreviewActivity.class.getSimpleName();
	private WpLockScreenWallpaper mLockScreenWallpaper;
	private Button mSetLockWallpaperButton;
	private View mSysLocker;
	private View mSlSettingView;

	@Override
	protected void initLayout() {
		setContentView(R.layout.portrait_wp_img_lock_preview);
	}

	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
		initImageData();
		// 分析
		AnalysisUtil.eventPage(this,
				PortraitWpBean.getMetaInfo().module,
				getClass().getSimpleName(), ((PortraitWpBean) mWpBean).id);
	}

	protected void initUI() {
		initLayout();
		mImgView = (ImageView) findViewById(R.id.imag);
		mSetLockWallpaperButton = (Button) findViewById(R.id.set_wallpaper);
		mSysLocker = findViewById(R.id.sys_lock_wallpaper);
		mSlSettingView = findViewById(R.id.wp_locker_setting);

		mSlSettingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PortraitWpLockPreviewActivity.this, SlSettingActivity.class);
				PortraitWpLockPreviewActivity.this.startActivity(intent);
			}
		});
		// This button first turns off the app's locker. On Samsung devices it hands the file path
		// straight to the brand-specific setter and keeps the screen open; on other devices it
		// crops through setSystemLockWallpaper and closes.
		mSysLocker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCloseBySetWallpaper = true;
				SlPrefs.setLockerEnabled(PortraitWpLockPreviewActivity.this, false);
				if (mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")) {
					mLockScreenWallpaper.setLockWallaper(mWpBean.filePath);
				} else {
					setSystemLockWallpaper();
					finish();
				}

			}
		});
		mLockScreenWallpaper = new WpLockScreenWallpaper(this);
		// The system lock option is hidden when the device check fails.
		if (!mLockScreenWallpaper.checkSupport()) {
			mSysLocker.setVisibility(View.GONE);
		}

		mSetLockWallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The crop starts before finish(), and the flag set next keeps onDestroy from
				// recycling mPreviewBitmap while the task still uses it.
				setLockWallpaper();
				isCloseBySetWallpaper = true;
				finish();
			}
		});
	}

	/**
	 * 设置系统锁屏默认
	 */
	protected void setSystemLockWallpaper() {
		AnalysisUtil.event("sl_set_click",
				PortraitWpBean.getMetaInfo().module, tag,
				((PortraitWpBean) mWpBean).id);
		float imgR = 1f;
		WpCropSingleWallpaperTask task = new WpCropSingleWallpaperTask(this, mPreviewBitmap, 0, imgR) {
			protected void onPostExecute(String file) {
				super.onPostExecute(file);
				// A null path means the crop failed, and then the user sees a toast and nothing is
				// applied.
				if (file != null) {
					// A further task sets the cropped file as the system lock wallpaper, and the
					// id is saved at once without waiting for that task.
					WpSetScreenLockWallpaperTask task = new WpSetScreenLockWallpaperTask(
							getApplicationContext(), file);
					task.execute();
					try {
						LogUtil.e(this, "sendRequest", "wpbenId=" + ((PortraitWpBean) mWpBean).id);
						PrefUtil.putString(PortraitWpLockPreviewActivity.this,
								"current_sl_wp_resid_key", ((PortraitWpBean) mWpBean).id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(getApplicationContext(),
							R.string.image_crop_failed);
				}
			};

		};
		task.execute();
	}

	/**
	 * 设置锁屏默认壁纸
	 */
	protected void setLockWallpaper() {
		AnalysisUtil.event("sl_static_set_click",
				PortraitWpBean.getMetaInfo().module, tag,
				((PortraitWpBean) mWpBean).id);
		float imgR = 1f;
		WpCropCustomLockWallpaperTask task = new WpCropCustomLockWallpaperTask(this, mPreviewBitmap, 0, imgR) {
			protected void onPostExecute(String file) {
				super.onPostExecute(file);
				// Same as the system path: a non-null file is applied to the locker and the id is
				// saved; a null file only shows the crop failure toast.
				if (file != null) {
					SlUtil.applyStatic(PortraitWpLockPreviewActivity.this, file);

					try {
						LogUtil.e(this, "sendRequest", "wpbenId=" + ((PortraitWpBean) mWpBean).id);
						PrefUtil.putString(PortraitWpLockPreviewActivity.this,
								"current_sl_wp_resid_key", ((PortraitWpBean) mWpBean).id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(getApplicationContext(),
							R.string.image_crop_failed);
				}
			};
		};
		task.execute();
	}

	@Override
	protected void onDestroy() {
		// The preview bitmap is recycled only when the screen closed without an apply action.
		// After an apply, a crop task may still read it, so it is left in place.
		if (!isCloseBySetWallpaper && mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
			mPreviewBitmap.recycle();
			mPreviewBitmap = null;
		}
		super.onDestroy();
	}
}
