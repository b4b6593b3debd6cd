package com.ixdetro.picasso.view;

/**
 * A page of search results that follows the keyword of its KeywordActivity.
 */
public interface IKeywordPage {

	/**
	 * The keyword changed: load the results for the new one.
	 */
	void notifyKeywordChanged();

	/**
	 * @return true if the keyword differs from the one the content was loaded for
	 */
	boolean keywordChangeed();

	void clearAllContent();
}
