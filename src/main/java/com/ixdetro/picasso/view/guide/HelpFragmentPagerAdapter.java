/*
 * Routes the pager's page lookups to the abstract help hooks, so each page fragment and the page
 * total come from the subclass.
 */
package com.ixdetro.picasso.view.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter for help/guide pages: subclasses give the pages through getHelpItem and
 * getHelpCount.
 */
public abstract class HelpFragmentPagerAdapter extends FragmentPagerAdapter {

	public HelpFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public abstract Fragment getHelpItem(int position);

	public abstract int getHelpCount();

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for this
		// position yet, so the fragment returned should be a new one.
		return getHelpItem(position);
	}

	@Override
	public int getCount() {
		return getHelpCount();
	}
}
