/*
 * Relays ViewPager page events to a single listener while tracking whether the user is dragging.
 * onFinishInflate installs one internal listener on the base class that forwards each event to the
 * protected onScrolled, onSelected and onScrollStateChanged. These pass the event on to whatever
 * listener setOnPageChangeListener stored. Since the relay is installed in onFinishInflate, a
 * pager built in code without inflation does not forward events.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class NavViewPager extends BaseViewPager {
    
    /**
     * True only in SCROLL_STATE_DRAGGING; both settling and idle clear it.
     */
    protected boolean mDragging = false;
    protected OnPageChangeListener mListener;
    
    public boolean isDragging() {
        return mDragging;
    }
    
    public NavViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NavViewPager(Context context) {
        super(context);
    }
    
    /**
     * Protected hooks that subclasses can override to intercept events before they reach
     * mListener.
     */
    protected void onScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
    
    protected void onSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    protected void onScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                mDragging = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                mDragging = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                mDragging = false;
                break;
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Stores the listener instead of passing it to the base class, so the internal relay stays
        // in place. A later call replaces the earlier listener.
        mListener = listener;
    }
    
    @Override
    protected void onFinishInflate() {
        super.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                  NavViewPager.this.onScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                NavViewPager.this.onSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                NavViewPager.this.onScrollStateChanged(state);
            }
        });
    }
}
