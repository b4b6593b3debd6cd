package com.ixdetro.picasso.model.adapter.gridview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.view.composer.CPCateView;
import com.ij.tuwwu.R;

import java.util.ArrayList;

/**
 * Cells of the category chooser: one CPCateView per category, showing its name and selected state.
 * The list is shared with the dialog, which appends to it and toggles isSeleted before notifying.
 */
public class CateChoseAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<CategoryBean> mItems;

	public CateChoseAdapter(Activity activity, ArrayList<CategoryBean> items) {
		mActivity = activity;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public CategoryBean getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CPCateView view;
		if (convertView instanceof CPCateView) {
			view = (CPCateView) convertView;
		} else {
			view = (CPCateView) LayoutInflater.from(mActivity).inflate(R.layout.cp_cate_item, parent, false);
		}
		view.update(getItem(position));
		return view;
	}
}
