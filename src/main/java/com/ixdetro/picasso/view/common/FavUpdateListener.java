package com.ixdetro.picasso.view.common;

/**
 * Told when the favourite state of the shown item is known or has changed.
 */
public interface FavUpdateListener {

	void updateFav(boolean isFav);
}
