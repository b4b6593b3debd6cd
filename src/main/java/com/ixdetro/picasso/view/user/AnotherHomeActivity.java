/*
 * Shows another user's profile page: a header filled from the profile request, a follow toggle,
 * and a tabbed pager of that user's favourite and uploaded content lists. onCreate reads the user
 * passed in by launch, builds the page factories, then builds the views and starts the profile
 * request. The nav bar and pager share one factory list, so a tab index and a pager index always
 * name the same page. mPageIndex records the current page and is updated by both tab and pager
 * callbacks. The follow button changes its selected state before the request is sent and uses that
 * state as the pending follow/unfollow result.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.umevent.VipAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.UserScrollView;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AnotherHomeActivity extends GeneralActivity implements View.OnClickListener, NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener {

	public static final String TAG = AnotherHomeActivity.class.getSimpleName();
    private static final String MALE = "0";//男
    
    private LinearLayout mBackView;
    private NavBarLayoutView mNavBar;
    private NavViewPager mPager;
    private TextView mFollowTv;
    private UserInfoView mUserInfoView;

    private NavPagerAdapter mAdapter;
    private int mPageIndex = -1;
    private List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();
    private UserScrollView mAnotherLayout;
    private UserBean mUserBean;
    
	/**
	 * Wraps the user in a Bundle under "User" and stores it as the "key" extra, which is the exact
	 * shape onCreate unpacks.
	 */
	public static void launch(Context context, UserBean user){
		Intent i = new Intent(context, AnotherHomeActivity.class);
		Bundle b =  new Bundle();
		b.putSerializable("User", user);
		i.putExtra("key", b);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Unpacks the user that launch stored; only its id is used until the profile request
		// replaces the whole object.
		mUserBean = (UserBean) getIntent().getBundleExtra("key").get("User");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_another_home);
		initPageFactories();
		initView();
		initData();
		initViewListener();
		manualAnalysisPage();
	}
	
	@Override
	public boolean autoAnalysisPage() {
		return false;
	}

	/**
	 * The order here fixes each tab's index in both the nav bar and the pager: three favourite
	 * lists (wallpaper, portrait wallpaper, album), two upload lists (wallpaper, then portrait
	 * wallpaper with its own tab title), then the LwBean, SlBean and RtBean favourite lists. All
	 * URLs are built from the id of the user passed to launch.
	 */
	private void initPageFactories() {
		pageFactories.add(AnotherContentPage.getFactoryForUserFavList(WpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module, mUserBean.id)));//收藏墙纸
        pageFactories.add(AnotherContentPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(PortraitWpBean.getMetaInfo().module, mUserBean.id))); //收藏人像墙纸
        pageFactories.add(AnotherFavAlbumContengPage.getFactoryForUserFavList(AlbumBean.getMetaInfo(), UrlUtil.getFavBeanUrl(AlbumBean.getMetaInfo().module, mUserBean.id))); //收藏专辑墙

        // The upload list asks for 30 items per request with the "new" order type and uses
        // AnotherUploadPage for its own tab and click handling.
        pageFactories.add(AnotherUploadPage.getFactory(WpBean.getMetaInfo(), UrlUtil.getUserUploadList(mUserBean.id, WpBean.getMetaInfo().module), 30, "new"));
        pageFactories.add(AnotherContentPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(), UrlUtil.getUserUploadList(mUserBean.id, PortraitWpBean.getMetaInfo().module), R.string.upload_portrait_wallpaper));
        pageFactories.add(AnotherContentPage.getFactoryForUserFavList(LwBean.getMetaInfo(), UrlUtil.getFavBeanUrl(LwBean.getMetaInfo().module, mUserBean.id)));
        pageFactories.add(AnotherContentPage.getFactoryForUserFavList(SlBean.getMetaInfo(), UrlUtil.getFavBeanUrl(SlBean.getMetaInfo().module, mUserBean.id)));
        pageFactories.add(AnotherContentPage.getFactoryForUserFavList(RtBean.getMetaInfo(), UrlUtil.getFavBeanUrl(RtBean.getMetaInfo().module, mUserBean.id)));
	}

	/**
	 * Needs pageFactories to be filled already, because both the nav bar and the adapter are built
	 * from that list.
	 */
	private void initView() {
        mBackView = (LinearLayout) findViewById(R.id.user_back_btn);
        mUserInfoView = (UserInfoView) findViewById(R.id.another_user_info_view);
        mFollowTv = (TextView) findViewById(R.id.user_head_follow_tv);
        
        mUserInfoView.hintVipInfo();
        mUserInfoView.hideTopView();
		mUserInfoView.hideInfoEditView();
		mUserInfoView.hideArrivalView(true);
		mUserInfoView.resetMedalTitleText(false); //无法展现达人，贡献，头衔勋章徽章的时候，传入false
        // Title, medal, follow-list and fan-list clicks open web pages for the viewed user; the
        // VIP clicks open the shared VIP page. Title and medal clicks do nothing while the id is
        // empty.
        mUserInfoView.setOnItemClickListener(new UserInfoView.OnItemClickListener() {
            @Override
            public void onSetClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
                String uid = mUserBean.id;
                if (!TextUtils.isEmpty(uid)) {
                    WebActivity.launch(v.getContext(), UrlUtil.getUserTitle(uid), true, true);
                }
            }

            @Override
            public void onRankClick(View v) {
            }

            @Override
            public void onFollowClick(View v) {
                WebActivity.launchShowTopHideShare(v.getContext(), UrlUtil.getUserFollowPageUrl(mUserBean.id));
            }

            @Override
            public void onFansClick(View v) {
                WebActivity.launchShowTopHideShare(v.getContext(), UrlUtil.getUserFansPageUrl(mUserBean.id));
            }

            @Override
            public void onMedalClick(View v) {
                String uid = mUserBean.id;
                if (!TextUtils.isEmpty(uid)) {
                    WebActivity.launch(v.getContext(), UrlUtil.getUserMedal(uid), true, true);
                }
            }

            @Override
            public void onHelpClick(View paramView) {
            }

			@Override
			public void onArrivalClick(View paramView, UserInfoView paramUserInfoView) {
				
			}

			@Override
			public void onOpenVipClick(View paramView) {
				VipAnaUtil.clickVip(AnotherHomeActivity.this);
				WebActivity.launch(paramView.getContext(), UrlUtil.getOpenVipUrl(), true, true);
			}

			@Override
			public void onContinueVipClick(View paramView) {
				WebActivity.launch(paramView.getContext(), UrlUtil.getOpenVipUrl(), true, true);
			}
        });
        
        mAnotherLayout = (UserScrollView) findViewById(R.id.another_home_scroll_layout);
        mBackView.setVisibility(View.VISIBLE);
        
        mNavBar = (NavBarLayoutView) findViewById(R.id.another_home_nav_bar);
        mNavBar.initView(5.0F, pageFactories);
        mNavBar.setBackgroundColor(getResources().getColor(R.color.WHITE));
        mNavBar.setCurrentTab(0);
        mNavBar.setOnTabChangeListener(this);
        
        // The adapter receives the same factory list as the nav bar, so a tab index can be passed
        // straight to the pager.
        mAdapter = new NavPagerAdapter(this, pageFactories);
        mPager = (NavViewPager) findViewById(R.id.another_home_pager);
		mPager.setAdapter(mAdapter);
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(0);
        mAdapter.notifyDataSetChanged();
        // Setting item 0 does not produce a scroll-idle event on its own, so the first page is
        // told directly that it is settled and may load.
        notifyCurrentPageScrollIDLE(0);
        
        mFollowTv.setOnClickListener(this);
		mFollowTv.setVisibility(View.VISIBLE);        
	}
	
	
	/**
	 * Replaces mUserBean with the server's profile of the same id and then refreshes the header. A
	 * failed request leaves the header as it was.
	 */
	public void initData(){
		String requestURL = UrlUtil.getUserProfile(mUserBean.id);
        LogUtil.i(TAG, "requestURL = " + requestURL);
        getHttpClient().get(this, requestURL, new JsonHttpResponseHandler<UserBean>() {

            @Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserBean response) {
                mUserBean = response;
                initUserData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawErrorResponse, UserBean response) {
            }

            @Override
            protected UserBean parseResponse(String rawJsonData) throws Throwable {
                return UserBean.readString(rawJsonData);
            }
        });
	}
	/**
	 * The follow button's selected state is copied from the profile, and onClick and followUser
	 * later treat that state as the follow status.
	 */
	public void initUserData(){
        mFollowTv.setSelected(mUserBean.isFollow);
        if (mFollowTv.isSelected()) {
            mFollowTv.setText(getResources().getString(R.string.user_followed_title));
        } else {
            mFollowTv.setText(getResources().getString(R.string.user_follow_title));
        }
        mUserInfoView.setUser(mUserBean);
	}
    
    public AsyncHttpClient getHttpClient() {
		return HttpClientSingleton.getInstance();
	}
	
	private void initViewListener() {
		mBackView.setOnClickListener(this);
	}

    /**
     * Sends a POST to follow or a DELETE to unfollow the same URL. By the time this runs the
     * button has already been flipped, so on success the handler reads the button's state to
     * choose text, message and follower count, and on failure it flips the state back.
     */
    private void followUser(boolean follow) {
        JsonHttpResponseHandler<HttpCodeBean> httpHandler = new JsonHttpResponseHandler<HttpCodeBean>() {

            @Override
            protected HttpCodeBean parseResponse(String rawJsonData) throws Throwable {
                HttpCodeBean hcb = HttpCodeBean.getCodeBean(rawJsonData);
                // A reply that parses but has a non-zero code is thrown as HttpCodeException, so
                // onFailure can show the server's message instead of the generic one.
                if (hcb.code != 0) {
                    throw new HttpCodeException(hcb.msg);
                }
                return hcb;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonData, HttpCodeBean response) {
                String msg = "";
                if (mFollowTv.isSelected()) {
                    mFollowTv.setText(getResources().getString(R.string.user_followed_title));
                    msg = getResources().getString(R.string.user_follow_successed);
                    mUserBean.follower = mUserBean.follower + 1;
                } else {
                    mFollowTv.setText(getResources().getString(R.string.user_follow_title));
                    msg = getResources().getString(R.string.user_unfollow_successed);
                    mUserBean.follower = mUserBean.follower - 1;
                }
                // A non-empty message from the server replaces the local success text.
                msg = !TextUtils.isEmpty(response.msg) ? response.msg : msg;
                // Keeps the count from going negative; for example unfollowing when follower is 0
                // gives -1, which is set back to 0.
                if (mUserBean.follower < 0) {
                    mUserBean.follower = 0;
                }
                mUserInfoView.setUser(mUserBean);
                ToastUtil.showToast(AnotherHomeActivity.this, msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawErrorResponse, HttpCodeBean errorResponse) {
                // Reverses the optimistic toggle made in onClick. The button text was never
                // changed, so only the selected state has to be restored.
                mFollowTv.setSelected(!mFollowTv.isSelected());
                if (throwable instanceof HttpCodeException) {
                    ToastUtil.showToast(AnotherHomeActivity.this, throwable.getMessage());
                } else {
                    ToastUtil.showToast(AnotherHomeActivity.this, R.string.op_failed);
                }
            }

        };

        if (follow) {//加关注
            getHttpClient().post(this, UrlUtil.getFollowUserURL(mUserBean.id), null, httpHandler);
        } else {//去关注
            getHttpClient().delete(this, UrlUtil.getFollowUserURL(mUserBean.id), null, httpHandler);
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_back_btn:
			finish();
			break;
        case R.id.user_head_follow_tv:
        	// The selection is flipped only for a logged-in user; otherwise checkIsLogin starts
        	// login with request code 1005, which onActivityResult later handles.
        	if (UserUtil.checkIsLogin(v.getContext(), R.string.login_flow, 1005)) {
				 mFollowTv.setSelected(!mFollowTv.isSelected());
	             followUser(mFollowTv.isSelected());
			}
            break;
		default:
			break;
		}

	}
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index=" + position + ", offset=" + positionOffset + ", offsetPixels=" + positionOffsetPixels);
    }

    /**
     * Gives the page at index its idle notification; pages the adapter has not created yet return
     * null and are skipped.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE index = " + index);
        INavPage currentFragment = mAdapter.getPage(index);
        if (currentFragment != null) {
             currentFragment.onScrollIDLE();
        }
    }

    /**
     * Index of the last page that received an idle notification, so repeated idle states on the
     * same page do not notify it again.
     */
    private int mOldIndex = -1;
    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + state);
        // Pages are notified only after scrolling has fully stopped, not while the pager is
        // dragging or settling.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int position = mPager.getCurrentItem();
            if (mOldIndex != position) {
                mOldIndex = position;
                notifyCurrentPageScrollIDLE(position);
            }
            
        }
    }

    /**
     * After a tab tap, onTabSelected has already switched out the old page and set mPageIndex, so
     * the switch-out here is skipped and onSwitchIn receives the new index as its old position.
     * For a swipe from 0 to 1, page 0 gets onSwitchOut(1) and page 1 gets onSwitchIn(0).
     */
    @Override
    public void onPageSelected(int position) {
        LogUtil.i(this, "onPageSelected", "index=" + position);
        int oldPosition = mPageIndex;
        if (mPageIndex != position) {
            INavPage oldFragment = mAdapter.getPage(oldPosition);
            if (oldFragment != null) {
                 oldFragment.onSwitchOut(position);
            }
            mPageIndex = position;
        }
        // Keeps the tab highlight matching the page when the change came from a swipe.
        mNavBar.setCurrentTab(position);
        INavPage newFragment = mAdapter.getPage(position);
        if (newFragment != null) {
             newFragment.onSwitchIn(oldPosition);
        }
        AnalysisUtil.eventPage(this, newFragment.getURLs());
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index);
        // mPageIndex is set before the pager moves, so the onPageSelected call caused by
        // setCurrentItem does not switch out the old page a second time.
        if (mPageIndex != index) {
            INavPage oldFragment = mAdapter.getPage(mPageIndex);
            if (oldFragment != null) {
                 oldFragment.onSwitchOut(index);
            }
            mPageIndex = index;
            mPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // A double tap sends the current page back to its top.
        INavPage currentFragment = mAdapter.getPage(mPageIndex);
        if (currentFragment != null) {
             currentFragment.onScrollTop();
        }
    }
    
    @Override
    public String[] getURLs() {
    	// Identifies this screen by the class name plus the viewed user's id.
    	return new String[] {getClass().getSimpleName(), mUserBean.id};
    }
    

	/**
	 * Only album favourite pages are reloaded after a login; the other pages stay as they are.
	 * Returns early when the adapter does not exist yet or has no pages.
	 */
	public void refreshLoginInfo() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}

		for (int index = 0; index < mAdapter.getCount(); index++) {
			INavPage page = mAdapter.getPage(index);
			LogUtil.i(TAG, "page = " + page);
			if (page instanceof AnotherFavAlbumContengPage) {
				AnotherFavAlbumContengPage aap = (AnotherFavAlbumContengPage) page;
				aap.refreshData();
			}
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
		// Reacts only to the login flow started with request code 1005 and only when it returns
		// result code 1006. After a 100 ms delay it reloads the album pages and the profile, which
		// also refreshes the follow state.
		if (requestCode == 1005 && resultCode == 1006) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshLoginInfo();
					initData();
				}
			}, 100);
		}
	}



}
