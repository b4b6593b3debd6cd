/*
 * Lock screen activity that shows a static image read from the file path stored under
 * "sl_static_path" in KeyValueDbAdapter. updateScreenLock clears the image view, decodes the file
 * on a background task and falls back to the system wallpaper when the path, the file or the
 * decode is missing. It runs from onCreate, from onResume while the view has no image, and from
 * onNewIntent for the "action.change.content" action. unlock also asks the registered unlock
 * listeners in turn.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.annotation.TargetApi;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ij.tuwwu.R;

import java.io.File;

public class SlStaticActivity extends SlLockActivity {
	/**
	 * Set before super.onCreate, so getInstance already returns this activity while the base
	 * class's onCreate runs; it is never cleared here.
	 */
	private static SlStaticActivity sInstance;//单例
	private static final String tag = SlStaticActivity.class.getSimpleName();
	
	private ImageView mStaticSlIV;
	
	public static SlStaticActivity getInstance() {
		return  sInstance;
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		sInstance = this;
		super.onCreate(savedInstanceState);
		updateScreenLock();
	}

	@Override
	protected int initContentLayout() {
		return R.layout.sl_static_general_activity;
	}
	
	@TargetApi(11)
	@Override
	protected void initView() {
		rootLayout = (ResizeRelativeLayout) findViewById(R.id.sl_root);
		mStaticSlIV = (ImageView) findViewById(R.id.static_sl_imageview);
		mCameraBg = findViewById(R.id.bottom_camera);
		mainViewPager = (CustomScrollViewPager) findViewById(R.id.main_viewpager);
		if (VerUtil.sdkSupport(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			mainViewPager.setSystemUiVisibility(8);
		}
		
		initMainViewPager();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The image is also empty while a decode is still running, so resuming during a decode
		// starts another one.
		if(mStaticSlIV.getDrawable() == null){
			updateScreenLock();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null &&  intent.getAction() != null && intent.getAction().equals("action.change.content")){
			updateScreenLock();
		}
	}
	
	/**
	 * Skips null listeners and stops at the first one that returns true; unlock ignores the
	 * result.
	 */
	private boolean notifyUnlock() {
		boolean res = false;
		for (OnUnlockListener onUnlockListener : mOnUnlockListener) {
			if (onUnlockListener != null) {
				if (onUnlockListener.onUnlock()) {
					res = true;
					break;
				}
			}
		}
		return res;
	}
	
	@Override
	public void unlock() {
		super.unlock();
		notifyUnlock();
	}
	
	public void updateScreenLock() {
		String mImagePath = null;
		
    	try {
			// If the read fails, a toast is shown and the path stays null, which leads to the
			// default wallpaper.
			mImagePath = KeyValueDbAdapter.getInstance().getString(SlStaticActivity.this, "sl_static_path");
			LogUtil.i(tag, "mImagePath = " + mImagePath);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, R.string.error_unknow_please_tryagain);
		} 
    	
    	boolean setSl = false;
    	if(!TextUtils.isEmpty(mImagePath)) {
			File imageSLFile = new File(mImagePath);
			// setSl is set before the decode finishes, so a failed decode is handled in
			// onPostExecute instead of below.
			if(imageSLFile.exists()){
				mStaticSlIV.setImageDrawable(null);
				
				new AsyncTaskNew<String, Void, Bitmap>(){
					@Override
					protected Bitmap doInBackground(String... params) {
						String imagePath = params[0];
						try {
							// decodeFile returns null for a file it cannot decode; Exceptions and
							// Errors are logged and also give null.
							Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
							return bitmap;
						} catch (Exception e) {
						    CrashlyticsUtil.logException(e);
						} catch (Error e) {
						    CrashlyticsUtil.logException(e);
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if(result == null){
							setDefaultWallpaper();
						}else{
							Drawable slWp = new GlideBitmapDrawable(getResources(), result);
							mStaticSlIV.setImageDrawable(slWp);
						}
					}
					
				}.execute(mImagePath);
				
				setSl = true;
				LogUtil.i(tag, "sl image exist path = " + mImagePath);
			}
			LogUtil.i(tag, "sl image path = " + mImagePath);
		}
    	LogUtil.i(tag, "setSl = " + setSl);
    	// Reached when the path is empty or the file does not exist.
    	if(!setSl) {
    		setDefaultWallpaper();
    	}
	}
	
	@SuppressWarnings("deprecation")
	private void setDefaultWallpaper() {
		ToastUtil.showToast(this, R.string.set_error_default);
		WallpaperManager wm = WallpaperManager.getInstance(this);
		WallpaperInfo wallpaperInfo = wm.getWallpaperInfo();
		LogUtil.i(tag, "wallpaperInfo = " + wallpaperInfo);
		try {
			// On failure the exception is logged and the image view keeps whatever it had.
			mStaticSlIV.setImageDrawable(WallpaperManager.getInstance(this).getDrawable());
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}
}
