/*
 * Keeps the signed-in user and session in one process-wide instance and offers static helpers to
 * check login, prompt for it, merge medals and refresh the profile from the server. setUser
 * compares the new user's id with the last id seen and reports any change to PushDataObserver, so
 * it hears of logins, account switches and logouts. Being logged in means only that a UserBean is
 * held; the session string is stored separately and is never checked here. refreshMyselfData
 * fetches the VIP profile for the current uid, copies its fields onto the held bean and passes the
 * VIP state to VipManager.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {
    /**
     * Used as the log tag and as the label of the analytics event sent from the login dialog.
     */
    private static final String tag = "UserUtil";

    /**
     * Preferences key for the uid saved by putLoginUid, kept apart from the in-memory user.
     */
    private static final String KEY_LOGIN_UID = "key_login_uid";

    private String session;
    private UserBean userBean;
    private UserUtil() {}

    /**
     * Last non-empty user id reported to PushDataObserver, or "" when none; checkUserIdChange
     * compares against it so each id change is reported once.
     */
    private String mLastUid = "";

    /**
     * The holder class loads on the first call to getInstance, so the single instance is created
     * lazily, and JVM class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final UserUtil INSTANCE = new UserUtil();
    }

    public final static UserUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void setSession(String session) {
        getInstance().setSessionPrivate(session);
    }

    public static String getSession() {
        return getInstance().getSessionPrivate();
    }

    private void setSessionPrivate(String session) {
        this.session = session;
    }

    /**
     * Never returns null: an unset or null session reads as the empty string.
     */
    private String getSessionPrivate() {
        return session == null ? "" : session;
    }

    public UserBean getUser() {
        return userBean;
    }

    /**
     * Every call, including one with null, runs the id comparison; replacing the bean with another
     * of the same id sends no notification.
     */
    public void setUser(UserBean userBean) {
        this.userBean = userBean;
        checkUserIdChange();
    }

    /**
     * Returns "" when logged out; refreshMyselfData treats an empty result as not signed in.
     */
    public String getUid() {
        return userBean == null ? "" : userBean.id;
    }

    /**
     * Trace: last id "" and a user with id "42" report (1, "", "42") and store "42". Setting null
     * afterwards reports (1, "42", "") and clears it. A user with an empty id changes nothing, so
     * mLastUid keeps the previous id.
     */
    private void checkUserIdChange() {
        if (userBean != null) {  //登录
            if (!TextUtils.isEmpty(userBean.id) && !userBean.id.equals(mLastUid)) {
                // update reads mLastUid as the old id, so it must run before mLastUid is
                // overwritten.
                update(userBean.id);
                mLastUid = userBean.id;
            }
        } else {  //未登录
            if (!TextUtils.isEmpty(mLastUid)) {
                update("");
                mLastUid = "";
            }
        }
    }

    private void update( String newid) {
        PushDataObserver.getInstance().onChange(1, mLastUid, newid);
    }

    /**
     * Passes -1, which showLoginDialog treats as no request code.
     */
    public static boolean checkIsLogin(Context context, int titleRid) {
        return checkIsLogin(context, titleRid, -1);
    }

    public static boolean checkIsLogin(Context context, int titleRid, int reqeustCode) {
        return checkIsLogin(context, context.getResources().getString(titleRid), reqeustCode);
    }

    /**
     * Returns true at once when a user is held. Otherwise it shows the login prompt and returns
     * false, leaving the caller to stop its action.
     */
    public static boolean checkIsLogin(final Context context, final String title, final int reqeustCode) {
        if (isLogin()) {
            return true;
        }
        showLoginDialog(context, title, reqeustCode);
        return false;
    }

    public static void showLoginDialog(final Context context,
                                       final int titleRid, final int reqeustCode) {
        showLoginDialog(context, context.getResources().getString(titleRid), reqeustCode);
    }

    public static void showLoginDialog(final Context context,
                                       final String title, final int reqeustCode) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.notice);
        builder.setMessage(title);

        // The positive button carries the cancel label and only closes the dialog; the negative
        // button below is the login action and is shown as the selected one.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButtonSelected(true);
        builder.setNegativeButton(R.string.user_login, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AnalysisUtil.event("need_login", tag);
                // Only a positive code starts the login screen with a request code, so -1 and 0
                // both use the plain launch.
                if (reqeustCode > 0) {
                    UserLoginActivity.launch(context, reqeustCode);
                } else {
                    UserLoginActivity.launch(context);
                }
                ToastUtil.showToast(context, R.string.login_please_login);
            }
        });
		
		builder.setCancelWithTouchOutside(true);
        builder.show();
    }

    /**
     * Depends only on a held UserBean, not on the session string.
     */
    public static boolean isLogin() {
        return getInstance().getUser() != null;
    }

    public static void putLoginUid(Context context, String uid) {
        PrefUtil.putString(context, KEY_LOGIN_UID, uid);
    }

    public static String getLoginUid(Context context, String defalut) {
        return PrefUtil.getString(context, KEY_LOGIN_UID, defalut);
    }

    /**
     * 添加勋章
     *
     * @param medalBeans
     */
    public static void addMedal(List<MedalBean> medalBeans) {
        // Does nothing when logged out. Each medal goes through the single-medal overload, so
        // names already present, including ones added earlier from this same list, are skipped.
        if (isLogin()) {
            for (MedalBean medalBean : medalBeans) {
                addMedal(medalBean);
            }
        }
    }

    /**
     * onRefreshSuccess receives the held bean after the server values are copied onto it, and
     * onRefreshFail runs when the request fails. A success whose response parses to null, or that
     * arrives after logout, calls neither.
     */
    public interface OnRefreshUserListener {
        void onRefreshSuccess(UserBean userBean);
        void onRefreshFail();
    }

    /**
     * 添加勋章，已有同名勋章时跳过
     *
     * @param medalBean
     */
    public static void addMedal(MedalBean medalBean) {
		if(medalBean == null){
			return ;
		}
        if (isLogin()) {
            for (MedalBean m : getInstance().getUser().medalBeans) {
                // Only a non-empty existing name can match, so a new medal with a null or empty
                // name is always appended. The held user's medalBeans list must be non-null.
                if (m != null && !TextUtils.isEmpty(m.name) && m.name.equals(medalBean.name)) {
                    return;
                }
            }
            getInstance().getUser().medalBeans.add(medalBean);
        }
    }

    public static void refreshMyselfData(final Context context, final UserUtil.OnRefreshUserListener listener) {
        refreshMyselfData(context, listener, false);
    }

    public static void refreshMyselfData(final Context context,final UserUtil.OnRefreshUserListener listener, boolean isforceRequest) {
        LogUtil.i(tag, "refreshMyselfData");
        // Returns early only when all three hold: no listener waits, Const.PARAMS.IS_VIP is false
        // and the request is not forced. Any one of them failing lets the refresh go on.
        if (listener == null && !Const.PARAMS.IS_VIP && !isforceRequest) {
            return;
        }
        final String id = UserUtil.getInstance().getUid();
        LogUtil.i(tag, "refreshMyselfData uid = " + id);
        // With no uid, the stored VIP state is reset to not VIP with an empty end time, and no
        // request is sent.
        if (TextUtils.isEmpty(id)) {  //没有登录返回
            VipManager.saveVipInfo(context, false, "");
            return ;
        }

        synchronized (id) {
            String requestURL = UrlUtil.getUserProfileVip(id);
            // The profile URL has no query string, so "?" starts it here.
            requestURL += "?device_id=" + DeviceUtil.getUniqueID(context);
            LogUtil.i(tag, "requestURL = " + requestURL);
            final Context contextFinal = context;
            HttpClientSingleton.getInstance().get(context, requestURL, new JsonHttpResponseHandler<UserBean>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String resultString, UserBean response) {
                    try {
                        // The body is parsed a second time only to show a server "msg" as a toast;
                        // a parse failure is logged and the update still goes on.
                        JSONObject jsonObject = new JSONObject(resultString);
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            ToastUtil.showToast(contextFinal, jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserBean userBeanLocal = UserUtil.getInstance().getUser();
                    // The held user may have been cleared while the request was out. In that case
                    // nothing is copied, no VIP info is saved and the listener is not called.
                    if (userBeanLocal == null || response == null) {
                        return;
                    }
                    // Fields are copied onto the held bean instead of calling setUser, so other
                    // holders of the same reference see the new values and no id change is
                    // reported to PushDataObserver. The medal and title lists are replaced by the
                    // server's lists.
                    userBeanLocal.score = response.score;
                    userBeanLocal.visit= response.visit;
                    userBeanLocal.rank= response.rank;
                    userBeanLocal.level= response.level;

                    userBeanLocal.follow= response.follow;
                    userBeanLocal.follower= response.follower;
                    userBeanLocal.name= response.name;
                    userBeanLocal.desc = response.desc;

                    userBeanLocal.isVip= response.isVip;
                    userBeanLocal.vipEndTime = response.vipEndTime;

                    userBeanLocal.medalBeans= response.medalBeans;
                    userBeanLocal.titleBeans= response.titleBeans;
                    //设置vip信息
                    UserUtil.setVipInfo(contextFinal, userBeanLocal);
                    if (listener != null) {
                        listener.onRefreshSuccess(userBeanLocal);
                    }
                }

                @Override
                protected UserBean parseResponse(String responseString) throws Throwable {
                    // Produces the typed response handed to onSuccess, where it is checked for
                    // null.
                    return UserBean.readString(responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, UserBean errorRespose) {
                    if (listener != null) {
                        listener.onRefreshFail();
                    }
                    if(!TextUtils.isEmpty(throwable.getMessage())) {
                        ToastUtil.showToast(contextFinal, throwable.getMessage());
                    }
                    // After a failure, the VIP state comes from VipManager's local copy instead of
                    // the server.
                    VipManager.setVipInfoLocal(contextFinal);
                }
            });
        }
    }

    public static void setVipInfo(Context context, UserBean userBean) {
        VipManager.saveVipInfo(context, userBean.isVip, userBean.vipEndTime);
    }
    /**
     * Reads the held user directly, so it may only be called while logged in.
     */
    public static void setVipInfo(Context context) {
        VipManager.saveVipInfo(context, UserUtil.getInstance().getUser().isVip, UserUtil.getInstance().getUser().vipEndTime);
    }
}
