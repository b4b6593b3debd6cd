/*
 * Opens the item detail screen for a banner by wrapping its single content bean in a list.
 */
package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;

import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.view.common.DetailActivity;

import java.util.ArrayList;

public class DetailPageSwitcher implements IPageSwitcher {

	@Override
	public void switchTo(Context ctx, BannerBean bannerBean) {
		if ((null != bannerBean) && (null != bannerBean.contentBean)) {
			ArrayList<ItemBean> beans = new ArrayList<ItemBean>();
			beans.add(bannerBean.contentBean);
			// Index 0 picks the only item in the one-element list.
			DetailActivity.launch(ctx, null, null, beans, 0);
		}
	}

}
