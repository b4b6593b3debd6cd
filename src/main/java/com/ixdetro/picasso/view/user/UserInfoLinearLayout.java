/*
 * Wires the two child panels of the user screen, a profile header (UserInfoView) and a menu of
 * personal entries (UserMineView), to the actions their taps trigger. Once inflation finishes, the
 * layout finds both children and installs one listener on each. Each listener callback records an
 * analytics count where one is needed and then opens an activity or web page. setUser stores the
 * bean for the favorites and upload entries and passes it on to the header to be drawn. The medal,
 * title, rank, follow and fans pages are built from the logged-in uid held by UserUtil, not from
 * that bean.
 */
package com.ixdetro.picasso.view.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.ArrivalManager;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.umevent.VipAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class UserInfoLinearLayout extends LinearLayout {
    private static final String tag = "UserInfoLinearLayout";
    private UserInfoView mUserInfoView;
    private UserMineView mUserMineView;
    /**
     * Bean last passed to setUser; it stays null until then, and the favorites and upload handlers
     * ignore taps while it is null.
     */
    private UserBean mItme;

    public UserInfoLinearLayout(Context context) {
        super(context);
    }

    public UserInfoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public UserInfoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call only after inflation, because mUserInfoView is assigned in onFinishInflate and is null
     * before that.
     */
    public void setUser(UserBean bean){
        mItme = bean;
        mUserInfoView.setUser(bean);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initListener();
    }

    private void initView(){
        mUserInfoView = (UserInfoView)findViewById(R.id.user_info_view);
        mUserMineView = (UserMineView)findViewById(R.id.user_mine_view);
    }

    private void initListener(){
        mUserInfoView.setOnItemClickListener(new UserInfoView.OnItemClickListener() {
            // These codes are distinct values compared only inside launchWebActivity to choose
            // which URL builder runs.
            private int MEDAL = 1001;
            private int TITLE = 1002;
            private int RANK = 1003;
            @Override
            public void onMedalClick(View view) {
                launchWebActivity(view.getContext(), MEDAL);
            }

            @Override
            public void onTitleClick(View view) {
                launchWebActivity(view.getContext(), TITLE);
            }

            @Override
            public void onSetClick(View view) {
                PageAnaUtil.handleCount(view.getContext(), "mine_accountset");
                AccountSettingActivity.launch(view.getContext());
            }

            @Override
            public void onRankClick(View view) {
                launchWebActivity(view.getContext(), RANK);
            }

            @Override
            public void onHelpClick(View view) {
                WebActivity.launch(view.getContext(), UrlUtil.getIntro(), true, true);
            }

            @Override
            public void onArrivalClick(View view, UserInfoView userInfoView) {
                ArrivalManager.arrival(view, userInfoView);
            }

            @Override
            public void onFollowClick(View view) {
                // Follow and fans pages use the logged-in uid, so they show the current user's
                // lists whatever bean was set.
                WebActivity.launchShowTopHideShare(view.getContext(), UrlUtil.getUserFollowPageUrl(UserUtil.getInstance().getUid()));
            }

            @Override
            public void onFansClick(View view) {
                WebActivity.launchShowTopHideShare(view.getContext(), UrlUtil.getUserFansPageUrl(UserUtil.getInstance().getUid()));
            }

            @Override
            public void onOpenVipClick(View view) {
                // Opening VIP records a click event first; the continue-VIP handler below opens
                // the same URL without that event.
                VipAnaUtil.clickVip(view.getContext());
                WebActivity.launch(view.getContext(), UrlUtil.getOpenVipUrl(), true, true);
            }

            @Override
            public void onContinueVipClick(View view) {
                WebActivity.launch(view.getContext(), UrlUtil.getOpenVipUrl(), true, true);
            }

            // Opens a web page for medal, title or rank. It returns without launching when no uid
            // is stored, or when the URL stays empty. For example, RANK with uid "42" calls
            // UrlUtil.getUserRank("42") and launches that URL.
            private void launchWebActivity(Context context, int type){
                String uid = UserUtil.getInstance().getUid();
                LogUtil.i(tag, "uid = " + uid);
                if(TextUtils.isEmpty(uid)){
                    return;
                }
                // An unmatched type leaves this empty, so the empty check below stops the launch.
                String url = "";
                if(type == MEDAL){
                    url = UrlUtil.getUserMedal(uid);
                }else if(type == TITLE){
                    url = UrlUtil.getUserTitle(uid);
                }else if(type == RANK){
                    url = UrlUtil.getUserRank(uid);
                }
                LogUtil.i(tag, "url = " + url);
                if(TextUtils.isEmpty(url)){
                    return;
                }
                WebActivity.launch(context, url, true, true);
            }
        });


        mUserMineView.setOnItemClickListener(new UserMineView.OnItemClickListener() {
            @Override
            public void onMsgClick(View view) {
                PageAnaUtil.handleCount(view.getContext(), "mine_mymessage");
                WebActivity.launch(view.getContext(), UrlUtil.getNoticeCenterUrl());
            }

            @Override
            public void onFavClick(View view) {
                // The favorites page needs the bean, so a tap before setUser is logged and
                // dropped.
                if(mItme == null){
                    LogUtil.e(tag, "mItem is null");
                    return;
                }

                PageAnaUtil.handleCount(view.getContext(), "mine_like");
                // The layout's own context is used here rather than the tapped view's.
                UserFavHomeActivity.launch(getContext(), mItme);
            }

            @Override
            public void onUploadClick(View view) {
                if(mItme == null){
                    LogUtil.e(tag, "mItem is null");
                    return;
                }
                PageAnaUtil.handleCount(view.getContext(), "mine_upload");
                UserUploadActivity.launch(getContext(), mItme);
            }

            @Override
            public void onShareClick(View view) {
                LogUtil.i(tag, "onShareClick");
                UserFollowActivity.launch(view.getContext());
            }

            @Override
            public void onDownloadClick(View view) {
                // Downloads record two analytics events, one general and one page count, before
                // opening the local activity.
                AnalysisUtil.event("left_local_menu_click");
                PageAnaUtil.handleCount(view.getContext(), "mine_mydownload");
                LocalActivity.launch(view.getContext(), -1);
            }
        });
    }
}
