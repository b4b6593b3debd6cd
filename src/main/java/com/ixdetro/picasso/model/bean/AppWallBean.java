/*
 * Meta info for an app wall whose tabs come from ad configuration; readJson reads nothing, so the
 * bean carries no data of its own. Its page factories are built once into a static list. When ads
 * are enabled those are the ad tabs, and when ads are off or none are added, a single inner web
 * page for the default app wall URL takes their place. The tab names are collected alongside in
 * mAdTabNames.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWallBean extends ItemBean {

	private static final long serialVersionUID = -1328594795814359424L;

	private static ItemMetaInfo<AppWallBean> sMetaInfo;

	private static List<PageWithTabFactory> sPageFactories;

	public AppWallBean() {
		super();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {

	}

	@Override
	public ItemMetaInfo<AppWallBean> metaInfo() {
		return getMetaInfo();
	}

	public static ItemMetaInfo<AppWallBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<AppWallBean>(AppWallBean.class, 17,
					"appwall", "appwall", R.string.application, 0, 0,
					R.color.main_application, R.drawable.selector_tab_app, 0,
					R.drawable.selector_nav_app, R.color.selector_tab_name_text, 
					R.drawable.selector_btn_bg_app, 5, 0, 0, 0,
					0.0f, 0) {

				private static final long serialVersionUID = 4834816011732753248L;

				@Override
				public List<PageWithTabFactory> getPageFactories(
						final Context context) {

					// The list is built only on the first call, and later calls return the same
					// list whatever context they pass.
					if (sPageFactories == null) {
						sPageFactories = new ArrayList<PageWithTabFactory>();

						LogUtil.i("AppWallBean", 
								"AdUtil.getAppDetailConfig() = " + AdUtil.getAppDetailConfig());
						
						if (Const.PARAMS.HAS_AD) {
							AdUtil.metaPageTabs(mAdTabNames, sPageFactories, this);
						}
					}

					// 如果获取的广告为空,默认加一个Web页面
					if (sPageFactories.isEmpty()) {
						// The default page is added together with its tab name, which keeps
						// mAdTabNames in step with the factory list.
						sPageFactories.add(InnerWebPage.getFactory(this,
								UrlUtil.getAppWallDefaultURL(context),
								R.string.application));
						mAdTabNames.add("application");
					}

					return sPageFactories;
				}

				@Override
				public List<String> getPageFactoriesIndexNames(Context context) {
					// Returns a fresh copy of the tab names, so callers may change it without
					// touching mAdTabNames; ad tab names are appended when ads are on.
					List<String> names = new ArrayList<String>();

					names.addAll(mAdTabNames);

					// 若启动广告，加入广告标签
					if (Const.PARAMS.HAS_AD) {
						AdUtil.metaPageTabNames(names, sPageFactories, this);
					}

					return names;
				}
			};
		}

		return sMetaInfo;
	}
}
