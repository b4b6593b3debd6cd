/*
 * Signs a user in with email and password or through QQ, Weibo or WX authorization, then posts the
 * collected parameters to a login URL. Every path in this class ends in login(url, params, type).
 * That method shows or reuses mLoginDialog and sends the request with the shared HTTP client. On
 * success it stores the session and user through setGlobalUser, broadcasts UPDATE_USER and
 * finishes with RESULT_CODE_SUCCESS. Other screens can also drive the activity with a local
 * ACTION_LOGIN broadcast, which either repeats an email login or installs a user who is already
 * logged in.
 */
package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.LoginUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.apache.http.Header;

public class LoginActivity extends GeneralActivity{
	/**
	 * The receiver is registered in onCreate and unregistered in onDestroy, so these two calls
	 * must stay paired.
	 */
	LocalBroadcastManager localBroadcastManager;
	BroadcastReceiver broadcastReceiver ;
	/**
	 * Callers pass this request code to launch(Context, int), and RESULT_CODE_SUCCESS is the
	 * result code set after a successful login.
	 */
	public static final int REQUEST_CODE = 1005;
	public static final int RESULT_CODE_SUCCESS = 1006;
	/**
	 * Broadcast action the receiver listens for; its int extra "LoginType" picks LOGIN_TYPE1 or
	 * LOGIN_TYPE2.
	 */
	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	
	private ScrollView mScrollView;
	private Button mBtLogin;
	private EditText mEtName;
	private EditText mEtPwd;
	private View mTvQQ;
	private View mTvSina;
	private View mTvWX;
	private TextView mForgetPassword;
	private TextView mUserRegister;
	private LinearLayout mBackView;
	
	/**
	 * Preference key holding the last submitted email, which initView uses to prefill the name
	 * field.
	 */
	private static final String KEY_EMAIL = "key_save_mail";
	public static final String tag = LoginActivity.class.getSimpleName(); 
	public static final int LOGIN_TYPE1 = 1;//正常登陆
	public static final int LOGIN_TYPE2 = 2;//直接设置已登录的用户
	
	public static enum LoginType{
		Ixdetro,QQ, Weibo, Weixin    
	}
	/**
	 * Progress dialog shared by the Weibo and WX flows and by login(url, params, type), so a
	 * dialog opened during authorization is reused instead of stacked.
	 */
	private CustomAlertDialog mLoginDialog;
	public static void launch(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException; the
	 * result arrives in the caller's onActivityResult.
	 */
	public static void launch(Context context, int requestCode) {
		Intent intent = new Intent(context, LoginActivity.class);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_activity);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_LOGIN);
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Type 1 needs "email" and "pwd" extras and goes through the same request as the
				// form but skips its validation. Type 2 needs serialized "userBean", "headers" and
				// "params" and installs the user without any network call. Any other value is
				// ignored.
				switch (intent.getExtras().getInt("LoginType")) {
				case LOGIN_TYPE1:
					String email = intent.getExtras().getString("email");
					String pwd = intent.getExtras().getString("pwd");
					login(email, pwd);
					break;
				case LOGIN_TYPE2:
					UserBean userBean = (UserBean) intent.getExtras().getSerializable("userBean");
					Header[] headers = (Header[]) intent.getExtras().getSerializable("headers");
					RequestParams params = (RequestParams) intent.getExtras().getSerializable("params");
					setGlobalUser(headers, userBean, UrlUtil.getUserLogin(), params);
					ToastUtil.showToast(LoginActivity.this, R.string.login_success);
					// Same sequence as a successful network login: notify listeners of
					// UPDATE_USER, set the success result, then close.
					LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("UPDATE_USER"));
					LoginActivity.this.setResult(RESULT_CODE_SUCCESS);
					LoginActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
		// Registered before the views exist, so a broadcast arriving now can start a login whose
		// dialog is built from this activity.
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
		initView();
		initWeiboSSO();
	}
	/**
	 * Rebinds an existing Weibo SsoHandler in the WeiBoUtil singleton to this activity. When none
	 * exists nothing is created, and loginSinaWeibo then reports Weibo as unsupported.
	 */
	private void initWeiboSSO(){
		if (WeiBoUtil.getInstance().getWeiBoSsoHandler() != null)
			WeiBoUtil.getInstance().setWeiBoSsoHandler(new SsoHandler(this, WeiBoUtil.getInstance().getWeiboAuth()));
	}
	
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener OnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_login_qq:
				loginQQ();
				break;
			case R.id.user_login_wx:
				loginWX();
				break;
			case R.id.user_comment_login:
				loginIxdetro();
				break;
			case R.id.user_login_sina:
				loginSinaWeibo();
				break;
			case R.id.forget_password:
				UserForgetPwdFragment.launch(LoginActivity.this);
				break;
			case R.id.user_register:
				register();
				break;
			case R.id.user_back_btn:
				LoginActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.root_scrollview);
		mBtLogin = (Button) findViewById(R.id.user_comment_login);
		mEtName = (EditText) findViewById(R.id.user_name);
		mEtPwd = (EditText) findViewById(R.id.user_pwd);
		mTvQQ = findViewById(R.id.user_login_qq);
		mTvSina = findViewById(R.id.user_login_sina);
		mTvWX = findViewById(R.id.user_login_wx);
		mForgetPassword = (TextView) findViewById(R.id.forget_password);
		mUserRegister = (TextView) findViewById(R.id.user_register);
		mBackView = (LinearLayout) findViewById(R.id.user_back_btn);
		mBtLogin.setOnClickListener(OnclickListener);
		mTvQQ.setOnClickListener(OnclickListener);
		mTvSina.setOnClickListener(OnclickListener);
		mTvWX.setOnClickListener(OnclickListener);
		mForgetPassword.setOnClickListener(OnclickListener);
		mUserRegister.setOnClickListener(OnclickListener);
		mBackView.setOnClickListener(OnclickListener);
		mEtName.setText(PrefUtil.getString(this, KEY_EMAIL, ""));
		
		// Runs on every layout pass and scrolls by the height the root view has beyond the scroll
		// view. For example, a root of 1920 and a scroll view of 1100 give diff 820, so it scrolls
		// to y = 820, which ScrollView limits to its content bounds.
		mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int diff = mScrollView.getRootView().getHeight() - mScrollView.getHeight();
				LogUtil.i(tag, "diff = " + diff);
				mScrollView.scrollTo(0, diff);
			}
		});
	}

	/**
	 * Checks run in order: empty email, email format, empty password. Only the first failure shows
	 * a toast, and the analytics event fires only when all checks pass.
	 */
	private void loginIxdetro() {
		String tName = mEtName.getText().toString();
		String tPwd = mEtPwd.getText().toString();
		if (TextUtils.isEmpty(tName)) {
			ToastUtil.showToast(this, R.string.user_empty_email);
		} else if (!StrUtil.CheckEmailFormat(tName)) {
			ToastUtil.showToast(this, R.string.user_email_illegal);
		} else if (TextUtils.isEmpty(tPwd)) {
			ToastUtil.showToast(this, R.string.user_empty_pwd_notice);
		} else {
			AnalysisUtil.event("login_ixdetro", getURLs());
			login(tName, tPwd);
		}
	}

	private void login(String email, String pwd) {
		// The email is saved before the request is sent, so it is remembered even when the login
		// fails.
		PrefUtil.putString(this, KEY_EMAIL, email);
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("passwd", pwd);
		params.put("device_id", DeviceUtil.getUniqueID(this));
		login(UrlUtil.getUserLogin(), params, LoginType.Ixdetro);
	}

	private void register() {
		UserRegisterActivity.launch(this);
	}

	public AsyncHttpClient getHttpClient() {
		return HttpClientSingleton.getInstance();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result that carries data goes to the Weibo SSO handler whatever its request code,
		// whenever such a handler exists.
		if(WeiBoUtil.getInstance().getWeiBoSsoHandler()!=null&&data!=null)
			WeiBoUtil.getInstance().getWeiBoSsoHandler().authorizeCallBack(requestCode, resultCode, data);
         
		// These request and result codes route the returned data into the Tencent SDK with
		// LoginUtil's QQ auth listener, which continues the QQ login outside this class.
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, data, LoginUtil.getUserQQAuthListener(this));
		}
		//QQ登录的回调
		if (requestCode == 10100&&resultCode == 10101) {
			Tencent.handleResultData(data, LoginUtil.getUserQQAuthListener(this));
		}
	}

	@Override
	public void onDestroy() {
		// Runs on every destroy, whether or not a login succeeded. The current user's avatar is
		// saved under "User_Update_New" only when a user is set.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UPDATE_USER"));
        if(UserUtil.getInstance().getUser()!=null)
        	PrefUtil.putString(this, "User_Update_New", UserUtil.getInstance().getUser().avatar);
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void loginQQ() {
		AnalysisUtil.event("login_qq", getURLs());
		// Comma-separated permission list requested from the Tencent SDK for QQ login.
		final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,"
				+ "add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,"
				+ "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

		TencentUtils.getInstance().getTencent(this).login(this, SCOPE, LoginUtil.getUserQQAuthListener(this));
	}

	private void loginSinaWeibo() {
		AnalysisUtil.event("login_weibo", getURLs());
		// A Weibo check still in progress, or no SSO handler, stops the flow with a toast before
		// any authorization starts.
		if (WeiBoUtil.getInstance().isWeiboChecking()) {
			ToastUtil.showToast(this, R.string.login_sina_valid_checking);
			return;
		}
		if (WeiBoUtil.getInstance().getWeiBoSsoHandler() == null) {
			ToastUtil.showToast(this, R.string.login_sina_not_support);
			return;
		} 
		WeiBoUtil.getInstance().getWeiBoSsoHandler().authorize(new UserSinaWeiboAuthListener(this, new UserSinaWeiboAuthListener.AuthListener() {

			@Override
			public void onFailed() {
				ToastUtil.showToast(LoginActivity.this, R.string.user_login_oauth_failed);
			}

			@Override
			public void onCancel() {
				ToastUtil.showToast(LoginActivity.this, R.string.cancel);
			}

			@Override
			public void preGetUserInfo() {
				// Guard against showing a dialog on an activity that is already finishing.
				if (loginIsFinishing())
					return;
				CustomAlertDialog.Builder dialogBuilder = new CustomAlertDialog.Builder(LoginActivity.this);
				dialogBuilder.setIsLoadingDialog(true);
				dialogBuilder.setMessage(R.string.user_login_get_userinfo_ing);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setCancelWithTouchOutside(false);
				mLoginDialog = dialogBuilder.show();
			}

			@Override
			public void getUserInfoSuccessed(RequestParams params) {
				if (loginIsFinishing())
					return;
				// The dialog from preGetUserInfo is still showing, so login only changes its
				// message.
				login(UrlUtil.getUserSocialLogin(), params, LoginType.Weibo);
			}

			@Override
			public void getUserInfoFailed() {
				ToastUtil.showToast(LoginActivity.this, R.string.user_login_get_userinfo_error);
			}

			@Override
			public void getUserInfoFinish() {

			}

		}));
	}

	private void loginWX() {
		AnalysisUtil.event("login_weixin", getURLs());
		WXLoginUtil.loginWX(this, new WXLoginUtil.WXLoginAuthorizationListener() {
			@Override
			public void success(SendAuth.Resp resp) {
				if (loginIsFinishing())
					return;
				// A missing response or an empty authorization code counts as a failed
				// authorization.
				if (resp == null || TextUtils.isEmpty(resp.code)) {
					ToastUtil.showToast(LoginActivity.this, R.string.user_login_oauth_failed);
					return;
				}
				CustomAlertDialog.Builder dialogBuilder = new CustomAlertDialog.Builder(LoginActivity.this);
				dialogBuilder.setIsLoadingDialog(true);
				dialogBuilder.setMessage(R.string.user_login_get_userinfo_ing);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setCancelWithTouchOutside(false);
				mLoginDialog = dialogBuilder.show();
				// Trades the code for user parameters. Success sends them to the social login URL
				// as Weixin; failure dismisses the dialog opened above.
				WXLoginUtil.getAccessToken(LoginActivity.this, resp.code, new WXLoginUtil.WXGetUserInfoListener() {
                   
					@Override
					public void onSuccess(RequestParams params) {
						login(UrlUtil.getUserSocialLogin(), params, LoginType.Weixin);
					}

					@Override
					public void onFailure(int reason) {
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
						}
						ToastUtil.showToast(LoginActivity.this, R.string.user_login_get_userinfo_error);
					}
				});
			}

			@Override
			public void cancel(SendAuth.Resp resp) {
				ToastUtil.showToast(LoginActivity.this, R.string.cancel);
			}

			@Override
			public void denied(SendAuth.Resp resp) {
				ToastUtil.showToast(LoginActivity.this, R.string.user_login_oauth_failed);
			}
		});
	}
    
	/**
	 * Takes the session from the response headers and stores it in both the Application and
	 * UserUtil. It then caches the user, refreshes VIP info, persists the uid and runs
	 * UpdateUserTask in "write" mode with the login URL and params.
	 */
	private void setGlobalUser(Header[] headers, UserBean userBean, String url, RequestParams params) {
		String session = AsyncHttpClient.getGetSession(headers);
		
		IxdetroApplication app = ((IxdetroApplication) getApplication());
		app.setSession(session);
		UserUtil.setSession(session);
		UserUtil.getInstance().setUser(userBean);
		UserUtil.setVipInfo(LoginActivity.this);
		UserUtil.putLoginUid(LoginActivity.this, userBean.id);
		new UpdateUserTask(LoginActivity.this, "write", url).execute(params);
	}

	@SuppressWarnings("deprecation")
	private void login(final String url, final RequestParams params, final LoginType type) {
		if (this == null)
			return;
		// If an authorization step already shows the dialog, only its message changes. Otherwise a
		// new one is built, and if building it throws, the error is logged and no request is sent.
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.setMessage(R.string.user_login_ing);
		} else {
			try {
				CustomAlertDialog.Builder dialogBuilder = new CustomAlertDialog.Builder(this);
				dialogBuilder.setIsLoadingDialog(true);
				dialogBuilder.setMessage(R.string.user_login_ing);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setCancelWithTouchOutside(false);
				mLoginDialog = dialogBuilder.show();
			} catch (Exception e){
				CrashlyticsUtil.logException(e);
				return;
			}catch (Error e){
				CrashlyticsUtil.logException(e);
				return;
			}
		}
		// device_id is added only when params exist; a null params is passed to post unchanged.
		if (params != null)
			params.put("device_id", DeviceUtil.getUniqueID(this));
		getHttpClient().post(this, url, params, new JsonHttpResponseHandler<UserBean>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawResponse ,UserBean response) {
				// The user is stored before the reply message is parsed, so the login takes effect
				// even if the toast logic below fails.
				setGlobalUser(headers, response, url, params);
				LogUtil.i(LoginActivity.this, "login", rawResponse);
				LogUtil.i(tag, "rawResponse = " + rawResponse);
				// The analytics label follows the login type; Ixdetro and any other type fall to
				// the last branch.
				if (type == LoginType.Weixin) {
					AnalysisUtil.eventHasXd("login_success", "login_weixin", null);
				} else if (type == LoginType.Weibo) {
					AnalysisUtil.eventHasXd("login_success", "login_weibo", null);
				} else if (type == LoginType.QQ) {
					AnalysisUtil.eventHasXd("login_success", "login_qq", null);
				} else{
					AnalysisUtil.eventHasXd("login_success", "login_ixdetro", null);
				}
                
				try {
					// The raw reply is parsed again for msg. An empty msg shows the standard
					// success toast and writes the uid to a file, and a non-empty msg is shown as
					// is. A parse error still shows success.
					HttpCodeBean codeBean = HttpCodeBean.getCodeBean(rawResponse);
					if (TextUtils.isEmpty(codeBean.msg)) {
						ToastUtil.showToast(LoginActivity.this, R.string.login_success);
						
						FileUtil.serializableToFile(Const.Dir.UID_DATA_PATH, response.id);
					} else {
						Toast.makeText(LoginActivity.this, codeBean.msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(LoginActivity.this, R.string.login_success);
				} finally {
					// The finally block dismisses the dialog and broadcasts UPDATE_USER in every
					// outcome, before the result is set and the activity finishes.
					if (mLoginDialog != null && mLoginDialog.isShowing()) {
						mLoginDialog.dismiss();
					}
					LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("UPDATE_USER"));
				}
				setResult(RESULT_CODE_SUCCESS);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable error, String content, UserBean errorResponse) {
				// An HttpCodeException carries a message meant for display; any other error shows
				// the generic failure text.
				if(error instanceof HttpCodeException){
					ToastUtil.showToast(LoginActivity.this, error.getMessage());
				}else{
					ToastUtil.showToast(LoginActivity.this, R.string.user_login_failed);
				}
				if (mLoginDialog != null && mLoginDialog.isShowing()) {
					mLoginDialog.dismiss();
				}
				LogUtil.e(tag, "login", error.getMessage());
			}

			@Override
			protected UserBean parseResponse(String resposeBody)
					throws Throwable {
				// Turns the response body into the UserBean passed to onSuccess.
				return UserBean.readString(resposeBody);
			}
		});
	}

	/**
	 * Returns true and shows a retry toast when the activity is finishing; callers then return
	 * without acting.
	 */
	private boolean loginIsFinishing() {
		if (isFinishing()) {
			ToastUtil.showToast(LoginActivity.this, R.string.login_failed_try_again);
			return true;
		}
		return false;
	}
}
