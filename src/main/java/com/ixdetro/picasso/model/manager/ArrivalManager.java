/*
 * Handles the daily check-in ("arrival") of the logged-in user. arrival sends a GET for the user's
 * id and parses the reply into an ArrivalResponseBean. When the returned score is zero or more, it
 * stores a key built from today's date and the user id in preferences. isArrivaledToday rebuilds
 * that key and compares it with the stored one. Because the key includes the user id, a different
 * user on the same device does not match.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.ArrivalResponseBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserInfoView;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class ArrivalManager {
    private static final String KEY_ARRIVALED_DAY = "key_arrivaled_day";
    private static final String tag = "ArrivalManager";

    /**
     * Returns false when there is no user or nothing is stored yet. Otherwise a key saved on an
     * earlier day, or for another user, differs from today's key, so the result is false.
     */
    public static boolean isArrivaledToday(Context context) {
        boolean ret = false;
        UserBean bean = UserUtil.getInstance().getUser();
        if (bean == null) {
            LogUtil.i(tag, "userbean is null");
            return ret;
        }

        String today = getCurrentUserArrival(bean);
        if (TextUtils.isEmpty(today)) return ret;

        String lastDay = PrefUtil.getString(context, KEY_ARRIVALED_DAY, "");
        if (TextUtils.isEmpty(lastDay)) {
            return ret;
        }

        LogUtil.i(tag, "currentDay = " + today + " lastDay = " + lastDay);

        ret = lastDay.equalsIgnoreCase(today);
        return ret;
    }

    /**
     * The key is the current date formatted as yyyy-MM-dd in the device's default time zone, then
     * "_" and the user id. For user id 42 it has the form <yyyy-MM-dd>_42, and an empty or null id
     * leaves the key ending in "_".
     */
    static private String getCurrentUserArrival(UserBean bean) {
        if (bean == null) return null;

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formatDate = sdf.format(date);
        String uid = bean.id;
        uid = TextUtils.isEmpty(uid) ? "" : uid;

        LogUtil.i(tag, "formatDate = " + formatDate + " uid = " + uid);

        return formatDate + "_" + uid;
    }

    /**
     * Does nothing without a logged-in user. The handler captures that UserBean and updates its
     * score and level in place when points are awarded.
     */
    public static void arrival(final View view, final UserInfoView infoView) {
        final UserBean bean = UserUtil.getInstance().getUser();
        if (bean == null) {
            LogUtil.i(tag, "userBean is null");
            return;
        }
        String url = UrlUtil.getArrivalURL(bean.id);
        JsonHttpResponseHandler<ArrivalResponseBean> handler = new JsonHttpResponseHandler<ArrivalResponseBean>() {
            @Override
            protected ArrivalResponseBean parseResponse(String response) throws Throwable {
                // A code of 1, or a missing "res" object, makes parsing throw instead of returning
                // a bean.
                JSONObject json = new JSONObject(response);
                int code = json.optInt("code");
                if(code== 1)throw new Exception();

                json = json.optJSONObject("res");
                if(json == null)throw new Exception();

                ArrivalResponseBean bean = new ArrivalResponseBean();
                bean.readJson(json);
                return bean;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, ArrivalResponseBean responseBean) {
                // A positive score means points were awarded, and they are added to the user's
                // total: 100 held plus 5 awarded gives 105. The level is replaced only when the
                // reply carries a non-empty one.
                if (responseBean.score > 0) {
                    PrefUtil.putString(infoView.getContext(), KEY_ARRIVALED_DAY, getCurrentUserArrival(bean));
                    Resources resource = view.getResources();
                    infoView.setArrivalText(resource.getString(R.string.arrival_today_text));
                    int newScore = bean.score + responseBean.score;
                    bean.score = newScore;
                    if(!TextUtils.isEmpty(responseBean.level)){
                        bean.level = responseBean.level;
                    }
                    infoView.setUser(bean);
                    String msg = responseBean.msg;
                    if (TextUtils.isEmpty(msg)) {
                        msg = resource.getString(R.string.arrival_successed);
                    }
                    ToastUtil.showGeneralToastLongTime(view.getContext(), msg);
                } else if (responseBean.score == 0) {
                    PrefUtil.putString(infoView.getContext(), KEY_ARRIVALED_DAY, getCurrentUserArrival(bean));
                    Resources resource = view.getResources();
                    infoView.setArrivalText(resource.getString(R.string.arrival_today_text));
                    String msg = responseBean.msg;
                    if (TextUtils.isEmpty(msg)) {
                        msg = resource.getString(R.string.arrivaled_today);
                    }
                    ToastUtil.showToast(view.getContext(), msg);
                } else {
                    String msg = responseBean.msg;
                    if (TextUtils.isEmpty(msg)) {
                        msg = view.getResources().getString(R.string.arrival_error_tryagain);
                    }
                    ToastUtil.showToast(view.getContext(), msg);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, ArrivalResponseBean responseBean) {
                ToastUtil.showToast(view.getContext(), R.string.arrival_error_tryagain);
            }
        };

        HttpClientSingleton.getInstance().get(view.getContext(), url, handler);
    }
}
