/*
 * Builds one fragment per page from a list of FragmentFactory objects and stores the page position
 * under "PrimaryIndex" in each fragment's arguments. A null factory list gives a count of zero.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixdetro.picasso.view.common.FragmentFactory;
import com.ixdetro.util.LogUtil;

import java.util.List;

public class NavFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<? extends FragmentFactory> mPageFactories;

    public NavFragmentPagerAdapter(FragmentManager fm, List<? extends FragmentFactory> pageFactories) {
        super(fm);

        mPageFactories = pageFactories;

        if (mPageFactories == null) {
            LogUtil.w(this, "NavPageAdapter", "pageFactories is null");
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null when the list or the factory at this position is null, or when the factory
        // creates no page.
        Fragment page = null;
        if (mPageFactories != null) {
            FragmentFactory pf = mPageFactories.get(position);
            if (pf == null) {
                LogUtil.w(this, "getItem", "no." + position + " pageFactory is null");
            } else {
                page = pf.createPage();
                if (page != null) {
                    // Any arguments the factory set are kept, and the index is added to them.
                    Bundle args = page.getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt("PrimaryIndex", position);
                    page.setArguments(args);
                }
            }
        }

        return page;
    }

    @Override
    public int getCount() {
        return mPageFactories == null ? 0 : mPageFactories.size();
    }
}
