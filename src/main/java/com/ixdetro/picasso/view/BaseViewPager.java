package com.ixdetro.picasso.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Support ViewPager whose paging by touch can be locked. While locked it neither intercepts nor
 * handles touches, so the user cannot swipe pages and children get every event; setCurrentItem
 * still works.
 */
public class BaseViewPager extends ViewPager {

	private boolean mPageScrollEnable = true;

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageScrollEable(boolean enable) {
		mPageScrollEnable = enable;
	}

	public boolean isPageScrollEable() {
		return mPageScrollEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPageScrollEnable) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The support pager throws on a pointer index it lost track of (multi-touch).
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPageScrollEnable) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
