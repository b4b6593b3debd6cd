/*
 * ViewPager whose behaviour is unchanged from the library class; it only logs each touch event's
 * action code, along with the dispatch result and the intercept decision.
 */
package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixdetro.util.LogUtil;

public class RtDetailViewPager extends ViewPager{

    public RtDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtDetailViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean handled = super.dispatchTouchEvent(ev);
        LogUtil.i(this, "dispatchTouchEvent", "ev.getAction()=" + ev.getAction() + ", handled=" + handled);
        return handled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
    	boolean intercept = super.onInterceptTouchEvent(ev);
    	LogUtil.i(this, "onInterceptTouchEvent", "ev.getAction()=" + ev.getAction() + ", intercept=" + intercept);
    	return intercept;
    }

    /**
     * Overrides ViewPager.onTouchEvent without the annotation; it logs the action and then
     * delegates.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtil.i(this, "onTouchEvent", "ev.getAction()=" + ev.getAction());
    	return super.onTouchEvent(ev);
	}

}
