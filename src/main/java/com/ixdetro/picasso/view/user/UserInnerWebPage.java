/*
 * A web page tab for user screens that reloads its current URL each time it is switched in, along
 * with a factory that builds these pages and their navigation tabs. getWebFactory returns a
 * factory holding the metadata, URL and tab name resource. Its createPage inflates the page
 * layout, puts the ad bean and URL into a bundle and calls initView. Its createTab inflates a tab
 * whose background and text colors come from explicit resource ids, or from the defaults when
 * those ids are 0.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class UserInnerWebPage extends InnerWebPage{
    private final static String tag = "UserInnerWebPage";

    /**
     * Of the factory constructors, only the one taking a URL and a name resource id is reached
     * through this method.
     */
    public static <T extends ItemBean> PageWithTabFactory getWebFactory(ItemMetaInfo<T> metaInfo, String url, int navNameResId){
        return new WebPageFactory<>(metaInfo, url, navNameResId);
    }


    public UserInnerWebPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSwitchIn(int oldIndex) {
        super.onSwitchIn(oldIndex);
        LogUtil.i(tag, "onSwitchIn oldIndex = " + oldIndex + " url = " + getWebView().getUrl());
        resetLoadUrl(getWebView().getUrl());
    }

    public static class WebPageFactory<T extends ItemBean> extends InnerWebPage.WebPageFactory{

        protected WebPageFactory(ItemMetaInfo metaInfo, String url, int navNameResId) {
            super(metaInfo, url, navNameResId);
        }

        protected WebPageFactory(ItemMetaInfo metaInfo, String url, String navName) {
            super(metaInfo, url, navName);
        }

        protected WebPageFactory(ItemMetaInfo metaInfo, AdAppDetailBean ad) {
            super(metaInfo, ad);
        }

        protected WebPageFactory(ItemMetaInfo metaInfo, AdAppDetailBean ad, int tabBgResId, int textBgResId) {
            super(metaInfo, ad, tabBgResId, textBgResId);
        }

        @Override
        public View createPage(Context context, Bundle bundle) {
            // The cast requires the root of this layout to be a UserInnerWebPage.
            UserInnerWebPage page = (UserInnerWebPage)(LayoutInflater.from(context).inflate(R.layout.user_inner_web_page, null));

            // A caller's bundle receives the two entries below; a new bundle is made only when
            // none is given.
            if(bundle == null){
                bundle = new Bundle();
            }
            bundle.putSerializable("key_ad_bean", mInnerAdBean);
            bundle.putString("appurl", mUrl);
            page.initView(bundle, mMetaInfo);
            return page;
        }

        @Override
        public View createTab(Context context) {
            View tabV = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            View tabSelectedV = tabV.findViewById(R.id.tab_selected_v);
            // A resource id of 0 means none was supplied, so the default tab background is used.
            tabSelectedV.setBackgroundResource(mTabBgResId == 0 ? getTabBgResId() : mTabBgResId);

            TextView nameTv = (TextView) tabV.findViewById(R.id.tab_name);
            nameTv.setSingleLine(true);
            nameTv.setLines(1);
            // A non-empty name string takes precedence over the name resource id.
            if(!TextUtils.isEmpty(mNavName)){
                nameTv.setText(mNavName);
            } else {
                nameTv.setText(getTabNameResId());
            }
            // The text colors use the same rule as the background: a resource id of 0 falls back
            // to the default color state list.
            nameTv.setTextColor(context.getResources().getColorStateList(
                    mTextBgResId == 0 ? getTabColorResId(): mTextBgResId));
            return tabV;
        }

    }
}
