/*
 * Builds the lock screen's main page: it drags a camera icon upward to open the camera, shows a
 * shortcut list while the app icon is held, hosts a tool panel and notification page, and slides a
 * password panel over the page when the locker type needs it. Scrollers for the root layout, main
 * lock layout and password panel only record targets. Each layout's scroll listener then steps its
 * scroller and applies the position. Any request that needs a password first stores what to open
 * in the static LAUNCH_MODE and in fields such as mToolType, mShortCutAppItem or
 * mMessageAppPackageName. It then shows the panel, and checkUnlock later reads those values and
 * resets the mode to normal. initView runs from onFinishInflate and must run before any other
 * method, because every view field is assigned there.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.screenlocker.EnhancedListAdapter;
import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.transferliveapp.TLAgent;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.ixdetro.view.CustomScroller;
import com.ixdetro.view.layout.ResizeFrameLayout;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.ij.tuwwu.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives slide and open-message, SMS and call callbacks from the SlUnlockMainPage fragment it
 * creates and hosts in initMiddle.
 */
public class SlStaticMainView extends RelativeLayout implements
		EnhancedListAdapter.OnSlideListener, SlUnlockMainPage.OpenSystemAppListener {
	private static final String tag = SlStaticMainView.class.getSimpleName();
	/**
	 * Duration in milliseconds for the password panel and main lock layout slides and for the
	 * cover fade that goes with them.
	 */
	private static final int PANEL_ANIM_DURATION = 600;
	/**
	 * Used only to derive mMoveSpeed: a move across the full display width takes this many
	 * milliseconds.
	 */
	private static final float MOVE_DURATION_MAX = 600.0f;

	/**
	 * Drives the password panel's vertical scroll; PasslockScrollListener applies its positions.
	 */
	private Scroller mPasslockPanelScroller;
	/**
	 * Drives the main lock layout's vertical scroll; MainLockLayoutScrollListener applies its
	 * positions.
	 */
	private Scroller mSlMainLockLayoutScroller;

	/**
	 * Arrow hint that slides sideways once and then repeats every ARROW_ANIMATION_DURATION through
	 * animHandler.
	 */
	public ImageView mLockerArrowImg;
	private TranslateAnimation mArrowTranslateAnim;
	/**
	 * Shortcut entries read by getAppData; the same list is handed to mShortCutView, so a touch
	 * index from getShortcutViewIndex maps to the same entry here.
	 */
	private List<AppItem> mAppDates;
	private ResizeRelativeLayout mSlMainLockLayout;
	private SlLockActivity mActivity;
	private TextView mGuideTipText;
	private ImageView mCameraView;
	private ShortcutView mShortCutView;
	private ImageView mAppView;

	/**
	 * Bounce-interpolated scroller for the activity's root layout, stepped by
	 * RootLayoutScrollListener; it moves the whole page during the camera gesture.
	 */
	private CustomScroller mRootLayoutScroller;

	/**
	 * Pixels per millisecond, set in initView; getMoveDuration divides distances by it.
	 */
	private float mMoveSpeed;

	private SlUnlockPasslockPanel mPasslockPanelLayout;

	/**
	 * Entry to launch once the password panel reports success in LAUNCH_MODE_SHORTCUT_APP.
	 */
	private AppItem mShortCutAppItem;

	private SlToolPanelView mSlToolPanelView;

	private int screenHight;

	private SlUnlockMainPage pager;

	private ResizeRelativeLayout rootLayout;
	private boolean isSetCoverListener = false;

	/**
	 * Delays the camera hint toast; its pending callbacks are dropped once the finger moves 30 px
	 * up.
	 */
	private Handler cameraToastHandler = new Handler();
	/**
	 * Same as cameraToastHandler, for the app icon hint toast.
	 */
	private Handler appViewToasthandler = new Handler();
	/**
	 * 相机手指第一次触摸时,Y坐标
	 */
	private float cameraOnTouchFirstPointRawY = 0f;
	/**
	 * 图标手指第一次触摸时,Y坐标
	 */
	private float appViewOnTouchFirstPointRawY = 0f;

	/**
	 * Stays false from the moment animationHideToolPanel starts a hide until pannelOut fires, so
	 * repeated calls start only one out-animation.
	 */
	private boolean hideEnd = true;
	/**
	 * Mirrors the tool panel's in/out state as reported by pannelIn and pannelOut.
	 */
	private boolean toolPanelShow = false;

	/**
	 * Tool panel callbacks: the open callbacks route through launchTool, so they may require the
	 * password panel first; pannelIn and pannelOut toggle swiping of the activity's view pager.
	 */
	private SlToolPanelView.SlToolPannelListener mToolPanelListener = new SlToolPanelView.SlToolPannelListener() {

		@Override
		public void onTouchArrow() {

		}

		@Override
		public void hideTwoImage() {
			mCameraView.clearAnimation();
			mCameraView.setVisibility(View.GONE);
			mAppView.clearAnimation();
			mAppView.setVisibility(View.GONE);
			// Only the arrow's alpha changes, not its visibility, so the ARROW_CODE loop in
			// animHandler keeps running underneath.
			notifyArrowHide();
		}

		@Override
		public void showTwoImage() {
			mCameraView.setVisibility(View.VISIBLE);
			mAppView.setVisibility(View.VISIBLE);
			notifyArrowShow();

		}

		@Override
		public void onCoverFadeChanged(float alpha) {
			LogUtil.i(tag, "onCoverFadeChanged");
		}

		@Override
		public void openGps() {
			LogUtil.i(this, "launchTool", "openGps");
			launchTool(TARGET_GPS);
		}

		@Override
		public void openClock() {
			LogUtil.i(this, "launchTool", "openClock");
			launchTool(TARGET_CLOCK);
		}

		@Override
		public void openCalculate() {
			LogUtil.i(this, "launchTool", "openCalculate");
			launchTool(TARGET_CALCULATE);
		}

		@Override
		public void openSetting() {
			LogUtil.i(this, "launchTool", "openSetting");
			launchTool(TARGET_SETTING);
		}

		@Override
		public void pannelIn() {
			LogUtil.i(tag, "SlToolPannelListener", "pannelIn");
			toolPanelShow = true;
			mActivity.setMainViewPagerScrollEnable(false);
		}

		@Override
		public void pannelOut() {
			hideEnd = true;
			toolPanelShow = false;
			mActivity.setMainViewPagerScrollEnable(true);
			LogUtil.i(tag, "SlToolPannelListener", "pannelOut");
		}
	};

	/**
	 * Clicking the view this is attached to slides the tool panel out.
	 */
	private View.OnClickListener mCoverImgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.i(tag, "onClick v = " + v);
			mSlToolPanelView.startToolOutAnim();
		}
	};
	/**
	 * Dimming overlay; setCoverAlpha scales the alpha it is given before applying it.
	 */
	private View mCoverView;

	/**
	 * Fades camera, app icon and tool arrow from 0.1 to 1 and the notification page from 0 to 1,
	 * all over 400 ms. The page is made visible as its fade starts.
	 */
	public void fadeInMenuView() {
		float fromAlpha = 0.1f;
		float toAlpha = 1.0f;
		int times = 400;

		ViewUtil.startAlphaAnimation(mCameraView, fromAlpha, toAlpha, times,
				false);

		ViewUtil.startAlphaAnimation(mAppView, fromAlpha, toAlpha, times, false);
		ViewUtil.startAlphaAnimation(mSlToolPanelView.getArrowView(),
				fromAlpha, toAlpha, times, false);

		ViewUtil.startAlphaAnimation(pager.getRootView(), 0.0f, toAlpha, times,
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						pager.getRootView().setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						pager.getRootView().clearAnimation();
					}
				});
		ViewUtil.startAlphaAnimation(mLockerArrowImg, 0.0f, toAlpha, times,
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// On start the arrow's fade is replaced by an instant 0-to-0 alpha
						// animation, and the sliding hint is queued ARROW_ANIMATION_DURATION later
						// instead of at once.
						mLockerArrowImg.clearAnimation();
						ViewUtil.startAlphaAnimation(mLockerArrowImg, 0.0f,
								0.0f, 0, false);
						mLockerArrowImg.setVisibility(View.VISIBLE);
						animHandler.sendEmptyMessageDelayed(ARROW_CODE,
								ARROW_ANIMATION_DURATION);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
	}

	/**
	 * Reverse of fadeInMenuView: icons only dim to 0.1 and stay visible, while the notification
	 * page fades to 0 and becomes GONE when its fade ends.
	 */
	public void fadeOutMenuView() {
		float fromAlpha = 1.0f;
		float toAlpha = 0.1f;
		int times = 400;
		// Pending ARROW_CODE messages are removed first so the hint cannot restart while the arrow
		// is hidden.
		animHandler.removeCallbacksAndMessages(null);

		mLockerArrowImg.clearAnimation();
		mLockerArrowImg.setVisibility(View.GONE);

		ViewUtil.startAlphaAnimation(mCameraView, fromAlpha, toAlpha, times,
				false);

		ViewUtil.startAlphaAnimation(mAppView, fromAlpha, toAlpha, times, false);
		ViewUtil.startAlphaAnimation(mSlToolPanelView.getArrowView(),
				fromAlpha, toAlpha, times, false);

		ViewUtil.startAlphaAnimation(pager.getRootView(), fromAlpha, 0.0f,
				times, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						pager.getRootView().clearAnimation();
						pager.getRootView().setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 显示相机图标、工具栏箭头和主页
	 */
	public void fadeShowMenuView() {
		// Unlike fadeInMenuView, camera and tool arrow appear at once without a fade, the app icon
		// is untouched, and the arrow hint is sent immediately; this undoes fadeMenuView after a
		// shortcut press.
		float toAlpha = 1.0f;
		int times = 400;
		mCameraView.clearAnimation();
		mCameraView.setVisibility(View.VISIBLE);
		mSlToolPanelView.getArrowView().clearAnimation();
		mSlToolPanelView.getArrowView().setVisibility(View.VISIBLE);

		ViewUtil.startAlphaAnimation(pager.getRootView(), 0.0f, toAlpha, times,
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						pager.getRootView().setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						pager.getRootView().clearAnimation();
					}
				});
		ViewUtil.startAlphaAnimation(mLockerArrowImg, 0.0f, toAlpha, times,
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						mLockerArrowImg.clearAnimation();
						mLockerArrowImg.setVisibility(View.VISIBLE);
						animHandler.sendEmptyMessage(ARROW_CODE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
	}

	/**
	 * 隐藏相机图标、工具栏箭头和主页
	 */
	public void fadeMenuView() {
		// Over 200 ms; camera and tool arrow disappear at once, and the lock arrow and
		// notification page fade to 0 before becoming GONE.
		float fromAlpha = 1.0f;
		int times = 200;
		ViewUtil.startAlphaAnimation(mLockerArrowImg, fromAlpha, 0, times,
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Arrow messages are dropped only when the fade ends, so a message sent
						// during the 200 ms can still fire.
						animHandler.removeCallbacksAndMessages(null);
						mLockerArrowImg.clearAnimation();
						mLockerArrowImg.setVisibility(View.GONE);
					}
				});
		mCameraView.clearAnimation();
		mCameraView.setVisibility(View.GONE);
		mSlToolPanelView.getArrowView().clearAnimation();
		mSlToolPanelView.getArrowView().setVisibility(View.GONE);

		ViewUtil.startAlphaAnimation(pager.getRootView(), fromAlpha, 0,
				times, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						pager.getRootView().clearAnimation();
						pager.getRootView().setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Returns a View visibility constant, which the fade methods switch between VISIBLE and GONE.
	 */
	public int getMainPageVisible() {
		return pager.getRootView().getVisibility();
	}

	/**
	 * Launch modes record what checkUnlock should open after the password panel succeeds;
	 * LAUNCH_MODE is static, so all instances share it.
	 */
	private static final int LAUNCH_MODE_TOOL = 3;
	private static final int LAUNCH_MODE_CAMERA = 4;
	private static final int LAUNCH_MODE_NOTIFY_APP = 5;
	private static final int LAUNCH_MODE_NOTIFY_SMS = 6;
	private static final int LAUNCH_MODE_NOTIFY_CALL = 7;
	private static final int LAUNCH_MODE_SHORTCUT_APP = 8;
	private static final int LAUNCH_MODE_SL_TEANSFER = 9;
	private static final int LAUNCH_MODE_NORMAL = 1;
	private static final int LAUNCH_MODE_APP = 2;
	private static int LAUNCH_MODE = LAUNCH_MODE_NORMAL;

	/**
	 * Target codes handled by launchApp(int); launchTool and launchNofity either run them directly
	 * or store them in mToolType.
	 */
	public static final int TARGET_APP = 1;
	public static final int TARGET_CAMERA = 2;
	public static final int TARGET_GPS = 3;
	public static final int TARGET_CLOCK = 4;
	public static final int TARGET_CALCULATE = 5;
	public static final int TARGET_SETTING = 6;
	public static final int TARGET_NOTIFY_APP = 7;
	public static final int TARGET_NOTIFY_SMS = 8;
	public static final int TARGET_NOTIFY_CALL = 9;
	/**
	 * Package opened for TARGET_NOTIFY_APP; set by openMessage before the launch is requested.
	 */
	private String mMessageAppPackageName;

	/**
	 * Target checkUnlock launches in LAUNCH_MODE_TOOL and the notify modes; -1 matches no case in
	 * launchApp(int).
	 */
	private int mToolType = -1;

	public SlStaticMainView(Context context) {
		super(context);
	}

	public SlStaticMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * initView looks up child views, so it must run after inflation has added them.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * Only acts while the tip is on screen; mGuideTipText stays null if the tip was never shown.
	 */
	public void hideUnLockNotice() {
		if (mGuideTipText != null
				&& mGuideTipText.getVisibility() == View.VISIBLE) {
			// The key holds true while the tip should show, so storing false keeps it hidden on
			// later inits.
			PrefUtil.putBoolean(getContext(), "key_hide_lock_notice",
					false);
			ViewUtil.hideView(mGuideTipText, true);
		}
	}

	/**
	 * 30 dp offset added to the camera touch-down point; see mCameraOnTouchListener.
	 */
	private int mCameraInitHeight;
	private int mTouchSlop;

	/**
	 * The context must be a SlLockActivity or the cast fails. The init order matters:
	 * mScreenHeight is needed by initPasslockPanelView to park the panel, and mPasslockPanelLayout
	 * must exist before initViewListener sets its cancel listener.
	 */
	public void initView() {
		mActivity = (SlLockActivity) getContext();
		screenHight = DeviceUtil.getRealDisplayH(mActivity);
		mCameraInitHeight = DeviceUtil.dip2px(mActivity, 30);
		mTouchSlop = ViewConfiguration.getTouchSlop();

		mScreenHeight = screenHight;
		// E.g. a 1080 px wide display gives 1080 / 600 = 1.8 px per ms.
		mMoveSpeed = DeviceUtil.getDisplayW(mActivity) / MOVE_DURATION_MAX;

		rootLayout = mActivity.rootLayout;
		mRootLayoutScroller = new CustomScroller(mActivity,
				new BounceInterpolator());
		rootLayout.setOnScrollListener(new RootLayoutScrollListener());

		// Defaults to true, so the tip shows until hideUnLockNotice stores false.
		boolean showGuideTip = PrefUtil.getBoolean(getContext(),
				"key_hide_lock_notice", true);
		if (showGuideTip) {
			mGuideTipText = (TextView) findViewById(R.id.unlock_tip);
			mGuideTipText.setVisibility(View.VISIBLE);
		}
		mSlMainLockLayout = (ResizeRelativeLayout) findViewById(R.id.sl_main_lock_layout);
		mSlMainLockLayoutScroller = new Scroller(mActivity);
		mSlMainLockLayout.setOnScrollListener(new MainLockLayoutScrollListener());

		mCameraView = (ImageView) findViewById(R.id.camera_imageview);
		mCameraView.setOnTouchListener(mCameraOnTouchListener);
		mAppView = (ImageView) findViewById(R.id.sl_app_imageview);
		mShortCutView = (ShortcutView) findViewById(R.id.sl_shortcut_view);
		// Loads the list in the background; mAppDates stays unset until that load returns a list.
		updateShortCutApps();

		initPasslockPanelView();
		initLockerArrow();
		initMiddle();
		initToolPanel();
		// The shortcut list starts hidden and is shown only while the app icon is held.
		mShortCutView.setVisibility(View.GONE);
		initViewListener();
	}

	/**
	 * 初始化工具栏
	 */
	private void initToolPanel() {
		mCoverView = findViewById(R.id.cover_view);
		// The cover starts fully transparent.
		setCoverAlpha(0);
		mSlToolPanelView = (SlToolPanelView) findViewById(R.id.tool_panel);
		mSlToolPanelView.setToolPanelListener(mToolPanelListener);
	}

	public void refreshToolPanel() {
		if (mSlToolPanelView != null) {
			mSlToolPanelView.refresh();
		}
	}

	public View getCoverView() {
		return mCoverView;
	}

	/**
	 * 动画隐藏工具栏
	 */
	public void animationHideToolPanel() {
		// Acts only when the panel is shown and no earlier hide is still running.
		if (mSlToolPanelView != null && hideEnd && toolPanelShow) {
			hideEnd = false;
			mSlToolPanelView.startToolOutAnim();
		}
	}

	public SlToolPanelView getSlToolPanelView() {
		return mSlToolPanelView;
	}

	public void notifyArrowShow() {
		ViewHelper.setAlpha(mLockerArrowImg, 1);
	}

	public void notifyArrowHide() {
		ViewHelper.setAlpha(mLockerArrowImg, 0);
	}

	/**
	 * Zero duration, so the cover changes at once.
	 */
	public void setCoverAlpha(float alpha) {
		setCoverAlpha(alpha, 0);
	}

	public void setCoverAlpha(float alpha, int duration) {
		// Start and end alpha are equal, so the cover jumps to alpha / 1.25: 1.0 gives 0.8,
		// matching the 0.8 the shortcut press uses, and 0.5 gives 0.4.
		ViewUtil.startAlphaAnimation(mCoverView, alpha / 1.25f, alpha / 1.25f,
				duration, false);
		LogUtil.i(this, "setCoverAlpha", "alpha=" + alpha + " duration = "
				+ duration);
	}

	public boolean isToolPanelShow() {
		return mSlToolPanelView.isToolIn();
	}

	/**
	 * With animation false the panel is pulled out immediately via toolOut.
	 */
	public void hideToolPanelIfShow(boolean animation) {
		boolean isShow = mSlToolPanelView.isToolIn();
		LogUtil.i(tag, "hideToolPanelIfShow", "isShow = " + isShow);
		if (isShow) {
			if (animation) {
				mSlToolPanelView.startToolOutAnim();
			} else {
				mSlToolPanelView.toolOut();
			}
		}
	}

	public void resetToolPanelView() {
		mSlToolPanelView.resetToolLayout();
	}

	/**
	 * Like resetToolPanelView, but also brings back the camera and app icons and the arrow alpha
	 * that hideTwoImage removed.
	 */
	public void resetToolAppCameraView() {
		mSlToolPanelView.resetToolLayout();
		mCameraView.setVisibility(View.VISIBLE);
		mAppView.setVisibility(View.VISIBLE);
		notifyArrowShow();
	}

	/**
	 * Touch coordinates on the app icon are relative to the icon, so a finger above it gives
	 * negative y, which getShortcutViewIndex turns into a list row.
	 */
	private void initViewListener() {
		if (mShortCutView != null) {
			mShortCutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.i(tag, "onclick view v = " + v);
				}
			});
		}

		if (mAppView != null) {
			mAppView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LogUtil.i(tag, "app view onTouch");
					boolean intercept = false;
					int y = (int) event.getY();
					int x = (int) event.getX();
					switch (event.getAction()) {
					// Press: hides the menu, dims the cover to 0.8 over 200 ms, shows and animates
					// the shortcut list, and queues a hint toast after the long-press timeout.
					case MotionEvent.ACTION_DOWN:
						fadeMenuView();
						appViewOnTouchFirstPointRawY = event.getRawY();
						AnalysisUtil.event("cl_shortcut");
						ViewUtil.startAlphaAnimation(mCoverView, 0.0f, 0.8f,
								200, false);
						mShortCutView.setVisibility(View.VISIBLE);
						mShortCutView.startShortcutAllItemAnim();
						// The Thread is never started; it is only posted as a Runnable, so run
						// executes on the handler's thread.
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showSlCustomToast(
										mActivity,
										R.string.apps_view_on_touch_notice);
							}
						});
						appViewToasthandler.postDelayed(t,
								ViewConfiguration.getLongPressTimeout());
						// Consuming the down event is what delivers the later move and up events
						// to this listener.
						intercept = true;
						break;
					// Release: restores the menu and cover, hides the list, and opens the row
					// under the finger if it exists and x is less than half the display width;
					// e.g. on a 1080 px display, x = 600 opens nothing.
					case MotionEvent.ACTION_UP:
						fadeShowMenuView();
						ViewUtil.startAlphaAnimation(mCoverView, 0.8f, 0.0f,
								200, false);
						mShortCutView.setVisibility(View.GONE);
						int openIndex = getShortcutViewIndex(y);
						if (openIndex >= 0 && openIndex < mAppDates.size()
								&& Math.abs(x) < DeviceUtil.getDisplayW(getContext()) / 2) {
							onOpenShortcutApp(openIndex);
						}
						mShortCutView.startShortcutItemAnim(-1);
						break;

					case MotionEvent.ACTION_MOVE:
						float nowPointRawY = event.getRawY();
						// Once the finger is at least 30 px above the press point, the pending
						// hint toast is cancelled.
						if (nowPointRawY - appViewOnTouchFirstPointRawY <= -30) {
							appViewToasthandler.removeCallbacksAndMessages(null);
						}
						int index = getShortcutViewIndex(y);
						LogUtil.i(tag, "app view ACTION_MOVE x = " + x
								+ " width = "
								+ DeviceUtil.getDisplayW(getContext())
								+ " index = " + index);
						// Past half the display width sideways, no row is highlighted.
						if (Math.abs(x) > DeviceUtil.getDisplayW(getContext()) / 2) {
							mShortCutView.startShortcutItemAnim(-1);
							break;
						}
						LogUtil.i(tag, "app view ACTION_MOVE");
						mShortCutView.startShortcutItemAnim(index);
						break;
					// Cancel restores the same state as release but opens nothing.
					case MotionEvent.ACTION_CANCEL:
						fadeShowMenuView();
						ViewUtil.startAlphaAnimation(mCoverView, 0.8f, 0.0f,
								200, false);
						mShortCutView.setVisibility(View.GONE);
						mShortCutView.startShortcutItemAnim(-1);
						break;

					}
					return intercept;
				}
			});
		}

		// Cancelling the password panel slides it away and brings the main lock layout back.
		mPasslockPanelLayout
				.setCancelPassLockPanelListener(new SlUnlockPasslockPanel.CancelPassLockPanelListener() {

					@Override
					public void onCancel() {
						showMainLockLayout();
					}
				});
	}

	/**
	 * Maps a y relative to the app icon to a row counted from the bottom of the shortcut list.
	 * E.g. a 500 px list with 5 apps gives 100 px rows: y = -50 returns 4 (the bottom row), y =
	 * -250 returns 2, and y = -600 returns -2, which callers reject. Any y of 0 or more returns
	 * -1. The icon rectangle is used only for the log and the bottom check.
	 */
	private int getShortcutViewIndex(int currentY) {
		if (mShortCutView.getAppCount() == 0) {
			return -1;
		}
		Rect rect = new Rect();
		mAppView.getLocalVisibleRect(rect);
		int[] screenPosition = new int[2];
		mAppView.getLocationOnScreen(screenPosition);
		LogUtil.i(tag, "left = " + rect.left + " top = " + rect.top
				+ " right = " + rect.right + " bottom = " + rect.bottom);
		LogUtil.i(tag, "x = " + screenPosition[0] + " y = " + screenPosition[1]
				+ " currentY = " + currentY);
		Rect shortcutViewRect = new Rect();
		mShortCutView.getLocalVisibleRect(shortcutViewRect);
		int shortcutViewH = shortcutViewRect.bottom - shortcutViewRect.top;
		LogUtil.i(tag, "shortcut view left = " + shortcutViewRect.left
				+ " top = " + shortcutViewRect.top + " right = "
				+ shortcutViewRect.right + " bottom = "
				+ shortcutViewRect.bottom);
		if (mShortCutView.getAppCount() == 0) {
			return -1;
		}
		int itemH = shortcutViewH / mShortCutView.getAppCount();
		if (itemH == 0) {
			return -1;
		}
		int delY = Math.abs(currentY);
		if (currentY >= 0) {
			return -1;
		} else {
			// If the icon has no visible area, the top row index 0 is returned.
			if (rect.bottom == 0 || mShortCutView.getAppCount() == 0
					|| itemH == 0) {
				return 0;
			}
			// 从底部往上数,第几个图标
			int index = delY / itemH;
			return mShortCutView.getAppCount() - 1 - index;
		}
	}

	/**
	 * Message code that restarts the arrow hint.
	 */
	private final static int ARROW_CODE = 1001;
	/**
	 * Delay in milliseconds between the end of one arrow hint and the next.
	 */
	private final static int ARROW_ANIMATION_DURATION = 6000;

	/**
	 * Camera drag gesture. Without a password, it scrolls the activity root layout up, and
	 * RootLayoutScrollListener opens the camera once the scroll reaches screen height. With a
	 * password, it slides the main lock layout up and the password panel in.
	 */
	private View.OnTouchListener mCameraOnTouchListener = new View.OnTouchListener() {
		private int mDelY;
		private int mCurryY;
		private int mLastDownY;
		private int distance;
		private boolean touchMoveAnim = false;
		private float mCoverAlpha;
		private long touchDownTime = 0;
		private long touchUpTime = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownTime = System.currentTimeMillis();
				cameraOnTouchFirstPointRawY = event.getRawY();
				// Adding 30 dp makes mDelY start at -30 dp, so the page is already lifted by that
				// much when the finger has not moved.
				mLastDownY = (int) event.getRawY() + mCameraInitHeight;
				// Stops parents from taking the vertical drag; the hold is released on up.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// IS_PASSLOCK is read on every step; the camera background is shown only when no
				// password is required.
				if (!SlStaticUnlockView.IS_PASSLOCK) {
					mActivity.showCameraBg();
				}
				mCoverAlpha = 0.0f;
				setCoverAlpha(mCoverAlpha);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showSlCustomToast(mActivity,
								R.string.camera_on_touch_notice);
					}
				});
				cameraToastHandler.postDelayed(t,
						ViewConfiguration.getLongPressTimeout());
				// Down returns true so the later events arrive; move and up return false.
				return true;
			case MotionEvent.ACTION_MOVE:
				float nowPointRawY = event.getRawY();
				if (nowPointRawY - cameraOnTouchFirstPointRawY <= -30) {
					cameraToastHandler.removeCallbacksAndMessages(null);
				}
				mCurryY = (int) event.getRawY();
				mDelY = mCurryY - mLastDownY;
				if (mDelY < 0) {
					// The panel is parked at -mScreenHeight and follows the finger upward. E.g.
					// with height 1920 and mDelY = -400, the panel scrolls to -1520 and the main
					// layout to 400.
					if (SlStaticUnlockView.IS_PASSLOCK) {
						mPasslockPanelLayout.scrollTo(0, -mScreenHeight
								+ Math.abs(mDelY));
						mSlMainLockLayout.scrollTo(0, -mDelY);
					} else {
						// While the finger is within touch slop of its start point, the first move
						// animates the root up to the 30 dp peek, using the longer duration and no
						// interpolator. Later moves stop that animation and follow the finger.
						if (Math.abs(mDelY + mCameraInitHeight) < mTouchSlop) {
							if (!touchMoveAnim) {
								distance = mCameraInitHeight
										- rootLayout.getScrollY();
								int duration = getMoveDuration(distance);
								startRootLayoutYAnim(rootLayout, distance,
										duration + 500, false);
								touchMoveAnim = true;
							} else {
								mRootLayoutScroller.forceFinished(true);
								rootLayout.scrollTo(0, -mDelY);
							}
						} else {
							rootLayout.scrollTo(0, -mDelY);
						}
					}
					// E.g. a 400 px scroll on a 1920 px screen gives about 0.21, which
					// setCoverAlpha shows as about 0.17.
					mCoverAlpha = (float) Math.abs(mSlMainLockLayout
							.getScrollY()) / mScreenHeight;
				} else {
					// A finger below the start point snaps everything back and clears the cover.
					if (SlStaticUnlockView.IS_PASSLOCK) {
						mPasslockPanelLayout.scrollTo(0, -mScreenHeight);
						mSlMainLockLayout.scrollTo(0, 0);
					} else {
						rootLayout.scrollTo(0, 0);
					}
					mCoverAlpha = 0.0f;
				}
				setCoverAlpha(mCoverAlpha);
				break;
			case MotionEvent.ACTION_UP:
				touchUpTime = System.currentTimeMillis();
				mCurryY = (int) event.getRawY();
				mDelY = mCurryY - mLastDownY;
				touchMoveAnim = false;
				// Pixels per second; e.g. -600 px in 300 ms gives -2000. A zero elapsed time gives
				// an infinite or NaN quotient, and the int cast turns it into an extreme value or
				// 0.
				int velocity = (int) (mDelY / ((touchUpTime - touchDownTime) / 1000f));
				if (mDelY < 0) {
					// A short, slow drag snaps back: at most a third of the height (640 px of
					// 1920) and at most 2000 px/s. Otherwise the gesture completes.
					if (Math.abs(mDelY) <= (mScreenHeight / 3)
							&& Math.abs(velocity) <= 2000) {
						if (SlStaticUnlockView.IS_PASSLOCK) {
							// Snap back: the main layout returns to 0, and the panel moves by
							// mDelY from -H + |mDelY| back to -H.
							distance = -mSlMainLockLayout.getScrollY();
							int duration = getMoveDuration(distance);
							startMainLockLayoutYAnim(mSlMainLockLayout,
									distance, duration);
							startPasslockPanelYAnim(mPasslockPanelLayout, mDelY,
									duration);
							mActivity.setMainViewPagerScrollEnable(true);
							mCoverAlpha = 0.0f;
						} else {
							// The root returns to 0 with the bounce interpolator and 500 ms added;
							// the scroll listener hides the camera background when it gets there.
							distance = -rootLayout.getScrollY();
							int duration = getMoveDuration(distance);
							startRootLayoutYAnim(rootLayout, distance,
									duration + 500, true);
						}
					} else {
						if (SlStaticUnlockView.IS_PASSLOCK) {
							// Complete: the main layout moves to H (off the top), and the panel
							// moves from -H + |mDelY| to 0 at half the usual duration. The camera
							// mode makes checkUnlock open the camera after the password.
							distance = mScreenHeight
									- Math.abs(mSlMainLockLayout.getScrollY());
							int duration = getMoveDuration(distance) / 2;
							startMainLockLayoutYAnim(mSlMainLockLayout,
									distance, duration);
							startPasslockPanelYAnim(mPasslockPanelLayout,
									mScreenHeight - Math.abs(mDelY), duration);
							mActivity.setMainViewPagerScrollEnable(false);
							mCoverAlpha = 1.0f;
							LAUNCH_MODE = LAUNCH_MODE_CAMERA;
						} else {
							// Without a password, the root scrolls to exactly H;
							// RootLayoutScrollListener then launches the camera and unlocks.
							distance = mScreenHeight
									- Math.abs(rootLayout.getScrollY());
							int duration = getMoveDuration(distance) / 2;
							startRootLayoutYAnim(rootLayout, distance,
									duration, false);
						}
					}
					setCoverAlpha(mCoverAlpha);
				}
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			return false;
		}
	};

	/**
	 * Each ARROW_CODE starts one arrow slide; the slide's end callback queues the next message,
	 * which forms the hint loop.
	 */
	Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ARROW_CODE: {
				mLockerArrowImg.startAnimation(mArrowTranslateAnim);
				break;
			}
			}
		}
	};

	/**
	 * Steps mRootLayoutScroller and acts on its end points.
	 */
	class RootLayoutScrollListener implements
			ResizeRelativeLayout.OnScrollListener {
		private int mLastY = 0;

		@Override
		public void onComputeScroll() {
			if (mRootLayoutScroller != null
					&& mRootLayoutScroller.computeScrollOffset()) {
				int CurrX = mRootLayoutScroller.getCurrX();
				int CurrY = mRootLayoutScroller.getCurrY();
				rootLayout.scrollTo(CurrX, CurrY);
				rootLayout.invalidate();
				// Equality with mScreenHeight is met only when a scroll aimed at that height
				// finishes, as in the camera completion path.
				if (CurrY == mScreenHeight) {
					CtxUtil.launchCamera(mActivity);
					mActivity.unlock();
					AnalysisUtil.event("cl_camera");
				} else if (CurrY == 0 && mLastY > CurrY) {
					mActivity.hideCameraBg();
				}
				mLastY = CurrY;
			}
		}
	}

	private int mScreenHeight;

	/**
	 * Copies the main lock layout scroller's position while it is active.
	 */
	class MainLockLayoutScrollListener implements
			ResizeRelativeLayout.OnScrollListener {
		@Override
		public void onComputeScroll() {
			if (mSlMainLockLayoutScroller != null
					&& mSlMainLockLayoutScroller.computeScrollOffset()) {
				mSlMainLockLayout.scrollTo(
						mSlMainLockLayoutScroller.getCurrX(),
						mSlMainLockLayoutScroller.getCurrY());
				mSlMainLockLayout.invalidate();
			}
		}
	}

	/**
	 * Copies the password panel scroller's position while it is active.
	 */
	class PasslockScrollListener implements ResizeFrameLayout.OnScrollListener {
		@Override
		public void onComputeScroll() {
			LogUtil.i(tag, "onComputeScroll",
					"currY = " + mPasslockPanelScroller.getCurrY());
			if (mPasslockPanelScroller != null
					&& mPasslockPanelScroller.computeScrollOffset()) {
				mPasslockPanelLayout.scrollTo(mPasslockPanelScroller.getCurrX(),
						mPasslockPanelScroller.getCurrY());
				mPasslockPanelLayout.invalidate();
			}
		}
	}

	/**
	 * The hint slides from -40 dp to 40 dp over one second and plays once, since no repeat count
	 * is set. Its end hides the arrow and queues the next run after 6000 ms.
	 */
	private void initLockerArrow() {
		LogUtil.i(tag, "initLockerArrow");
		mLockerArrowImg = (ImageView) findViewById(R.id.unlock_notice_arrow);
		mLockerArrowImg.setImageDrawable(getResources().getDrawable(
				R.drawable.sl_locker_arrow3));
		float density = DeviceUtil.getDisplayDensity(mActivity);
		mArrowTranslateAnim = new TranslateAnimation(-40 * density,
				40 * density, 0.0f, 0.0f);
		mArrowTranslateAnim.setDuration(1000);
		mArrowTranslateAnim.setRepeatMode(TranslateAnimation.RESTART);
		mArrowTranslateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mLockerArrowImg.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLockerArrowImg.setVisibility(GONE);
				animHandler.sendEmptyMessageDelayed(ARROW_CODE,
						ARROW_ANIMATION_DURATION);
			}
		});
		// The first hint runs at once.
		startLockerArrowAnim();
	}

	private void startLockerArrowAnim() {
		mLockerArrowImg.clearAnimation();
		mLockerArrowImg.startAnimation(mArrowTranslateAnim);
	}

	/**
	 * Puts the notification page fragment into main_pager; commitAllowingStateLoss avoids the
	 * exception a plain commit throws after state is saved.
	 */
	private void initMiddle() {
		FragmentTransaction ft = mActivity.getSupportFragmentManager()
				.beginTransaction();
		pager = new SlUnlockMainPage();
		pager.setOnSlideListener(this);
		pager.setOpenSystemAppListener(this);
		ft.replace(R.id.main_pager, pager, tag);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Row 0 of type 1 is the add entry and opens SlShortcutActivity in this package. Other rows
	 * open only if their type is 0. Row 0 of type 0 and later rows of type 1 do nothing.
	 */
	public void onOpenShortcutApp(int index) {
		LogUtil.e(this, "onOpenShortcutApp", "index = " + index);
		AppItem mShortcutAppItem = mAppDates.get(index);
		if (index == 0 && mShortcutAppItem.getType() == 1) {
			AnalysisUtil.event("cl_shortcut_add");
			AppItem appItem = new AppItem();
			appItem.setPkgName(getContext().getPackageName());
			appItem.setActivityName(SlShortcutActivity.class.getName());
			launchShortcutApp(appItem);
		} else if (index > 0 && mShortcutAppItem.getType() == 0) {
			LogUtil.i(this, "onOpenShortcutApp", "index = " + index);
			// The lookups only pick an analytics event; any exception just skips the event and the
			// launch still happens.
			try {
				String pkgName = mShortcutAppItem.getPkgName();
				if (pkgName.equals(CtxUtil.getDefaultSms(mActivity)
						.getPkgName())) {
					AnalysisUtil.event("cl_shortcut_message");
				} else if (pkgName.equals(CtxUtil.getDefaultDial(mActivity)
						.getPkgName())) {
					AnalysisUtil.event("cl_shortcut_dial");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			launchShortcutApp(mShortcutAppItem);
		}
	}

	/**
	 * Locker types 1 and 2 need the password panel first: the item and mode are stored, and the
	 * cover fades to 0.8 with the panel. Other types launch and unlock at once.
	 */
	private void launchShortcutApp(AppItem item) {
		int lockerType = SlPrefs.getLockerType(getContext());
		if (lockerType == 1 || lockerType == 2) {
			LAUNCH_MODE = LAUNCH_MODE_SHORTCUT_APP;
			mShortCutAppItem = item;
			showPasslockPanel();
			setCoverAlpha(1.0f, PANEL_ANIM_DURATION);
		} else {
			launchApp(item);
			mActivity.unlock();
		}
	}

	/**
	 * Same password rule as launchShortcutApp, for TLAgent's live app.
	 */
	public void launchSlTransferApp() {
		int lockerType = SlPrefs.getLockerType(getContext());
		if (lockerType == 1 || lockerType == 2) {
			LAUNCH_MODE = LAUNCH_MODE_SL_TEANSFER;
			showPasslockPanel();
			setCoverAlpha(1.0f, PANEL_ANIM_DURATION);
		} else {
			TLAgent.launchLiveApp(getContext());
			mActivity.unlock();
		}
	}

	/**
	 * A null item launches nothing.
	 */
	private void launchApp(AppItem item) {
		if (item != null) {
			Intent intent = new Intent();
			intent.setClassName(item.getPkgName(), item.getActivityName());
			CtxUtil.launchApp(getContext(), intent);
		}
	}

	/**
	 * Runs the tool or notify target directly. TARGET_APP and unknown codes such as -1 do nothing.
	 */
	private void launchApp(int appType) {
		Map<String, String> event = new HashMap<String, String>();
		switch (appType) {
		case TARGET_APP:

			break;
		case TARGET_CAMERA:
			// Relocking is stopped before the camera opens.
			SlService.stopRelocking(mActivity);
			if (CtxUtil.isMzPhone()) {
				CtxUtil.launchMeizuCamera(mActivity);
			} else {
				try {
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					mActivity.startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showToast(mActivity,
							getResources().getString(R.string.sl_launch_camera_error));
				}
			}
			break;
		case TARGET_SETTING:
			LogUtil.i(this, "notifyOpenSetting", "TARGET_SETTING= "
					+ TARGET_SETTING);
			CtxUtil.launchApp(mActivity, new Intent(mActivity,
					SlSettingActivity.class));
			break;
		case TARGET_CLOCK:
			CtxUtil.launchApp(mActivity, new Intent(android.provider.AlarmClock.ACTION_SET_ALARM));
			break;
		case TARGET_CALCULATE:
			if (CtxUtil.isMzPhone()) {
				CtxUtil.launchMeizuCalculate(mActivity);
			} else {
				CtxUtil.launchCalculate(mActivity);
			}
			break;
		case TARGET_GPS:
			try {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(getContext(), R.string.op_failed);
				CrashlyticsUtil.logException(e);
			}
			break;
		case TARGET_NOTIFY_APP:
			// Uses the package stored by openMessage.
			CtxUtil.launchAppFormPackage(mActivity, mMessageAppPackageName);
			break;
		case TARGET_NOTIFY_SMS:
			CtxUtil.launchSms(mActivity);
			break;
		case TARGET_NOTIFY_CALL:
			CtxUtil.launchContacts(mActivity);
			break;
		}
	}

	/**
	 * Panel success is answered by checkUnlock, whose return value says whether a target was
	 * launched.
	 */
	private void initPasslockPanelView() {
		mPasslockPanelScroller = new Scroller(mActivity);
		mPasslockPanelLayout = (SlUnlockPasslockPanel) findViewById(R.id.passlock_panel);
		mPasslockPanelLayout.setOnScrollListener(new PasslockScrollListener());
		mPasslockPanelLayout.setUnlockSuccessListener(new SlLockActivity.OnUnlockSuccessListener() {
			@Override
			public boolean unlockSuccess() {
				return checkUnlock();
			}
		});
		initPasslockViewOnBottom();
	}

	/**
	 * The question views or the unlocker are hidden depending on locker type. The panel animates
	 * only if it is still below (scrollY < 0): from -H it moves by +H to 0, while a panel already
	 * at 0 is left alone.
	 */
	private void passlockPanelIn() {
		LogUtil.e(this, "passlockPanelIn");
		int type = SlPrefs.getLockerType(mActivity);
		if (type == 1 || type == 2) {
			mPasslockPanelLayout.hideQuestionViews();
		} else {
			mPasslockPanelLayout.hiddenUnlocker();
		}
		if (mPasslockPanelLayout.getScrollY() < 0) {
			startPasslockPanelYAnim(mPasslockPanelLayout, mScreenHeight,
					PANEL_ANIM_DURATION);
			mPasslockPanelLayout.clearDigitPassword();
		}
	}

	/**
	 * The panel is parked at -mScreenHeight, so any scrollY of 0 or more means it has come onto
	 * the screen.
	 */
	public boolean isPasslockShow() {
		return mPasslockPanelLayout != null && mPasslockPanelLayout.getScrollY() >= 0;
	}

	/**
	 * The move is relative, so the panel goes from 0 back to -H only if it starts at 0.
	 */
	private void passlockPanelOut() {
		LogUtil.e(this, "passlockPanelOut");
		startPasslockPanelYAnim(mPasslockPanelLayout, -mScreenHeight,
				PANEL_ANIM_DURATION);
		mPasslockPanelLayout.clearDigitPassword();
	}

	/**
	 * Moves the main layout up by one screen height from where it is, normally 0 to H.
	 */
	private void mainLockLayoutOut() {
		startMainLockLayoutYAnim(mSlMainLockLayout, mScreenHeight,
				PANEL_ANIM_DURATION);
	}

	private void mainLockLayoutIn() {
		startMainLockLayoutYAnim(mSlMainLockLayout, -mScreenHeight,
				PANEL_ANIM_DURATION);
	}

	/**
	 * Panel and main layout slide together; pager swiping stays off until showMainLockLayout.
	 */
	private void showPasslockPanel() {
		passlockPanelIn();
		mainLockLayoutOut();
		mActivity.setMainViewPagerScrollEnable(false);
	}

	/**
	 * Only the modes that dimmed the cover clear it here. LAUNCH_MODE keeps its value; only
	 * checkUnlock resets it.
	 */
	private void showMainLockLayout() {
		passlockPanelOut();
		mainLockLayoutIn();
		if (LAUNCH_MODE == LAUNCH_MODE_CAMERA
				|| LAUNCH_MODE == LAUNCH_MODE_SHORTCUT_APP
				|| LAUNCH_MODE == LAUNCH_MODE_SL_TEANSFER) {
			setCoverAlpha(0);
		}
		mActivity.setMainViewPagerScrollEnable(true);
	}

	/**
	 * dy is relative to the view's current scrollY; invalidate triggers the redraw through which
	 * the scroll listener steps the scroller.
	 */
	public void startPasslockPanelYAnim(View view, int dy, int duration) {
		LogUtil.i(this, "startPasslockPanelYAnim",
				"view.getScrollX()=" + view.getScrollX() + ", dy=" + dy);
		mPasslockPanelScroller.startScroll(0, view.getScrollY(), 0, dy,
				duration);
		mPasslockPanelLayout.invalidate();
	}

	public void startMainLockLayoutYAnim(View view, int dy, int duration) {
		mSlMainLockLayoutScroller.startScroll(0, view.getScrollY(), 0, dy,
				duration);
		mSlMainLockLayout.invalidate();
	}

	/**
	 * The flag selects whether the bounce interpolator is used.
	 */
	public void startRootLayoutYAnim(View view, int dy, int duration,
			boolean useInterpolator) {
		mRootLayoutScroller.startScroll(0, view.getScrollY(), 0, dy, duration,
				useInterpolator);
		rootLayout.invalidate();
	}

	public void resetRootLayout() {
		rootLayout.scrollTo(0, 0);
	}

	private void initPasslockViewOnBottom() {
		mPasslockPanelLayout.scrollTo(0, -mScreenHeight);
	}

	private void refreshPasslockType() {
		if (mPasslockPanelLayout != null) {
			mPasslockPanelLayout.initPasslock();
		}
	}

	private void initMainLockLayoutOnCenter() {
		mSlMainLockLayout.scrollTo(0, 0);
	}

	/**
	 * With a password, the tool panel is pulled out without animation before the password panel
	 * shows. Otherwise the tool opens and the screen unlocks at once.
	 */
	private void launchTool(int appType) {
		int lockerType = SlPrefs.getLockerType(mActivity);
		if (lockerType == 1 || lockerType == 2) {
			hideToolPanelIfShow(false);
			mToolType = appType;
			LAUNCH_MODE = LAUNCH_MODE_TOOL;
			showPasslockPanel();
		} else {
			launchApp(appType);
			mActivity.unlock();
		}
	}

	/**
	 * Like launchTool, but the direct path does not call unlock.
	 */
	private void launchNofity(int appType, int launchMode) {
		int lockerType = SlPrefs.getLockerType(mActivity);
		if (lockerType == 1 || lockerType == 2) {
			mToolType = appType;
			LAUNCH_MODE = launchMode;
			showPasslockPanel();
		} else {
			launchApp(appType);
		}
	}

	/**
	 * Every known mode launches its target and returns true; an unknown mode returns false. The
	 * mode is always reset to normal, so the next unlock just unlocks. E.g. a completed camera
	 * drag with a password sets CAMERA; after a correct entry the camera opens and the mode
	 * returns to NORMAL.
	 */
	public boolean checkUnlock() {
		boolean launchTarget = false;
		switch (LAUNCH_MODE) {
		case LAUNCH_MODE_NORMAL:
			mPasslockPanelLayout.clearDigitPassword();
			mActivity.unlock();
			launchTarget = true;
			break;
		case LAUNCH_MODE_APP:
			mPasslockPanelLayout.clearDigitPassword();
			launchApp(TARGET_APP);
			launchTarget = true;
			break;
		case LAUNCH_MODE_CAMERA:
			mPasslockPanelLayout.clearPatternPassword();
			launchApp(TARGET_CAMERA);
			launchTarget = true;
			break;
		case LAUNCH_MODE_TOOL:
			mPasslockPanelLayout.clearPatternPassword();
			launchApp(mToolType);
			launchTarget = true;
			break;
		case LAUNCH_MODE_NOTIFY_APP:
			mPasslockPanelLayout.clearPatternPassword();
			launchApp(TARGET_NOTIFY_APP);
			launchTarget = true;
			break;
		case LAUNCH_MODE_NOTIFY_SMS:
			CtxUtil.launchSms(mActivity);
			launchTarget = true;
			break;
		case LAUNCH_MODE_NOTIFY_CALL:
			CtxUtil.launchContacts(mActivity);
			launchTarget = true;
			break;
		case LAUNCH_MODE_SHORTCUT_APP:
			launchApp(mShortCutAppItem);
			launchTarget = true;
			break;
		case LAUNCH_MODE_SL_TEANSFER:
			TLAgent.launchLiveApp(getContext());
			launchTarget = true;
			break;
		}
		LAUNCH_MODE = LAUNCH_MODE_NORMAL;
		return launchTarget;
	}

	/**
	 * Absolute distance over mMoveSpeed; e.g. -900 px at 1.8 px/ms gives 500 ms.
	 */
	private int getMoveDuration(int distance) {
		int duration = (int) (Math.abs(distance) / mMoveSpeed);
		return duration;
	}

	/**
	 * Reloads in the background only when the view has no apps or the prefs flag marks the list
	 * changed; otherwise null is returned and nothing changes. The flag is cleared after the views
	 * are rebuilt.
	 */
	public void updateShortCutApps() {
		new AsyncTaskNew<Void, Void, List<AppItem>>() {
			@Override
			protected List<AppItem> doInBackground(Void... params) {
				LogUtil.i(tag, "updateShortCutApps doInBackground");
				if (mShortCutView.getAppCount() == 0
						|| SlPrefs.getShortcutAppListChanged(mActivity)) {
					return getAppData();
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<AppItem> appItems) {
				super.onPostExecute(appItems);
				LogUtil.i(tag, "updateShortCutApps onPostExecute");
				if (appItems != null) {
					mShortCutView.setAppList(appItems);
					mShortCutView.creatViews();
					SlPrefs.setShortcutAppListChanged(mActivity, false);
				}
			}
		}.execute();
	}

	/**
	 * Replaces mAppDates with the list read from AppItem.readJson and returns that same list.
	 */
	private List<AppItem> getAppData() {
		if (mAppDates != null && !mAppDates.isEmpty()) {
			mAppDates.clear();
		}
		mAppDates = AppItem.readJson(mActivity);
		LogUtil.e(this, "---mAppDates.size()=" + mAppDates.size());
		return mAppDates;
	}

	/**
	 * Parks the panel below, refreshes its lock type, centres the main layout, animates the tool
	 * panel out and puts the root back at 0.
	 */
	public void resetView() {
		initPasslockViewOnBottom();
		refreshPasslockType();
		initMainLockLayoutOnCenter();
		hideToolPanelIfShow(true);
		resetRootLayout();
	}

	@Override
	public void openMessage(String packageName) {
		// The package must be stored first, because TARGET_NOTIFY_APP reads it when launched,
		// either now or after the password.
		mMessageAppPackageName = packageName;
		launchNofity(TARGET_NOTIFY_APP, LAUNCH_MODE_NOTIFY_APP);
	}

	@Override
	public void openSms() {
		launchNofity(TARGET_NOTIFY_SMS, LAUNCH_MODE_NOTIFY_SMS);
	}

	@Override
	public void openCall() {
		launchNofity(TARGET_NOTIFY_CALL, LAUNCH_MODE_NOTIFY_CALL);
	}

	/**
	 * @return the pager
	 */
	public SlUnlockMainPage getPager() {
		return pager;
	}
}
