/*
 * Shows the signed-in user's followed albums as a content page whose list header holds a login
 * prompt and an empty-result panel. Factories create the pages with a fixed request count and
 * order. Each load goes through requestItems, which checks the login state, rebuilds the URL from
 * the current user and only then hands off to the base request; initParams and resetParams add the
 * current uid to the request parameters. The two header views are shared state toggled by
 * showLoginView and showFollowEmpty: the prompt appears when no user is signed in, and the empty
 * panel appears when the base class reports no results and is cleared on switch-in.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserFollowFragment;
import com.ixdetro.picasso.view.user.UserLoginView;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FollowAlbumContentPage<T extends ItemBean> extends ContentPage<T> {

    private static final String tag = FollowAlbumContentPage.class.getSimpleName();

    /**
     * Builds a page factory with a caller-supplied URL and filter flag, 30 items per request,
     * order "new", no banner and null tags; the tab label comes from the meta info's nameResId.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
            ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter) {
        return new FollowAlbumContentPage.Factory<T>(metaInfo, requestURL,
                30, "new", false, hasFilter, null,
                metaInfo.nameResId);
    }

    /**
     * Like the other overload but with no filter and an explicit tab label; the URL comes from
     * getRequestURL for whoever is signed in when the factory is made, and requestItems rebuilds
     * it before each load anyway.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
            ItemMetaInfo<T> metaInfo, int tabNameResId) {
        return new FollowAlbumContentPage.Factory<T>(metaInfo, getRequestURL(),
                30, "new", false, false, null,
                tabNameResId);
    }

    /**
     * Always uses the album module from AlbumBean's meta info, whatever item type the page shows,
     * combined with the current uid.
     */
    public static String getRequestURL() {
        String uid = UserUtil.getInstance().getUid();
        String userFavUrl = UrlUtil.getFavBeanUrl(AlbumBean.getMetaInfo().module, uid);
        return userFavUrl;
    }

    private View mFollowLoginView;

    private View mFollowIsEmptyView;

    /**
     * Chains to the two-argument constructor first, so the base list exists before the header is
     * added to it.
     */
    public FollowAlbumContentPage(final Context context) {
        this(context, null);

        addFollowView(context);

        if (UserUtil.isLogin()) {
            showLoginView(false);
        }

    }

    public FollowAlbumContentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both panels come from one inflated layout and are added together as a single list header;
     * the empty panel starts hidden.
     */
    private void addFollowView(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_follow_view, null);
        mFollowLoginView = (View) view.findViewById(R.id.user_follow_login_ll);
        mFollowIsEmptyView = (View) view.findViewById(R.id.user_follow_no_result_rl);

        mFollowIsEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(context instanceof FragmentActivity)) {
                    ToastUtil.showGeneralToast(v.getContext(), R.string.op_failed);
                    return;
                }
                UserFollowFragment followFragment = UserFollowFragment
                        .getInstance((FragmentActivity) getContext());
                if (followFragment == null) {
                    ToastUtil.showGeneralToast(v.getContext(), R.string.op_failed);
                } else {
                    if (null == followFragment.getAdapter() || null == followFragment.getViewPager()) {
                        return;
                    }
                    // With zero or one adapter pages nothing happens; with two or more the follow
                    // fragment's pager switches to the page at index 1.
                    if (followFragment.getAdapter().getCount() < 1) {
                        return;
                    }

                    if (followFragment.getAdapter().getCount() > 1) {
                        followFragment.getViewPager().setCurrentItem(1);
                    }
                }
            }
        });

        UserLoginView loginView = (UserLoginView) view.findViewById(R.id.user_login_view);
        loginView.setOnLoginSuccessListener(new UserLoginView.OnLoginSuccessListener() {

            @Override
            public void onSuccess() {
                // Reloads after sign-in so the list is fetched with the new user's uid.
                refreshData();
            }
        });
        addHeaderView(view);

        if (UserUtil.isLogin()) {
            showLoginView(false);
        }

        showFollowEmpty(false);
    }

    @Override
    public void onGridItemClicked(View v, int position, long itemId) {

        LogUtil.i(this, "onGridItemClicked", "position=" + position);

        // Only album items open the detail screen; clicks on other item types are ignored.
        if (mItems.get(position) instanceof AlbumBean) {
            AlbumBean bean = (AlbumBean) mItems.get(position);
            AlbumDetailActivity.launch(getContext(), (AlbumBean) mItems.get(position),
                    bean.contentMetaInfo);
        }
    }

    /**
     * 设置url 和 request
     */
    public void resetRequestURL() {
        resetRequestURL(getRequestURL());
    }

    @Override
    public String[] getURLs() {
        // Two-element key: the module name, or an empty string when no meta info is set, followed
        // by this class's simple name.
        return new String[] { mMetaInfo == null ? "" : mMetaInfo.module, tag };
    }

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        // Added after the base setup so the request carries the current uid; resetParams repeats
        // this on reloads.
        mRequestParams.put("uid", UserUtil.getInstance().getUid());
    }

    @Override
    protected void resetParams() {
        super.resetParams();
        mRequestParams.put("uid", UserUtil.getInstance().getUid());
    }

    /**
     * Passing true shows the login row and also hides the empty panel, so the two never appear
     * together; false only hides the login row.
     */
    private void showLoginView(boolean hide) {
        LogUtil.i(tag, "showLoginView hide = " + hide);
        if (hide) {
            mFollowLoginView.setVisibility(View.VISIBLE);
            showFollowEmpty(false);
        } else {
            mFollowLoginView.setVisibility(View.GONE);
        }
    }

    private void showFollowEmpty(boolean isEmpty) {
        if (isEmpty) {
            mFollowIsEmptyView.setVisibility(View.VISIBLE);
        } else {
            mFollowIsEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void requestDatasSuccess(int statusCode, Header[] headers,
            String rawJsonData, List<T> response) {
        super.requestDatasSuccess(statusCode, headers, rawJsonData, response);
    }

    @Override
    protected void handleEmptyResult() {
        // Replaces the base empty-result handling with the follow-specific empty panel.
        showFollowEmpty(true);
    }

    @Override
    public void onSwitchIn(int lastIndex) {

        super.onSwitchIn(lastIndex);
        // Each time the tab becomes current, the empty panel is cleared and the data is reloaded,
        // so a changed user or follow list shows up.
        showFollowEmpty(false);

        refreshData();
    }

    @Override
    public void requestItems() {

        // Without a signed-in user no request is sent: the loading indicator is closed and the
        // login prompt is shown instead.
        if (!UserUtil.isLogin()) {
            closeLoadingView();
            showLoginView(true);
            return;
        }

        // A signed-in state with an empty uid is only logged and no request is sent.
        if (TextUtils.isEmpty(UserUtil.getInstance().getUid())) {
            LogUtil.e(tag, "uid is null");
            return;
        }

        // The URL is rebuilt immediately before the request so it always targets the current
        // user's followed list.
        resetRequestURL();
        showLoginView(false);
        super.requestItems();
    }

    /**
     * Its pages are FollowAlbumContentPage instances, and its tabs use the nav_tab layout with the
     * home selector background and the tab text colour selector.
     */
    protected static class Factory<T extends ItemBean> extends ContentPage.Factory<T> {
        public Factory(ItemMetaInfo<T> metaInfo,
                String requestURL, int requestCount, String requestOrder, boolean hasBanner,
                boolean hasFilter,
                ArrayList<String> tags,
                int tabNameResId) {
            super(metaInfo, requestURL, requestCount, requestOrder, hasBanner, hasFilter, tags, tabNameResId);
        }

        @Override
        protected ItemListView<T> makePage(Context context) {
            return new FollowAlbumContentPage<T>(context);
        }

        @Override
        public View createTab(Context context) {
            View tabView = (View) LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            tabView.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
            TextView tabName = (TextView)tabView.findViewById(R.id.tab_name);
            tabName.setText(getTabNameResId());
            tabName.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
            return tabView;
        }

    }

}
