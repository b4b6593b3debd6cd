package com.ixdetro.picasso.view;

import android.support.v4.view.ViewPager;

/**
 * A page inside a pager of tabs. The pager tells it when it is attached, switched in or out, and
 * when scrolling has stopped, so the page can load lazily.
 */
public interface INavPage {

	/**
	 * @return the analytics path of the page
	 */
	String[] getURLs();

	/**
	 * The pager has come to rest.
	 */
	void onScrollIDLE();

	/**
	 * Scroll the content back to the top.
	 */
	void onScrollTop();

	/**
	 * This page became the current one; oldIndex was the current index before.
	 */
	void onSwitchIn(int oldIndex);

	/**
	 * This page stopped being the current one; newIndex is the current index now.
	 */
	void onSwitchOut(int newIndex);

	/**
	 * The page was put into pager.
	 */
	void onAttachPager(ViewPager pager);
}
