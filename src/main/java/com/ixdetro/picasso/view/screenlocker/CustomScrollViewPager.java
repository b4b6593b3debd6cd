/*
 * Wraps a ViewPager so that exceptions during touch handling and drawing are caught, and so that
 * scrolling can be frozen with setScrollEnable(false). Each touch callback goes to the pager
 * first. A registered OnTouchEventListener then receives each touch event whose handling did not
 * throw, and each dispatch that the pager consumed.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.ViewPager;

public class CustomScrollViewPager extends ViewPager{

	private static final String tag = CustomScrollViewPager.class.getSimpleName();
	private boolean enabled = true;
	
	
	public CustomScrollViewPager(Context context) {
		super(context);
	}
	
	public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public interface OnTouchEventListener{
		boolean onTouchEvent(MotionEvent ev);
		boolean onInterceptTouchEvent(MotionEvent ev);
		boolean dispatchTouchEvent(MotionEvent ev);
	}

	private float mLastX;
	private float mLastY;
	private OnTouchEventListener mListener;
	
	public void setOnTouchEventListener(OnTouchEventListener listener){
		mListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean rs = false;
		try {
			// If the pager throws, false is returned at once, so the listener and the log are
			// skipped for that event.
			rs = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			return rs;
		}
		if(null != mListener){
			mListener.onTouchEvent(ev);
		}
		LogUtil.i(tag, "onTouchEvent rs = " + rs);
		
		return rs;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean rs = false;
		try {
			rs = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			return rs;
		}
		LogUtil.i(tag, "onInterceptTouchEvent rs = " + rs);
		return rs;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean rs = super.dispatchTouchEvent(ev);
		// The listener hears a dispatch only when the pager consumed it, and its return value is
		// ignored.
		if(null != mListener && rs){
			mListener.dispatchTouchEvent(ev);
		}
		LogUtil.i(tag, "dispatchTouchEvent rs = " + rs + " action = " + ev.getAction());
		return rs;
	}
	
	
	
	@Override
    public void scrollTo(int x, int y) {
        // When scrolling is disabled, the requested position is replaced by the current one, so
        // any scroll request leaves the view in place. This includes requests that View.scrollBy
        // routes here.
        if (enabled) {  
            super.scrollTo(x, y);  
        } else {  
        	x = getScrollX();
        	y = getScrollY();
            super.scrollTo(x, y);  
        }  
    }
	
	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);

	}

	public void setScrollEnable(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isScrollEnable() {
		return this.enabled;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Exceptions and errors thrown while drawing are printed and logged, so the failed frame
		// is dropped and the process keeps running.
		try {
			super.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}catch (Error e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}
}
