package com.ixdetro.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports soft-keyboard changes, seen as large height changes.
 */
public class ResizeLinearLayout extends LinearLayout {

	/**
	 * A height change larger than this many pixels is taken as the soft keyboard opening (the
	 * layout shrinks) or closing (it grows).
	 */
	private static final int INPUT_HEIGHT_THRESHOLD = 100;

	public interface InputChangedListener {
		void openInput();

		void closeInput();
	}

	private InputChangedListener mInputChangedListener;

	public ResizeLinearLayout(Context context) {
		super(context);
	}

	public ResizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnInputListener(InputChangedListener listener) {
		mInputChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is not a keyboard change.
		if (mInputChangedListener != null && oldh != 0) {
			if (oldh - h > INPUT_HEIGHT_THRESHOLD) {
				mInputChangedListener.openInput();
			} else if (h - oldh > INPUT_HEIGHT_THRESHOLD) {
				mInputChangedListener.closeInput();
			}
		}
	}
}
