/*
 * Handles the result of a Sina Weibo authorization and turns it into request parameters for a
 * login with this app. onComplete builds an Oauth2AccessToken from the returned bundle. When the
 * session is valid, GetUserInfoTask fetches the user's profile in the background and packs the
 * uid, nickname, images, gender, token and expiry into RequestParams for the AuthListener. The
 * listener may be null, and every callback checks for that before use.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.open.sina.User;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class UserSinaWeiboAuthListener implements WeiboAuthListener {
	private static final String tag = UserSinaWeiboAuthListener.class.getSimpleName();

	/**
	 * Format string that getUserInfo fills with the uid and then the token, in that order.
	 */
	private static final String SINA_USER_SHOW = "https://api.weibo.com/2/users/show.json?uid=%s&access_token=%s";
	private Context mContext;
	private AuthListener mListener;

	public UserSinaWeiboAuthListener(Context context, AuthListener listener){
		mContext = context;
		mListener = listener;
	}

	@Override
	public void onCancel() {
		if(mListener != null){
			mListener.onCancel();
		}
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
		// When isSessionValid is false, the listener gets onFailed and no profile request is made.
		if (accessToken.isSessionValid()) {
			getUserInfo(token, accessToken, uid);
		} else {
			if (mListener != null) {
				mListener.onFailed();
			}
		}
	}

	@Override
	public void onWeiboException(WeiboException exception) {
		if (mListener != null) {
			mListener.onFailed();
		}
	}

	private void getUserInfo(final String token,
			final Oauth2AccessToken accessToken, final String uid) {
		String requestURL = String.format(SINA_USER_SHOW, uid, token);
		LogUtil.i(tag, "self get userinfo uid = " + uid);
		new GetUserInfoTask(mContext,requestURL,uid,token,accessToken).execute();
	}
	
	/**
	 * Declared as an inner class so its callbacks reach the outer mListener. It keeps the uid,
	 * token and access token so they can be added to the params after the fetch.
	 */
	class GetUserInfoTask extends
	AsyncTaskNew<Void, Void, String> {
		private Context mContext;
		private String mRequestURL;
		private String mUid;
		private String mToken;
		private Oauth2AccessToken mAccessToken;

		GetUserInfoTask(Context context, String requestURL,String uid,String token,Oauth2AccessToken accessToken ) {
			mContext = context;
			mRequestURL = requestURL;
			mUid = uid;
			mToken = token;
			mAccessToken = accessToken;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mListener != null){
				mListener.preGetUserInfo();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String resut = NetUtil.requestData(mContext, mRequestURL);
			LogUtil.i(tag, "self get userinfo = "+resut);
			return resut;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			// A null or empty response counts as failure and produces a toast plus
			// getUserInfoFailed.
			if (TextUtils.isEmpty(s)) {
				ToastUtil.showToast(mContext, R.string.user_login_get_userinfo_error);
				if(mListener != null){
					mListener.getUserInfoFailed();
				}
			} else {
				User user = User.parse(s);
				RequestParams params = new RequestParams();
				params.put("auth", "sina");
				params.put("uid", mUid);
				params.put("nickname", user.name);
				params.put("thumb", user.profile_image_url);
				params.put("avatar", user.avatar_large);
				params.put("gender", user.gender);
				params.put("token", mToken);
				// The expiry is sent as the string form of getExpiresTime.
				params.put("expires", mAccessToken.getExpiresTime() + "");
				if(mListener != null){
					mListener.getUserInfoSuccessed(params);
				}
			}
			// Called after both the success branch and the failure branch, so a listener can end
			// any progress shown in preGetUserInfo.
			if(mListener != null){
				mListener.getUserInfoFinish();
			}
		}
	}
	
	
	
	/**
	 * The profile callbacks come in order: preGetUserInfo, then getUserInfoSuccessed or
	 * getUserInfoFailed, then getUserInfoFinish. onFailed and onCancel come from the authorization
	 * step instead, and no profile fetch follows them.
	 */
	public interface AuthListener{
		public void preGetUserInfo();
		public void getUserInfoSuccessed(RequestParams params);
		public void getUserInfoFailed();
		public void getUserInfoFinish();
		public void onFailed();
		public void onCancel();
	}

}
