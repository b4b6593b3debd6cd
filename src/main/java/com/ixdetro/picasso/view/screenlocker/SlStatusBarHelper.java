/*
 * Lays a blank, non-focusable system window over the status bar, sized to the full screen width
 * and the status bar height, so touches on that strip reach the cover view. disableStatusBar adds
 * the cover and enableStatusBar removes it. mCoverShown keeps each call from acting twice in a
 * row. The class also reports whether the device has no permanent menu key.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.ixdetro.util.CtxUtil;

public class SlStatusBarHelper {
	private WindowManager mWindowManager;

	private Context mContext;

	private WindowManager.LayoutParams mLayoutParams;

	private View mCoverView;

	private boolean mHasNoMenuKey;
	private boolean mCoverShown;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public SlStatusBarHelper(Context context) {
		mContext = context;
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		// hasPermanentMenuKey exists only from API 14, so older devices are reported as having a
		// menu key.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mHasNoMenuKey = !ViewConfiguration.get(context)
					.hasPermanentMenuKey();
		} else {
			mHasNoMenuKey = false;
		}
	}

	public final boolean hasNoMenuKey() {
		return mHasNoMenuKey;
	}

	public final void disableStatusBar() {
		if (!mCoverShown) {
			// The view and its layout params are built once and reused on every later add.
			if (mCoverView == null) {
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				int locationX = 0, locationY = 0;
				int offsetWidth = dm.widthPixels, offsetHeight = CtxUtil
						.getStatusBarHeight(mContext);

				mLayoutParams = new WindowManager.LayoutParams();
				// A system window type, which places the cover above ordinary app windows; adding
				// it needs the overlay permission.
				mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
				mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				mLayoutParams.x = locationX;
				mLayoutParams.y = locationY;
				mLayoutParams.width = offsetWidth;
				mLayoutParams.height = offsetHeight;
				// LEFT and TOP are separate bits, so adding them gives the same value as OR-ing
				// them.
				mLayoutParams.gravity = Gravity.LEFT + Gravity.TOP;
				mLayoutParams.format = PixelFormat.TRANSPARENT;

				mCoverView = new View(mContext);
			}
			try {
				mWindowManager.addView(mCoverView, mLayoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set even when addView threw, so a later enableStatusBar still calls removeView, and
			// its exception is caught too.
			mCoverShown = true;
		}
	}

	public final void enableStatusBar() {
		if (mCoverShown && mCoverView != null) {
			try {
				mWindowManager.removeView(mCoverView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCoverShown = false;
		}
	}
}
