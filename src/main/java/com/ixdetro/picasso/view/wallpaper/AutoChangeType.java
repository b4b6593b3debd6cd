package com.ixdetro.picasso.view.wallpaper;

/** The outcome of toggling automatic change: switched on or switched off. */
public enum AutoChangeType {
	OpenAutoChange, CloseAutoChange
}
