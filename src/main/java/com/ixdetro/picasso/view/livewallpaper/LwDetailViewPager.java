/*
 * Pages exactly like a standard ViewPager, but logs each dispatched, intercepted and received
 * touch event with its action code and the parent's result. Every override calls the ViewPager
 * method and returns its value unchanged, so paging behaviour stays the same.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixdetro.util.LogUtil;

public class LwDetailViewPager extends ViewPager {

	public LwDetailViewPager(Context context) {
		super(context);
	}

	public LwDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Dispatch runs before logging so the log line can include whether the event was handled.
		boolean dispatch = super.dispatchTouchEvent(ev);
		LogUtil.i(this, "dispatchTouchEvent", "ev.getAction()="+ev.getAction() + ", handled=" + dispatch);
		return dispatch;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		LogUtil.i(this, "onInterceptTouchEvent", "ev.getAction()="+ev.getAction() + ", intercept="+intercept);
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		LogUtil.i(this, "onTouchEvent", "ev.getAction()="+ev.getAction());
		return super.onTouchEvent(ev);
	}
	
}
