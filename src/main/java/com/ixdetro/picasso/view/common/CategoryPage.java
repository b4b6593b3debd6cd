/*
 * Shows a module's category list as an ItemListView page and opens CategoryActivity for a tapped
 * category. The factory pairs the category list URL for the item meta info's module with that meta
 * info, supplies its tab background and colour resources, and passes the meta info into each page
 * it makes. A page opens the category only when the tapped bean's meta type equals the page's own
 * mMetaInfo type.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;

public class CategoryPage<T extends ItemBean> extends ItemListView<CategoryBean> {

    private static final String TAG = CategoryPage.class.getSimpleName();

    /**
     * Callers get a tab factory for the category list of metaInfo's module; each page it makes
     * receives the same metaInfo.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo);
    }

    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<CategoryBean> {
        protected ItemMetaInfo<T> mItemMetaInfo;

        protected Factory(ItemMetaInfo<T> itemMetaInfo) {
            // The list is loaded with the category bean's meta info from the module's category
            // list URL; the 0 and null arguments are passed to ItemListView.Factory unchanged.
            super(CategoryBean.getMetaInfo(), UrlUtil.getCateListUrl(itemMetaInfo.module), 0, null);
            mItemMetaInfo = itemMetaInfo;
        }

        @Override
        protected int getTabBgResId() {
            // Tab styling comes from the item meta info, not the category meta info, so the tab
            // matches the module it belongs to.
            return mItemMetaInfo.tabBgResId;
        }

        @Override
        protected int getTabColorResId() {
            return mItemMetaInfo.tabColorResId;
        }

        @Override
        protected ItemListView<CategoryBean> makePage(Context context) {

            // The item meta info is set right after construction so a click never sees it unset.
            CategoryPage<T> page = new CategoryPage<T>(context);
            page.setItemMetaInfo(mItemMetaInfo);
            return page;
        }
    }

    protected ItemMetaInfo<T> mItemMetaInfo;

    public CategoryPage(Context context) {
        super(context);
    }

    public CategoryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setItemMetaInfo(ItemMetaInfo<T> itemMetaInfo) {
        mItemMetaInfo = itemMetaInfo;
    }

    @Override
    public void onGridItemClicked(View v, int position, long itemId) {
        LogUtil.i(this, "onGridItemClicked", "position=" + position);
        // The position indexes mItems directly, so it must be a valid list index.
        ItemBean bean = mItems.get(position);
        LogUtil.i(TAG,"bean restype = "+bean.resType+" type = "+bean.metaInfo().type +" mMetaInfo.type = "+mMetaInfo.type);
        // Beans whose meta type differs from the page's list type are ignored, and only a matching
        // category is launched with the stored item meta info.
        if (bean.metaInfo().type == mMetaInfo.type) {
            CategoryActivity.launch(getContext(), mItems.get(position), mItemMetaInfo);
        }

    }

}
