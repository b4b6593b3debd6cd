package com.ixdetro.picasso.view;

/**
 * Receives the vertical drag offsets of a scrolling child, so an enclosing layout can move along
 * (for example to show or hide a search bar).
 */
public interface Scrollable {

	/**
	 * @param deltaY pixels moved since the last call; positive when the finger moves up
	 */
	void onScroll(float deltaY);
}
