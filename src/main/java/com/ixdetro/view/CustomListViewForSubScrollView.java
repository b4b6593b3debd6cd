/*
 * A ListView nested inside a scrolling parent that decides, on every touch event, whether the
 * parent may intercept. dispatchTouchEvent stores the down Y and the latest move Y. Once a drag
 * passes the touch slop, it lets the parent take over only when the list sits at its top and the
 * finger moves down, or shows its last item's bottom and the finger moves up. Otherwise it asks
 * the parent not to intercept. The parent has to be supplied through setParentScrollView; without
 * it, no request is sent. A list with no adapter or no items passes events straight through.
 */
package com.ixdetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 为了在外层包容一个ScroollView的情况下依然能让 listview 有滑动效果的ListView
 * 如果没有外部ScrollView不可用
 *
 */
public class CustomListViewForSubScrollView extends ListView {
    /**
     * Receives requestDisallowInterceptTouchEvent; stays null until setParentScrollView is called.
     */
    private ViewGroup mParentScrollView;
    /**
     * Y of the last ACTION_DOWN; 223 holds the Y of the latest ACTION_MOVE.
     */
    private float mStartMotionY = 0.0F;
    private float mLastMotionY;
    private int mTouchSlop;
    /**
     * Value sent to the parent: true keeps the gesture in the list, false hands it to the parent.
     */
    private boolean mDisallow;
    /**
     * Set on the first move and cleared on up or cancel, so the slop check runs only mid-drag.
     */
    private boolean mDragging = false;


    public CustomListViewForSubScrollView(Context context) {
        super(context);
        init(context);
    }

    public CustomListViewForSubScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListViewForSubScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dis;
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            dis = super.dispatchTouchEvent(event);
        } else {
            // 初始设置不允许
            mDisallow = true;
            // 拖动动作已经发生
            if (mDragging) {
                // The check runs before the switch below, so it uses the Y stored by the previous
                // move. For example, down at 100 and a move to 130 give deltaY -30, a downward
                // finger, which passes a slop of 24.
                final float deltaY = mStartMotionY - mLastMotionY;
                // 滑动距离超过阀值
                if (Math.abs(deltaY) > mTouchSlop) {
                    // 手指向下滑动
                    if (deltaY < 0) {
                        // listview已经到顶了,需要外部ScrollView截获事件
                        if (getFirstVisiblePosition() == 0) {
                            View view = getChildAt(0);
                            if (view != null) {
                                final int y = view.getTop();
                                // A first child whose top is exactly 0 means the list is scrolled
                                // fully to its top.
                                if (y == 0) {
                                    mDisallow = false;
                                }
                            }
                        }
                        // 手指向上滑动
                    } else if (deltaY > 0) {
                        // 到达最下面
                        final int lastVisiblePosition = getLastVisiblePosition();
                        if (getAdapter() != null
                                && getAdapter().getCount() > 0
                                && lastVisiblePosition == getAdapter().getCount() - 1) {
                            final View bottomChildView = getChildAt(getChildCount() - 1);
                            if (bottomChildView != null) {
                                final int bottom = bottomChildView.getBottom();
                                // Despite its name this holds the list's height; a last child
                                // whose bottom is at or above it is fully shown.
                                final int listPadding = getHeight();
                                // listview的高度超出屏幕 或者 ListView不满一屏
                                if (bottom == listPadding
                                        || bottom < listPadding) {
                                    mDisallow = false;
                                }
                            }
                        }
                    }
                }
            }
            // State is updated after the decision, so it affects the next event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mLastMotionY = event.getY();
                    if (!mDragging) {
                        mDragging = true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = mStartMotionY = event.getY();
                    break;
                default:
                    break;
            }
            if (mParentScrollView != null) {
                // Sent on every event, so the parent's flag always follows the newest decision.
                mParentScrollView.requestDisallowInterceptTouchEvent(mDisallow);
            }
            dis = super.dispatchTouchEvent(event);
        }
        return dis;
    }

    public void setParentScrollView(ViewGroup parentView) {
        mParentScrollView = parentView;
    }
}
