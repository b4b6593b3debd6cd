package com.ixdetro.picasso.view.screenlocker;

/**
 * Asked in turn when the lock screen unlocks.
 */
public interface OnUnlockListener {

	/**
	 * @return true when this listener handled the unlock, which stops the remaining listeners
	 */
	boolean onUnlock();
}
