/*
 * A home-screen variant of the inner web page, whose nested factory builds a navigation tab styled
 * for the home header. The static getHomeFactory overloads create that factory from a URL plus
 * either a string resource id or a plain name, and return it as a PageWithTabFactory.
 */
package com.ixdetro.picasso.view.common.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class HomeInnerWebPage<T extends ItemBean> extends InnerWebPage {

	private static final String TAG = HomeInnerWebPage.class.getSimpleName();

	public static class HomeWebPageFactory<T extends ItemBean> extends
			WebPageFactory {

		protected HomeWebPageFactory(ItemMetaInfo metaInfo, String url,
				int nameResId) {
			super(metaInfo, url, nameResId);
		}

		protected HomeWebPageFactory(ItemMetaInfo metaInfo, String url,
				String navName) {
			super(metaInfo, url, navName);
		}

		protected HomeWebPageFactory(ItemMetaInfo metaInfo, AdAppDetailBean bean) {
			super(metaInfo, bean);
		}

		@Override
		public View createTab(Context ctx) {
			// Inflated with no parent, so layout params on the XML root are not applied.
			View tabView = LayoutInflater.from(ctx).inflate(R.layout.nav_tab,
					null);
			View selectedView = tabView.findViewById(R.id.tab_selected_v);
			// The selection indicator gets the background that the factory's base class supplies.
			selectedView.setBackgroundResource(getTabBgResId());
			TextView tv = (TextView) tabView.findViewById(R.id.tab_name);
			tv.setSingleLine(true);
			tv.setLines(1);
			// A non-empty name given as text takes priority; otherwise the tab shows the string
			// resource id.
			if (!TextUtils.isEmpty(mNavName)) {
				tv.setText(mNavName);
			}else {
				tv.setText(getTabNameResId());
			}
			tv.setTextColor(ctx.getResources().getColorStateList(
					getTabColorResId()));
			// The 3 dp bottom padding is converted to pixels for the device density.
			tv.setPadding(0, 0, 0, DeviceUtil.dip2px(ctx, 3));
			tv.setBackgroundResource(R.color.bg_head);
			return tabView;
		}

	}

	public static <T extends ItemBean> PageWithTabFactory getHomeFactory(
			ItemMetaInfo<T> metaInfo, String url, int nameResId) {
		return new HomeWebPageFactory<T>(metaInfo, url, nameResId);
	}

	public static <T extends ItemBean> PageWithTabFactory getHomeFactory(
			ItemMetaInfo<T> metaInfo, String url, String webName) {
		return new HomeWebPageFactory<T>(metaInfo, url, webName);
	}

	public HomeInnerWebPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
