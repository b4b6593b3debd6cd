/*
 * RecyclerView adapter showing titles, each with a name and an icon loaded through GlideUtil, and
 * reporting taps to an optional listener with the tapped position. The list passed in is held, not
 * copied, so the caller's changes show only after the adapter is notified.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.util.List;

public class CommentTitleAdapter extends RecyclerView.Adapter<CommentTitleAdapter.TitleHolder> {

    private Context mContext;
    private List<TitleBean> mTitleBeans;
    private OnItemClickListener mListener;

    public CommentTitleAdapter(Context context, List<TitleBean> beans) {
        mContext = context;
        mTitleBeans = beans;
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item layout's root loses its layout attributes and the
        // row gets RecyclerView's default params.
        return new TitleHolder(View.inflate(mContext, R.layout.detail_comment_title_item, null));
    }

    @Override
    public void onBindViewHolder(TitleHolder holder, final int position) {
        holder.name.setText(mTitleBeans.get(position).name);
        GlideUtil.loadImage(mContext, mTitleBeans.get(position).iconUrl, holder.icon);
        // The click handler keeps the position from this bind. It looks up the listener only at
        // click time, so the listener may be set after binding.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTitleBeans.size();
    }

    /**
     * Replaces the context used for later inflating and image loading.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView name;
        public ImageView icon;

        public TitleHolder(View itemView) {
            super(itemView);
            view = itemView;
            name = (TextView) itemView.findViewById(R.id.comment_title_name_tv);
            icon = (ImageView) itemView.findViewById(R.id.comment_title_icon_iv);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
