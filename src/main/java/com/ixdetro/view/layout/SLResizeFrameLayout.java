package com.ixdetro.view.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lock screen's ResizeFrameLayout, kept as its own type for the locker's panels.
 */
public class SLResizeFrameLayout extends ResizeFrameLayout {

	public SLResizeFrameLayout(Context context) {
		super(context);
	}

	public SLResizeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SLResizeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
