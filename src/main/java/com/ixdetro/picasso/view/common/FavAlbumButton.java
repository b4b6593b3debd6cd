/*
 * A text button that toggles whether the signed-in user favourites an album. updateData checks
 * login, flips the look at once through updateFavUI, then sends POST to add or DELETE to remove
 * the favourite. If the request fails, the old look comes back and the listener is told the old
 * state. mFinishOp blocks new taps while a request is open, and mIsFav records the look last
 * applied so updateFavUI can skip repeats.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import org.apache.http.Header;

public class FavAlbumButton extends Button{
	
	private static final String tag = FavAlbumButton.class.getSimpleName();
	
	/**
	 * Look last applied by updateFavUI; it is protected so overriding subclasses can keep it in
	 * step.
	 */
	protected boolean mIsFav = false;
	
	/**
	 * False from the moment a request is sent until the handler's onFinish runs; while false,
	 * updateData returns at once, so repeated taps send no second request.
	 */
	private boolean mFinishOp = true;
	
	public FavAlbumButton(Context context) {
		super(context);
	}
	public FavAlbumButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public void updateData(final AlbumBean albumBean, final FavUpdateListener listener) {
		if(albumBean == null || !mFinishOp){
			return;
		}
		final String albumId = albumBean.id;
		final String albumContentModule = albumBean.contentMetaInfo.module;
		final String albumModel = albumBean.metaInfo().module;
		//检查用户是否已经登陆
		if(!UserUtil.checkIsLogin(getContext(), R.string.login_flow)){
			AnalysisUtil.event("need_login",albumContentModule,albumModel, albumId );
			return;
		} 
		// The album's stored flag, not mIsFav, decides the direction: true sends DELETE and false
		// sends POST, and the look flips to the opposite before any reply.
		final boolean isFav = albumBean.isFav;
		mFinishOp = false;
		updateFavUI(!isFav);
		AsyncHttpClient.HTTP_TYPE method = AsyncHttpClient.HTTP_TYPE.POST;
		if(isFav){
			method = AsyncHttpClient.HTTP_TYPE.DELETE;
		}
		RequestParams params = new RequestParams();
		params.put("uid", UserUtil.getInstance().getUid());
		HttpClientSingleton.getInstance().request(getContext(), method,UrlUtil.getUserFav(albumContentModule, albumModel, albumId), params, new JsonHttpResponseHandler<HttpCodeBean>() {

					@Override
					public void onFinish() {
						super.onFinish();
						// Reopens the button for the next updateData call.
						mFinishOp = true;
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawResponse,HttpCodeBean response) {
						// The listener hears the new state before the reply code is examined, so
						// it is told !isFav even when code 14 follows.
						if(listener != null){
							listener.updateFav(!isFav);
						}
						// A reply code of 14 clears the stored user, opens the login screen and
						// resets the look to not favourited instead of showing a toast.
						if(response.code == 14){
							UserUtil.getInstance().setUser(null);
							UserLoginActivity.launch(getContext());
							updateFavUI(false);
						}else{
							LogUtil.i(tag, "album id = "+albumId);
							if(!TextUtils.isEmpty(response.msg) || !"null".equals(response.msg)) {
								if(isFav){
									ToastUtil.showToast(getContext(), R.string.fav_unfav_successed);
								}else{
									ToastUtil.showToast(getContext(), R.string.fav_fav_successed);
								}
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable error, String rawData, HttpCodeBean errorResponse) {
						if(listener != null){
							listener.updateFav(isFav);
						}
						// Restores the look from before the tap, undoing the flip made in
						// updateData.
						updateFavUI(isFav);
						if(isFav){
							ToastUtil.showToast(getContext(), R.string.fav_unfav_faileded);
						}else{
							ToastUtil.showToast(getContext(), R.string.fav_fav_failed);
						}
					}
					
					@Override
					protected HttpCodeBean parseResponse(String responseBody) throws Throwable {
						LogUtil.i(tag, "responseBody = "+responseBody);
						return HttpCodeBean.getCodeBean(responseBody);
					}

				});
		

	}
	
	public void updateFavUI(boolean isfav){
		// Skips all work when the requested state already matches mIsFav; for example, calling
		// updateFavUI(true) twice restyles the button only once.
		if(isfav != mIsFav){
			if(isfav){
				this.setText(getResources().getText(R.string.title_unfav_op));
				this.setBackgroundResource(R.drawable.fav_album_btn);
				this.setTextColor(getResources().getColor(R.color.fav_btn_title));
			}else{
				this.setText(getResources().getText(R.string.title_fav_op));
				this.setBackgroundResource(R.drawable.selector_btn_bg_home);
				this.setTextColor(getResources().getColor(R.color.WHITE));
			}
			mIsFav = isfav;
		}
	}
	
	public boolean getIsFav(){
		return mIsFav;
	}
}
