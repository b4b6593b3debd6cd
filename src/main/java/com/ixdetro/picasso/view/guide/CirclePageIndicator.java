/*
 * Draws page dots for a bound ViewPager and keeps the filled dot in step by acting as that pager's
 * OnPageChangeListener. setViewPager must come before setCurrentItem, and until it is called the
 * page count is 0 and nothing is drawn. onPageScrolled stores the position and fraction,
 * onPageSelected sets the snap page, and onDraw places the fill from whichever of the two the snap
 * flag picks. Every callback is passed on to the listener given in setOnPageChangeListener.
 */
package com.ixdetro.picasso.view.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one per page, with the current page's circle filled. It
 * registers itself as the pager's page listener and forwards the events to the listener given in
 * setOnPageChangeListener. With snap on, the fill jumps from page to page; with snap off it
 * follows the scroll.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private int mSnapPage;
	private float mPageOffset;
	private boolean mSnap;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0x66FFFFFF);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing, so this view is never added twice as its
		// listener.
		if (mViewPager == view) {
			return;
		}
		// The adapter is required up front because measuring and drawing read its count.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		// Both positions start at the pager's current item, so the fill is right before any scroll
		// event arrives.
		mCurrentPage = mSnapPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// When the adapter shrank below the current page, the fill moves to the last page and this
		// frame draws nothing; setCurrentItem invalidates, so the next frame draws.
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}
		float spacing = mRadius * 3;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centers the row: with 3 pages, radius 3 px and spacing 9 px the centers span 18 px, so
		// the first sits 9 px left of the middle.
		float first = getPaddingLeft() + (width - (count - 1) * spacing) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(first + i * spacing, top, mRadius, mPaintPage);
		}
		// Without snap, position 1 at offset 0.5 puts the fill halfway between the second and
		// third dot.
		float fillX = mSnap ? mSnapPage * spacing : (mCurrentPage + mPageOffset) * spacing;
		canvas.drawCircle(first + fillX, top, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Each dot is two radii wide with one radius of gap between neighbors, which matches the
		// 3-radius spacing in onDraw; one pixel is added after the cut to int.
		int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius + 1);
		int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Without snap, a selection in the middle of a scroll leaves the fill to onPageScrolled;
		// it is set here only when the pager is at rest.
		if (mSnap || mPageOffset == 0) {
			mCurrentPage = position;
			mSnapPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
