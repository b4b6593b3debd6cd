/*
 * Records each fragment returned by the parent's getItem in an array slot for its position, so
 * getFragment can hand it back later; a slot stays null until getItem has run for it.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixdetro.picasso.view.common.FragmentFactory;

import java.util.List;

public class LocalPagerAdapter extends NavFragmentPagerAdapter{
	
	private Fragment[] mFragments;

	public LocalPagerAdapter(FragmentManager fm,
			List<? extends FragmentFactory> pageFactories) {
		super(fm, pageFactories);
		
		// The array size is fixed by the factory count, so pageFactories must be non-null here.
		mFragments = new Fragment[pageFactories.size()];
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = super.getItem(position);
		mFragments[position] = fragment;
		
		return fragment;
	}
	
	public Fragment getFragment(int position){
		return mFragments[position];
	}

}
