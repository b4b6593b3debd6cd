/*
 * An image button that toggles a favourite for any resource identified by id, module and source.
 * It keeps no state of its own: the caller passes the current isFav, the icon flips at once, and a
 * POST (add) or DELETE (remove) request follows. Success keeps the new icon and failure restores
 * the old one; in both cases the listener is told the resulting state.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import org.apache.http.Header;

public class FavImageButton extends ImageButton {

	private static final String tag = FavImageButton.class.getSimpleName();

	public FavImageButton(Context context) {
		super(context);
	}

	public FavImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * 
	 * @param isFav  是否已经关注
	 * @param id 资源的id
	 * @param module 模块
	 */
	public void updateData(final boolean isFav, final String id, final String module,
			final String source, final FavUpdateListener mlistener) {
		// When the user is not logged in, only an analytics event is recorded; no request is sent
		// and the icon does not change.
		if (!UserUtil.checkIsLogin(getContext(), R.string.login_fav)) {
			AnalysisUtil.event("need_login", module, source, id);
			return;
		}
		// Optimistic flip: the icon shows the target state before the server answers.
		updateFavUI(!isFav);
		AsyncHttpClient.HTTP_TYPE type = AsyncHttpClient.HTTP_TYPE.POST;
		if (isFav) {
			type = AsyncHttpClient.HTTP_TYPE.DELETE;
		}
		RequestParams params = new RequestParams();
		params.put("uid", UserUtil.getInstance().getUid());
		HttpClientSingleton.getInstance().request(getContext(), type,
				UrlUtil.getUserFav(module, source, id), params,
				new JsonHttpResponseHandler<HttpCodeBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse, HttpCodeBean response) {
						if (mlistener != null) {
							mlistener.updateFav(!isFav);
						}
						// A reply code of 14 clears the stored user, opens the login screen and
						// shows the not-favourited icon instead of a toast.
						if (response.code == 14) {
							UserUtil.getInstance().setUser(null);
							UserLoginActivity.launch(getContext());
							updateFavUI(false);
						} else {
							if (!TextUtils.isEmpty(response.msg)
									|| !"null".equals(response.msg)) {
								if (isFav) {
									ToastUtil.showToast(getContext(),
											R.string.fav_unfav_successed);
								} else {
									ToastUtil.showToast(getContext(),
											R.string.fav_fav_successed);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String rawData,
							HttpCodeBean errorResponse) {
						// Tells the listener the state is back to what the caller passed in.
						if (mlistener != null) {
							mlistener.updateFav(isFav);
						}
						// Reverts the optimistic flip.
						updateFavUI(isFav);
						if (isFav) {
							ToastUtil.showToast(getContext(),
									R.string.fav_unfav_faileded);
						} else {
							ToastUtil.showToast(getContext(),
									R.string.fav_fav_failed);
						}
					}

					@Override
					protected HttpCodeBean parseResponse(String responseBody)
							throws Throwable {
						LogUtil.i(tag, "responseBody = " + responseBody);
						return HttpCodeBean.getCodeBean(responseBody);
					}

				});

	}

	public void updateFavUI(boolean isfav) {
		Drawable drawable = null;
		// Either icon is sized to a square of 26 passed through DeviceUtil.dip2px, so both states
		// occupy the same bounds.
		int size = DeviceUtil.dip2px(getContext(), 26);
		if (isfav) {
			drawable = getContext().getResources().getDrawable(
					R.drawable.detail_menu_fav_selected);
		} else {
			drawable = getContext().getResources().getDrawable(
					R.drawable.detail_menu_fav_normol);
		}
		drawable.setBounds(0, 0, size, size);
		setImageDrawable(drawable);
	}

}
