/*
 * Grid adapter for category entries, where each cell shows a name and a thumbnail loaded through
 * GlideUtil. addData appends entries and refreshes the grid, and the base class turns the item
 * count into rows. Cells are inflated once per slot and later rebound through a ViewHolder kept in
 * the view's tag.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter<T extends CategoryBean> extends BaseGridListViewAdapter {
    private List<T> mCategories = new ArrayList<>();
    private LinearLayout.LayoutParams mLParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    private LinearLayout.LayoutParams mRParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    public CategoryAdapter(Context context) {
        super(context);
        // Margins are in pixels: even positions get the wider gap on the left, odd positions on
        // the right.
        mLParams.setMargins(10, 5, 5, 5);
        mRParams.setMargins(5, 5, 10, 5);
    }

    public void addData(List<T> data) {
        // Appends to the current list and refreshes, which the base class turns into more rows.
        mCategories.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    @Override
    protected View getItemView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means the base class is creating the cell; its second call passes that view
        // back, and the ViewHolder in the tag is reused.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.category_item, parent, false);
            if (position % 2 == 0) {
                view.setLayoutParams(mLParams);
            } else {
                view.setLayoutParams(mRParams);
            }
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Binding runs on both paths, so the creating call already fills the name and image.
        T data = mCategories.get(position);
        holder.text.setText(data.name);
        GlideUtil.loadImage(mContext, data.thumbURL, holder.image);
        return view;
    }

    @Override
    public T getItem(int i) {
        return mCategories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id that the base class hands to click listeners.
        return i;
    }

    private class ViewHolder {
        ImageView image;
        TextView text;
    }
}
