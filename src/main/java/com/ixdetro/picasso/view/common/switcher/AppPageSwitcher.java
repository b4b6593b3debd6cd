package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;

import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.view.common.web.WebActivity;

public class AppPageSwitcher implements IPageSwitcher {

	@Override
	public void switchTo(Context ctx, BannerBean bannerBean) {
		if ((null != bannerBean) && (null != bannerBean.contentBean)) {
			// A type-17 banner carries an AppBean; like a tap on an app item, it opens the app's
			// target page. A null banner or null content opens nothing.
			AppBean app = (AppBean) bannerBean.contentBean;
			WebActivity.launch(ctx, app.target);
		}
	}

}
