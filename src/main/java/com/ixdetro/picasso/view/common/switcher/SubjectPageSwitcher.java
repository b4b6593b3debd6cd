package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;

import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.view.common.SubjectActivity;

public class SubjectPageSwitcher implements IPageSwitcher {

	@Override
	public void switchTo(Context ctx, BannerBean bannerBean) {
		if ((null != bannerBean) && (null != bannerBean.contentBean)) {
			// A type-8 banner carries a SubjectBean. A null banner or null content opens nothing.
			SubjectActivity.launch(ctx, (SubjectBean) bannerBean.contentBean);
		}
	}

}
