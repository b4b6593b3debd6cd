/*
 * Lock-screen wallpaper preview: the user pans a horizontally scrolling image and sets the visible
 * part as the lock-screen wallpaper. onCreate builds the views, loads the image through the
 * inherited initImageData and logs a page event. The scroll listener records the horizontal offset
 * that setLockWallpaper later passes as the crop origin. The set button crops mPreviewBitmap in a
 * task that chains a second task to apply the result, and finishes the activity at once;
 * isCloseBySetWallpaper tells onDestroy whether the bitmap may be recycled.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.wallpaper.WpCropSingleWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpSetScreenLockWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.screenlocker.SlSettingActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.CustomHorizontalScrollView;
import com.ij.tuwwu.R;

public class WpLockPreviewActivity extends WpPreviewActivity {
    private static final String KEY_SHOW_PREVIEW_GUIDE = "lock_show_preview_guide";
    private static final String tag = WpCustomLockPreviewActivity.class.getSimpleName();
	
    private Button mSetLockWallpaperButton;
    /**
     * Latest horizontal scroll offset from onScrollChanged, truncated to int as the crop x
     * position.
     */
    protected float mXcoordinate;
    protected boolean isCloseBySetWallpaper = false;
    private View guideView;
    
    @Override
    @TargetApi(11)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initUI();
        initImageData();
        AnalysisUtil.eventPage(this, WpBean.getMetaInfo().module, getClass().getSimpleName(), ((WpBean)mWpBean).id);
    }
    
    @Override
    protected void initLayout() {
        setContentView(R.layout.wp_img_lock_preview);
    }

    @SuppressWarnings("deprecation")
	protected void initUI() {
        initLayout();
	    mScrollView = (CustomHorizontalScrollView) findViewById(R.id.image_scroll_view);
	    mImgView = (ImageView) findViewById(R.id.imag);
	    mSetLockWallpaperButton = (Button) findViewById(R.id.set_wallpaper);
	    // The guide overlay appears until the user dismisses it once: the read defaults to true,
	    // and both click handlers store false.
	    boolean showGuide = PrefUtil.getBoolean(WpLockPreviewActivity.this, KEY_SHOW_PREVIEW_GUIDE, true);
	    if(showGuide){
	    	try {
		        guideView = LayoutInflater.from(this).inflate(R.layout.sl_preview_guide, null);
		        
				TextView tipTextView = (TextView)guideView.findViewById(R.id.sl_guide_tip);
				tipTextView.setText(Html.fromHtml("<font color=\"#ffffff\">更多锁屏设置</font><br/><font color=\"#ffffff\">请戳这里</font>"));
				
		        RelativeLayout rootViewLayout = (RelativeLayout)findViewById(R.id.relatroot);
				rootViewLayout.removeView(guideView);
		        // Added over the whole root layout, so it covers the preview until tapped.
		        rootViewLayout.addView(guideView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		        guideView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guideView.setVisibility(View.GONE);
						PrefUtil.putBoolean(WpLockPreviewActivity.this, KEY_SHOW_PREVIEW_GUIDE, false);
					}
				});
		        // Tapping the icon also hides the guide for good and opens the screen-lock
		        // settings screen.
		        guideView.findViewById(R.id.sl_guide_icon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guideView.setVisibility(View.GONE);
						PrefUtil.putBoolean(WpLockPreviewActivity.this, KEY_SHOW_PREVIEW_GUIDE, false);
						Intent intent = new Intent(WpLockPreviewActivity.this, SlSettingActivity.class);
						startActivity(intent);
					}
				});
		        LogUtil.i(tag, "Show Guide");
	         } catch(Exception e){
	        	 e.printStackTrace();
	        	 if(guideView != null){
	        		 guideView.setVisibility(View.GONE);
	        	 }
	         } catch(OutOfMemoryError error) {
	        	 error.printStackTrace();
	        	 System.gc();
	         } catch (Error error) {
	        	 error.printStackTrace();
	        	 if(guideView != null){
	        		 guideView.setVisibility(View.GONE);
	        	 }
	         }
		}else{
			if(guideView != null){
				guideView.setVisibility(View.GONE);
			}
		}        

	    mScrollView.setHorizontalScrollBarEnabled(false);

	    initViewListener();
	}

	private void initViewListener() {

	    mScrollView.setScrollListener(new CustomHorizontalScrollView.ScrollListener(){
			@Override
			public void onScrollChanged(int l, int t, int oldL, int oldt) {
				mXcoordinate = l;
			    LogUtil.i(this, "l = "+l+" t = "+t+" oldL = "+oldL+" oldt = "+oldt);			}
	    });
		mImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mSetLockWallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLockWallpaper();
				// Set after the crop task starts and before finish(), so onDestroy skips recycling
				// the bitmap the task is cropping.
				isCloseBySetWallpaper = true;
				finish();
			}
		});
	}

	protected void setLockWallpaper() {
	    AnalysisUtil.event("sl_set_click", WpBean.getMetaInfo().module,tag, ((WpBean)mWpBean).id);

		float mScale = 1.0f;
	    WpCropSingleWallpaperTask task = new WpCropSingleWallpaperTask(this,mPreviewBitmap,(int)mXcoordinate,mScale) {
	    	@Override
	    	protected void onPostExecute(String result) {
	    		super.onPostExecute(result);
	    		if (result != null) {
					// The application context is used because this activity is finished right
					// after the crop task starts.
					WpSetScreenLockWallpaperTask task = new WpSetScreenLockWallpaperTask(getApplicationContext(), result);
					task.execute();
					try{
						LogUtil.e(this,"sendRequest", "wpbenId="+((WpBean)mWpBean).id);			
						// The bean id is stored under "current_sl_wp_resid_key" as soon as the
						// apply task starts, without waiting for its outcome.
						PrefUtil.putString(WpLockPreviewActivity.this, "current_sl_wp_resid_key", ((WpBean)mWpBean).id);
					}catch(Exception e){
						e.printStackTrace();
					}
	    		} else {
	    			ToastUtil.showToast(getApplicationContext(), R.string.image_crop_failed);
	    		}
	    	}
	    };
	    task.execute();
	    
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.i(this,"on key(back) down ");
			// Back finishes the activity and still passes the key on to the default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Recycling is skipped when the set button closed the screen, since the crop task was
		// given mPreviewBitmap and may still be using it.
		if (!isCloseBySetWallpaper) {
			if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
				mPreviewBitmap.recycle();
				mPreviewBitmap = null;
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.i(this,"onRestart");	
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		LogUtil.i(this,"onResume");	
	}

}
