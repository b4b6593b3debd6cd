/*
 * Opens the album detail screen for a banner; a null banner or null content does nothing.
 */
package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;

public class AlbumPageSwitcher implements IPageSwitcher {

	@Override
	public void switchTo(Context ctx, BannerBean bannerBean) {
		if ((null != bannerBean) && (null != bannerBean.contentBean)) {
			// Content of any type other than AlbumBean makes this cast throw.
			AlbumDetailActivity.launch(ctx, (AlbumBean) bannerBean.contentBean,
					((AlbumBean) bannerBean.contentBean).contentMetaInfo);
		}
	}

}
