/*
 * A pager meant to sit inside another scrolling parent. It claims every touch for itself and
 * decides on each move whether the parent may take over. onInterceptTouchEvent still runs the
 * pager's own interception logic before claiming the gesture. onTouchEvent lets the pager scroll,
 * hands mostly vertical moves back to the parent, and turns a press that stays within the touch
 * slop into a click.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixdetro.util.LogUtil;

public class InnerViewPager extends ViewPager {

    private static final String TAG = InnerViewPager.class.getSimpleName();

    private float mTouchSlop = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE means no press has been recorded, so moves measure a distance of zero.
     */
    private float mOldY = Integer.MIN_VALUE;
    private float mOldX = Integer.MIN_VALUE;

    /**
     * Stays true until a move exceeds the slop in either direction.
     */
    private boolean mClick = true;

    public InnerViewPager(Context context) {
        super(context);
        init();
    }

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercept so every touch is handled in onTouchEvent
        boolean returnValue = super.onInterceptTouchEvent(ev);
        // The base call above still runs so the pager's drag state stays current. Returning true
        // means child views never receive the events, and the parent is blocked until a move shows
        // the gesture is mostly vertical.
        getParent().requestDisallowInterceptTouchEvent(true);

        LogUtil.i(this, "onInterceptTouchEvent returnValue = " + returnValue);

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ontouchValue = super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mClick = true;
                mOldY = ev.getRawY();
                mOldX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float distanceY = mOldY == Integer.MIN_VALUE ? 0
                        : Math.abs(ev.getRawY() - mOldY);
                float distanceX = mOldX == Integer.MIN_VALUE ? 0
                        : Math.abs(ev.getRawX() - mOldX);

                LogUtil.i(TAG, "onTouchEvent distanceY = " + distanceY
                        + " mTouchSlop = " + mTouchSlop);

                if (distanceX > mTouchSlop || distanceY > mTouchSlop) {
                    mClick = false;
                }

                // Example with slop 8: a move of dx=3, dy=12 ends the click and lets the parent
                // intercept for vertical scrolling, while dx=12, dy=3 keeps the gesture in the
                // pager.
                if (distanceY > distanceX) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;
            case MotionEvent.ACTION_UP:
                LogUtil.i(this, "ACTION_UP 1");
                LogUtil.i(this, " distanceY = " + Math.abs(ev.getRawY() - mOldY)
                        + " distanceX = " + Math.abs(ev.getRawX() - mOldX));

                // Blocks the parent again. A click needs the flag still set and both final
                // distances from the press under the slop.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mClick && (Math.abs(ev.getRawY() - mOldY) < mTouchSlop && Math.abs(ev.getRawX() - mOldX) < mTouchSlop)) {
                    performClick();
                    LogUtil.i(this, "performClick");
                }
                break;
        }

        return ontouchValue;
    }
}
