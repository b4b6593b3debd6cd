/*
 * Lock screen activity that hosts a WYGLSurfaceView over a main view pager and routes the engine's
 * unlock selector to this activity's unlock, which notifies registered listeners. It keeps a
 * static reference to the live instance between onCreate and onDestroy. initView finds its views
 * and sets up the surface, and every touch is forwarded to the surface before normal dispatch. On
 * each resume it makes sure the SlService singleton exists and its director is initialised,
 * polling in the background when the service has to be started.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.ij.tuwwu.R;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.WYGLSurfaceView;
import com.wiyun.engine.utils.SelectorManager;
import com.wiyun.engine.utils.TargetSelector;

public class SlActivity extends SlLockActivity{
    
    private static SlActivity sInstance;
    
    public static SlActivity getInstance() {
	return sInstance;
    }
    
    private WYGLSurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// Set before super.onCreate so the instance is already reachable while the superclass runs its
	// setup.
	sInstance = this;
	super.onCreate(savedInstanceState);
    }

    protected int initContentLayout() {
	return R.layout.sl_activity;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initView() {
	rootLayout = (ResizeRelativeLayout) findViewById(R.id.sl_root);
	mCameraBg = findViewById(R.id.bottom_camera);
	mainViewPager = (CustomScrollViewPager) findViewById(R.id.main_viewpager);
	if (VerUtil.sdkSupport(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
	    mainViewPager.setSystemUiVisibility(8);
	}
	initMainViewPager();
	initSurfaceView();
    }

    public void initSurfaceView() {
	LogUtil.i(this, "initSurfaceView", "director=" + Director.getInstanceNoCreate());
	mSurfaceView = (WYGLSurfaceView) findViewById(R.id.sl_surface);
	mSurfaceView.enableSystemHandleBackKey();
	// Keeps the GL context across pause, so engine resources need not be recreated on resume.
	mSurfaceView.setPreserveEGLContextOnPause(true);
	setupSelectors();
    }
    
    public void setupSelectors() {
	// register selector callback
	SelectorManager selectorManager = SelectorManager.getInstance();
	// Binds the selector name unlock to this activity's unlock method through a TargetSelector.
	selectorManager.setSelector("unlock", new TargetSelector(this, "unlock"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
	sInstance = null;
	super.onDestroy();
    }

    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    protected void onStop() {
	super.onStop();
    }

    private boolean notifyUnlock() {
	boolean rs = false;
	// Listeners are asked in order and nulls are skipped; the first to return true stops the loop,
	// e.g. [false, null, true, x] never calls x and returns true.
	for (OnUnlockListener listener : mOnUnlockListener) {
	    if (null != listener) {
		rs = listener.onUnlock();
		if (rs) {
		    break;
		}
	    }
	}
	return rs;
    }

    @Override
    public void unlock() {
	super.unlock();
	// Listeners are notified only after the superclass unlock has run, and their result is ignored
	// here.
	notifyUnlock();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(mSurfaceView != null){
    		// The surface sees every event first and its return value is ignored, so normal view
    		// dispatch always happens too.
    		mSurfaceView.onTouchEvent(ev);
    	}
    	return super.dispatchTouchEvent(ev);
    }

    @Override
    protected SlToolPanelView getToolPanelView() {
	// Only the static main view has a tool panel; any other main view, or no adapter, gives null.
	if (null != slMainPagerAdapter && slMainPagerAdapter.getSlMainView() instanceof SlStaticMainView) {
	    return ((SlStaticMainView) slMainPagerAdapter.getSlMainView()).getSlToolPanelView();
	}
	return null;
    }

    @Override
    public void onPageSelected(int arg0) {

    }
    
    private void launchSlTransferApp() {
	if (null != slMainPagerAdapter && slMainPagerAdapter.getSlMainView() instanceof SlStaticMainView) {
	    ((SlStaticMainView) slMainPagerAdapter.getSlMainView()).launchSlTransferApp();
	}
    }
    
    @Override
    protected void onResume() {
	super.onResume();
	reStartSlService(this);
	try {
	    // The update runs only if the service and its director already exist. Errors are caught as
	    // well as Exceptions, and both are reported through CrashlyticsUtil instead of
	    // propagating.
	    if (null != SlService.getInstance() && null != SlService.getInstance().getDirector()) {
		SlService.getInstance().updateSl();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    CrashlyticsUtil.logException(e);
	} catch (Error e) {
	    e.printStackTrace();
	    CrashlyticsUtil.logException(e);
	}
    }

    private void reStartSlService(final Context context) {
	if (null != SlService.getInstance()) {
	    // An existing service only needs its director initialised, and a failure is shown as a
	    // toast.
	    boolean initRs = SlService.getInstance().initDirector();
	    if (!initRs) {
		ToastUtil.showToast(context, R.string.sl_engine_start_failed);
	    }
	} else {
	    try {
		SlService.initSlService(this);
		new AsyncTaskNew<Void, Void, Void>(){
		    @Override
		    protected Void doInBackground(Void... params) {
			int times = 0;
			// Polls for the service instance at most five times, one second apart, so the wait is
			// bounded at about five seconds; an interrupt just moves on to the next check.
			while(null == SlService.getInstance() && times < 5) {
				times++;
				try {
				    Thread.sleep(1000);
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
			}
			return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LogUtil.i("SlActivity", "onPostExecute SlService.getInstance() = " + SlService.getInstance());
			// Runs on the UI thread. If the service never appeared nothing happens; otherwise the
			// director is initialised and the current path passed to updateLwp, or a toast is
			// shown on failure.
			if (null != SlService.getInstance()) {
			    boolean initRs = SlService.getInstance().initDirector();
			    if (initRs) {
				LogUtil.i("SlActivity", "initRs = " + initRs);
				SlService.getInstance().updateLwp(
					SlService.getInstance().getCurAslPath());
			    } else {
				ToastUtil.showToast(context, R.string.sl_engine_start_failed);
			    }
			} 
		    }
		}.execute();//end of async task   
	    } catch (Exception e) {
		// A failure starting the service is only printed, so no retry or message follows.
		e.printStackTrace();
	    }
	}
    }

}
