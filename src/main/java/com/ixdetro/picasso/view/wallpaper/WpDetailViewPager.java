/*
 * A ViewPager whose touch handling is unchanged: each of the three touch callbacks passes the
 * event to the standard ViewPager handling and returns its result as is, logging the action code
 * and, for dispatch and intercept, the returned flag.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixdetro.util.LogUtil;

public class WpDetailViewPager extends ViewPager {

	public WpDetailViewPager(Context context) {
		super(context);
	}

	public WpDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		LogUtil.i(this, "dispatchTouchEvent", "ev.getAction()=" + ev.getAction() + ", handled=" + handled);
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		LogUtil.i(this, "onInterceptTouchEvent", "ev.getAction()=" + ev.getAction() + ", intercept=" + intercept);
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Logging happens before delegating, since the returned value is not recorded here.
		LogUtil.i(this, "onTouchEvent", "ev.getAction()=" + ev.getAction());
		return super.onTouchEvent(ev);
	}

}
