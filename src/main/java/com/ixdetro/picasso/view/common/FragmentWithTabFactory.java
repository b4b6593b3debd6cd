package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Builds one fragment page of a pager together with its tab.
 */
public abstract class FragmentWithTabFactory implements TabFactory, FragmentFactory {

	@Override
	public abstract Fragment createPage();

	@Override
	public abstract View createTab(Context context);
}
