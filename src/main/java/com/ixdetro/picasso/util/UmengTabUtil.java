package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;

/**
 * The online-config "cartoon" tab of a category screen: online parameter cartoon_cid names the category that gets
 * it, cartoon_tab_name and cartoon_tab_url its title and the web page it shows.
 */
public class UmengTabUtil {

	/** The id of the category that shows the cartoon tab, or null when none is configured. */
	public static String getCartoonCid(Context context) {
		return UmengOnlineUtil.getConfigParam(context, "cartoon_cid");
	}

	/** A web tab for the configured page, or null when its name or address is not configured. */
	public static <T extends ItemBean> PageWithTabFactory cartoonPageWithTabFactory(Context context, ItemMetaInfo<T> metaInfo) {
		String name = UmengOnlineUtil.getConfigParam(context, "cartoon_tab_name");
		String url = UmengOnlineUtil.getConfigParam(context, "cartoon_tab_url");
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
			return null;
		}
		return InnerWebPage.getFactory(metaInfo, url, name);
	}
}
