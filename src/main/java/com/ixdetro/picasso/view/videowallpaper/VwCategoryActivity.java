/*
 * Shows the video wallpapers of a single category in two tabs, newest and hottest. launchActivity
 * puts the category and item meta info into the intent extras. getFactories builds both tab
 * factories once, records a matching tab key for each, and then calls initDiyTab.
 */
package com.ixdetro.picasso.view.videowallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;

import java.util.ArrayList;
import java.util.List;

public class VwCategoryActivity<T extends ItemBean> extends CategoryActivity {
	private static final String TAG = VwCategoryActivity.class.getSimpleName();

    private static final String CATEGORY_ARGUMENT = "Category";

    public static <T extends ItemBean> void launchActivity(Context context,
            CategoryBean category, ItemMetaInfo<T> metaInfo) {
        Bundle arguments = new Bundle();
        // Both values go into the Bundle as Serializable, so the category and meta info types must
        // be serializable.
        arguments.putSerializable(CATEGORY_ARGUMENT, category);
        arguments.putSerializable("MetaInfo", metaInfo);

        Intent intent = new Intent(context, VwCategoryActivity.class);
        intent.putExtras(arguments);
        context.startActivity(intent);
    }

    @Override
    protected List<PageWithTabFactory> getFactories() {
        // The list is built only on the first call; later calls return the cached factories.
        if (mFactories == null) {
            mFactories = new ArrayList<PageWithTabFactory>();
            // Both tabs use the same category URL and differ only in the order argument, "new"
            // here and "hot" below.
            mFactories.add(ContentPage.getFactoryForListHome(VwBean.getMetaInfo(),
                    UrlUtil.getVideoWpCategoryItemListUrl(((CategoryBean) mCategory).id),false, false, null,
                    "最新", "new"));
            // Each tab key is added right after its factory, so the two lists stay index-aligned.
            mTabNames.add("new");
            mFactories.add(ContentPage.getFactoryForListHome(VwBean.getMetaInfo(),
                    UrlUtil.getVideoWpCategoryItemListUrl(((CategoryBean) mCategory).id),false, false, null,
                    "热门", "hot"));
            mTabNames.add("hot");
            initDiyTab();
        }
        return mFactories;
    }
}
