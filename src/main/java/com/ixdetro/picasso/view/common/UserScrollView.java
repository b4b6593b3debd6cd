/*
 * Scrolls a screen made of a top info view, a navigation bar and a pager, each found by id once
 * inflation finishes. Each measure pass sizes the pager to the view's height minus the nav bar. It
 * also records the top view's height as the offset at which the top is fully scrolled off.
 * atBottom compares the scroll position against that offset, and once the offset is reached, touch
 * handling asks ancestors not to intercept.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class UserScrollView extends ScrollView
{

    private static final String tag = "UserScrollView";
    private View mTop;
    private View mPager;
    private int disValue = 0;
    private View mNavBar;

    public UserScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mTop = (View) findViewById(R.id.another_user_info_view);
        mNavBar = (View) findViewById(R.id.another_home_nav_bar);
        mPager = (View) findViewById(R.id.another_home_pager);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Restores the previous offset after layout, so re-laying the children does not jump the
        // content.
        int oldScrollY = getScrollY();

        super.onLayout(changed, l, t, r, b);
        scrollTo(getScrollX(), oldScrollY);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight reflects the last layout, so it is 0 on the first measure and sizing waits for
        // a later pass; for example, a height of 1800, a nav bar of 150 and a top view of 600 give
        // a 1650 pager and a threshold of 600.
        int height = getHeight();
        LogUtil.i(tag, "height = " + height + " nav height = "+mNavBar.getHeight() +" top height = "+mTop.getHeight());
        if (height > 0)
        {
            ViewGroup.LayoutParams params = mPager.getLayoutParams();
            int i = mNavBar.getHeight() +  mTop.getHeight();
            params.height = this.getHeight() - mNavBar.getHeight();
            disValue = mTop.getHeight();
            mPager.setLayoutParams(params);
        }
    }

    public boolean atBottom()
    {
        LogUtil.i(tag, "scrolly = "+getScrollY() + " disValue = " + disValue);
        return getScrollY() >= disValue;
    }

    
    public boolean atTop()
    {
        return getScrollY() <= 0;
    }
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(atBottom())
        {
            this.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
