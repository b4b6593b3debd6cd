/*
 * Shows a user's favourite albums as a tabbed list page built on the shared favourite-album page.
 * The single factory method fixes 30 items per request, "new" order, and no banner or filter, and
 * uses the meta info's name as the tab title. createTab inflates a shared tab layout with a white
 * title background. The touch handler adjusts intercept requests only when the list is at its top.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.FavAlbumContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class AnotherFavAlbumContengPage extends FavAlbumContentPage {
	private static final String tag = AnotherFavAlbumContengPage.class
			.getSimpleName();

	/**
	 * 拼接接口的 Facotry。
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
			ItemMetaInfo<T> metaInfo, String requestURL) {
		return new Factory<T>(metaInfo, requestURL, 30, "new", false, false,
				null, metaInfo.nameResId);
	}

	protected static class Factory<T extends ItemBean> extends
			FavAlbumContentPage.Factory<T> {
		public Factory(ItemMetaInfo<T> metaInfo, String requestURL,
				int reqestCount, String requestOrder, boolean hasBanner,
				boolean hasFilterNav, ArrayList<String> bannerTagIds,
				int tabNameResId) {
			super(metaInfo, requestURL, reqestCount, requestOrder, hasBanner,
					hasFilterNav, bannerTagIds, tabNameResId);

		}

		@Override
		public View createTab(Context ctx) {
			View tabView = LayoutInflater.from(ctx).inflate(R.layout.nav_tab,
					null);
			// The selected-state indicator takes its background from the factory's tab background
			// resource.
			View selectedIndicator = tabView.findViewById(R.id.tab_selected_v);
			selectedIndicator.setBackgroundResource(getTabBgResId());

			TextView nameTV = (TextView) tabView.findViewById(R.id.tab_name);
			// 导航栏背景
			nameTV.setBackgroundResource(R.color.WHITE);

			nameTV.setText(getTabNameResId());
			// 导航栏导航项颜色
			nameTV.setTextColor(ctx.getResources().getColorStateList(
					getTabColorResId()));
			return tabView;
		}

		@Override
		protected ItemListView<T> makePage(Context ctx) {
			// Each page this factory builds is of this subclass, so the touch override below
			// applies.
			return new AnotherFavAlbumContengPage(ctx);
		}
	}

	public AnotherFavAlbumContengPage(Context context) {
		super(context);
	}

	public AnotherFavAlbumContengPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		 // Away from the top, the touch goes to the base handling with intercept requests left as
		 // they were.
		 if (atTop()) {
			 getParent().requestDisallowInterceptTouchEvent(false);
			 requestDisallowInterceptTouchEvent(true);
		 }
		return super.onTouchEvent(ev);
	}
}
