/*
 * Feeds a grid of items to a base grid adapter, taking the column count, aspect ratio, margin and
 * padding from an ItemMetaInfo and keeping the items in a list supplied by the caller. The meta
 * info builds each cell's view and holder, and the holder is given the activity's click listener
 * so per-item actions reach the activity. Recycled cells reuse the holder kept in the view tag and
 * only rebind their data.
 */
package com.ixdetro.picasso.model.adapter.livewallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.view.livewallpaper.LwThirdLocalActivity;

import java.util.ArrayList;
import java.util.List;

public class LwThirdItemListAdapter<T extends ItemBean> extends BaseGridListViewAdapter {
    protected ItemMetaInfo<T> mMetaInfo;
    protected ArrayList<T> mItems;
    protected LayoutInflater mInflater;

	private LwThirdLocalActivity.ItemOpOnClickListener mListener;

    public LwThirdItemListAdapter(Context context, ItemMetaInfo<T> metaInfo, ArrayList<T> items, LwThirdLocalActivity.ItemOpOnClickListener listener) {
        super(context);
        this.mInflater = LayoutInflater.from(context);
        this.mMetaInfo = metaInfo;
        // The list is kept by reference, so getItems hands back this same list, and outside
        // changes to it show after the next notify.
        this.mItems = items;
		this.mListener = listener;

        setParams(mMetaInfo.columns, mMetaInfo.aspectRatio, mMetaInfo.margin, mMetaInfo.padding);
    }

    public ArrayList<T> getItems() {
        return mItems;
    }

    public void addItems(List<T> items){
        mItems.addAll(items);
        notifyDataSetChanged();
    }
    
    public void setItems(List<T> items){
    	// Clears the list in place so callers holding the result of getItems keep seeing it; if
    	// items is this same list, it ends up empty because it is cleared before the copy.
    	mItems.removeAll(mItems);
    	mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(T...params){
        for (T item : params)
            mItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        T item = mItems.get(position);
        ItemViewHolder<T> viewHolder;

        // Only a fresh cell gets a new holder, and it is stored as the tag that the else branch
        // casts back, so the tag must stay the holder.
        if(convertView == null){

            convertView = mMetaInfo.createLocalItemView(mInflater, position, item);

			viewHolder = mMetaInfo.createLwThirdLocalItemViewHolder(convertView, position, item, mListener);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ItemViewHolder<T>) convertView.getTag();

        }

        viewHolder.updateView(mContext, position, item);
        return convertView;
    }
}
