/*
 * Reports an ad click for the signed-in user to the server and announces any medals it returns.
 * sendClickAdAction does nothing without a uid; otherwise it sends a GET through the shared HTTP
 * client. The body is parsed into a list of medals, which are stored through UserUtil.addMedal,
 * with one toast per medal.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.List;

import org.apache.http.Header;

public class UserActionManager{
	private static final String tag = "UserActionManager";
	private static class UserActionManagerHolder{
		public static UserActionManager sInstance = new UserActionManager();
	}
	
	private static UserActionManager getInstance() {
		return UserActionManagerHolder.sInstance;
	}
	
	public static void sendClickAdAction(final Context context){
		String uid = UserUtil.getInstance().getUid();
		// Null or empty uid: no request is sent.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		HttpClientSingleton.getInstance().get(context, UrlUtil.getClickAdActionURL(uid), new JsonHttpResponseHandler<List<MedalBean>>() {
			@Override
			protected List<MedalBean> parseResponse(String resp) throws Throwable {
				// Runs on the raw body; its result arrives in onSuccess as response.
				return MedalBean.getMetaInfo().getItemListFromJson(resp);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, List<MedalBean> response) {
				// A null or empty list stores nothing and shows no toast.
				if (response != null && !response.isEmpty()) {
					UserUtil.addMedal(response);
					for (MedalBean medalBean : response) {
						ToastUtil.showGeneralToast(context, context.getString(R.string.medal_gain)+medalBean.name);
					}
					LogUtil.i(tag, "onSuccess response = "+rawJsonResponse);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e,
					String errorResponse, List<MedalBean> errorBean) {
				// Failures are only logged; nothing is shown to the user.
				LogUtil.i(tag, "onSuccess error = "+(e == null?" e is null":e.getMessage()));
				
			}
		});
	}
}
