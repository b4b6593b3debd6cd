package com.ixdetro.picasso.observer;

/**
 * Watches a value of the app, e.g. the user id or the push id. type names the value; the old and
 * new values are passed as strings, empty when unset.
 */
public abstract class DataObserver {

	public abstract void onChange(int type, String oldParam, String newParam);
}
