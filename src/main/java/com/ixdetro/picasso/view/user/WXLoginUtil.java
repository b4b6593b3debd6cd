/*
 * Runs WeChat login in steps. loginWX sends an auth request to the WeChat app and stores the
 * caller's authorization listener in a static field of WXEntryActivity. Given the returned code,
 * getAccessToken calls the OAuth token endpoint, and parseAccessToken reads the token and openid
 * and chains into getWxUserInfo. parseWxUserInfo then turns the profile JSON into RequestParams
 * for the caller. Each failing step reports a distinct code through WXGetUserInfoListener, and one
 * IWXAPI is created lazily and shared through a static field.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.androidesk.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXLoginUtil {

	private static IWXAPI WXAPI;
	private final static String APP_ID = "YOUR_WX_APP_ID";
	private final static String APP_SECRET = "YOUR_WX_APP_SECRET";
	private final static String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	private static final String GET_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";
	
	private static final String WX_AUTH_STATE = "androidesk_login";
	private static final String WX_AUTH_SCOPE = "snsapi_userinfo";
	
	/**
	 * The first call creates and registers the API with the context it is given. Later calls
	 * return that same instance and ignore their context.
	 */
	public static IWXAPI getWXAPI(Context context) {
		if(WXAPI == null) {
			WXAPI = WXAPIFactory.createWXAPI(context, APP_ID);
			WXAPI.registerApp(APP_ID);
			return WXAPI;
		}else {
			return WXAPI;
		}
		
	}
	/**
	 * 登录认证 获取code
	 */
	public static void loginWX(Context context, WXLoginAuthorizationListener loginControlListener) {
		// When WeChat is not installed, this shows a toast and returns without sending a request
		// or storing the listener.
		if (!getWXAPI(context).isWXAppInstalled()) {
			Toast.makeText(context, "本地无微信！", Toast.LENGTH_LONG).show();
			return;
		}
		// The scope requests profile access, and the fixed state string travels with the request.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = WX_AUTH_SCOPE;
		req.state = WX_AUTH_STATE;
		WXEntryActivity.loginControlListener = loginControlListener;
		getWXAPI(context).sendReq(req);
	}
	
	/**
	 * 获取access—token
	 */
	public static void getAccessToken(final Context context, String code, final WXGetUserInfoListener wxGetUserInfoListener) {
		// Fills the app id, app secret and the auth code into the token URL, with grant_type
		// authorization_code.
		final String get_access_token_url = String.format(ACCESS_TOKEN_URL, APP_ID, APP_SECRET, code);
		HttpClientSingleton.getInstance().get(context, get_access_token_url, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				// A false result means the body could not be parsed and is reported as
				// PARSE_ACCESSTOKEN_ERROR. HTTP failures arrive in onFailure as
				// GET_ACCESSTOKEN_ERROR instead.
				if(!parseAccessToken(context, content, wxGetUserInfoListener)) {
					if(wxGetUserInfoListener != null)
						wxGetUserInfoListener.onFailure(WXGetUserInfoListener.PARSE_ACCESSTOKEN_ERROR);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				if(wxGetUserInfoListener != null)
					wxGetUserInfoListener.onFailure(WXGetUserInfoListener.GET_ACCESSTOKEN_ERROR);
			}});
	}
	
	private static boolean parseAccessToken(final Context context, String content, final WXGetUserInfoListener wxGetUserInfoListener) {
		boolean isAccessTokenSuccess = false;	
		try {
			// Only a body that is not a JSON object makes this return false. The opt getters
			// supply defaults for absent keys instead of throwing, for example 0 for expires_in.
			JSONObject jsonObject = new JSONObject(content);
			final String access_token = jsonObject.optString("access_token");
			final int expires_in = jsonObject.optInt("expires_in");
			final String openid = jsonObject.optString("openid");
			final String refresh_token = jsonObject.optString("refresh_token");
			final String scope = jsonObject.optString("scope");
			// The user-info request is asynchronous, so true means only that it was sent. Its
			// outcome reaches the listener later.
			getWxUserInfo(context, access_token, openid, expires_in, wxGetUserInfoListener);			
			isAccessTokenSuccess = true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return isAccessTokenSuccess;
	}
	
	/**
	 * 获取用户信息
	 * @param context
	 * @param access_token
	 * @param openid
	 * @param expires_in
	 */
	private static void getWxUserInfo(final Context context, final String access_token, String openid, final int expires_in,final WXGetUserInfoListener wxGetUserInfoListener) {
		// Uses the openid from the token response to pick whose profile the token fetches.
		String get_user_info_url = String.format(GET_USER_INFO_URL, access_token, openid);
		HttpClientSingleton.getInstance().get(context, get_user_info_url, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// A null result means the body was not valid JSON, reported as
				// PARSE_USERINFO_ERROR.
				RequestParams requestParams = parseWxUserInfo(context, content, access_token, expires_in); 
				if(requestParams == null) {
					if(wxGetUserInfoListener != null)
						wxGetUserInfoListener.onFailure(WXGetUserInfoListener.PARSE_USERINFO_ERROR);
				}else {
					if(wxGetUserInfoListener != null)
						wxGetUserInfoListener.onSuccess(requestParams);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				if (wxGetUserInfoListener != null){
					wxGetUserInfoListener.onFailure(WXGetUserInfoListener.GET_USERINFO_ERROR);
				}
			}
		});
	}
	
	private static RequestParams parseWxUserInfo(Context context, String content,
			String access_token, int expires_in) {
		RequestParams params = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			final String openId = jsonObject.optString("openid");
			final String nickname = jsonObject.optString("nickname");
			final String sex = jsonObject.optString("sex");
			
			// The same headimgurl value is put under both "thumb" and "avatar" below.
			final String thumb = jsonObject.optString("headimgurl");
			params = new RequestParams();
			params.put("auth", "weixin");
			params.put("uid", openId);
			params.put("nickname",nickname);
			
			params.put("thumb",thumb);
			params.put("avatar", thumb);
			params.put("gender",sex);
			params.put("token",access_token);
			// The token's expiry value is passed on as a string along with the token itself.
			params.put("expires",""+expires_in);
		}catch (Exception e) {
			e.printStackTrace();
			params = null;
		}
		return params;
	}
	
	
	/**
	 * Error codes 1 to 4 follow the steps in order: fetching the token, parsing it, fetching the
	 * profile, parsing the profile.
	 */
	public interface WXGetUserInfoListener {
		public final static int GET_ACCESSTOKEN_ERROR = 1;
		public final static int PARSE_ACCESSTOKEN_ERROR = 2;
		public final static int GET_USERINFO_ERROR = 3;
		public final static int PARSE_USERINFO_ERROR = 4;
		/**
		 * 因网络情况 获取微信accessToken失败、解析accessToken失败、获取用户信息失败、解析用户信息失败
		 * @param errorType
		 */
		void onFailure(int errorType);
		/**
		 * 
		 * @param params : auth,uid,nickname,thumb,avatar,gender,token,expires
		 */
		void onSuccess(RequestParams params);
	}
	
	public interface WXLoginAuthorizationListener {
		/**
        * notify user cancel when authEntity
        */
       void cancel(SendAuth.Resp resp);
       
       /**
       * notify login is success
       */
       void success(SendAuth.Resp resp);
       
       /**
       * notify user denied to login
       */
       void denied(SendAuth.Resp resp);
	}
	
}
