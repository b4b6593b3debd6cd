package com.ixdetro.picasso.model.adapter.screenlocker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Pages of the app picker: one ready-made GridView per page. The list is kept by reference, so
 * grids added to it show after notifyDataSetChanged.
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<GridView> mGridViews;

	public MyViewPagerAdapter(Context context, ArrayList<GridView> gridViews) {
		mContext = context;
		mGridViews = gridViews;
	}

	@Override
	public int getCount() {
		return mGridViews == null ? 0 : mGridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView grid = mGridViews.get(position);
		if (grid.getParent() instanceof ViewGroup) {
			((ViewGroup) grid.getParent()).removeView(grid);
		}
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
