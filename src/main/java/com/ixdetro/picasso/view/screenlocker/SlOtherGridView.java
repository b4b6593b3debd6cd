package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the apps not chosen as shortcuts. It sits in a scrolling page under the chosen ones, so
 * it does not scroll itself but grows to show every row.
 */
public class SlOtherGridView extends GridView {

	public SlOtherGridView(Context context) {
		super(context);
	}

	public SlOtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlOtherGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST size makes GridView measure all of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
