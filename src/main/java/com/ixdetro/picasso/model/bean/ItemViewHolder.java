package com.ixdetro.picasso.model.bean;

import android.content.Context;

/**
 * Holds the views of one list item and binds an item to them.
 */
public interface ItemViewHolder<T extends ItemBean> {

	void updateView(Context context, int position, T item);

}
