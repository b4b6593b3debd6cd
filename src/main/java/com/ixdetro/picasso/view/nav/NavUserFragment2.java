/*
 * Shows the user tab: a login prompt and shortcut list when nobody is signed in, or a user info
 * panel when someone is, plus local settings shortcuts in both cases. onCreate registers two
 * receivers, one on the activity for avatar changes and a local one for ACTION_UPDATE_USER that
 * reruns initData, and onDestroy unregisters both. onCreateView inflates the layout, finds the
 * views, runs initData, wires listeners and then sets mInitEnd, which lets later visibility hints
 * reload safely. initData picks the layout from the user cached in UserUtil, and refreshData asks
 * UserUtil for fresh data and pushes it into the info panel.
 */
package com.ixdetro.picasso.view.nav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.FeedbackUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.LocalSetActivity;
import com.ixdetro.picasso.view.OtherLocalSetActivity;
import com.ixdetro.picasso.view.VideoWpLocalSetActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.screenlocker.SlSettingActivity;
import com.ixdetro.picasso.view.user.UserFollowActivity;
import com.ixdetro.picasso.view.user.UserInfoLinearLayout;
import com.ixdetro.picasso.view.user.UserLocalSetView;
import com.ixdetro.picasso.view.user.UserLoginView;
import com.ixdetro.picasso.view.user.UserMineView;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class NavUserFragment2 extends NavBaseFragment implements View.OnClickListener {
	
	public static final String TAG = NavUserFragment2.class.getSimpleName();
	private static String USERID = "";
	/**
	 * Action sent through LocalBroadcastManager; any sender in this process that broadcasts it
	 * makes the fragment rebuild its signed-in or signed-out layout.
	 */
	public static final String ACTION_UPDATE_USER = "UPDATE_USER";
	
	private HomeActivity mActivity;
	
	private NavUserFragment2.UserChangeAvatarReceiver mUserChangeAvatarReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver broadcastReceiver;
	
	private UserLoginView mLoginView;
	private UserMineView mMineView;
	private UserLocalSetView mUserLocalSetView;
	private UserInfoLinearLayout mUserInfoLayout;
	
	private UserBean userBean;
	/**
	 * Stays false until onCreateView has found the views; visibleHint checks it because initData
	 * and refreshData use view fields that are null before then.
	 */
	private boolean mInitEnd = false;
	private boolean mRequesting = false;
	
	/**
	 * Adds a fresh instance with no arguments, so everything shown comes from UserUtil when the
	 * views are built.
	 */
	public static void launch(BaseActivity activity) {
		activity.addFirstFragment(new NavUserFragment2());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInitEnd = false;

		registerBroadCast();
		// The cast ties this fragment to a HomeActivity host; any other host throws
		// ClassCastException here.
		mActivity = (HomeActivity) getActivity();
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_USER);
		// initData reads the view fields, so this receiver depends on onCreateView having run
		// before a matching broadcast arrives.
		broadcastReceiver = new BroadcastReceiver() {  
			@Override  
			public void onReceive(Context context, Intent intent) {  
				//更新UI  
				LogUtil.i(TAG, "onReceive " + ACTION_UPDATE_USER); 
				
				initData();
			}
		};  
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the root's XML layout params are not applied against a
		// container; the fragment framework attaches the returned view.
		View view = inflater.inflate(R.layout.nav_user_fragment2, null, false);
		initView(view);
		initData();
		initViewListener();
		mInitEnd = true;
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null check covers a resume without built views; this only updates the panel with the
		// cached user and leaves the login and mine views' visibility as it was.
		if(mUserInfoLayout != null) {
			mUserInfoLayout.setUser(UserUtil.getInstance().getUser());
		}
	}
	
	@Override
	public void resume() {
		super.resume();
		LogUtil.i(TAG, "resume");
		
	}
	
	@Override
	public void visibleHint(boolean isVisibleToUser) {
		super.visibleHint(isVisibleToUser);
		LogUtil.i(TAG, "visibleHint isVisibleToUser = " + isVisibleToUser + " mInitEnd = " + mInitEnd);
		
		// Once set up and visible, the layout is first switched from the cached user, then
		// UserUtil is asked to refresh the user data for the info panel.
		if(isVisibleToUser && mInitEnd) {
			initData();
		}
		if(isVisibleToUser && mInitEnd) {
			refreshData();
		}
		
	}
	
	private void initView(View view) {
		
		mLoginView = (UserLoginView)view.findViewById(R.id.user_login_view);
		mUserInfoLayout = (UserInfoLinearLayout)view.findViewById(R.id.user_info_linearlayout);
		mMineView = (UserMineView)view.findViewById(R.id.user_mine_view_not_login);
		// Hidden once here; afterwards initData shows or hides the whole mine view by login state.
		mMineView.hideLoginView();
		mUserLocalSetView = (UserLocalSetView)view.findViewById(R.id.user_local_set_view);
	}
	
	private void initViewListener() {
		
		mLoginView.setOnLoginSuccessListener(new UserLoginView.OnLoginSuccessListener() { 
			
			@Override
			public void onSuccess() {
				// A successful login switches to the signed-in layout directly, without waiting
				// for an update broadcast.
				NavUserFragment2.this.initData();
			}
		});
		
		mMineView.setOnItemClickListener(new UserMineView.OnItemClickListener() {
			
			@Override
			public void onDownloadClick(View view) {
				AnalysisUtil.event("left_local_menu_click");
				PageAnaUtil.handleCount(view.getContext(), "mine_mydownload");
				LocalActivity.launch(view.getContext(), -1);
			}
			
			@Override
			public void onShareClick(View view) {
				UserFollowActivity.launch(view.getContext());
			}
			
			@Override
			public void onUploadClick(View view) {
				PageAnaUtil.handleCount(view.getContext(), "mine_upload");
			}
			
			@Override
			public void onFavClick(View view) {
				PageAnaUtil.handleCount(view.getContext(), "mine_like");
			}
			
			@Override
			public void onMsgClick(View view) {
				PageAnaUtil.handleCount(view.getContext(), "mine_mymessage");
				WebActivity.launch(view.getContext(), UrlUtil.getNoticeCenterUrl());
			}
		});
		
		mUserLocalSetView.setOnItemClickListener(new UserLocalSetView.OnItemClickListener() {
			
			@Override
			public void onWpSetCLick(View view) {
				PageAnaUtil.handleCount(view.getContext(), "mine_wpset");
				LocalSetActivity.launch(view.getContext());
			}
			
			@Override
			public void onVideoWpSetCLick(View view) {
				PageAnaUtil.handleCount(view.getContext(), "mine_videowpset");
				VideoWpLocalSetActivity.launch(view.getContext());
			}
			
			@Override
			public void onSlSetClick(View view) {
				PageAnaUtil.handleCount(view.getContext(), "mine_lockwpset");
				SlSettingActivity.launch(view.getContext());
			}
			
			@Override
			public void onOtherSetClick(View view) {
				PageAnaUtil.handleCount(view.getContext(), "mine_otherset");
				OtherLocalSetActivity.launch(view.getContext());
			}
			
			@Override
			public void onFbSetClick(View view) {
				PageAnaUtil.handleCount(view.getContext(), "mine_feedback");
				FeedbackUtil.feedback(view.getContext());
			}
		});
	}
	
	/**
	 * 
	 * 初始化用户数据
	 */
	public void initData() {
		
		userBean = UserUtil.getInstance().getUser();
		// A null user from UserUtil means nobody is signed in; the info panel is hidden and given
		// null, while the login and mine views are shown.
		if(userBean == null) {
			// 未登陆情况
			mLoginView.setVisibility(View.VISIBLE);
			mMineView.setVisibility(View.VISIBLE);
			
			mUserInfoLayout.setVisibility(View.GONE);
			mUserInfoLayout.setUser(null);
		} else {
			// 已经登陆情况
			mLoginView.setVisibility(View.GONE);
			mMineView.setVisibility(View.GONE);
			
			mUserInfoLayout.setVisibility(View.VISIBLE);
			mUserInfoLayout.setUser(userBean);
		}
		
	}

	@Override
	public void onClick(View v) {
	}
	
	/** 在destroy的时候要unregister **/
	private void unRegisterBroadCast() {
	    // Null only if registerBroadCast never ran; unregistering a receiver that is not
	    // registered throws IllegalArgumentException, so this must stay paired with the call in
	    // onCreate.
	    if(mUserChangeAvatarReceiver != null) {
	        getActivity().unregisterReceiver(mUserChangeAvatarReceiver);
	    }
	}
	
	/** 注册头像修改广播 **/
	private void registerBroadCast() {
	    
	    mUserChangeAvatarReceiver = new UserChangeAvatarReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("user.change.avatar.success");
	    // Registered on the activity rather than through LocalBroadcastManager, so it receives
	    // broadcasts with this action sent through the activity context's system broadcast path.
	    getActivity().registerReceiver(mUserChangeAvatarReceiver, filter);
	}
	
	@Override
    public void onDestroy() {

		unRegisterBroadCast();
		// Mirrors the registration in onCreate; without it the LocalBroadcastManager would keep
		// this receiver, and through it the fragment, after destroy.
		localBroadcastManager.unregisterReceiver(broadcastReceiver); 
		
        super.onDestroy();
    }
	
	class UserChangeAvatarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "action = " + action);
        }
    }
	
	@Override
	public String[] getURLs() {
		// Identifies the page by class name plus the current user id, so the same page for
		// different users gives different values.
		return new String[] { getClass().getSimpleName(), UserUtil.getInstance().getUid() };
	}

	@Override
	public void refreshData() {
		super.refreshData();
		// Only the success path touches the panel; on failure it keeps whatever initData or
		// onResume last set.
		UserUtil.refreshMyselfData(getActivity(), new UserUtil.OnRefreshUserListener() {
			@Override
			public void onRefreshSuccess(UserBean userBean) {
				mUserInfoLayout.setUser(userBean);
			}

			@Override
			public void onRefreshFail() {
			}
		});
	}
}
