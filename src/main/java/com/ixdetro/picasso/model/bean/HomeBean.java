/*
 * Meta info for the home tab: it builds one shared ItemMetaInfo whose page list holds only the
 * HomePage factory. That list is created on first use and cached in a static field. readJson reads
 * nothing.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;

import com.ixdetro.picasso.view.HomePage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBean extends ItemBean {
	private static final long serialVersionUID = -8608545608663706862L;

	@Override
	public void readJson(JSONObject json) throws JSONException {
	}

	private static ItemMetaInfo<HomeBean> sMetaInfo;

	public static ItemMetaInfo<HomeBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<HomeBean>(HomeBean.class,
					1, "home",
					"home",
					R.string.home, R.layout.wp_item, R.layout.wp_local_item,
					R.color.main_wallpaper, R.drawable.selector_tab_wp,
					R.drawable.wp_album, R.drawable.selector_nav_home,
					R.color.selector_wp_tab_text, R.drawable.selector_btn_bg_wp,
					1, 0, 1, 3, 1.0F,
					1) {
				private static final long serialVersionUID = 2440315273650279410L;

				@Override
				public List<PageWithTabFactory> getPageFactories(Context context) {
					// The factory list is built once and the same list is returned on later calls,
					// whatever context is passed.
					if (sPageFactories == null) {
						sPageFactories = new ArrayList<PageWithTabFactory>();
						sPageFactories.add(HomePage.getFactory());
					}
					return sPageFactories;
				}
				
				@Override
				public List<String> getPageFactoriesIndexNames(Context context) {
					// Builds a new one-entry list on each call, and its single name "home" lines
					// up with the single factory.
					List<String> names = new ArrayList<String>();
					names.add("home");
					return names;
				}

			};
		}
		return sMetaInfo;
	}

	private static List<PageWithTabFactory> sPageFactories;
}
