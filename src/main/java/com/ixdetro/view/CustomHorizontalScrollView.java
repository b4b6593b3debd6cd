/*
 * Forwards each scroll-position change of the horizontal scroll view to one optional listener,
 * passing the new and old left and top offsets unchanged.
 */
package com.ixdetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll change to a listener.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public interface ScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Only one listener is held; setting a new one replaces it and null stops forwarding.
	 */
	private ScrollListener mScrollListener;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so the view's own scroll handling is done before the listener
		// hears of it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
