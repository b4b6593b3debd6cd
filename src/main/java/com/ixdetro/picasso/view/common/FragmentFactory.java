package com.ixdetro.picasso.view.common;

import android.support.v4.app.Fragment;

/**
 * Builds the fragment of one page of a fragment pager.
 */
public interface FragmentFactory {

	Fragment createPage();
}
