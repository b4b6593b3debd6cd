/*
 * Opens a web screen at the URL of a banner's WebBean content; a null banner or null content does
 * nothing, and other content types make the cast throw.
 */
package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;

import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.WebBean;
import com.ixdetro.picasso.view.common.web.WebActivity;

public class WebPageSwitcher implements IPageSwitcher {

	@Override
	public void switchTo(Context ctx, BannerBean bannerBean) {
		if ((null != bannerBean) && (null != bannerBean.contentBean)) {
			WebBean web = (WebBean) bannerBean.contentBean;
			WebActivity.launch(ctx, web.url);
		}
	}

}
