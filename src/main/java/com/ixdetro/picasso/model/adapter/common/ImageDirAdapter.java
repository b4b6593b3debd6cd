/*
 * Shows a list of image directory beans in an AdapterView, with ImageDirBean's meta info creating
 * each row view and its view holder.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;

import java.util.ArrayList;
import java.util.List;

public class ImageDirAdapter extends BaseAdapter {
	private Context mContext;
	
	protected List<ImageDirBean> mItems = new ArrayList<ImageDirBean>();
	
	
	public ImageDirAdapter(Context context, List<ImageDirBean> items) {
		mContext = context;
		mItems = items;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view and its holder are built only when no recycled view is given; every call then
		// rebinds the holder stored in the tag to the current bean.
		if(convertView == null) {
			LayoutInflater inflater =  LayoutInflater.from(mContext);
			convertView = ImageDirBean.getMetaInfo().createItemView(inflater,position, mItems.get(position));
			convertView.setTag(ImageDirBean.getMetaInfo().createItemViewHolder(convertView, position, mItems.get(position)));
		}
		((ItemViewHolder<ImageDirBean>)convertView.getTag()).updateView(mContext, position, mItems.get(position));
		return convertView;
	}
	
}
