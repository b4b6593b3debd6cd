/*
 * A layout holding the favourite icon that remembers its own favourite state in mIsFav.
 * onFinishInflate looks up the icon child and shows the not-favourited image. updateData reads
 * mIsFav to pick POST or DELETE, then flips the state and icon before sending. The reply handlers
 * call isFav() again and so see the already-flipped value; on failure the flip is undone before
 * the listener and the toast act.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class FavRelativeLayout extends RelativeLayout {

	private final String tag = FavRelativeLayout.class.getSimpleName();
	/**
	 * Starts false and changes only through updateFavUI.
	 */
	private boolean mIsFav;
	private ImageView mIcon;

	public FavRelativeLayout(Context context) {
		super(context);
	}

	public FavRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FavRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		// The inflated layout must contain an ImageView with this id, because updateFavUI writes
		// to mIcon.
		mIcon = (ImageView) findViewById(R.id.detail_header_menu_icon_iv);
		mIcon.setImageResource(R.drawable.detail_menu_fav_normol);
	}

	public boolean isFav() {
		return mIsFav;
	}

	public void updateFavUI(boolean isfav) {
		Drawable drawable = null;
		int size = DeviceUtil.dip2px(getContext(), 26);
		if (isfav) {
			drawable = getContext().getResources().getDrawable(
					R.drawable.detail_menu_fav_selected);
		} else {
			drawable = getContext().getResources().getDrawable(
					R.drawable.detail_menu_fav_normol);
		}
		drawable.setBounds(0, 0, size, size);
		this.mIcon.setImageDrawable(drawable);
		// Storing the state here lets updateData and the reply handlers pick the request method,
		// the listener value and the toast.
		this.mIsFav = isfav;
	}

	public void updateData(String id,String module,
			final String source, final FavUpdateListener mlistener) {
		if (!UserUtil.checkIsLogin(getContext(), R.string.login_fav)) {
			AnalysisUtil.event("need_login", module, source, id);
			return;
		} 
		AsyncHttpClient.HTTP_TYPE type = AsyncHttpClient.HTTP_TYPE.POST;
		// The method is chosen before the flip below, so it reflects the state at tap time: not
		// favourited sends POST.
		if (isFav()) {
			type = AsyncHttpClient.HTTP_TYPE.DELETE;
		}
		RequestParams params = new RequestParams();
		params.put("uid", UserUtil.getInstance().getUid());
		// Flips the state and icon before the request, so every isFav() call inside the handlers
		// returns the target state unless it is reverted.
		updateFavUI(!isFav());
		HttpClientSingleton.getInstance().request(getContext(), type,
				UrlUtil.getUserFav(module, source, id), params,
				new JsonHttpResponseHandler<HttpCodeBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse, HttpCodeBean response) {
						if (mlistener != null) {
							// Passes the flipped state, now confirmed by the server.
							mlistener.updateFav(isFav());
						}
						if (response.code == 14) {
							UserUtil.getInstance().setUser(null);
							UserLoginActivity.launch(getContext());
							updateFavUI(false);
						} else {
							if (!TextUtils.isEmpty(response.msg)
									|| !"null".equals(response.msg)) {
								// Because isFav() is the new state here, true means a favourite
								// was just added; this is why the toast branches are reversed
								// compared with FavImageButton.
								if (isFav()) {
									ToastUtil.showToast(getContext(),
											R.string.fav_fav_successed);
								} else {
									ToastUtil.showToast(getContext(),
											R.string.fav_unfav_successed);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String rawData,
							HttpCodeBean errorResponse) {
						// Undoes the flip first, so the listener and the toast branch below see
						// the state from before the tap.
						updateFavUI(!isFav());
						if (mlistener != null) {
							mlistener.updateFav(isFav());
						}
						// True here means a removal was attempted and failed.
						if (isFav()) {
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
}
