package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;

import com.ixdetro.picasso.model.bean.BannerBean;

/**
 * Opens the target of a banner; PageSwitcherFactory picks the implementation by banner type.
 */
public interface IPageSwitcher {

	void switchTo(Context ctx, BannerBean bannerBean);
}
