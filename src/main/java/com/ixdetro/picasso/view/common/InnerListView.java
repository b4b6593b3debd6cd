/*
 * A padded list with no dividers that reports vertical finger movement to an associated Scrollable
 * and can tell whether it is scrolled to its top or bottom. The press position is recorded in
 * dispatchTouchEvent on each down event. onTouchMove, called from onTouchEvent, turns later moves
 * into offsets once the touch slop is passed. atTop and atBottom inspect the visible children and
 * the padding, so a caller can coordinate its own scrolling with the list's.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdetro.picasso.view.Scrollable;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class InnerListView extends ListView {
    /**
     * Integer.MIN_VALUE marks that no move past the slop has been reported since the last press.
     */
    private float mLastY = Integer.MIN_VALUE;
    private float mDownY;
    private int mTouchSlop;

    private Scrollable mAssociateScrollable;

    public InnerListView(Context context) {
        super(context);
        setCacheColorHint(Color.WHITE);
        initView(context);
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCacheColorHint(Color.WHITE);
        initView(context);
    }

    public InnerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCacheColorHint(Color.WHITE);
        initView(context);
    }

    protected void initView(Context context) {
        Resources res = context.getResources();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(res.getColor(R.color.bg_content));
        setClipToPadding(false);
        setDivider(null);
        setVerticalScrollBarEnabled(true);
        // System touch slop in pixels; moves that stay within it of the press point are not
        // reported.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setSelector(android.R.color.transparent);
    }

    public void setPaddingDp(float dp) {
        int padDp = DeviceUtil.dip2px(getContext(), dp);
        setPadding(padDp, padDp, padDp, padDp);
    }

    public void setPaddingDp(float leftDp, float topDp, float rightDp,
            float bottomDp) {
        setPadding(DeviceUtil.dip2px(getContext(), leftDp),
                DeviceUtil.dip2px(getContext(), topDp),
                DeviceUtil.dip2px(getContext(), rightDp),
                DeviceUtil.dip2px(getContext(), bottomDp));
    }

    public void setAssociateScrollable(Scrollable scrollable) {
        mAssociateScrollable = scrollable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Recorded in dispatch rather than in onTouchEvent so the press is seen even when a
            // child view consumes the down event.
            onTouchDown(ev);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            onTouchMove(ev);
            break;
        }
        boolean rtn = false;
        // Any exception from the base handling is printed, and the event is then reported as not
        // handled.
        try {
            rtn = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * 按下时记录按下的位置
     */
    protected void onTouchDown(MotionEvent ev) {
        mDownY = (int) ev.getRawY();
        mLastY = Integer.MIN_VALUE;
    }

    /**
     * Passes the vertical move offset to the associated scrollable once the touch slop is exceeded
     */
    protected void onTouchMove(MotionEvent ev) {
        float currentY = ev.getRawY();
        float yDiff = (float) (currentY - mDownY);

        if (Math.abs(yDiff) <= mTouchSlop) {
            return;
        }

        // The first reported offset is only the part of the move beyond the slop, negated. With
        // slop 8, a press at y=100 and the finger at 120, yDiff is 20 and the offset is 8 - 20 =
        // -12. Later moves report the change since the previous move, so 120 to 130 gives -10, and
        // moving the finger up yields positive offsets.
        float offset = yDiff > 0 ? mTouchSlop : -mTouchSlop;
        if (mLastY != Integer.MIN_VALUE) {
            offset = mLastY - currentY;
        } else {
            offset -= yDiff;
        }

        if (mAssociateScrollable != null) {
            mAssociateScrollable.onScroll(offset);
        }
        mLastY = currentY;
    }

    /**
     * first item fully drawn with top padding and is scrolled to top
     */
    public boolean atTop() {
        boolean rtn = false;
        int count = getChildCount();
        if (count != 0) {
            View topChild = getChildAt(0);
            int top = topChild.getTop();
            int firstPos = getFirstVisiblePosition();
            int padding = getListPaddingTop();
            // False for an empty list; true only when adapter item 0 is shown and its top has not
            // scrolled above the top padding.
            rtn = firstPos == 0 && top >= padding;
        }
        return rtn;
    }

    /**
     * last item in list is fully drawn
     */
    public boolean atBottom() {
        boolean rtn = false;
        int count = getChildCount();
        if (count != 0) {
            View bottomChild = getChildAt(getChildCount() - 1);
            int bottom = bottomChild.getBottom();
            int firstPos = getFirstVisiblePosition();
            int padding = getListPaddingBottom();
            int adapterCount = getCount();
            // Example: 5 children starting at position 15 of 20 items, with the last child's
            // bottom at 790 in an 800-pixel list with 10 pixels of bottom padding, gives 15 + 5 ==
            // 20 and 790 <= 790, so true.
            rtn = firstPos + count == adapterCount &&
                    bottom <= getHeight() - padding; // last child and full
        }
        return rtn;
    }
}
