package com.ixdetro.view;

import android.view.MotionEvent;

/**
 * A layout that can tell whether a touch falls on one of its own children, so an enclosing
 * touchable layout only hands it events it will use.
 */
public interface TouchableViewGroup {

	/**
	 * @return true when the event's screen position lies inside one of this group's children
	 */
	boolean isOnViewTouchScope(MotionEvent event);
}
