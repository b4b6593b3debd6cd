package com.ixdetro.picasso.view.nav;

import android.os.Bundle;

/**
 * One-buy web tab (UrlUtil.getOneBuyUrl): the plain NavWebFragment page, created through its own
 * instanceFragment so NavFragmentManager can cache it apart from the square tab.
 */
public class NavOneBuyWebFragment extends NavWebFragment {

	/**
	 * Kept public and empty so the framework can recreate the fragment. State comes from the
	 * arguments set in instanceFragment.
	 */
	public NavOneBuyWebFragment() {
	}

	public static NavOneBuyWebFragment instanceFragment(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, url);
		NavOneBuyWebFragment webFragment = new NavOneBuyWebFragment();
		webFragment.setArguments(bundle);
		return webFragment;
	}
}
