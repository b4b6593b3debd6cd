package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;

import com.ixdetro.picasso.view.common.PageWithTabFactory;

import java.util.List;

/**
 * Passes its context and page factories straight to NavPagerAdapter and adds no behaviour of its
 * own.
 */
public class UserFavPagerAdapter extends NavPagerAdapter {
    public UserFavPagerAdapter(Context context, List<PageWithTabFactory> pageFactories) {
        super(context, pageFactories);
    }
}
