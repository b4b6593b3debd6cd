/*
 * Handles the result of a QQ login from the Tencent SDK. On a non-empty JSON response, onComplete
 * stores the access token, expiry and openid on the shared Tencent instance and in preferences. It
 * then requests the QQ user profile and packs profile and token into RequestParams for
 * AuthListener.getUserInfoSuccessed. A login cancel or error maps to onCancel or onFailed, while a
 * profile error or cancel maps to getUserInfoFailed; a null or empty login response only toasts
 * and logs, without calling the listener.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.open.tencent.QqUser;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserQQAuthListener implements IUiListener {
	private static final String tag = UserQQAuthListener.class.getSimpleName();
	private Context mContext;
	/**
	 * May be null; every callback checks it before use.
	 */
	private AuthListener mListener;

	public UserQQAuthListener(Context context, AuthListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	@Override
	public void onCancel() {
		if (mListener != null) {
			mListener.onCancel();
		}
	}

	@Override
	public void onComplete(Object response) {

		if (response == null) {
			ToastUtil.showToast(mContext, "登陆失败");
			LogUtil.e(tag, "返回为空,登陆失败");
			return;
		}

		// The cast assumes the SDK delivers a JSONObject; any other type throws ClassCastException
		// here.
		JSONObject jsonResponse = (JSONObject) response;

		if (jsonResponse != null && jsonResponse.length() == 0) {
			ToastUtil.showToast(mContext, "登陆失败");
			LogUtil.e(tag, "返回为空,登陆失败");
			return;
		}
		// Runs before getQQToken below, so that when all three fields are present, the token given
		// to UserInfo carries this login's openid and access token.
		initOpenidAndToken((JSONObject) response);

		final Tencent tencent = TencentUtils.getInstance().getTencent(mContext);
		final QQToken qqToken = tencent.getQQToken();
		UserInfo info = new UserInfo(mContext, qqToken);
		info.getUserInfo(new IUiListener() {

			@Override
			public void onError(UiError error) {
				if (mListener != null) {
					mListener.getUserInfoFailed();
				}
			}

			@Override
			public void onComplete(Object response) {
				QqUser user = QqUser.parse(response.toString());
				// Builds the server login parameters: auth fixed to qq, uid from the openid,
				// profile fields from the parsed user, and the expiry turned into a decimal string
				// by concatenation.
				RequestParams params = new RequestParams();
				params.put("auth", "qq");
				params.put("uid", qqToken.getOpenId());
				params.put("nickname", user.nickname);
				params.put("thumb", user.figureurl_qq_1);
				params.put("avatar", user.figureurl_qq_2);
				params.put("gender", user.gender);
				params.put("token", qqToken.getAccessToken());
				params.put("expires", qqToken.getExpireTimeInSecond() + "");
				if (mListener != null) {
					mListener.getUserInfoSuccessed(params);
				}

			}

			@Override
			public void onCancel() {
				if (mListener != null) {
					mListener.getUserInfoFailed();
				}
			}
		});

	}

	@Override
	public void onError(UiError error) {
		if (mListener != null) {
			mListener.onFailed();
		}
	}

	// 获取TOKEN相关信息
	public void initOpenidAndToken(JSONObject jsonObject) {
		// getString throws when a key is missing, and the catch then skips storing altogether, so
		// a response that lacks any field saves nothing.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");

			// All three values must be non-empty; otherwise nothing is applied to the SDK or
			// saved.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				TencentUtils.getInstance().getTencent(mContext)
						.setAccessToken(token, expires);
				TencentUtils.getInstance().getTencent(mContext)
						.setOpenId(openId);
				setQqToken(token, expires, openId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the credentials under the preference keys qq_token, qq_expires and qq_openid.
	 */
	private void setQqToken(String token, String expires, String qqID) {
		PrefUtil.putString(mContext, "qq_token", token);
		PrefUtil.putString(mContext, "qq_expires", expires);
		PrefUtil.putString(mContext, "qq_openid", qqID);
	}

	/**
	 * Two failure paths: onCancel and onFailed for the login step, getUserInfoFailed for the
	 * profile step.
	 */
	public interface AuthListener {
		void getUserInfoSuccessed(RequestParams params);

		void getUserInfoFailed();

		void onCancel();

		void onFailed();
	}
}
