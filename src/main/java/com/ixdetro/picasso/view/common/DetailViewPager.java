package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetro.picasso.view.BaseViewPager;

/**
 * Pager of the detail screen. The detail pages lock it (setPageScrollEable(false)) while one of
 * them needs horizontal gestures for itself.
 */
public class DetailViewPager extends BaseViewPager {

	public DetailViewPager(Context context) {
		super(context);
	}

	public DetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
