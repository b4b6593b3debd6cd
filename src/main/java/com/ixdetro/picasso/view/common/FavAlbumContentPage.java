/*
 * A content list page that shows the current user's favourited items. Its factories fix 30 items
 * per request, order "new", no banner and no tag list, and the page adds the user's uid to the
 * request params. Tapping an album cell opens that album's detail screen.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;

public class FavAlbumContentPage<T extends ItemBean> extends ContentPage<T> {

	private static final String tag = FavAlbumContentPage.class.getSimpleName();

	/**
	 * Takes the filter choice from the caller and the page name from info.nameResId.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
			ItemMetaInfo<T> info, String requestURL, boolean hasFilter) {
		return new Factory<T>(info, requestURL, 30, "new", false,hasFilter,
				null, info.nameResId);

	}

	/**
	 * Takes the page name from the caller and always turns filtering off.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
			ItemMetaInfo<T> info, String requestURL, int nameResId) {
		return new Factory<T>(info, requestURL, 30, "new", false, false,
				null, nameResId);

	}

	public static class Factory<T extends ItemBean> extends
			ContentPage.Factory<T> {

		public Factory(ItemMetaInfo<T> metaInfo, String requestURL,
				int requestCount, String requestOrder, boolean hasBanner,
				boolean hasFilter, ArrayList<String> tagsDB, int resId) {

			super(metaInfo, requestURL, requestCount, requestOrder, hasBanner,hasFilter,
					tagsDB, resId);

		}

		@Override
		protected ItemListView<T> makePage(Context context) {
			// Makes the base factory produce this subclass instead of a plain page.
			return new FavAlbumContentPage<T>(context);
		}

	}

	public FavAlbumContentPage(Context context) {
		this(context, null);
	}

	public FavAlbumContentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onGridItemClicked(View view, int position, long id) {
		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		// Only AlbumBean items respond to a tap; other ItemBean types are ignored.
		if (mItems.get(position) instanceof AlbumBean) {
			final AlbumBean albumBean = (AlbumBean) mItems.get(position);
			AlbumDetailActivity.launch(getContext(), albumBean, albumBean.contentMetaInfo);
		}
	}

	@Override
	public String[] getURLs() {
		// The first entry falls back to an empty string when no meta info is set.
		String[] requestString = new String[] {
				mMetaInfo == null ? "" : mMetaInfo.module, tag };
		return requestString;
	}
	@Override
	protected void initParams(Bundle arg) {
		super.initParams(arg);
		// The uid goes in after the superclass call, so it is added to the params as the
		// superclass left them; resetParams repeats this for the same reason.
		mRequestParams.put("uid", UserUtil.getInstance().getUid());
	}
	@Override
	protected void resetParams() {
		super.resetParams();
		mRequestParams.put("uid", UserUtil.getInstance().getUid());
	}
}
