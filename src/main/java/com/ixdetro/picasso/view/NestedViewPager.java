package com.ixdetro.picasso.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager placed inside a page of another (associated) pager. While a horizontal drag can still
 * move this pager, the associated pager is kept from taking the gesture; at the first or last
 * page the drag is left to the associated pager, which then turns its own page.
 */
public class NestedViewPager extends NavViewPager {

	private ViewPager mAssociatePager;
	private float mLastX;
	private float mLastY;

	public NestedViewPager(Context context) {
		super(context);
	}

	public NestedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAssociatePager(ViewPager pager) {
		mAssociatePager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAssociatePager != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = ev.getX();
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mLastX;
				float dy = ev.getY() - mLastY;
				mLastX = ev.getX();
				mLastY = ev.getY();
				// Only mostly horizontal moves matter; vertical ones stay with the parents.
				if (dx != 0 && Math.abs(dx) > Math.abs(dy)) {
					// A finger moving right (dx > 0) shows the previous page.
					boolean canScroll = canScrollHorizontally(dx > 0 ? -1 : 1);
					mAssociatePager.requestDisallowInterceptTouchEvent(canScroll);
				}
				break;
			}
		}
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The support pager throws on a pointer index it lost track of (multi-touch).
			e.printStackTrace();
			return false;
		}
	}
}
