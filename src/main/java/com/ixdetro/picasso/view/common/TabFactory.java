package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.View;

/**
 * Builds the tab view of one page for a NavBarLayoutView.
 */
public interface TabFactory {

	View createTab(Context context);
}
