package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.ViewPager;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the lock screens. The main pager holds two pages: the unlock page (SlStaticUnlockView)
 * on the left and the main lock view (SlStaticMainView) on the right. Swiping to the unlock page
 * unlocks a slide locker at once; for pattern and digit lockers the unlock page shows the password
 * panel. The activity reports locked/halted/unlocked to SlService, which relocks through relock.
 * Subclasses set the content views in initView and then call initMainViewPager.
 */
public abstract class SlLockActivity extends SlBaseActivity implements ViewPager.OnPageChangeListener {

	private static final String tag = SlLockActivity.class.getSimpleName();

	/** Sent to a running SlStaticActivity so it reloads its image (see its onNewIntent). */
	public static final String ACTION_CHANGE_CONTENT = "action.change.content";

	public static final int PAGE_UNLOCK = 0;
	public static final int PAGE_MAIN = 1;

	/** Asked by the password panel once the password is right, before it unlocks. */
	public interface OnUnlockSuccessListener {
		/** @return true when the listener took over (the safe-question screen is then skipped) */
		boolean unlockSuccess();
	}

	protected ResizeRelativeLayout rootLayout;
	protected View mCameraBg;
	protected CustomScrollViewPager mainViewPager;
	protected SlMainPagerAdapter slMainPagerAdapter;
	protected List<OnUnlockListener> mOnUnlockListener = new ArrayList<OnUnlockListener>();

	private boolean mUnlocked = false;

	/** Starts the lock screen of the applied locker kind: static image or live (engine) locker. */
	public static void relock(Context context) {
		Class<?> cls = getLockActivityClass(context);
		LogUtil.i(tag, "relock " + cls.getSimpleName());
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}

	/**
	 * Called after the applied locker changed. A lock screen of the other kind is closed and the
	 * new one shown; a static lock screen that stays is told to reload its image. Nothing is
	 * started when no lock screen is showing.
	 */
	public static void changeRelock(Context context) {
		boolean staticLocker = getLockActivityClass(context) == SlStaticActivity.class;
		SlLockActivity other = staticLocker ? SlActivity.getInstance() : SlStaticActivity.getInstance();
		if (other != null) {
			other.finish();
			relock(context);
		} else if (staticLocker && SlStaticActivity.getInstance() != null) {
			Intent intent = new Intent(context, SlStaticActivity.class);
			intent.setAction(ACTION_CHANGE_CONTENT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
	}

	private static Class<?> getLockActivityClass(Context context) {
		return SlPrefs.getApplyType(context) == SlPrefs.APPLY_STATIC ? SlStaticActivity.class : SlActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(initContentLayout());
		initView();
	}

	/** @return the content layout; it holds sl_root, bottom_camera and main_viewpager */
	protected abstract int initContentLayout();

	/** Finds rootLayout, mCameraBg and mainViewPager, then calls initMainViewPager. */
	protected abstract void initView();

	protected void initMainViewPager() {
		SlStaticUnlockView unlockView = new SlStaticUnlockView(this);
		View mainView = getLayoutInflater().inflate(R.layout.sl_static_main_view, mainViewPager, false);
		slMainPagerAdapter = new SlMainPagerAdapter(unlockView, mainView);
		mainViewPager.setAdapter(slMainPagerAdapter);
		mainViewPager.setOnPageChangeListener(this);
		mainViewPager.setCurrentItem(PAGE_MAIN);
		hideCameraBg();
	}

	/** The tool panel of the main view, or null when the main view has none. */
	protected SlToolPanelView getToolPanelView() {
		if (null != slMainPagerAdapter && slMainPagerAdapter.getSlMainView() instanceof SlStaticMainView) {
			return ((SlStaticMainView) slMainPagerAdapter.getSlMainView()).getSlToolPanelView();
		}
		return null;
	}

	/** Tells the service the screen is unlocked and closes the lock screen. */
	public void unlock() {
		LogUtil.i(tag, "unlock");
		mUnlocked = true;
		SlService.onLockerUnlocked(this);
		finish();
		overridePendingTransition(0, 0);
	}

	public void setMainViewPagerScrollEnable(boolean enable) {
		if (mainViewPager != null) {
			mainViewPager.setScrollEnable(enable);
		}
	}

	/** Back to the main page, e.g. when the password panel is cancelled. */
	public void resetMainViewPager() {
		if (mainViewPager != null) {
			mainViewPager.setScrollEnable(true);
			mainViewPager.setCurrentItem(PAGE_MAIN, true);
		}
	}

	public void showCameraBg() {
		if (mCameraBg != null) {
			mCameraBg.setVisibility(View.VISIBLE);
		}
	}

	public void hideCameraBg() {
		if (mCameraBg != null) {
			mCameraBg.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnlocked = false;
		SlService.onLockerLocked(this);
		SlToolPanelView toolPanel = getToolPanelView();
		if (toolPanel != null) {
			toolPanel.refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Left without unlocking (home, call, another app on top): the service relocks later.
		if (!mUnlocked) {
			SlService.onLockerHalted(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu must not leave the lock screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (position != PAGE_UNLOCK) {
			return;
		}
		if (SlPrefs.getLockerType(this) == SlPrefs.LOCKER_NORMAL) {
			unlock();
		} else {
			slMainPagerAdapter.getSlUnlockView().refreshLockType();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** Pages of the main pager: the unlock view and the main lock view. */
	public static class SlMainPagerAdapter extends PagerAdapter {
		private final SlStaticUnlockView mUnlockView;
		private final View mMainView;

		public SlMainPagerAdapter(SlStaticUnlockView unlockView, View mainView) {
			mUnlockView = unlockView;
			mMainView = mainView;
		}

		public SlStaticUnlockView getSlUnlockView() {
			return mUnlockView;
		}

		public View getSlMainView() {
			return mMainView;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = position == PAGE_UNLOCK ? mUnlockView : mMainView;
			if (page.getParent() == null) {
				container.addView(page);
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
