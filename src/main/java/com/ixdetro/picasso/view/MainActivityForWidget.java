package com.ixdetro.picasso.view;

/**
 * Launch target of the widgets' logo. A separate component so a widget tap starts the app the same
 * way the launcher icon does (splash, then home).
 */
public class MainActivityForWidget extends MainActivity {
}
