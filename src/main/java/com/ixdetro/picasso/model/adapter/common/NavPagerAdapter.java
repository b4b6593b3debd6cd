/*
 * Builds pager views from PageWithTabFactory objects and caches those that implement INavPage in
 * mPages. instantiateItem reuses cached pages, and getPage creates them on demand. destroyItem
 * only detaches a view, so a cached page is added again the next time its position is shown.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;

import java.util.List;

public class NavPagerAdapter extends PagerAdapter {
    protected List<PageWithTabFactory> mPageFactories;

    protected INavPage[] mPages;

    protected Context mContext;

    public NavPagerAdapter(Context context, List<PageWithTabFactory> pageFactories) {
        mContext = context;

        mPageFactories = pageFactories;

        // A null or empty list leaves mPages null, so getPage then always returns null.
        if (mPageFactories == null || pageFactories.size() == 0) {
            LogUtil.w(this, "NavPageAdapter", "pageFactories is null");
        } else {
            mPages = new INavPage[pageFactories.size()];
        }
    }

    /**
     * Each page gets its position under "PageIndex"; subclasses can override this to add more
     * arguments.
     */
    protected Bundle makeArguments(int position) {
        Bundle args = new Bundle();
        args.putInt("PageIndex", position);

        return args;
    }

    private View initPage(int index) {
        View view = mPageFactories.get(index).createPage(mContext, makeArguments(index));
        // Only views that implement INavPage are cached, so other views are built anew on each
        // instantiateItem.
        if (mPages != null && view instanceof INavPage) {
            mPages[index] = (INavPage) view;
        }

        return view;
    }

    public INavPage getPage(int index) {
        INavPage page = null;
        if (mPages != null && index >= 0 && index < mPages.length) {
            page = mPages[index];
            if (page == null) {
                initPage(index);
            }
            page = mPages[index];
        }

        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        INavPage page = mPages[position];
        // A cached page is reused as its own view; otherwise initPage builds it and may cache it.
        View view = (page != null)?(View) page:initPage(position);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        page = mPages[position];
        if (page != null) {
            // The page is told about its pager only after it has been added to the container.
            page.onAttachPager((ViewPager) container);
        }

        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The cache entry is kept, so the same view can be added back later.
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    @Override
    public int getCount() {
        return mPageFactories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public INavPage[] getPages() {
        return mPages;
    }
}
