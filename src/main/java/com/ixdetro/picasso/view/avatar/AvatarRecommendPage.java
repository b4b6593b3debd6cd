/*
 * Shows a recommended-units list for one item module as a tab page. The static getFactory returns
 * a Factory that configures the base list with the module's recommend URL. makePage creates each
 * page, gives it the module's meta info and optionally tints its background. The meta info is used
 * for the tab's background and colour resources and as the module name returned by getURLs.
 */
package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;

public class AvatarRecommendPage<T extends ItemBean> extends
		ItemListView<UnitBean> {
	private static final String tag = AvatarRecommendPage.class
			.getSimpleName();

	protected ItemMetaInfo<T> mItemMetaInfo;

	public static <T extends ItemBean> PageWithTabFactory getFactory(
			ItemMetaInfo<T> metaInfo, int bgResId) {
		return new Factory<T>(metaInfo, bgResId);
	}

	public AvatarRecommendPage(Context context) {
		super(context);
	}

	public AvatarRecommendPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Base parsing runs for its side effects, and the result reported upward is always true.
	 */
	protected boolean parseJsonForHeaderView(final String resultString) {
		super.parseJsonForHeaderView(resultString);
		return true;
	}

	protected void setItemMetaInfo(ItemMetaInfo<T> itemMetaInfo) {
		mItemMetaInfo = itemMetaInfo;
	}

	/**
	 * Before setItemMetaInfo is called, the module entry is an empty string.
	 */
	public String[] getURLs() {
		return new String[] {
				mItemMetaInfo == null ? "" : mItemMetaInfo.module, tag };
	}

	public void refreshData() {
		super.refreshData();
	}

	protected static class Factory<T extends ItemBean> extends
			ItemListView.Factory<UnitBean> {

		protected ItemMetaInfo<T> mItemMetaInfo;
		protected int mBgResId;

		/**
		 * The module is read here, so a null itemMetaInfo fails at construction time.
		 */
		protected Factory(ItemMetaInfo<T> itemMetaInfo, int bgResId) {
			super(UnitBean.getMetaInfo(), UrlUtil
					.getRecommendListUrl(itemMetaInfo.module), 6, null);
			mItemMetaInfo = itemMetaInfo;
			mBgResId = bgResId;
		}

		protected int getTabBgResId() {
			return mItemMetaInfo.tabBgResId;
		}

		protected int getTabColorResId() {
			return mItemMetaInfo.tabColorResId;
		}

		protected ItemListView<UnitBean> makePage(Context context) {
			AvatarRecommendPage<T> page = new AvatarRecommendPage<T>(context);
			page.setItemMetaInfo(mItemMetaInfo);
			// A resource id of 0 or below leaves the page background unchanged.
			if (mBgResId > 0) {
				page.setBackgroundColor(context.getResources().getColor(
						mBgResId));
			}
			return page;
		}
	}
}
