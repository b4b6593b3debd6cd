/*
 * Lets a signed-in user view and edit their account: nickname, gender, signature and avatar, plus
 * password change, logout and social account binding. onCreate registers a global avatar-change
 * receiver, inflates the layout, fills the views from the cached UserBean and wires click, editor
 * and focus listeners. Edits are posted through the shared HttpClientSingleton; on success the
 * cached user held by UserUtil is patched and an "UPDATE_USER" local broadcast is sent. Avatar
 * changes arrive as a "user.change.avatar.success" broadcast handled by refreshAvatar, and
 * signature edits come back through onActivityResult. Logout clears the in-memory user, sessions,
 * stored uid and QQ tokens, then closes the screen.
 */
package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends GeneralActivity implements
		View.OnClickListener {

	private static final String TAG = AccountSettingActivity.class
			.getSimpleName();

	// =============================================================================
	// member variables
	// =============================================================================
	private Activity mActivity;

	private View mBackView;

	private TextView mTitleView;

	private ImageView mUserHead;

	/**
	 * Clickable text that opens the avatar picker; mUserHead itself gets no click listener.
	 */
	private TextView mPostHead;

	/**
	 * Edited in place; the editor action or the confirm button submits the text through
	 * finishModifyNickName.
	 */
	private EditText mNickName;

	private TextView mDesc;
	private RelativeLayout mDescRl;

	/**
	 * Visible only while mNickName has focus, driven by the focus listener set in
	 * initViewListener.
	 */
	private TextView mNickNameModifyConfirm;

	private RelativeLayout mUserSexLayout;

	/**
	 * Focus target used to pull focus off the nickname field after a submit.
	 */
	private LinearLayout mBlankLayout;

	private TextView mUserSex;

	private TextView mUserMail;

	private TextView mUserModifyPwd;

    /**
     * Divider hidden together with mUserModifyPwd when the account is not eligible for a password
     * change.
     */
    private View mUserModifyPwdLine;

	private TextView mUserWeibo;

	private TextView mUserQQ;

	private TextView mUserWX;

	private Button mUserLogout;

	/**
	 * User snapshot taken in initData; refreshAvatar writes a new avatar into it and stores it
	 * back through UserUtil. When it is null, initData fills no views.
	 */
	private UserBean userBean;

	/**
	 * Registered with the global registerReceiver, not localBroadcastManager, in onCreate and
	 * unregistered in onDestroy.
	 */
	private UserChangeAvatarReceiver mUserChangeAvatarReceiver;

	/**
	 * Assigned at the end of onCreate; its uses are all in listeners and callbacks, which run
	 * after that.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Created on the first gender tap and reused for later taps.
	 */
	private GenderSelectDialog mSelectGenderDialog;

	// =============================================================================
	// public methods
	// =============================================================================

	public static void launch(Context context) {
		Intent intent = new Intent(context, AccountSettingActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Returns the shared client, so this screen's requests go through the same instance as other
	 * HttpClientSingleton callers.
	 */
	public AsyncHttpClient getHttpClient() {
		return HttpClientSingleton.getInstance();
	}

	// =============================================================================
	// GeneralActivity
	// =============================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		registerBroadCast();
		setContentView(R.layout.user_account);
		// initView must run before initData and initViewListener, which both read the fields it
		// assigns.
		initView();
		initData();
		initViewListener();
		// 注册本地广播
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

	}

	private void initView() {
		mBackView = findViewById(R.id.back_layout);
		mTitleView = (TextView) findViewById(R.id.title);
		mUserHead = (ImageView) findViewById(R.id.user_head);
		mPostHead = (TextView) findViewById(R.id.account_post_head);
		mNickName = (EditText) findViewById(R.id.account_nickname);
		mDesc = (TextView) findViewById(R.id.account_desc);
		mDescRl = (RelativeLayout) findViewById(R.id.account_desc_layout);
		mNickNameModifyConfirm = (TextView) findViewById(R.id.account_modify_nickname);
		// Starts hidden; the focus listener shows it once the nickname field gains focus.
		mNickNameModifyConfirm.setVisibility(View.GONE);
		mUserSexLayout = (RelativeLayout) findViewById(R.id.account_sex_layout);
		mBlankLayout = (LinearLayout) findViewById(R.id.account_blank_layout);
		mUserSex = (TextView) findViewById(R.id.account_sex);
		mUserMail = (TextView) findViewById(R.id.account_mail);
		mUserModifyPwd = (TextView) findViewById(R.id.account_modify_pwd);
        mUserModifyPwdLine = findViewById(R.id.account_mail_verline);
		mUserWeibo = (TextView) findViewById(R.id.account_weibo);
		mUserQQ = (TextView) findViewById(R.id.account_qq);
		mUserWX = (TextView) findViewById(R.id.account_wx);
		mUserLogout = (Button) findViewById(R.id.account_logout_btn);
		// Drops focus from the nickname field so the confirm button stays hidden until the user
		// taps the field.
		mNickName.clearFocus();
	}

	private void initData() {
		mTitleView.setText(getString(R.string.user_account_setting));
		userBean = UserUtil.getInstance().getUser();
		if (userBean != null) {
			if (!TextUtils.isEmpty(userBean.name)) {
				mNickName.setText(userBean.name);
			}
			if(TextUtils.isEmpty(userBean.desc)){
				mDesc.setTextColor(getResources().getColor(R.color.text_desc));
				mDesc.setText(getString(R.string.user_default_sign));
			}else{
				mDesc.setTextColor(getResources().getColor(R.color.text_title));
				mDesc.setText(userBean.desc);
			}
			if (!TextUtils.isEmpty(userBean.gender)) {
				// Gender is a string code: "0" shows the boy label, "1" the girl label; any other
				// value leaves the layout's default text.
				if (userBean.gender.equals("0")) {
					mUserSex.setText(getString(R.string.boy));
				} else if (userBean.gender.equals("1")) {
					mUserSex.setText(getString(R.string.girl));
				}
			}
            // Password change is offered for "ixdetro" accounts or when a real email exists. The
            // literal string "null" counts as no email. onClick repeats this check because the row
            // stays clickable only when shown.
            if (userBean.auth.equals("ixdetro") || (!TextUtils.isEmpty(userBean.email) && !userBean.email.equals("null"))) {
                mUserMail.setText(userBean.email);
            }else {
                mUserModifyPwd.setVisibility(View.GONE);
                mUserModifyPwdLine.setVisibility(View.GONE);
            }
			// Each bound social account shows its nickname; unbound ones keep the layout text.
			if (userBean.sinaBean != null) {
				mUserWeibo.setText(userBean.sinaBean.nickname);
			}
			if (userBean.qqBean != null) {
				mUserQQ.setText(userBean.qqBean.nickname);
			}

			if(userBean.wxBean != null) {
				mUserWX.setText(userBean.wxBean.nickname);
			}
			LogUtil.i(this, "userBean.avatar="+userBean.avatar);
			GlideUtil.loadImage(this, userBean.avatar, mUserHead);
		}
	}

	private void initViewListener() {
		mBackView.setOnClickListener(this);
		mUserModifyPwd.setOnClickListener(this);
		mUserSexLayout.setOnClickListener(this);
		mPostHead.setOnClickListener(this);
		mUserLogout.setOnClickListener(this);
		mDescRl.setOnClickListener(this);
		// The confirm button and the editor action both end in finishModifyNickName, so either
		// path submits the same way.
		mNickNameModifyConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishModifyNickName();
			}
		});
		mNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// finishModifyNickName returns true on every path, so every editor action is
				// consumed here whatever its actionId.
				return finishModifyNickName();
			}
		});
		mNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mNickNameModifyConfirm.setVisibility(View.VISIBLE);
				} else {
					mNickNameModifyConfirm.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Validates the trimmed nickname and posts it only when it is 2 to 16 characters and differs
	 * from the cached name. Example: "  ab  " trims to "ab", length 2, and is sent if the cached
	 * name is not "ab"; "a" has length 1, so the length toast appears and "a" stays in the field;
	 * an empty entry restores the cached name.
	 */
	private boolean finishModifyNickName() {
		mNickNameModifyConfirm.setVisibility(View.GONE);
		final InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mNickName.getWindowToken(), 0);
		// Moving focus to the blank layout makes mNickName lose focus, which fires the focus
		// listener and keeps the confirm button hidden.
		mBlankLayout.requestFocus();
		final String nickname = mNickName.getText().toString().trim();
		// Writes the trimmed text back so the field shows exactly what is validated and sent.
		mNickName.setText(nickname);
		if(TextUtils.isEmpty(nickname)){
			ToastUtil.showToast(mActivity, R.string.user_nickname_is_empty);
			mNickName.setText(userBean.name); // 恢复默认昵称
		}else if(nickname.length() < 2 || nickname.length() > 16){
			LogUtil.i(TAG, "user nick name length = "+(nickname.length()));
			ToastUtil.showToast(mActivity, R.string.user_length_nickname_notice);
		}else if(!(nickname.equals(userBean.name)) && !TextUtils.isEmpty(nickname)){ //修改了昵称
			RequestParams params = new RequestParams();
			params.put("name", nickname);
			// The uid in the URL is read from UserUtil when the request is built; the body is
			// handled in modifyNickNameSuccessed.
			HttpClientSingleton.getInstance().post(mActivity, UrlUtil.getUserModifyInfo(UserUtil.getInstance().getUid()), params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					modifyNickNameSuccessed(content, nickname);
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					ToastUtil.showToast(mActivity, R.string.user_nickname_change_exception);
					error.printStackTrace();
				}
			});
		}
		return true;
	}

	/**
	 * Reads the code from the JSON body and maps it to a toast; only code 0 changes state, by
	 * renaming the cached user and sending "UPDATE_USER".
	 */
	private void modifyNickNameSuccessed(String content, String nickname) {
		int code = StrUtil.getCodeFromJSON(content);
		if (code == 0) {
			ToastUtil.showToast(mActivity, R.string.user_nickname_change_successed);
			// The field already shows the new name, so only the cached user needs the update.
			UserUtil.getInstance().getUser().name = nickname;
			localBroadcastManager.sendBroadcast(new Intent("UPDATE_USER"));
		}else if(code == 15){ //非法昵称
			ToastUtil.showToast(mActivity, R.string.user_nickname_illegal);
		}else if(code == 18){ //昵称存在
			ToastUtil.showToast(mActivity, R.string.user_nickname_change_exist);
		}else if(code == 19){ //字数超出范围
			ToastUtil.showToast(mActivity, R.string.user_length_nickname_notice);
		}else{ //失败
			ToastUtil.showToast(mActivity, R.string.user_nickname_change_failed);
		}
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.account_post_head:
			modifyAvatarImage();
			break;
		case R.id.account_sex_layout:
			modifyGender();
			break;
		case R.id.account_desc_layout:
			// The edited signature comes back through onActivityResult.
			ModifyDescActivity.launchForResult(this);
			break;
		case R.id.account_modify_pwd: // only when an email exists or the user logged in via ixdetro
			final UserBean userBean = UserUtil.getInstance().getUser();
			if (userBean != null) {
                // Same eligibility rule as initData: an "ixdetro" account or an email that is
                // neither empty nor the literal "null".
                if (userBean.auth.equals("ixdetro") || (!TextUtils.isEmpty(userBean.email) && !userBean.email.equals("null"))) {
                    UserModifyPwdFragment.launch(this);
                }
			}else {
				ToastUtil.showToast(mActivity, R.string.user_id_is_empty);
			}
			break;
		case R.id.account_logout_btn:
			// The analytics count is taken before the confirmation dialog, so cancelled logouts
			// are counted too.
			PageAnaUtil.handleCount(this, "mine_logout");
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
			builder.setTitle(R.string.notice);
			builder.setMessage(R.string.user_logout_tip);
			builder.setCancelable(true);
			builder.setNegativeButtonSelected(true);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// The dialog is dismissed before logout runs, since logout finishes
							// the activity.
							logout();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		default:
			break;
		}
	}

	private void modifyGender() {

		if (mSelectGenderDialog == null) {
			mSelectGenderDialog = new GenderSelectDialog(mActivity, R.style.user_dialog_style);
		}
		// The dismiss listener is replaced on each call, so the reused dialog carries one listener
		// at a time.
		mSelectGenderDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Only 0 or 1 sends a request; any other value leaves the gender
						// unchanged. Example: picking 1 posts gender "1".
						int select = mSelectGenderDialog.getSelectedGender();
						if (select == 0
								|| select == 1) {
							RequestParams params = new RequestParams();
							params.put("gender",
									select == 0 ? "0"
											: "1");
							sendModifyGenderRequest(select, params);
							// Runs right after the request is queued; the success callback keeps
							// its own copy of select, so this does not affect the response
							// handling.
							mSelectGenderDialog.resetSelectedGender();
						}
					}
				});

		mSelectGenderDialog.show();
	}

	// =============================================================================
	// Private Methods
	// =============================================================================
	private void modifyAvatarImage() {
		// Needs a cached user with a non-empty id; otherwise a toast is shown and the picker does
		// not open.
		if (UserUtil.getInstance().getUser() == null
				|| TextUtils.isEmpty(UserUtil.getInstance().getUser().id)) {
			ToastUtil.showToast(mActivity, R.string.user_id_is_empty);
			return;
		}

		// Started with startActivity, so no result for it comes back through onActivityResult.
		Intent intent = new Intent(mActivity, TakePicSelectDialog.class);
		String userId = UserUtil.getInstance().getUser().id;
		intent.putExtra("UserId", userId);
		startActivity(intent);
	}
	
	/**
	 * Clears local login state without waiting for the server, then closes the screen.
	 */
	private void logout() {
		AsyncHttpClient client = getHttpClient();
		// With a null handler the logout response is ignored; the local steps below run regardless
		// of its outcome.
		client.post(this, UrlUtil.getUserLogout(), null, null);
		UserUtil.getInstance().setUser(null);
		((IxdetroApplication) getApplication()).setSession("");
		UserUtil.setSession("");
		UserUtil.putLoginUid(this, "");
		
		// Started with the "delete" action and not awaited before the following steps.
		new UpdateUserTask(this, "delete", null).execute();
		
		ToastUtil.showToast(mActivity, R.string.login_exit_successed);
		
		// 删除qq本地认证信息
		cleanQqToken();

		// Overwrites the stored uid file with an empty string.
		FileUtil.serializableToFile(Const.Dir.UID_DATA_PATH, "");
		
		// 发送更新用户数据
		Intent intent = new Intent();
		intent.setAction("UPDATE_USER");
		localBroadcastManager.sendBroadcast(intent);
		// Resetting both flags makes a later refreshAvatar load from the URL instead of the
		// cropped local file.
		Const.PARAMS.IS_CHANGED_AVASTAR_HOME = false;
		Const.PARAMS.IS_CHANGED_AVASTAR_ACCOUNT = false;
		finish();
	}

	/**
	 * Writes null to the three QQ preference keys, then clears the token held by the Tencent
	 * helper.
	 */
	private void cleanQqToken() {
		PrefUtil.putString(this, "qq_token", null);
		PrefUtil.putString(this, "qq_expires", null);
		PrefUtil.putString(this, "qq_openid", null);
		TencentUtils.getInstance().clearQqToken(this);
	}

	/**
	 * On HTTP success the body is logged, the cached gender is set from select, "UPDATE_USER" is
	 * sent and the label refreshed; on failure only a toast and a stack trace follow.
	 */
	private void sendModifyGenderRequest(final int select, RequestParams params) {
		HttpClientSingleton.getInstance()
				.post(mActivity,
						UrlUtil.getUserModifyInfo(UserUtil.getInstance()
								.getUid()), params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								LogUtil.i(TAG, "update gender content = " + content);
								ToastUtil.showToast(mActivity, R.string.user_gender_change_successed);
								UserUtil.getInstance().getUser().gender = select == 0 ? "0"
										: "1";
								// 发送更新用户数据
								Intent intent = new Intent();
								intent.setAction("UPDATE_USER");
								localBroadcastManager.sendBroadcast(intent);
								// Re-reads the gender just written, so the label follows select: 0
								// shows boy, 1 girl.
								if (UserUtil.getInstance().getUser().gender
										.equals("0")) {
									mUserSex.setText(getString(R.string.boy));
								} else if (UserUtil.getInstance().getUser().gender
										.equals("1")) {
									mUserSex.setText(getString(R.string.girl));
								}
							}

							@Override
							public void onFailure(int statusCode, Throwable error) {
								super.onFailure(statusCode, error);
								ToastUtil.showToast(mActivity, R.string.user_gender_change_failed);
								error.printStackTrace();
							}

						});
	}

	/**
	 * Starts the QQ login with a fixed comma-separated scope list; when user info is fetched, the
	 * resulting params go to bind, and failure or cancel paths show a toast.
	 */
	private void loginQQ() {
		TencentUtils.getInstance().getTencent(mActivity).login(mActivity, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", new UserQQAuthListener(mActivity, new UserQQAuthListener.AuthListener() {
			@Override
			public void onFailed() {
				ToastUtil.showToast(mActivity,R.string.user_login_failed);
			}

			@Override
			public void onCancel() {
				ToastUtil.showToast(mActivity,R.string.cancel);
			}

			@Override
			public void getUserInfoSuccessed(RequestParams params) {
				bind(UrlUtil.getUserBindSocial(), params);
			}

			@Override
			public void getUserInfoFailed() {
				ToastUtil.showToast(mActivity, R.string.user_login_get_userinfo_error);
			}
		}));
	}

	private void loginSinaWeibo() {
		// Refuses to start while a Weibo check is in progress or when no SSO handler exists, each
		// with its own toast.
		if(WeiBoUtil.getInstance().isWeiboChecking()){
			ToastUtil.showToast(mActivity, R.string.login_sina_valid_checking);
		}else if(WeiBoUtil.getInstance().getWeiBoSsoHandler() == null){
			ToastUtil.showToast(mActivity, R.string.login_sina_not_support);
		}else{
			WeiBoUtil.getInstance().getWeiBoSsoHandler().authorize(new UserSinaWeiboAuthListener(this, new UserSinaWeiboAuthListener.AuthListener() {

				// Loading dialog opened in preGetUserInfo and closed in getUserInfoFinish.
				CustomAlertDialog mDialog = null;
				@Override
				public void onFailed() {
					ToastUtil.showToast(mActivity, R.string.user_login_oauth_failed);
				}

				@Override
				public void onCancel() {
					ToastUtil.showToast(mActivity, R.string.cancel);
				}

				@Override
				public void preGetUserInfo() {
					CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
					builder.setIsLoadingDialog(true);
					builder.setMessage(R.string.user_login_get_userinfo_ing);
					builder.setCancelable(true);
					builder.setCancelWithTouchOutside(false);
					mDialog = builder.show();
				}

				@Override
				public void getUserInfoSuccessed(RequestParams params) {
					bind(UrlUtil.getUserBindSocial(), params);
				}

				@Override
				public void getUserInfoFailed() {
					ToastUtil.showToast(mActivity, R.string.user_login_get_userinfo_error);
				}

				@Override
				public void getUserInfoFinish() {
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
						// Nulling it makes a repeated getUserInfoFinish a no-op.
						mDialog = null;
					}
				}
			}));
		}
	}

	private void loginWX() {

		// Two steps: WeChat authorization returns a code, which getAccessToken exchanges for user
		// params that go to bind.
		WXLoginUtil.loginWX(mActivity, new WXLoginUtil.WXLoginAuthorizationListener() {

			CustomAlertDialog mDialog = null;
			@Override
			public void success(SendAuth.Resp sendResp) {
				// A null response or an empty code counts as a failed authorization.
				if(sendResp != null && !TextUtils.isEmpty(sendResp.code)){
					//显示加载框
					CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
					builder.setIsLoadingDialog(true);
					builder.setMessage(R.string.user_login_get_userinfo_ing);
					builder.setCancelable(true);
					builder.setCancelWithTouchOutside(false);
					mDialog = builder.show();

					WXLoginUtil.getAccessToken(mActivity, sendResp.code, new WXLoginUtil.WXGetUserInfoListener() {
						@Override
						public void onSuccess(RequestParams params) {
							if(mDialog != null && mDialog.isShowing()){
								mDialog.dismiss();
							}
							bind(UrlUtil.getUserBindSocial(), params);
						}

						@Override
						public void onFailure(int errorCode) {
							if(mDialog != null && mDialog.isShowing()){
								mDialog.dismiss();
							}
							ToastUtil.showToast(mActivity, R.string.user_login_get_userinfo_error);
						}
					});
				}else{
					ToastUtil.showToast(mActivity,R.string.user_login_oauth_failed);
				}
			}

			@Override
			public void cancel(SendAuth.Resp sendResp) {
				ToastUtil.showToast(mActivity,R.string.cancel);
			}

			@Override
			public void denied(SendAuth.Resp sendResp) {
				ToastUtil.showToast(mActivity,R.string.user_login_oauth_failed);
			}
		});
	}

	
	/**
	 * Posts the social account params; on code 0 a BindBean is built from the request params
	 * themselves, not from the response, and attached to the cached user.
	 */
	private void bind(String loginUrl, final RequestParams params) {
		AsyncHttpClient client = getHttpClient();
		client.post(mActivity, loginUrl, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtil.i(TAG, "bind on success = "+content);
						UserBean userBean = UserUtil.getInstance().getUser();
						try {
							JSONObject object = new JSONObject(content);
							if (object.optInt("code") == 0) {
								UserBean.BindBean bean = new UserBean.BindBean();
								bean.uid = params.get("uid");
								bean.auth = params.get("auth");
								bean.avatar = params.get("avatar");
								bean.expires = params.get("expires");
								bean.gender = params.get("gender");
								bean.nickname = params.get("nickname");
								bean.thumb = params.get("thumb");
								bean.token = params.get("token");
								// The auth param picks the slot: "sina" fills the Weibo bean and
								// label, "qq" the QQ bean and label.
								if (params.get("auth").equals("sina")) {
									userBean.sinaBean = bean;
									mUserWeibo.setText(bean.nickname);
								}
								if (params.get("auth").equals("qq")) {
									userBean.qqBean = bean;
									mUserQQ.setText(bean.nickname);
								}
							}else{
								// Code 16 gets a fixed toast; any other non-zero code shows the
								// server's msg text.
								if(StrUtil.getCodeFromJSON(content) == 16){
									ToastUtil.showToast(mActivity, R.string.account_bind_failed);
								}else{
									ToastUtil.showToast(mActivity, object.optString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LogUtil.i(TAG, "bind", content);
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						error.printStackTrace();
						super.onFailure(statusCode, error);
					}
				});

	}

	// =============================================================================
	// Private Methods
	// =============================================================================

	private void refreshAvatar() {
		// The new avatar URL comes from the "User_Update_New" preference; with no value or no
		// cached user nothing changes.
		String avatar = PrefUtil.getString(mActivity, "User_Update_New",
				null);

		if (avatar == null || userBean == null) {
			return;
		}

		userBean.avatar = avatar;
		
		// When the flag is set, the freshly cropped local file is shown at once and the flag
		// cleared, so the next refresh loads from the URL.
		if(Const.PARAMS.IS_CHANGED_AVASTAR_ACCOUNT){
			try {
				mUserHead.setImageBitmap(ImgUtil
						.loadBitmapFromFile(Const.Dir.USER_HEAD_CROP_IMAGE));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Const.PARAMS.IS_CHANGED_AVASTAR_ACCOUNT = false;
		}else {
			GlideUtil.loadImage(this, userBean.avatar, mUserHead, R.drawable.transparent_bg);
		}
		// Stores the updated snapshot back so other readers of UserUtil see the new avatar.
		UserUtil.getInstance().setUser(userBean);
	}

	// =============================================================================
	// broadcast receiver
	// =============================================================================
	class UserChangeAvatarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are not read beyond logging its action; each matching
			// broadcast just re-reads the stored avatar.
			LogUtil.i(TAG, "action = "+intent.getAction());
			refreshAvatar();
		}
	};

	private void unRegisterBroadCast() {
		// The null check covers the case where registerBroadCast never assigned the receiver.
		if (mUserChangeAvatarReceiver != null) {
			unregisterReceiver(mUserChangeAvatarReceiver);
		}
	}

	private void registerBroadCast() {
		mUserChangeAvatarReceiver = new UserChangeAvatarReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("user.change.avatar.success");
		registerReceiver(mUserChangeAvatarReceiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4369 with non-null data updates the label; the cached userBean.desc is
		// not changed here.
		if (requestCode == 4369 && data != null) { // Intent请求码
			String descString = data.getStringExtra("desc_key");
			String defaultString = getResources().getString(R.string.user_default_sign);
			// An empty result falls back to the default signature in the dimmer desc color,
			// matching initData.
			if(TextUtils.isEmpty(descString)){
				mDesc.setText(defaultString + "");
				mDesc.setTextColor(getResources().getColor(R.color.text_desc));
			}else{
				mDesc.setText(descString + "");
				mDesc.setTextColor(getResources().getColor(R.color.text_title));
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy keeps the receiver from outliving the activity.
		unRegisterBroadCast();
		super.onDestroy();
	}

	@Override
	public String[] getURLs() {
		// Returns this screen's TAG and the current uid to GeneralActivity.
		return new String[] { TAG, UserUtil.getInstance().getUid() };
	}

}
