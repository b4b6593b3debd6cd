/*
 * A view that draws a ring fitted to a centered square: a translucent full circle as the rim and a
 * white arc on top whose sweep is the stored progress. setProgress clamps the value and redraws,
 * and onDraw works out the bounds again on every frame from the current size and padding.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a faint rim with an arc drawn clockwise from the top. Progress is given in
 * degrees, 0 to 360.
 */
public class ProgressWheel extends View {

	private static final int BAR_WIDTH_DP = 3;

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private int mProgress;

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Stroke width follows density: 3 dp is 3 px at density 1.0 and 9 px at 3.0.
		float barWidth = BAR_WIDTH_DP * getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(barWidth);
		mRimPaint.setColor(0x33FFFFFF);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(barWidth);
		mBarPaint.setColor(Color.WHITE);
	}

	/** @param progress degrees of the arc; clamped to 0..360 */
	public void setProgress(int progress) {
		// For example 400 becomes 360 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(360, progress));
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke straddles its path, so insetting by half its width keeps the whole ring inside
		// the square.
		float inset = mBarPaint.getStrokeWidth() / 2;
		int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// Centers the largest square in the padded area; a 200 by 100 content box gives size 100
		// and a 50 px left offset.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
	}
}
