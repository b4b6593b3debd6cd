package com.ixdetro.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that forwards computeScroll to a listener, so a Scroller can drive it.
 */
public class ResizeFrameLayout extends FrameLayout {

	/** Called on every computeScroll, so a Scroller driving this layout can advance it. */
	public interface OnScrollListener {
		void onComputeScroll();
	}

	private OnScrollListener mOnScrollListener;

	public ResizeFrameLayout(Context context) {
		super(context);
	}

	public ResizeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		onComputeScroll();
	}

	/** Forwards computeScroll to the listener; subclasses may override. */
	protected void onComputeScroll() {
		if (mOnScrollListener != null) {
			mOnScrollListener.onComputeScroll();
		}
	}
}
