/*
 * Wires four login entries in an inflated layout: three social sign-ins, and an Ixdetro entry that
 * opens LoginActivity. Clicks go through one listener, which records a count and dispatches. Weibo
 * and WeChat get request params through their auth listeners and then call login, which reuses or
 * shows mLoginDialog, adds the device id and posts to the social-login URL. A parsed UserBean is
 * stored globally with its session, a toast is shown, the dialog is dismissed and the optional
 * LoginSuccessListener is notified. QQ passes its result to a listener from LoginUtil instead of
 * to login here.
 */
package com.ixdetro.picasso.view.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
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
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.LoginUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.apache.http.Header;

/**
 * Hosts the QQ, Weibo, WeChat and Ixdetro login entries. The context must be an Activity, because
 * the SSO handler, the QQ login and loginIsFinishing all cast it to one.
 */
public class SocialLoginLayout extends LinearLayout {

	private static final String tag = SocialLoginLayout.class.getSimpleName();
	private static final String KEY_EMAIL = "key_save_mail";

	private View mTvQQ;
	private View mTvSina;
	private View mTvWX;
	private View mTvIxdetro;

	/**
	 * -1 means no request code was set, so the Ixdetro entry launches LoginActivity without one.
	 */
	private int mRequestCode = -1;

	private LoginSuccessListener mListener;
	/**
	 * Shared by the Weibo and WeChat flows and by login. It is set whenever a loading dialog is
	 * shown, reused by login to change the message, and dismissed on every posted login's outcome
	 * and on a WeChat token failure.
	 */
	private CustomAlertDialog mLoginDialog;

	public enum LoginType {
		Ixdetro, QQ, Weibo, Weixin
	}

	/**
	 * One listener serves all four entries, and each case records a count event before starting
	 * its login.
	 */
	private OnClickListener OnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_login_qq_rl://QQ登录
				PageAnaUtil.handleCount(getContext(), "mine_QQlogin");
				loginQQ();

				break;

			case R.id.user_login_sina_rl://微博登录
				PageAnaUtil.handleCount(getContext(), "mine_WEIBOlogin");
				loginSinaWeibo();

				break;

			case R.id.user_login_wx_rl://微信登录
				PageAnaUtil.handleCount(getContext(), "mine_wechatlogin");
				loginWX();

				break;

			case R.id.user_login_ixdetro_rl://单单登录
				PageAnaUtil.handleCount(getContext(), "mine_dandanlogin");

				// A code set through setRequestCode is passed on to LoginActivity.launch.
				if (mRequestCode != -1) {
					LoginActivity.launch(getContext(), mRequestCode);
				} else {
					LoginActivity.launch(getContext());
				}
				break;

			default:
				break;
			}
		}

	};

	@TargetApi(11)
	public SocialLoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SocialLoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SocialLoginLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so lookups happen here rather than in the
		// constructors. A layout missing any of the four ids fails with a NullPointerException at
		// setOnClickListener.
		initView();
	}

	private void initView() {
		mTvQQ = findViewById(R.id.user_login_qq_rl);
		mTvSina = findViewById(R.id.user_login_sina_rl);
		mTvWX = findViewById(R.id.user_login_wx_rl);
		mTvIxdetro = findViewById(R.id.user_login_ixdetro_rl);

		mTvQQ.setOnClickListener(OnclickListener);
		mTvSina.setOnClickListener(OnclickListener);
		mTvWX.setOnClickListener(OnclickListener);
		mTvIxdetro.setOnClickListener(OnclickListener);

		initWeiboSSO();
	}

	public void setRequestCode(int requestCode) {
		mRequestCode = requestCode;
	}

	public interface LoginSuccessListener {
		void onSuccess();
	}

	public void setLoginSuccessListener(LoginSuccessListener listener) {
		this.mListener = listener;
	}

	private void initWeiboSSO() {
		// Replaces the handler only when one is already set, using a new SsoHandler bound to this
		// Activity. A null handler stays null, and loginSinaWeibo then shows the not-supported
		// toast.
		if (WeiBoUtil.getInstance().getWeiBoSsoHandler() != null) {
			WeiBoUtil.getInstance().setWeiBoSsoHandler(new SsoHandler((Activity) getContext(), WeiBoUtil.getInstance().getWeiboAuth()));
		}
	}

	private void loginQQ() {
		AnalysisUtil.event("login_qq", getURLs());
		// The scope string lists the requested QQ permissions. The outcome goes to LoginUtil's
		// listener, not to login in this class.
		TencentUtils.getInstance().getTencent(getContext()).login((Activity) getContext(), "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
				LoginUtil.getUserQQAuthListener(getContext()));
	}

	private void loginSinaWeibo() {
		AnalysisUtil.event("login_weibo", getURLs());
		// A pending check or a missing SSO handler only shows a toast; authorize starts only when
		// neither holds.
		if (WeiBoUtil.getInstance().isWeiboChecking()) {
			ToastUtil.showToast(getContext(), R.string.login_sina_valid_checking);
		} else if (WeiBoUtil.getInstance().getWeiBoSsoHandler() == null) {
			ToastUtil.showToast(getContext(), R.string.login_sina_not_support);
		} else {
			WeiBoUtil.getInstance().getWeiBoSsoHandler().authorize(new UserSinaWeiboAuthListener(getContext(), new UserSinaWeiboAuthListener.AuthListener() {

				@Override
				public void onFailed() {
					ToastUtil.showToast(getContext(), R.string.user_login_oauth_failed);
				}

				@Override
				public void onCancel() {
					ToastUtil.showToast(getContext(), R.string.cancel);
				}

				@Override
				public void preGetUserInfo() {
					// loginIsFinishing shows its own toast when the Activity is finishing, so no
					// dialog is opened on a closing window.
					if (!loginIsFinishing()) {
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
						builder.setIsLoadingDialog(true);
						builder.setMessage(R.string.user_login_get_userinfo_ing);
						builder.setCancelable(true);
						builder.setCancelWithTouchOutside(false);
						mLoginDialog = builder.show();
					}
				}

				@Override
				public void getUserInfoSuccessed(RequestParams params) {
					if (!loginIsFinishing()) {
						// The params carry the Weibo user info, and login reuses the dialog opened
						// in preGetUserInfo.
						login(UrlUtil.getUserSocialLogin(), params, LoginType.Weibo);
					}
				}

				@Override
				public void getUserInfoFinish() {

				}

				@Override
				public void getUserInfoFailed() {
					ToastUtil.showToast(getContext(), R.string.user_login_get_userinfo_error);
				}
			}));
		}
	}

	private void loginWX() {
		AnalysisUtil.event("login_weixin", getURLs());
		WXLoginUtil.loginWX(getContext(), new WXLoginUtil.WXLoginAuthorizationListener() {

			@Override
			public void success(SendAuth.Resp sendResp) {
				if (!loginIsFinishing()) {
					// 校验成功
					if (sendResp != null && !TextUtils.isEmpty(sendResp.code)) {
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
						builder.setIsLoadingDialog(true);
						builder.setMessage(R.string.user_login_get_userinfo_ing);
						builder.setCancelable(true);
						builder.setCancelWithTouchOutside(false);
						mLoginDialog = builder.show();
						// Exchanges the auth code for user info. On success, login changes the
						// message of the dialog opened just above.
						WXLoginUtil.getAccessToken(getContext(), sendResp.code, new WXLoginUtil.WXGetUserInfoListener() {

							@Override
							public void onSuccess(RequestParams params) {
								login(UrlUtil.getUserSocialLogin(), params, LoginType.Weixin);
							}

							@Override
							public void onFailure(int errorCode) {
								if (mLoginDialog != null && mLoginDialog.isShowing()) {
									mLoginDialog.dismiss();
								}
								ToastUtil.showToast(getContext(), R.string.user_login_get_userinfo_error);
							}
						});
					} else {
						ToastUtil.showToast(getContext(), R.string.user_login_oauth_failed);
					}
				}
			}

			@Override
			public void denied(SendAuth.Resp sendResp) {
				ToastUtil.showToast(getContext(), R.string.user_login_oauth_failed);
			}

			@Override
			public void cancel(SendAuth.Resp sendResp) {
				ToastUtil.showToast(getContext(), R.string.cancel);
			}
		});
	}

	/**
	 * Posts params to loginUrl with a handler that parses the body into a UserBean, so every
	 * outcome ends in one of the two callbacks below.
	 */
	private void login(final String loginUrl, final RequestParams params, final LoginType type) {
		if (this == null) {
			return;
		}
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.setMessage(R.string.user_login_ing);
		} else {
			// 对话框显示失败时记录异常并放弃登录
			try {
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
				builder.setIsLoadingDialog(true);
				builder.setMessage(R.string.user_login_ing);
				builder.setCancelable(true);
				builder.setCancelWithTouchOutside(false);
				mLoginDialog = builder.show();
			} catch (Exception e) {
				CrashlyticsUtil.logException(e);
				return;
			} catch (Error e) {
				CrashlyticsUtil.logException(e);
				return;
			}
		}
		// device_id is added only when params exist. Null params are posted as they are.
		if (params != null) {
			params.put("device_id", DeviceUtil.getUniqueID(getContext()));
		}
		getHttpClient().post(getContext(), loginUrl, params, new JsonHttpResponseHandler<UserBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawResponse, UserBean response) {
				// Global user state is stored before the toasts and the listener run, so the
				// listener already sees the new user and session.
				setGlobalUser(headers, response, loginUrl, params);
				LogUtil.i(getContext(), "login", rawResponse);
				LogUtil.i(tag, "rawResponse = " + rawResponse);
				// Any type other than Weixin, Weibo or QQ is counted as login_ixdetro.
				if (type == LoginType.Weixin) {
					AnalysisUtil.eventHasXd("login_success", "login_weixin", null);
				} else if (type == LoginType.Weibo) {
					AnalysisUtil.eventHasXd("login_success", "login_weibo", null);
				} else if (type == LoginType.QQ) {
					AnalysisUtil.eventHasXd("login_success", "login_qq", null);
				} else {
					AnalysisUtil.eventHasXd("login_success", "login_ixdetro", null);
				}
				try {
					HttpCodeBean httpCodeBean = HttpCodeBean.getCodeBean(rawResponse);
					// An empty msg means a plain success, and the uid is then written to the UID
					// data file. A non-empty msg is shown instead, and the file is not written. In
					// both cases setGlobalUser has already stored the login uid.
					if (TextUtils.isEmpty(httpCodeBean.msg)) {
						ToastUtil.showToast(getContext(), R.string.login_success);
						FileUtil.serializableToFile(Const.Dir.UID_DATA_PATH, response.id);
					} else {
						Toast.makeText(getContext(), httpCodeBean.msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A failure while reading the code bean or writing the file still ends with
					// the success toast.
					e.printStackTrace();
					ToastUtil.showToast(getContext(), R.string.login_success);
				} finally {
					// Runs on every path through the try, so the loading dialog never outlives a
					// successful response.
					if (mLoginDialog != null && mLoginDialog.isShowing()) {
						mLoginDialog.dismiss();
					}
				}
				// The listener is called after the dialog is gone, and it is called whatever the
				// msg was.
				if (mListener != null)
					mListener.onSuccess();

				//保存当前头像
				if (UserUtil.getInstance().getUser() != null)
					PrefUtil.putString(getContext(), "User_Update_New", UserUtil.getInstance().getUser().avatar);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, UserBean errorResponse) {
				// HttpCodeException carries a message that is shown as it is, while other errors
				// get the generic failure string.
				if (e instanceof HttpCodeException) {
					ToastUtil.showToast(getContext(), e.getMessage());
				} else {
					ToastUtil.showToast(getContext(), R.string.user_login_failed);
				}
				if (mLoginDialog != null && mLoginDialog.isShowing()) {
					mLoginDialog.dismiss();
				}
				LogUtil.e(tag, "login", e.getMessage());
			}

			@Override
			protected UserBean parseResponse(String responseBody) throws Throwable {
				return UserBean.readString(responseBody);
			}
		});
	}

	private boolean loginIsFinishing() {
		// Casts the context to Activity. It returns true, with a retry toast, once the Activity is
		// finishing, so late callbacks neither open dialogs nor post a login.
		if (((Activity) getContext()).isFinishing()) {
			ToastUtil.showToast(getContext(), R.string.login_failed_try_again);
			return true;
		}
		return false;
	}

	private void setGlobalUser(Header[] headers, UserBean bean, String loginUrl, RequestParams params) {
		// The session from the response headers goes to both the Application and UserUtil. The
		// user, VIP info and login uid are stored next, and UpdateUserTask then runs with the
		// original params. bean must not be null, because bean.id is read.
		String session = AsyncHttpClient.getGetSession(headers);
		IxdetroApplication app = (IxdetroApplication) (getContext().getApplicationContext());
		app.setSession(session);
		UserUtil.setSession(session);
		UserUtil.getInstance().setUser(bean);
		UserUtil.setVipInfo(getContext());
		UserUtil.putLoginUid(getContext(), bean.id);
		new UpdateUserTask(getContext(), "write", loginUrl).execute(params);
	}

	public AsyncHttpClient getHttpClient() {
		// Returns the same shared client that NickNameModifyDialog posts through.
		return HttpClientSingleton.getInstance();
	}

	public String[] getURLs() {
		// Returns a one-element array holding the runtime class's simple name, which goes with
		// each login analytics event. A subclass would report its own name.
		return new String[]{this.getClass().getSimpleName()};
	}
}
