/*
 * Shows a list of a user's favourite items using shared content-page behaviour. The factories fix
 * 30 items per request, "new" order, and no banner or filter. Each tab view is inflated from a
 * shared layout with a white title background. When the list is at its top, the touch handler
 * changes intercept requests before normal handling runs.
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
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class AnotherContentPage extends ContentPage {
	private static final String tag = "AnotherContentPage";

	/**
	 * 拼接接口的 Factory。
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
			ItemMetaInfo<T> metaInfo, String requestURL) {
		// Uses the meta info's own name as the tab title. The overload below takes an explicit
		// title id instead.
		return new Factory<T>(metaInfo, requestURL, 30, "new", false, false,
				null, metaInfo.nameResId);
	}

	/** 
	 * 添加 Tab 标题资源 ID。
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
			ItemMetaInfo<T> metaInfo, String requestURL, int tabNameResId) {
		return new Factory<T>(metaInfo, requestURL, 30, "new", false, false,
				null, tabNameResId);
	}

	protected static class Factory<T extends ItemBean> extends
			ContentPage.Factory<T> {
		public Factory(ItemMetaInfo<T> metaInfo, String requestURL,
				int requestCount, String reqestOrder, boolean hasBanner,
				boolean hasFilter, ArrayList<String> bannerTagIDs,
				int tabNameResId) {
			super(metaInfo, requestURL, requestCount, reqestOrder, hasBanner,
					hasFilter, bannerTagIDs, tabNameResId);
		}

		@Override
		protected ItemListView<T> makePage(Context ctx) {
			return new AnotherContentPage(ctx);
		}

		@Override
		public View createTab(Context ctx) {
			// A null root means the layout root's own layout_ attributes are not applied until the
			// tab is added to a parent.
			View tabView = LayoutInflater.from(ctx).inflate(R.layout.nav_tab,
					null);
			View selectedIndicator = tabView
					.findViewById(R.id.tab_selected_v);
			// The indicator's background comes from the factory's tab background resource.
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
	}

	public AnotherContentPage(Context context) {
		super(context);
	}

	public AnotherContentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Intercept requests change only at the top of the list. Elsewhere the touch goes straight
		// to the base handling.
		if (atTop()) {
			getParent().requestDisallowInterceptTouchEvent(false);
			requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(ev);
	}
}
