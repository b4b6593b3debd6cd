/*
 * Provides a page listing portrait categories for one module, plus the factory that builds it as a
 * tab. getFactory wraps the meta-info of the items inside a category into a Factory. The Factory
 * loads the category list from that module's category URL, takes its tab resources from the same
 * meta-info, and hands the meta-info to each page it makes. Tapping a category whose type matches
 * the list's type logs a count and opens PortraitCategoryActivity.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.portrait.PortraitCategoryBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class PortraitCategoryPage<T extends ItemBean> extends ItemListView<PortraitCategoryBean> {
    private static final String TAG = PortraitCategoryPage.class.getSimpleName();
    /**
     * Meta-info of the items inside a category, kept apart from the list's own mMetaInfo. Only the
     * factory sets it, through setItemMetaInfo, so a page built with a constructor alone has it
     * null.
     */
    protected ItemMetaInfo<T> mItemMetaInfo;
    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo);
    }
    public PortraitCategoryPage(Context context) {
        super(context);
    }

    public PortraitCategoryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setItemMetaInfo(ItemMetaInfo<T> itemMetaInfo) {
        mItemMetaInfo = itemMetaInfo;
    }

    @Override
    public void onGridItemClicked(View view, int position, long id) {
        LogUtil.i(this, "onGridItemClicked", "position=" + position);
        ItemBean bean = mItems.get(position);
        LogUtil.i(TAG, "bean restype = " + bean.resType + " type = " + bean.metaInfo().type + " mMetaInfo.type = " + mMetaInfo.type);
        // Only entries whose meta type equals the list's type open a category; taps on any other
        // entry do nothing.
        if (bean.metaInfo().type == mMetaInfo.type) {
            PageAnaUtil.handleCount(view.getContext(), "home_category", mItems.get(position).name);
            PortraitCategoryActivity.launch(getContext(), mItems.get(position), mItemMetaInfo);
        }
    }

    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<PortraitCategoryBean> {
        protected ItemMetaInfo<T> mItemMetaInfo;
        protected Factory(ItemMetaInfo<T> itemMetaInfo) {
            // The list itself holds PortraitCategoryBean entries, and its URL comes from the
            // wrapped meta-info's module, so each module gets its own category list.
            super(PortraitCategoryBean.getMetaInfo(),
                    UrlUtil.getCateListUrl(itemMetaInfo.module),
                    0, null);
            mItemMetaInfo = itemMetaInfo;
        }

        @Override
        protected int getTabBgResId() {
            return mItemMetaInfo.tabBgResId;
        }

        @Override
        protected int getTabColorResId() {
            return mItemMetaInfo.tabColorResId;
        }

        @Override
        protected ItemListView<PortraitCategoryBean> makePage(Context context) {
            PortraitCategoryPage<T> page = new PortraitCategoryPage<T>(context);
            // The meta-info has to be attached here, because onGridItemClicked passes it on to the
            // category activity.
            page.setItemMetaInfo(mItemMetaInfo);
            return page;
        }
        @Override
        public View createTab(Context context) {
            // The tab uses fixed drawable and color resources; only the name comes from the base
            // factory's getTabNameResId.
            View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            tab.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
            TextView textView = (TextView) tab.findViewById(R.id.tab_name);
            textView.setText(getTabNameResId());
            textView.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
            textView.setBackgroundResource(R.color.bg_head);
            return tab;
        }

    }

}
