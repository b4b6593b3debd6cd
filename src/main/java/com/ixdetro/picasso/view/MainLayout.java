/*
 * Slides the whole layout vertically to hide or show the search bar. onScroll gets a vertical drag
 * delta and animates scrollY toward 0 or toward mMaxScrollY with a Scroller, and computeScroll
 * applies each frame. onMeasure resizes the pager to the layout height minus the nav bar and
 * recomputes the scroll range. setFade dims the content by showing a black cover view with
 * adjustable alpha.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class MainLayout extends RelativeLayout implements Scrollable{

    private static final int SCROLL_ANIMATION_DURATION = 500;
    private View mSearchBar;
    private View mNavBar;
    private View mPager;
    private int mMaxScrollY;
    private int mMinScrollY;
    private Scroller mScroller;
    private int mTouchSlop;
    private View mCoverView;
    
    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchBar = findViewById(R.id.search_bar);
        mNavBar = findViewById(R.id.nav_bar);
        mPager = findViewById(R.id.pager);
        mCoverView = findViewById(R.id.cover);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = mPager.getLayoutParams();
        // The pager gets the layout height minus the nav bar. Once the search bar is scrolled off,
        // the pager fills the rest of the screen.
        params.height = this.getHeight() - mNavBar.getHeight();
        LogUtil.i(this, "Pager Height = "+params.height);
        mPager.setLayoutParams(params);
        
        int dis = DeviceUtil.dip2px(getContext(), 5);
        
        // Leaves 5dp of the search bar showing at the lowest scroll. For example, a 150px bar at
        // density 3 gives 150 - 15 = 135.
        mMaxScrollY = mSearchBar.getHeight() - dis;
        mMinScrollY = 0;
    }
    
    @Override
    public void computeScroll() {
        // Runs on each draw while the Scroller animates; postInvalidate asks for the next frame
        // until the offset stops changing.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
    
    @Override
    public void onScroll(float deltaY) {
        // Deltas within the touch slop are ignored. A negative delta shows the search bar, and a
        // positive one hides it.
        if (Math.abs(deltaY) > mTouchSlop) {
            if (deltaY < 0) {
                smoothScrollTo(mMinScrollY, SCROLL_ANIMATION_DURATION);
            } else if (deltaY > 0) {
                smoothScrollTo(mMaxScrollY, SCROLL_ANIMATION_DURATION);
            }
        }
    }
    
    public boolean atBottom() {
        return getScrollY() >= mMaxScrollY;
    }
    
    public boolean atTop() {
        return getScrollY() <= mMinScrollY;
    }
    
    public void smoothScrollTo(int y, int duration) {
        // Starts from the Scroller's last target, not the current scrollY. A second request for
        // the same target does nothing, and a new target cancels the running animation.
        final int oldY = mScroller.getFinalY(); 
        if (y != oldY) {
            mScroller.forceFinished(true);
            mScroller.startScroll(0, oldY, 0, y - oldY, duration);  
            invalidate();
        }
    }
    
    public void setFade(float fade) {
        // Fade 0 or less hides the cover; any other value makes it visible before the alpha is
        // set.
        if (fade <= 0 && mCoverView.getVisibility() == View.VISIBLE) {
            mCoverView.setVisibility(View.GONE);
        } else if (mCoverView.getVisibility() == View.GONE){
            mCoverView.setVisibility(View.VISIBLE);
            mCoverView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        // Alpha grows linearly with fade: for example, 1 gives 89 and 0.5 gives (int)44.625 = 44.
        int alpha = (int) (89.25f * fade);
        mCoverView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }
}
