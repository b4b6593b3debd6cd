/*
 * Gives detail headers a shared base: subclasses supply initData, favContent and increaseHot, and
 * must call initView after inflation to bind the author row, title row, tag flow and action bar.
 * initView turns each action bar click into a subclass hook plus an optional analytics event.
 * Comment clicks go to the OnClickMenuListener, and the more click opens shopUrl. Defaults that
 * return null or do nothing (getItemBean, initShareMenu, getAnalysisAction, masterContentHeight,
 * updateFav) let a subclass opt in only where it needs to.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public abstract class DetailHeaderView extends RelativeLayout implements FavUpdateListener {
	
	private static final String tag = DetailHeaderView.class.getSimpleName();
	/**
	 * Captured in each constructor, so it is set before any subclass code runs.
	 */
	protected Context mContext;
	protected OnClickMenuListener mMenuListener;

	protected DetailHeaderContentAuthor mAuthorRl;
	protected DetailHeadDescFlows mDescFlows;
	protected DetailHeaderTitleView mDescTitleRl;
	protected DetailHeaderOpView mMenuV;
	
	/**
	 * Filled in by subclasses; read only when the more section is tapped, and an empty or null
	 * value makes that tap do nothing.
	 */
	protected String shopUrl;
	
	protected abstract void initData();
	protected abstract void favContent();
	protected abstract void increaseHot();
	protected ItemBean getItemBean() {
	    return null;
	}
	public interface OnClickMenuListener {
		public abstract void onCommentClick(View view);
	}

	public DetailHeaderView(Context context) {
		super(context);
		initContext();
	}

	public DetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext();
	}

	public DetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext();
	}
	
	private void initContext() {
		mContext = getContext();
	}
	
	public void setOnClickMenuListener(OnClickMenuListener l) {
		mMenuListener = l;
	}
	
	protected void initView() {
		mAuthorRl = (DetailHeaderContentAuthor)findViewById(R.id.detail_header_author_rl);
		mDescTitleRl = (DetailHeaderTitleView)findViewById(R.id.detail_header_desc_title_rl);
		mMenuV = (DetailHeaderOpView)findViewById(R.id.detail_header_menu_ll);
		mDescFlows = (DetailHeadDescFlows)findViewById(R.id.detail_header_flow_ll);
		// Each handler runs the subclass action first, then records an analytics event only when
		// getAnalysisAction returns a non-null action.
		mMenuV.setOnItemClickListener(new DetailHeaderOpView.OnItemClickListener() {
			
			public void onLikeClick(View view) {
				increaseHot();
				if(getAnalysisAction()!=null)
					PageAnaUtil.handleDetail(view.getContext(), "wpdetail_rate" ,getAnalysisAction());
			}
			
			public void onFavClick(View view) {
				favContent();
				if(getAnalysisAction()!=null)
					PageAnaUtil.handleDetail(view.getContext(), "wpdetail_like" ,getAnalysisAction());
			}
			
			public void onShareClick(View view) {
				initShareMenu();
				if(getAnalysisAction()!=null)
					PageAnaUtil.handleDetail(view.getContext(), "wpdetail_like" ,getAnalysisAction());
			}
			
			@Override
			public void onCommentClick(View view) {
				if(mMenuListener!=null) {
					mMenuListener.onCommentClick(view);
				}
			}
			
			@Override
			public void onMoreClick(View view) {
			    // A null item bean skips only the analytics event; the link below still opens.
			    if (getItemBean() != null) {
			        AnalysisUtil.event("taobao_click", getItemBean().metaInfo().module, getItemBean().id);
			    }
				LogUtil.i(tag,"mActivity = " +mContext + ", shopUrl = " + shopUrl);
				if(mContext!=null) {
					if(!TextUtils.isEmpty(shopUrl)) {
						// Links with the inneropen prefix are sent as an ACTION_VIEW intent for
						// the system to resolve; anything else, such as an https page, opens in
						// WebActivity.
						if(shopUrl.startsWith("inneropen")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(shopUrl));
							getContext().startActivity(intent);
							
						} else {
							WebActivity.launch(mContext, shopUrl);
						}
					}
				}
			}
		});
	}
	
	protected void initShareMenu() {
		
	}
	
	protected String getAnalysisAction() {
		return null;
	}
	
	public void hintMoreAd() {
		if(mMenuV!=null)
			mMenuV.hintMoreAd();
	}
	
	protected void updateAuthor(UserBean userBean,String time) {
		mAuthorRl.update(userBean,time);
	}
	
	protected int masterContentHeight() {
		return 0;
	}
	
	@Override
	public void updateFav(boolean isFav) {
		
	}
	
	/**
	 * Sizes the big image area to the full display width and five sixths of that in height, e.g.
	 * 1080 px wide gives 900 px high; nothing changes when big_image_layout is missing or is not a
	 * RelativeLayout.
	 */
	public void setContentHeight() {
		View contentLayout = findViewById(R.id.big_image_layout);
		if(contentLayout instanceof RelativeLayout) {
			int width = DeviceUtil.getDisplayW(mContext);
			int height = width * 5 / 6;
			RelativeLayout.LayoutParams lp = RelativeLayout.LayoutParams.class.cast(contentLayout.getLayoutParams());
			lp.height = height;
			lp.width = width;
			findViewById(R.id.big_image_layout).setLayoutParams(lp);
		}
	}
	
	/**
	 * Posts the source type and id to the up-source URL; success and failure are only logged, so
	 * callers get neither a result nor an error.
	 */
	protected void requestSourceUp(String sourceType, String sourceId) {
		RequestParams params = new RequestParams();
		params.put("source_type", sourceType);
		params.put("source_id", sourceId);
		HttpClientSingleton.getInstance().post(getContext(), UrlUtil.upSourceUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.i(tag, "onSuccess content = " + content);
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				if(error!=null)
					error.printStackTrace();
				LogUtil.i(tag, "onFailure statusCode = " + statusCode);
			}
		});
	}
	
	public DetailHeaderOpView getDetailHeaderOpView() {
		return mMenuV;
	}
}
