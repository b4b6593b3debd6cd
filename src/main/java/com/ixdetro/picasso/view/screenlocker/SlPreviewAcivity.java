/*
 * Shows a full-screen preview of a downloaded screen-locker theme and lets the user swipe it away.
 * When the native libraries load, onCreate sets up the engine's Director on a GL surface view. The
 * first surface size that matches the requested orientation posts runLwp to the GL thread, which
 * plays the theme's "adklwp.lwp" file. Clock, date and battery views sit over the scene. A
 * receiver registered only between onResume and onPause feeds them through mHandler. Dragging the
 * content right past half the screen width animates it off screen and calls finish, which here
 * also ends the whole process.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.Native;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.WYGLSurfaceView;
import com.wiyun.engine.utils.SelectorManager;
import com.wiyun.engine.utils.TargetSelector;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class SlPreviewAcivity extends SlBaseActivity implements Director.IDirectorLifecycleListener{
	
    // Load the engine's native libraries when the class is initialised.
    private static boolean FLAG_LIBLOAD = true;
    static {
        // The result decides in onCreate whether the preview is built or the activity shows a
        // not-supported toast and finishes.
        FLAG_LIBLOAD = Native.loadLibraries();
    }
	
	public static final String TAG = SlPreviewAcivity.class.getSimpleName();

	/**
	 * Message codes handled by mHandler; the receiver posts them so the views are updated through
	 * the Handler.
	 */
	private static final int MSG_UPDATE_DATE_TIME = 0;
	private static final int MSG_UPDATE_BATTERY = 1;

	/**
	 * Extra keys written by launch and read back in onCreate.
	 */
	public static final String KEY_FOLDER_PATH = "folderPath";
	public static final String KEY_SLBEAN = "slbean";
	/**
	 * Scene name passed to Native.runLwp together with the theme file.
	 */
	public static final String ENGINE_SCENE = "main";
	private static final int TOOLPANEL = 0;
	private static final int UNLOCKER = 1;
	private static final int CAMERA = 2;
	
	private SlBean mSlBean;
	
	private WYGLSurfaceView mSurfaceView;
	private Director mDirector;
	/**
	 * Theme folder from the intent; runLwp looks for "adklwp.lwp" inside it.
	 */
	private String mSlLwpPath;
	
	/**
	 * Set after the first matching onSurfaceChanged so later size changes do not load the theme
	 * again.
	 */
	private boolean mStarted;
    private int displayWidth;
    /**
     * Raw X of the last ACTION_DOWN; ACTION_MOVE places the content at the distance travelled from
     * it.
     */
    private float actionDownRawX;
    private RelativeLayout contentLayout;
    private RelativeLayout contentCoverLayout;
    
    private TextView mTime;
	private TextView mDate;
	private TextView mWeek;
	private ImageView mBatteryView;
    
    /**
     * Created on the main thread, so clock and battery updates from the receiver run there.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_DATE_TIME:
				updateDateTime();
				break;
			case MSG_UPDATE_BATTERY:
				updateBattery(msg.getData());
				break;
			}
		}
	};
	/**
	 * Battery broadcasts pass their whole extras bundle on to updateBattery. Any of the four
	 * time-related actions triggers a full clock refresh.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.i(context, "onReceive", "action=" + action);
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_BATTERY;
				msg.setData(intent.getExtras());
				mHandler.sendMessage(msg);
			} else if (Intent.ACTION_TIME_TICK.equals(action) 
					|| Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_DATE_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				mHandler.sendEmptyMessage(MSG_UPDATE_DATE_TIME);
			}
		}
	};
	
	private TranslateAnimation mArrowTranslateAnim;
	private ImageView mLockerArrowImg;

    /**
     * The folder path is Const.Dir.LOCAL_SL joined with the bean id by the file separator. The
     * bean is passed as a Serializable extra.
     */
    public static void launch(Context context, SlBean bean){
		Intent intent = new Intent(context, SlPreviewAcivity.class);
		intent.putExtra(KEY_FOLDER_PATH, Const.Dir.LOCAL_SL + File.separator + bean.id);
		intent.putExtra(KEY_SLBEAN, (Serializable) bean);
		context.startActivity(intent);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(this, "onCreate");
		// Removes the window background so nothing is painted behind the layout.
		getWindow().setBackgroundDrawable(null);
		if (FLAG_LIBLOAD) {
			setContentView(R.layout.sl_preview_activity);
			displayWidth = DeviceUtil.getDisplayW(this);
			Intent intent = getIntent();
			mSlLwpPath = intent.getStringExtra(KEY_FOLDER_PATH);
			mSlBean = (SlBean) intent.getSerializableExtra(KEY_SLBEAN);
			// A theme that needs a newer engine is not previewed; finish here also ends the
			// process.
			if(CtxUtil.checkEngineNeedUpdate(this, mSlLwpPath)){
				ToastUtil.showToast(this, R.string.sl_upload_engine_for_preview);
				finish();
			} else {
				initView();
			}
		} else {
			ToastUtil.showToast(this, R.string.not_support_engine);
			finish();
		}
	}
    
    private void initView() {
    	// Must run first, because the touch listener below is set on the mSurfaceView that
    	// initEngine assigns.
    	initEngine();
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/CenturyGothic.TTF");
		mTime = (TextView) findViewById(R.id.time);
		// The time view loads its own copy of the font, and the week view keeps its default
		// typeface.
		mTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CenturyGothic.TTF"));
		mDate = (TextView) findViewById(R.id.date);
		mDate.setTypeface(font);
		mWeek = (TextView) findViewById(R.id.week);
		
		mBatteryView = (ImageView) findViewById(R.id.batIcon);
		updateDateTime();
		
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		contentCoverLayout = (RelativeLayout) findViewById(R.id.content_cover_layout);
		// Swipe-to-dismiss: the content layout follows rightward drags and either flies off screen
		// or snaps back on release.
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isTouched = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
					LogUtil.d("DevTrace", "ACTION_DOWN:" + event.getRawX());
					actionDownRawX = event.getRawX();
					isTouched = true;
				} break;
				case MotionEvent.ACTION_UP:{
					LogUtil.d("DevTrace", "ACTION_UP:" + event.getRawX());
					// Past half width the content flies off to the right, and finish runs when
					// that animation ends. Otherwise it returns to x 0. The off-screen duration
					// scales with the distance left: width 1080 and release at raw X 810 give
					// (1080-810)/1080*1000 = 250 ms.
					if(ViewHelper.getX(contentLayout) >= displayWidth / 2){
						ObjectAnimator oa = ObjectAnimator.ofFloat(contentLayout, "x", displayWidth);
						int duration = (int) ((displayWidth - event.getRawX()) / displayWidth * 1000f);
						// A release beyond the screen width gives a negative value, which is
						// clamped to 0.
						oa.setDuration(duration > 0 ? duration: 0);
						oa.addListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								finish();
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
						oa.start();
					} else {
						ObjectAnimator oa = ObjectAnimator.ofFloat(contentLayout, "x", 0);
						// The snap-back time is proportional to the release position: raw X 300 on
						// width 1080 gives 277 ms.
						int duration = (int) (event.getRawX() / displayWidth * 1000f);
						oa.setDuration(duration > 0 ? duration: 0);
						oa.start();
					}
					isTouched = true;
				} break;
				case MotionEvent.ACTION_MOVE:{
					LogUtil.d("DevTrace", "ACTION_MOVE:" + event.getRawX());
					float moveLength = event.getRawX() - actionDownRawX;
					// Leftward drags are ignored, so the content never moves left of x 0 while
					// dragging.
					if(moveLength > 0){
						ObjectAnimator contentLayoutOa = ObjectAnimator.ofFloat(contentLayout, "x", moveLength);
						contentLayoutOa.setDuration(0);
						contentLayoutOa.start();
						// The cover's end alpha is the share of the width not yet uncovered: at x
						// 270 of 1080 it is (1080-270)/1080 = 0.75.
						ObjectAnimator contentCoverLayoutOa = ObjectAnimator.ofFloat(contentCoverLayout, "alpha", 0, (displayWidth - ViewHelper.getX(contentLayout)) / displayWidth * 1);
						contentCoverLayoutOa.setDuration(0);
						contentCoverLayoutOa.start();
					}
					isTouched = true;
				} break;
				}
				// Down, move and up are consumed; any other action, such as cancel, returns false.
				return isTouched;
			}
		});
		
		initLockerArrow();
	}
    
    /**
     * Engine setup runs only while mDirector is null. On later calls only the existing GL view is
     * made visible again.
     */
    private void initEngine(){
    	if(mDirector != null){
    		WYGLSurfaceView surfaceview = mDirector.getOpenGLView();
    		if(surfaceview != null){
    			surfaceview.setVisibility(View.VISIBLE);
    		}
    	}
    	if(mDirector == null){
	    	mSurfaceView = (WYGLSurfaceView)findViewById(R.id.surface);
	        mSurfaceView.enableSystemHandleBackKey();
	        mDirector = mSurfaceView.getDirector();
	        mDirector.setScaleMode(1);
	        // Scene coordinates use a 480x800 base size; FPS and version overlays show only when
	        // Const.PARAMS.DEBUG is set.
	        mDirector.setBaseSize(480, 800);
	        mDirector.setDisplayFPS(Const.PARAMS.DEBUG);
	        mDirector.setDisplayVersion(Const.PARAMS.DEBUG);
	        // Registering as the lifecycle listener is what makes onSurfaceChanged start the
	        // theme.
	        mDirector.addLifecycleListener(this);
	        setupSelectors();
    	}
    }
    
    /**
     * Registers a selector named "unlock" that targets this activity, so the scene can refer to it
     * by that name.
     */
    public void setupSelectors() {
    	SelectorManager selectorManager = SelectorManager.getInstance();
    	selectorManager.setSelector("unlock", new TargetSelector(this, "unlock"));
    }
    
    /**
     * Posts the theme start to the engine's GL thread; it does nothing if the Director was never
     * created.
     */
    private void updateLwp() {
    	if (mDirector != null) {
    		mDirector.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					runLwp();
				}
			});
    	}
    }
    
    private void runLwp(){
    	// An empty folder path skips loading. A folder without "adklwp.lwp" is only logged.
    	if(mSlLwpPath.length() > 0){
    		LogUtil.i(this, "runLwp", "mSlLwpPath=" + mSlLwpPath);
            File lwpFile = new File(mSlLwpPath, "adklwp.lwp");
            if (lwpFile.exists()) {
            	Native.runLwp(lwpFile.getAbsolutePath(), ENGINE_SCENE, false);
			} else {
				LogUtil.w(this, "runLwp", mSlLwpPath + "not exists!");
			}
    	}
	}

	@Override
	public void onSurfaceCreated() {
		LogUtil.i(this, "onSurfaceCreated");
	}

	@Override
	public void onSurfaceChanged(int w, int h) {
		LogUtil.i(this, "onSurfaceChanged", "(" + w + "," + h + ")");
		// Start the wallpaper only once the surface matches the requested orientation.
		boolean isListLand = (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		if(!mStarted && ((isListLand && w >= h) || (!isListLand && h >= w))){
	    	LogUtil.i(this, "onSurfaceChanged", "mSlLwpPath=" + mSlLwpPath);
			updateLwp();
        	mStarted = true;
        }
	}

	@Override
	public void onSurfaceDestroyed() {
		LogUtil.i(this, "onSurfaceDestroyed");
	}

	@Override
	public void onDirectorPaused() {
		LogUtil.i(this, "onDirectorPaused");
	}

	@Override
	public void onDirectorResumed() {
		LogUtil.i(this, "onDirectorResumed");
	}

	@Override
	public void onDirectorEnded() {
		LogUtil.i(this, "onDirectorEnded");
	}

	@Override
	public void onDirectorScreenCaptured(String path) {
		LogUtil.i(this, "onDirectorScreenCaptured" + path);
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
    	// Refreshes the clock at once because time ticks are not received while paused.
    	updateDateTime();
    	registerReceiver();
    	LogUtil.i(this, "onResume");
    	if(mDirector != null)
    		mDirector.resume();
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	// Pairs with the registration in onResume. The receiver is never left registered while the
    	// activity is paused.
    	unregisterReceiver();
    	MobclickAgent.onPause(this);
    	LogUtil.i(this, "onPause");
    	if(mDirector != null)
    		mDirector.pause();
    }
    
    private void registerReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(mReceiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * "%tR" gives a 24-hour HH:MM time. "%tD" gives MM/DD/YY followed by a space, and substring(0,
	 * 5) keeps only MM/DD. "%tA" gives the full weekday name in the default locale. The second
	 * date argument is not used by any of the patterns.
	 */
	public void updateDateTime() {
		Date date = new Date();
        Locale l = Locale.getDefault();
		LogUtil.d(this, "updateDateTime", "date=" + date);
		mTime.setText(String.format(l, "%tR", date));
		mTime.postInvalidate();
		mDate.setText(String.format(l, "%tD ", date, date).substring(0, 5));
		mDate.postInvalidate();
		mWeek.setText(String.format(l, "%tA", date, date));
		mWeek.postInvalidate();
	}

	/**
	 * Picks one of five icons from the charging or normal array. The percentage is 100*level/scale
	 * in integer math, and the index is percentage/20 capped at 4. For example, level 57 of 100
	 * gives index 2, and level 100 gives 5, which is capped to 4. A null bundle leaves the icon
	 * unchanged.
	 */
	public void updateBattery(Bundle data) {
		if (data != null) {
			int level = data.getInt("level", 0);
			int scale = data.getInt("scale", 100);
			int status = data.getInt("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
			LogUtil.d(this, "updateBattery", "level=" + level + ", scale=" + scale);
			int percentage = 100 * level / scale;
			boolean charging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
			TypedArray ta = getResources().obtainTypedArray(
					charging ? R.array.battery_charging_images : R.array.battery_normal_images);
			int selectorRes = Math.min(4, percentage / 20);
			mBatteryView.setImageResource(ta.getResourceId(selectorRes, 0));
			// The TypedArray must be recycled once the resource id has been read.
			ta.recycle();
		}
	}
	
	/**
	 * Reports the process end to the analytics agent, then System.exit(0) stops the whole process,
	 * not just this activity.
	 */
	protected void killProcess() {
        LogUtil.i(TAG, "killProcess");
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }
	
	@Override
    public void finish() {
        super.finish();
        killProcess();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(this, "onDestroy");
		if(mDirector != null)
        	mDirector.end();
	}

	/**
	 * Hands each event straight to the surface view's onTouchEvent. In normal dispatch, the swipe
	 * listener returns true for down, move and up, and that would keep those events from reaching
	 * onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(mSurfaceView != null){
			mSurfaceView.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void startLockerArrowAnim(){
		// Clears any animation still running so the arrow restarts from its first frame.
		mLockerArrowImg.clearAnimation();
		mLockerArrowImg.startAnimation(mArrowTranslateAnim);
	}

	/**
	 * Message 1001 restarts the arrow animation; it is sent 6000 ms after each run ends.
	 */
	Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				mLockerArrowImg.startAnimation(mArrowTranslateAnim);
				break;
			}
		}
	};

	private void initLockerArrow() {
		mLockerArrowImg = (ImageView) findViewById(R.id.unlock_notice_arrow);
		mLockerArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.sl_locker_arrow3));
		
		float density = DeviceUtil.getDisplayDensity(this);
		// Slides the arrow horizontally from -40 to +40 density-scaled pixels; density 3 gives
		// -120 to 120 px over 1000 ms.
		mArrowTranslateAnim = new TranslateAnimation(-40f * density, 40f * density, 0, 0);
		mArrowTranslateAnim.setDuration(1000);
		// No repeat count is set, so each run plays once. The loop comes from onAnimationEnd
		// re-posting message 1001.
		mArrowTranslateAnim.setRepeatMode(Animation.RESTART);
		mArrowTranslateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mLockerArrowImg.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each cycle shows the arrow during the 1 s slide, then hides it for 6 s.
				mLockerArrowImg.setVisibility(View.GONE);
				animHandler.sendEmptyMessageDelayed(1001, 6000);
			}
		});

		startLockerArrowAnim();
	}
    
}
