/*
 * Shows the header of the detail view for an ad item, built on DetailHeaderView. After inflation,
 * initView finds the thumbnail and loading views, sets the loading drawables, hides the inherited
 * title and menu areas, and sends thumbnail taps to AdUtil.adClickAction. setItem stores the
 * DetailAdBean and calls initData, which loads the image and fills the description flows. The
 * hot-count and favourite hooks do nothing, and masterContentHeight reports the thumbnail height.
 */
package com.ixdetro.picasso.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class DetailAdHeader extends DetailHeaderView {

	public DetailAdHeader(Context context) {
		super(context);
	}

	public DetailAdHeader(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public DetailAdHeader(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	private DetailAdBean mItem;

	private ImageView mThumb;
	private ImageView mThumbLoading;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * Must be called after inflation, because initData uses the views found in initView.
	 */
	public void setItem(DetailAdBean item) {
		mItem = item;
		initData();
	}

	@Override
	protected ItemBean getItemBean() {
		return mItem;
	}

	@Override
	protected void initData() {
		// The same params object is given to both the thumbnail and the loading image, so the
		// loading view covers exactly the thumbnail's area.
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mThumb.getLayoutParams();
		mThumb.setLayoutParams(params);
		mThumbLoading.setLayoutParams(params);

		final String url;
		url = mItem.imageURL;
		// The transparent_bg drawable is passed to the loader along with the URL.
		GlideUtil.loadImage(mContext, url, mThumb, R.drawable.transparent_bg);

		// The content type, description and links come from the item, and null is passed as the
		// third argument.
		mDescFlows.setData(mItem.metaInfo().type, mItem.desc, null, mItem.links);
	}

	@Override
	protected void initView() {
		super.initView();
		mThumbLoading = (ImageView) findViewById(R.id.bp_head_detail_img_loading);
		// Error is caught as well as Exception, so even an OutOfMemoryError while loading the
		// drawables only leaves the loading view without them.
		try {
			mThumbLoading.setBackgroundDrawable(getResources().getDrawable(R.drawable.loading_2ratio1));
			mThumbLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_detail));
		} catch (final Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		mThumb = (ImageView) findViewById(R.id.bp_head_detail_img);
		mThumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The item's ad and position are read at tap time, so they follow the latest
				// setItem.
				AdUtil.adClickAction(view.getContext(), mItem.adItem, mItem.position,null);
				LogUtil.i(view, "on click");
			}
		});

		mDescTitleRl.setVisibility(View.GONE);
		mMenuV.setVisibility(View.GONE);
	}

	@Override
	protected void increaseHot() {
	}

	@Override
	protected void favContent() {
	}

	@Override
	protected int masterContentHeight() {
		// getHeight is 0 until the thumbnail has been laid out.
		return mThumb.getHeight();
	}

	public static interface OnClickImageListener {
		public void onClick(final View v);
	}
}
