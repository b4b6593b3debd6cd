package com.ixdetro.picasso.view;

/**
 * A page whose content can be loaded again, e.g. after the user taps its tab a second time.
 */
public interface IRefreshPage {

	void refreshData();
}
