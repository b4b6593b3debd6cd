package com.ixdetro.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when the next child would pass the
 * right edge, or when the child's LayoutParams ask for a new line. Children keep their own size;
 * horizontal spacing goes between children of a line and vertical spacing between lines.
 */
public class FlowLayout extends ViewGroup {

	private int mHorizontalSpacing;
	private int mVerticalSpacing;
	private int mLines;
	private int mContentHeight;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHorizontalSpacing(int spacing) {
		mHorizontalSpacing = spacing;
		requestLayout();
	}

	public void setVerticalSpacing(int spacing) {
		mVerticalSpacing = spacing;
		requestLayout();
	}

	/** Number of lines of the last layout pass. */
	public int getLines() {
		return mLines;
	}

	/**
	 * Height the children need, top and bottom padding included, as found by the last measure
	 * pass. Callers use it to fit the layout to its content.
	 */
	public int calculateViewHeight() {
		return mContentHeight + getPaddingTop() + getPaddingBottom();
	}

	/**
	 * Places the visible children in lines no wider than maxWidth (padding excluded). When
	 * layout is true the children are also laid out; returns the height of all lines.
	 */
	private int placeChildren(int maxWidth, boolean layout) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		int lines = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lines == 0) {
				lines = 1;
			} else if (lp.newLine || x + mHorizontalSpacing + w > maxWidth) {
				y += lineHeight + mVerticalSpacing;
				x = 0;
				lineHeight = 0;
				lines++;
			} else {
				x += mHorizontalSpacing;
			}
			if (layout) {
				int cl = left + x + lp.leftMargin;
				int ct = top + y + lp.topMargin;
				child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			}
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
		mLines = lines;
		return lines == 0 ? 0 : y + lineHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int padH = getPaddingLeft() + getPaddingRight();
		int padV = getPaddingTop() + getPaddingBottom();
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - padH;

		int widest = 0;
		int lineWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			if (lineWidth == 0) {
				lineWidth = w;
			} else if (lp.newLine || lineWidth + mHorizontalSpacing + w > maxWidth) {
				lineWidth = w;
			} else {
				lineWidth += mHorizontalSpacing + w;
			}
			widest = Math.max(widest, lineWidth);
		}
		mContentHeight = placeChildren(maxWidth, false);

		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: resolveSize(widest + padH, widthMeasureSpec);
		int height = resolveSize(mContentHeight + padV, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	public static class LayoutParams extends MarginLayoutParams {

		/** Starts this child on a new line even if it would fit on the current one. */
		private boolean newLine;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public void setNewLine(boolean newLine) {
			this.newLine = newLine;
		}

		public boolean isNewLine() {
			return newLine;
		}
	}
}
