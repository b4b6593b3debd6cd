/*
 * Lists video wallpaper categories and opens VwCategoryActivity when a category is tapped. Factory
 * loads from the video category list URL using CategoryBean's meta info, a count of 0 and no
 * order. It takes tab colours from the item meta info and injects that meta info into each page it
 * creates. A tap is acted on only when the tapped bean's type matches the page's inherited
 * mMetaInfo type.
 */
package com.ixdetro.picasso.view.videowallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class VwCategoryPage<T extends ItemBean> extends ItemListView<CategoryBean> {
	private static final String TAG = VwCategoryPage.class.getSimpleName();
    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo);
    }

    /**
     * Meta info for the items inside a category, forwarded to VwCategoryActivity; it is separate
     * from the inherited mMetaInfo used in the type check.
     */
    protected ItemMetaInfo<T> mItemMetaInfo;

    public VwCategoryPage(Context context) {
        super(context);
    }

    public VwCategoryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setItemMetaInfo(ItemMetaInfo<T> itemMetaInfo) {
        mItemMetaInfo = itemMetaInfo;
    }

    @Override
    public void onGridItemClicked(View view, int position, long id) {
    	LogUtil.i(this, "onGridItemClicked", "position=" + position);
        // A position at or past the item count is ignored.
        if (position < mItems.size()) {
        	ItemBean bean = (ItemBean) mItems.get(position);
        	LogUtil.i(TAG, "bean restype = "  + bean.resType + " type = " +  bean.metaInfo().type + " mMetaInfo.type = " + mMetaInfo.type);
        	// Only beans whose meta type equals mMetaInfo.type open the category activity; any
        	// other tap does nothing.
        	if (bean.metaInfo().type == mMetaInfo.type) {
        		VwCategoryActivity.launchActivity(getContext(), mItems.get(position), mItemMetaInfo);
        	}
        }
    }

    @Override
    public String[] getURLs() {
        // Fixed URL segments, the same for every instance.
        return new String[] {"wallpaper", "category"};
    }

    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<CategoryBean> {
        protected ItemMetaInfo<T> mItemMetaInfo;

        protected Factory(ItemMetaInfo<T> itemMetaInfo) {
            // The superclass receives CategoryBean's meta info and the category list URL with a
            // count of 0 and a null order.
            super(CategoryBean.getMetaInfo(), UrlUtil.getVideoWpCategoryListUrl(), 0, null);
            mItemMetaInfo = itemMetaInfo;
        }

        @Override
        protected int getTabBgResId() {
            // Returns the item meta info's value as is, with no fallback when it is 0.
            return mItemMetaInfo.tabBgResId;
        }

        @Override
        protected int getTabColorResId() {
            return mItemMetaInfo.tabColorResId;
        }

        @Override
        protected ItemListView<CategoryBean> makePage(Context context) {
            // Created directly rather than inflated, with the item meta info set before the page
            // is returned.
            VwCategoryPage<T> view = new VwCategoryPage<T>(context);
            view.setItemMetaInfo(mItemMetaInfo);
            return view;
        }
        
        @Override
        public View createTab(Context context) {
        	// Unlike getTabBgResId, the selection bar always uses the home tab selector, and the
        	// label gets a fixed text colour and the bg_head background.
        	View tabView = LayoutInflater.from(context).inflate(R.layout.nav_tab,
                    null);
	        tabView.findViewById(R.id.tab_selected_v)
	                .setBackgroundResource(R.drawable.selector_tab_home);
	        TextView tabName = (TextView) tabView.findViewById(R.id.tab_name);
	        tabName.setText(getTabNameResId());
	        tabName.setTextColor(context.getResources().getColorStateList(
	                R.color.selector_tab_name_text));
	        tabName.setBackgroundResource(R.color.bg_head);
	        return tabView;
        }
    }
}
