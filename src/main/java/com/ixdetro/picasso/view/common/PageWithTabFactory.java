package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Builds one page of a view pager together with its tab. args carries the page's settings, e.g.
 * its index in the pager (see NavPagerAdapter); it may be null.
 */
public abstract class PageWithTabFactory implements TabFactory {

	public PageWithTabFactory() {
	}

	public abstract View createPage(Context context, Bundle args);

	@Override
	public abstract View createTab(Context context);
}
