/*
 * Handles the stored user login, running one action chosen by the type passed to the constructor.
 * LOGIN replays the URL and parameters saved in a private file. WRITE saves them, DELETE removes
 * that file, and DEFAULT registers a device-derived account and then logs in. A successful login
 * stores the session and user, then starts a new WRITE task, so the next LOGIN can replay the same
 * request.
 */
package com.ixdetro.picasso.task.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.Header;

public class UpdateUserTask extends AsyncTaskNew<RequestParams, Void, RequestParams> {

	private static final String tag = UpdateUserTask.class.getSimpleName();
	/**
	 * The four type values below are compared by equals in doInBackground; any other value does
	 * nothing.
	 */
	public static final String LOGIN = "login";
	public static final String WRITE = "write";
	public static final String DELETE = "delete";
	public static final String DEFAULT = "default";
	public static final String USER_FILE = "user.data";

	private String mType;
	private Context mContext;
	private String mLoginUrl;

	public UpdateUserTask(Context context, String type, String loginUrl) {
		mType = type;
		mContext = context;
		mLoginUrl = loginUrl;
	}

	@Override
	protected RequestParams doInBackground(RequestParams... params) {
		try {
			// An exception from any branch, including a null mType, is caught below and the task
			// still returns null.
			if (mType.equals(LOGIN)) {
				login();
			}
			if (mType.equals(WRITE)) {
				// WRITE requires at least one params argument; an empty array throws and is caught
				// below.
				write(params[0]);
			}
			if (mType.equals(DELETE)) {
				mContext.deleteFile(USER_FILE);
			}
			if(mType.equals(DEFAULT)){
				// The post is asynchronous, so doInBackground returns before the registration
				// response arrives.
				HttpClientSingleton.getInstance().post(mContext, UrlUtil.getUserResgister(),getDefaultRequestParams(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String response) {
						super.onSuccess(statusCode, response);
						int code = StrUtil.getCodeFromJSON(response);
						StrUtil.getMsgFromJSON(response);
						// Codes 0 and 11 both go on to the default login; any other code is
						// ignored.
						if (code == 0) {
							loginDefault();
						} else if (code == 11) {
							loginDefault();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable e) {
						super.onFailure(statusCode, e);
						e.printStackTrace();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void write(RequestParams params) throws Exception {
		FileOutputStream fs = null;
		ObjectOutputStream os = null;
		try {
			fs = mContext.openFileOutput(USER_FILE, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fs);
			// Written as URL then params; login reads the two objects back in this same order.
			os.writeObject(mLoginUrl);
			os.writeObject(params);
			os.flush();
			os.close();
		} finally {
			if (fs != null) {
				fs.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	public void login() throws Exception {

		File file = new File(mContext.getFilesDir(), USER_FILE);
		// 判断为第一次登录
		if (!file.exists()) {
			LogUtil.i(tag, "userFile not exists");
			VipManager.saveVipInfo(mContext, false, "");
		} else {
			LogUtil.i(tag, "userFile exists");
			// 非首次登陆
			FileInputStream fs = null;
			ObjectInputStream ois = null;
			try {
				fs = mContext.openFileInput(USER_FILE);
				ois = new ObjectInputStream(fs);
				String loginUrl = (String) ois.readObject();
				RequestParams params = (RequestParams) ois.readObject();
				// device_id is set to the current ID before sending; loginRequest sets it again.
				params.put("device_id", DeviceUtil.getUniqueID(mContext));
				LogUtil.i(this, "loginUrl = " + loginUrl);
				params.printHead();
				// An empty stored URL ends the login without a request.
				if (TextUtils.isEmpty(loginUrl) || params == null) {
					return;
				}
				loginRequest(loginUrl,params);
			} finally {
				if (fs != null) {
					fs.close();
				}
				if (ois != null) {
					ois.close();
				}
			}

		}

	}
	private void loginRequest(final String loginUrl,final RequestParams params) {
		params.put("device_id", DeviceUtil.getUniqueID(mContext));
		HttpClientSingleton.getInstance().post(mContext, loginUrl, params,
				new JsonHttpResponseHandler<UserBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse, UserBean response) {
						LogUtil.i(tag, "login success response = "
								+ rawResponse);
						String getSession = AsyncHttpClient
								.getGetSession(headers);
						// This cast requires the task to have been created with an Activity
						// context.
						IxdetroApplication app = ((IxdetroApplication) ((Activity) mContext)
								.getApplication());
						app.setSession(getSession);
						UserUtil.setSession(getSession);
						UserUtil.getInstance().setUser(response);
						UserUtil.setVipInfo(mContext);
						UserUtil.putLoginUid(mContext, response.id);
						// Saves this URL and these params so that the next LOGIN replays the same
						// request.
						new UpdateUserTask(mContext, WRITE, loginUrl)
								.execute(params);
						LogUtil.i(UpdateUserTask.this, "login", rawResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, String rawData, UserBean errorResponse) {
						// Only HttpCodeException messages are shown to the user; other failures
						// are only logged.
						if (e instanceof HttpCodeException) {
							Toast.makeText(mContext, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						LogUtil.e(UpdateUserTask.this, "login", e.getMessage());
					}

					@Override
					protected UserBean parseResponse(String rawData) throws Throwable {
						return UserBean.readString(rawData);
					}

				});
	}
	private void loginDefault() {
		loginRequest(UrlUtil.getUserLogin(),getDefaultRequestParams());
	}
	private RequestParams getDefaultRequestParams() {
		// Every value comes from the device ID and brand, so the same device always produces the
		// same default account.
		RequestParams params = new RequestParams();
		params.put("email",
				String.format("%s@mail.example", DeviceUtil.getUniqueID(mContext)));
		params.put("passwd",DeviceUtil.getUniqueID(mContext));
		params.put("gender", "1");
		params.put("name", Build.BRAND);
		return params;
	}
}
