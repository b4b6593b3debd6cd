/*
 * Shows a grid of local wallpaper albums, each cell a square cover image loaded through GlideUtil
 * above an HTML caption. getItemView inflates a cell only when the grid has none to recycle, keeps
 * its child views in a ViewHolder tag, and then always hands the holder to setView to bind the
 * album at that position. The album list is the caller's own reference and can be replaced through
 * setLocalWallpapers.
 */
package com.ixdetro.picasso.model.adapter.wallpaper;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpLocalAlbumBean;
import com.ixdetro.picasso.util.ContentUtil;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.util.List;

public class WpAutoChangeAlbumAdapter extends BaseGridListViewAdapter{

	private List<WpLocalAlbumBean> mLocalWallpapers;
	
	private int mItemHeight = 0;
	
	public WpAutoChangeAlbumAdapter(Context context, List<WpLocalAlbumBean> localWps){
		super(context);
		mLocalWallpapers = localWps;
		// Computed once per adapter and used for both width and height of the cover, so every
		// cover is square.
		mItemHeight = ContentUtil.getItemWidth(context, 2, 1);
	}
	
	@Override
	public int getItemCount() {
		return mLocalWallpapers.size();
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wp_local_album_item,parent, false);
			viewHolder = new ViewHolder();

			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.album_cover);
			// Size is set only when the cell is first inflated; recycled cells keep the params
			// they already have.
			viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(mItemHeight,mItemHeight));
			viewHolder.textView = (TextView) convertView.findViewById(R.id.album_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		setView(viewHolder, position);
		return convertView;
	}


	private void setView(ViewHolder viewHolder, int position) {
		// An out-of-range position returns early, so a recycled cell keeps showing whatever it was
		// last bound to.
		if(position<0 || position>=mLocalWallpapers.size()){
			return ;
		}

		WpLocalAlbumBean bean = mLocalWallpapers.get(position);
		GlideUtil.loadImage(mContext,bean.getWpLocalBean().filePath,viewHolder.imageView);

		String res = mContext.getResources().getString(R.string.album_num);
		// With cover "Nature", count 12 and an album_num string of "pics", this yields "Nature
		// <font color=\"#999999\" size=\"10\">| 12 pics</font>", so the count part is shown in
		// grey after Html.fromHtml.
		String fmtStr = String.format("%s <font color=\"#999999\" size=\"10\">| %s %s</font>",bean.getCover(),
				bean.getDbCount(),res);

		viewHolder.textView.setText(Html.fromHtml(fmtStr));

	}

	@Override
	public WpLocalAlbumBean getItem(int position) {
		return mLocalWallpapers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across changes to the list.
		return position;
	}

	public List<WpLocalAlbumBean> getLocalWallpapers() {
		return mLocalWallpapers;
	}

	public void setLocalWallpapers(List<WpLocalAlbumBean> localWallpapers) {
		mLocalWallpapers = localWallpapers;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
