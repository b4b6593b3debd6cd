/*
 * Runs the login flow for the app's own accounts and for social accounts. getUserQQAuthListener
 * turns each QQ sign-in outcome into a toast, or into a call to login when user info arrives.
 * login shows a loading dialog, adds the device id to the request and posts it. On success it
 * publishes the session and user app-wide, records analytics, saves the uid, broadcasts
 * "UPDATE_USER" and closes the login screens. setGlobalUser runs before the broadcast, so
 * receivers read the new user. On failure it only shows a toast and dismisses the dialog.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.LoginActivity;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.picasso.view.user.UserQQAuthListener;
import com.ij.tuwwu.R;

import org.apache.http.Header;

/**
 * 登录工具类
 * 1、用于登录
 *
 */
public class LoginUtil {

    /**
     * The context is cast to Activity when user info arrives, so callers must pass an Activity.
     * Only a successful user-info fetch leads to a network login; the other three callbacks only
     * show a toast.
     */
    public static UserQQAuthListener getUserQQAuthListener(final Context context) {
        return new UserQQAuthListener(context, new UserQQAuthListener.AuthListener() {

            @Override
            public void onFailed() {
                ToastUtil.showToast(context, R.string.user_login_failed);
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, R.string.cancel);
            }

            @Override
            public void getUserInfoSuccessed(RequestParams params) {
                // A finishing Activity cannot host the loading dialog, so the login request is
                // skipped and the user is asked to try again.
                if (((Activity) context).isFinishing()) {
                    ToastUtil.showToast(context, R.string.login_failed_try_again);
                }else{
                    login(context, UrlUtil.getUserSocialLogin(), params, LoginType.QQ);
                }
            }

            @Override
            public void getUserInfoFailed() {
                ToastUtil.showToast(context, R.string.user_login_get_userinfo_error);
            }

        });

    }

    /**
     * Within this class the type only chooses the analytics label that is sent on success.
     */
    public enum LoginType {
        Ixdetro, QQ, Weibo, Weixin
    }

    /**
     * Posts params to loginUrl and handles the reply on the JSON handler. Nothing happens when
     * context is null. The dialog built here is captured by both callbacks so that either outcome
     * can dismiss it.
     */
    private static void login(final Context context, final String loginUrl, final RequestParams params, final LoginType type) {
        if (null != context) {
            CustomAlertDialog mLoginDialog;
            // If building or showing the dialog throws any Exception or Error, the failure is
            // logged and the method returns before any request is sent.
            try {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
                builder.setIsLoadingDialog(true);
                builder.setMessage(R.string.user_login_ing);
                // The user can cancel the dialog with back, but touching outside it does nothing.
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
            // device_id is added only when params is non-null; with null params the request goes
            // out without it.
            if (null != params) {
                params.put("device_id", DeviceUtil.getUniqueID(context));
            }
            HttpClientSingleton.getInstance().post(context, loginUrl, params,
                    new JsonHttpResponseHandler<UserBean>() {

                        @Override
                        protected UserBean parseResponse(String responseBody)
                                throws Throwable {
                            UserBean bean = UserBean.readString(responseBody);
                            return bean;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String rawResponse, UserBean response) {
                            // Runs first so the session and user are already stored when the
                            // broadcast below fires.
                            setGlobalUser(context, headers, response, loginUrl, params);

                            LogUtil.i(context, "login", rawResponse);
                            LogUtil.i("LoginUtil", "rawResponse = " + rawResponse);
                            //登录成功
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
                                // An empty msg counts as a plain success: the stock toast is shown
                                // and response.id is written to the uid file. A non-empty msg is
                                // shown as-is and the uid file is not written. If parsing throws,
                                // the stock success toast is still shown.
                                HttpCodeBean httpCodeBean = HttpCodeBean.getCodeBean(rawResponse);
                                if (TextUtils.isEmpty(httpCodeBean.msg)) {
                                    ToastUtil.showToast(context, R.string.login_success);

                                    //保存用户uid
                                    FileUtil.serializableToFile(Const.Dir.UID_DATA_PATH, response.id);

                                } else {
                                    Toast.makeText(context, httpCodeBean.msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.login_success);
                            } finally {
                                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                    mLoginDialog.dismiss();
                                }
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_USER"));
                            }
                            // Only the two login screens are closed, with result code 1006; any
                            // other Activity stays open after login.
                            Activity activity = (Activity) context;
                            if (null != activity
                                    && (activity instanceof LoginActivity
                                    || activity instanceof UserLoginActivity)) {
                                activity.setResult(1006);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, java.lang.Throwable throwable,
                                              String responseBody, UserBean throwableData) {

                            // An HttpCodeException carries a message from the server, which is
                            // shown directly; every other failure gets the generic login-failed
                            // toast.
                            if (throwable instanceof HttpCodeException) {
                                ToastUtil.showToast(context, throwable.getMessage());
                            } else {
                                ToastUtil.showToast(context, R.string.user_login_failed);
                            }

                            if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                mLoginDialog.dismiss();
                            }
                            LogUtil.e("LoginUtil", "login", throwable.getMessage());
                        }
                    });
        }
    }

    //将最新的用户信息传递到全局
    private static void setGlobalUser(Context context, Header[] headers,
                                      UserBean response, String loginUrl, RequestParams params) {
        // The session is read from the response headers and stored both on the Application and in
        // UserUtil, so both holders agree.
        String session = AsyncHttpClient.getGetSession(headers);
        IxdetroApplication app = (IxdetroApplication) context
                .getApplicationContext();
        app.setSession(session);

        UserUtil.setSession(session);
        UserUtil.getInstance().setUser(response);
        UserUtil.setVipInfo(context);

        UserUtil.putLoginUid(context, response.id);

        // UpdateUserTask runs with the same login URL and params, in "write" mode.
        new UpdateUserTask(context, "write", loginUrl).execute(params);
    }


}
