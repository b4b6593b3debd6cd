/*
 * Shows a list supplied by the caller through BaseGridListViewAdapter, with views and holders
 * built by the meta info's local factories. Every change method edits that same list in place and
 * then calls notifyDataSetChanged.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LocalItemListAdapter<T extends ItemBean> extends BaseGridListViewAdapter {

    protected ArrayList<T> mItems;

	protected LayoutInflater mInflater;

	protected ItemMetaInfo<T> mMetaInfo;

	/**
	 * The list reference is kept as given and not null-checked, so it must be non-null, and edits
	 * here also change the caller's list.
	 */
	public LocalItemListAdapter(Context context, ItemMetaInfo<T> metaInfo, ArrayList<T> items) {
		super(context);

		mInflater = LayoutInflater.from(context);

		mMetaInfo = metaInfo;

        mItems = items;
        setParams(mMetaInfo.columns, mMetaInfo.aspectRatio, mMetaInfo.margin, mMetaInfo.padding);
	}

    public ArrayList<T> getItems() {
        return mItems;
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * removeAll with the list itself empties it while keeping the same list instance.
     */
    public void setItems(List<T> items){
    	this.mItems.removeAll(this.mItems);
    	this.mItems.addAll(items);
    	notifyDataSetChanged();
    }
    
    public void addItems(T... items)  {
        for (T item : items) {
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Indexes are checked against the size at the moment of each removal, and earlier removals
     * shift later items. For example, on [a, b, c], removeItem(0, 1) removes a and then c.
     * intValue picks the index overload of remove.
     */
    public void removeItem(Integer... indexs) {
        for (Integer in : indexs) {
            if (in >= 0 && in < mItems.size()) {
                mItems.remove(in.intValue());
            }
        }
        notifyDataSetChanged();
    }

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}	

	@Override
	protected View getItemView(int position, View view, ViewGroup parent) {
		T item = mItems.get(position);
        ItemViewHolder<T> viewHolder = null;
        if (view == null) {
            view = mMetaInfo.createLocalItemView(mInflater, position, item);
            // The holder gets this adapter so it can call back into the list.
            viewHolder = mMetaInfo.createLocalItemViewHolder(view, position, item, this);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder<T>) view.getTag();
        }

        viewHolder.updateView(mContext, position, item);

        return view;
	}
}
