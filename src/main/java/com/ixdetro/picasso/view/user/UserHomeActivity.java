/*
 * Runs the user home screen, which shows a profile with counts and an avatar when a user is stored
 * in UserUtil, or a social-login panel and a tappable background otherwise. initData picks the
 * branch from the stored user; updateData then fetches the profile and updateUI rewrites the three
 * counters. Two receivers keep the screen current. A global avatar broadcast calls refreshAvatar
 * at once, while the local ACTION_UPDATE_USER broadcast only sets shouldReInitData, and onResume
 * consumes that flag by rerunning initData. Both receivers are unregistered in onDestroy, and rows
 * on the screen open favorites, uploads, the notice center, settings or the local download lists.
 */
package com.ixdetro.picasso.view.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import org.apache.http.Header;

public class UserHomeActivity extends GeneralActivity implements
		View.OnClickListener {

	public static final String TAG = UserHomeActivity.class.getSimpleName();
	/**
	 * Preference key that defaults to true, so the message notice dot stays visible until the user
	 * opens the message row once.
	 */
	private static final String KEY_SHOW_MSG_NOTICE = "key_show_msg_notice";
	/**
	 * Local-broadcast action; receiving it only marks the data as stale and does not rebuild the
	 * views.
	 */
	public static final String ACTION_UPDATE_USER = "UPDATE_USER";
	private Button mBackBtn, mAccountSettingBtn;
	private ImageView mHeadImage;
	private View mHeadImageBg;
	private RelativeLayout mStoreLayout, mUploadLayout, mUserMsgLayout,
			mUserTopLayout;
	private UserBean userBean;
	private TextView mUserName, mActiveNum, mRankNum, mVisitNum;
	private RelativeLayout mWpDownloadLayout;
	private RelativeLayout mLwDownloadLayout;
	private RelativeLayout mRtDownloadLayout;
	private RelativeLayout mSlDownloadLayout;
	private UserChangeAvatarReceiver mUserChangeAvatarReceiver;
	private View mUserHomeBg;
	private LinearLayout mUserInfoLayout;
	private SocialLoginLayout mSocialLoginLayout;
	private View mBottomShadow;
	/**
	 * Set by the local broadcast and cleared after onResume or a social-login success reruns
	 * initData, so several broadcasts cause only one rebuild.
	 */
	private boolean shouldReInitData = false;
	/**
	 * Static, so it outlives this activity and is shared across instances; it holds the first user
	 * id seen, and a later user with a different id gets the placeholder head image before the
	 * avatar loads.
	 */
	private static String USERID = "";
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver broadcastReceiver;

	public static void launch(Context context) {
		Intent intent = new Intent(context, UserHomeActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This receiver is registered before any view exists, but refreshAvatar does nothing while
		// userBean is null, and userBean is first set in initData.
		registerBroadCast();
		setContentView(R.layout.user_home);
		initView();
		initData();
		initViewListener();
		// The local receiver is registered after the first initData, so an ACTION_UPDATE_USER sent
		// before this point is not seen.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_USER);
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shouldReInitData = true;
			}
		};
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldReInitData) {
			initData();
			shouldReInitData = false;
		}
	}

	private void initView() {
		mBackBtn = (Button) findViewById(R.id.user_back_btn);
		mAccountSettingBtn = (Button) findViewById(R.id.user_account_setting);

		mUserTopLayout = (RelativeLayout) findViewById(R.id.user_top_layout);
		// If the drawable fails to load, the exception is logged to Crashlytics and the layout
		// keeps its default background.
		try {
			mUserTopLayout.setBackgroundResource(R.drawable.user_top_shadow);
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
		}
		mHeadImage = (ImageView) findViewById(R.id.user_head_image);
		mHeadImageBg = findViewById(R.id.user_head_image_bg);
		mUserName = (TextView) findViewById(R.id.user_name);
		mSocialLoginLayout = (SocialLoginLayout) findViewById(R.id.socail_login_layout);
		mUserInfoLayout = (LinearLayout) findViewById(R.id.user_info);
		mActiveNum = (TextView) findViewById(R.id.user_active);
		mRankNum = (TextView) findViewById(R.id.user_rank);
		mVisitNum = (TextView) findViewById(R.id.user_visit);

		mStoreLayout = (RelativeLayout) findViewById(R.id.user_store);
		mUploadLayout = (RelativeLayout) findViewById(R.id.user_upload);

		mUserMsgLayout = (RelativeLayout) findViewById(R.id.user_msg);
		// The notice dot is hidden once the message row has been tapped, because that tap stores
		// false under this key.
		if (!PrefUtil.getBoolean(this, KEY_SHOW_MSG_NOTICE, true)) {
			findViewById(R.id.user_msg_notice_iv).setVisibility(View.GONE);
		}

		mUserHomeBg = findViewById(R.id.user_home_bg);
		mBottomShadow = findViewById(R.id.user_home_bottom_shadow);
		mWpDownloadLayout = (RelativeLayout) findViewById(R.id.user_wp_download);
		mLwDownloadLayout = (RelativeLayout) findViewById(R.id.user_lw_download);
		mRtDownloadLayout = (RelativeLayout) findViewById(R.id.user_rt_download);
		mSlDownloadLayout = (RelativeLayout) findViewById(R.id.user_sl_download);
	}

	public void initData() {
		userBean = (UserBean) UserUtil.getInstance().getUser();
		int userBgResID = R.drawable.login_bg;
		// A null user means logged out: profile views are hidden, placeholder counter strings are
		// shown, the login panel is revealed and the top shadow is cleared.
		if (userBean == null) {
			mAccountSettingBtn.setVisibility(View.GONE);
			mUserInfoLayout.setVisibility(View.GONE);
			mSocialLoginLayout.setVisibility(View.VISIBLE);
			mStoreLayout.setVisibility(View.GONE);
			mUploadLayout.setVisibility(View.GONE);
			mUserName.setVisibility(View.GONE);
			mHeadImage.setVisibility(View.GONE);
			mHeadImageBg.setVisibility(View.GONE);
			mActiveNum.setText(R.string.user_pt_origin);
			mRankNum.setText(R.string.user_rank_origin);
			mVisitNum.setText(R.string.user_visit_origin);
			userBgResID = R.drawable.login_bg;
			mBottomShadow.setVisibility(View.GONE);
			mUserTopLayout.setBackgroundDrawable(null);
		} else {
			mHeadImageBg.setVisibility(View.VISIBLE);
			mHeadImage.setVisibility(View.VISIBLE);
			mUserName.setVisibility(View.VISIBLE);
			mAccountSettingBtn.setVisibility(View.VISIBLE);
			mUserInfoLayout.setVisibility(View.VISIBLE);
			mUserName.setTextSize(15f);
			mSocialLoginLayout.setVisibility(View.GONE);
			mStoreLayout.setVisibility(View.VISIBLE);
			mUploadLayout.setVisibility(View.VISIBLE);
			mUserName.setText(userBean.name);
			mBottomShadow.setVisibility(View.VISIBLE);
			userBgResID = R.drawable.user_bg;
			try {
				mUserTopLayout.setBackgroundResource(R.drawable.user_top_shadow);
			} catch (Exception e) {
				e.printStackTrace();
				CrashlyticsUtil.logException(e);
			}
			LogUtil.e(this, "login", "avatar=" + userBean.avatar);
			// The static id is filled from the first logged-in user seen, so for that user the
			// comparison below is always equal.
			if (TextUtils.isEmpty(USERID)) {
				USERID = userBean.id;
			}
			// The placeholder replaces whatever image is showing until Glide's asynchronous load
			// of the new user's avatar completes.
			if (!userBean.id.equals(USERID)) {
				mHeadImage.setImageResource(R.drawable.boy_sample);
			}
			GlideUtil.loadImage(this, userBean.avatar, mHeadImage);
			// The stored bean's counts are shown at once; updateData below may overwrite them with
			// server values.
			updateUI(userBean);
		}
		try {
			// The login background doubles as the logged-out marker: tapping it opens
			// LoginActivity, and for a logged-in user the click listener is removed.
			if (userBgResID == R.drawable.login_bg) {
				mUserHomeBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginActivity.launch(v.getContext());
					}
				});
			} else {
				mUserHomeBg.setOnClickListener(null);
			}
			mUserHomeBg.setBackgroundResource(userBgResID);
		} catch (Exception e) {
			e.printStackTrace();
			mUserHomeBg
					.findViewById(R.id.user_home_bg)
					.setBackgroundColor(
							getResources().getColor(R.color.gray));
		} catch (Error e) {
			e.printStackTrace();
			mUserHomeBg
					.findViewById(R.id.user_home_bg)
					.setBackgroundColor(
							getResources().getColor(R.color.gray));
		}
		// This does nothing when logged out, because updateData returns without a request if
		// userBean is null.
		updateData();
	}

	private void initViewListener() {
		mBackBtn.setOnClickListener(this);
		mAccountSettingBtn.setOnClickListener(this);
		mWpDownloadLayout.setOnClickListener(this);
		mLwDownloadLayout.setOnClickListener(this);
		mRtDownloadLayout.setOnClickListener(this);
		mSlDownloadLayout.setOnClickListener(this);
		mStoreLayout.setOnClickListener(this);
		mUploadLayout.setOnClickListener(this);
		mUserMsgLayout.setOnClickListener(this);
		mHeadImage.setOnClickListener(this);
		// A social login rebuilds the screen immediately and clears the flag so onResume does not
		// rebuild it a second time.
		mSocialLoginLayout.setLoginSuccessListener(new SocialLoginLayout.LoginSuccessListener() {
			@Override
			public void onSuccess() {
				initData();
				shouldReInitData = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.user_back_btn:
			finish();
			break;
		case R.id.user_head_image:
			// The user id is read from UserUtil again rather than from userBean; the head image is
			// only visible in the logged-in branch.
			intent = new Intent(this, TakePicSelectDialog.class);
			intent.putExtra("UserId", ((UserBean) UserUtil.getInstance()
					.getUser()).id);
			intent.putExtra("show_title", true);
			startActivity(intent);
			break;
		case R.id.user_store:
			{
				UserFavHomeActivity.launch(this, userBean);
			}
			break;
		case R.id.user_upload:
			{
				UserUploadActivity.launch(this, userBean);
			}
			break;
		case R.id.user_msg:
			PrefUtil.putBoolean(this, KEY_SHOW_MSG_NOTICE, false);
			if (findViewById(R.id.user_msg_notice_iv) != null)
				findViewById(R.id.user_msg_notice_iv).setVisibility(View.GONE);
			WebActivity.launch(this, UrlUtil.getNoticeCenterUrl());
			break;
		case R.id.user_wp_download:
			// Each download row logs the same analytics event with its bean type's module and
			// getURLs, then opens LocalActivity with its own index: wallpaper 1, live wallpaper 2,
			// screen locker 3, ringtone 4.
			AnalysisUtil.eventHasXd("user_home_click_local",
					WpBean.getMetaInfo().module, "", getURLs());
			LocalActivity.launch(this, 1);
			break;
		case R.id.user_lw_download:
			AnalysisUtil.eventHasXd("user_home_click_local",
					LwBean.getMetaInfo().module, "", getURLs());
			LocalActivity.launch(this, 2);
			break;
		case R.id.user_sl_download:
			AnalysisUtil.eventHasXd("user_home_click_local",
					SlBean.getMetaInfo().module, "", getURLs());
			LocalActivity.launch(this, 3);
			break;
		case R.id.user_rt_download:
			AnalysisUtil.eventHasXd("user_home_click_local",
					RtBean.getMetaInfo().module, "", getURLs());
			LocalActivity.launch(this, 4);
			break;
		case R.id.user_account_setting:
			AccountSettingActivity.launch(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Each value is formatted into its string resource template; only the three counter labels
	 * change, and the name and avatar are untouched.
	 */
	private void updateUI(UserBean response) {
		mActiveNum.setText(String.format(getString(R.string.user_pt),
				response.rank));
		mRankNum.setText(String.format(getString(R.string.user_rank),
				response.snLimit));
		mVisitNum.setText(String.format(getString(R.string.user_visit),
				response.visit));
	}

	public void updateData() {
		if (userBean != null) {
			// The success handler only refreshes the labels and does not replace userBean;
			// failures are ignored, so the existing values stay on screen.
			HttpClientSingleton.getInstance().get(this,
					UrlUtil.getUserProfile(userBean.id),
					new JsonHttpResponseHandler<UserBean>() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawResponse, UserBean response) {
							updateUI(response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable e, String rawData,
								UserBean errorResponse) {

						}

						@Override
						protected UserBean parseResponse(String responseBody)
								throws Throwable {
							// Converts the raw body into a UserBean before onSuccess receives it.
							return UserBean.readString(responseBody);
						}
					});
		}
	}

	/**
	 * Registered for the global "user.change.avatar.success" action, and on each delivery reloads
	 * the avatar from preferences.
	 */
	class UserChangeAvatarReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(TAG, "action = " + intent.getAction());
			refreshAvatar();
		}

	}

	private void refreshAvatar() {
		// A null preference value, or no logged-in user, leaves the avatar unchanged.
		String string = PrefUtil.getString(this,
				"User_Update_New", null);
		LogUtil.i(this, "avatar = " + string);
		if (string != null && userBean != null) {
			userBean.avatar = string;
			if (TextUtils.isEmpty(USERID)) {
				USERID = userBean.id;
			}
			if (!userBean.id.equals(USERID)) {
				mHeadImage.setImageResource(R.drawable.boy_sample);
			}
			// When the static flag is set, the cropped image file is loaded directly and the flag
			// is cleared; otherwise Glide loads the avatar string. On an OutOfMemoryError the code
			// requests garbage collection and the old image stays.
			if (Const.PARAMS.IS_CHANGED_AVASTAR_HOME) {
				try {
					mHeadImage.setImageBitmap(ImgUtil
							.loadBitmapFromFile(Const.Dir.USER_HEAD_CROP_IMAGE));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					CrashlyticsUtil.logException(e);
					if (e instanceof OutOfMemoryError) {
						System.gc();
					}
				}
				Const.PARAMS.IS_CHANGED_AVASTAR_HOME = false;
			} else {
				GlideUtil.loadImage(this, userBean.avatar,
						mHeadImage);
			}
			// The changed avatar is written back to UserUtil, so later reads of the stored user
			// see the new value.
			UserUtil.getInstance().setUser(userBean);
		}
	}

	private void unRegisterBroadCast() {
		if (mUserChangeAvatarReceiver != null)
			unregisterReceiver(mUserChangeAvatarReceiver);
	}

	private void registerBroadCast() {
		mUserChangeAvatarReceiver = new UserChangeAvatarReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("user.change.avatar.success");
		registerReceiver(mUserChangeAvatarReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Both the global receiver and the local receiver are removed before super.onDestroy.
		unRegisterBroadCast();
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded to the Weibo single-sign-on handler only when one exists
		// and data is non-null; this completes a Weibo login started from the social-login panel.
		if (WeiBoUtil.getInstance().getWeiBoSsoHandler() != null && data != null)
			WeiBoUtil.getInstance().getWeiBoSsoHandler()
					.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	public String[] getURLs() {
		// Returns this class's simple name and the current uid, and onClick passes this pair as
		// the last argument of each download-row analytics event.
		return new String[] { getClass().getSimpleName(),
				UserUtil.getInstance().getUid() };
	}
}
