/*
 * Fills the wallpaper detail header from a WpBean and handles its favourite, like and image taps.
 * Inflation calls initView, which binds the thumbnail views and forwards thumbnail taps. setItem
 * must therefore come afterwards: it stores the bean, and initData pushes the author, image, like
 * count, description and shop link into views owned by the base header. The favourite and like
 * handlers change the same bean in place. They pass the outcome to the listener set by
 * setOnClickImageListener, or to the base header's menu and request helpers.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.task.wallpaper.UserFavWpDownloadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.DetailHeaderOpView;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class WpDetailHeader extends DetailHeaderView {

	/**
	 * Callbacks to the hosting screen: onClick for a tap on the thumbnail, and onDownload when a
	 * new favourite should start a download.
	 */
	public interface OnClickImageListener {
		public void onClick(View v);

		public void onDownload();
	}

	private final String tag = WpDetailHeader.class.getSimpleName();

	private WpBean mItem;

	private OnClickImageListener mListener;

	private ImageView mThumb;
	private ImageView mThumbLoading;

	public WpDetailHeader(Context context) {
		super(context);
	}

	public WpDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WpDetailHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	public void setOnClickImageListener(OnClickImageListener listener) {
		mListener = listener;
	}

	public void setItem(WpBean item) {
		this.mItem = (WpBean) item;
		initData();
	}

	@Override
	protected ItemBean getItemBean() {
		return mItem;
	}

	/**
	 * Needs mItem set and initView already run, because mThumb is loaded here. The like count
	 * comes from the bean's rank, paired with whether this device already stored a local upvote
	 * for the id. shopUrl takes the ad URL only when adBean exists and hasAd is true; otherwise a
	 * fallback link is built that ends with the device's unique ID.
	 */
	@Override
	protected void initData() {
		updateAuthor(mItem.user, "" + mItem.atime);
		String downUrl = mItem.getImageURL();
		GlideUtil.loadImage(getContext(), downUrl, mThumb, R.drawable.transparent_bg);
		mMenuV.updateLikes(((WpBean) mItem).rank, KVManager.isUpLocalCache(getContext(), ((WpBean) mItem).id));
		mDescFlows.setData(mItem.metaInfo().type, ((WpBean) mItem).desc, null, ((WpBean) mItem).links);
		if (((WpBean) mItem).adBean != null && ((WpBean) mItem).adBean.hasAd) {
			mMenuV.updateMore(((WpBean) mItem).adBean.adName, ((WpBean) mItem).adBean.adIconUrl);
			shopUrl = ((WpBean) mItem).adBean.adURL;
		}else {
			shopUrl = "http://redirect.simba.taobao.com/mbrd?w=lark&f=http://re.m.taobao.com/tssearch?refpid=YOUR_PID&k=YOUR_KEY&p=YOUR_PID&d=os=android&imei="
					+ DeviceUtil.getUniqueID(mContext);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setContentHeight();
		this.mAuthorRl.setVisibility(View.VISIBLE);
		this.mThumbLoading = (ImageView) this.findViewById(R.id.bp_head_detail_img_loading);
		// Both Exception and Error are caught, so a failure loading the placeholder drawables only
		// prints a trace instead of stopping inflation.
		try {
			mThumbLoading.setBackgroundDrawable(getResources().getDrawable(R.drawable.loading_2ratio1));
			mThumbLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_detail));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		this.mThumb = (ImageView) this.findViewById(R.id.bp_head_detail_img);
		mDescTitleRl.setVisibility(View.GONE);
		this.mThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.i(v, "on click");
				if (mListener != null) {
					mListener.onClick(v);
				}
			}
		});
	}

	@Override
	protected String getAnalysisAction() {
		return "wallpaper";
	}

	@Override
	protected void favContent() {
		favContent(true);
	}

	/**
	 * With openDown true the menu always toggles the favourite, and the listener below runs when
	 * that finishes. With false it toggles only when the menu is not already favourited and passes
	 * no listener, so no download or sync follows.
	 */
	public void favContent(boolean openDown) {
		AnalysisUtil.eventLike(((WpBean) mItem).isFav, ((WpBean) mItem).metaInfo().module//
		, AnalysisKey.URL_DETAIL, ((WpBean) mItem).id);

		DetailHeaderOpView.OnFavFinishListener listener = null;
		if (openDown)
			listener = new DetailHeaderOpView.OnFavFinishListener() {

				@Override
				public void onFavFinish(boolean fav) {
					mItem.isFav = fav;
					boolean fav_down = PrefUtil.getBoolean(getContext(), "FAVOUR_DOWNLOAD",
							false);
					if (fav_down && fav && !mItem.isCopyright) {
						if (mListener != null)
							mListener.onDownload();
					} else if (!fav_down && !mItem.isCopyright) {
						String key_sync_fav_open = "key_sync_fav_open";
						boolean syncfavIsOpen = PrefUtil.getBoolean(getContext(), key_sync_fav_open, false);
						if(syncfavIsOpen){
							UserFavWpDownloadTask.addWpBeanToQueue(getContext(), mItem);
						}
					}
				}
			};

		if (openDown) {
			mMenuV.updateFav(((WpBean) mItem).id, ((WpBean) mItem).metaInfo().module//
					, ((WpBean) mItem).metaInfo().module, listener);
		}else{
			if(!openDown && !mMenuV.isFav()){
				mMenuV.updateFav(((WpBean) mItem).id, ((WpBean) mItem).metaInfo().module//
						, ((WpBean) mItem).metaInfo().module, listener);
			}
		}
	}
	
	@Override
	public void updateFav(boolean fav){
		mItem.isFav = fav;
		mMenuV.updateFavSate(fav);
	}
	
	@Override
	protected void increaseHot() {
		// The local cache limits likes to one per device, and a repeat only shows the
		// already-liked toast. Otherwise the id is stored first, rank rises by one locally (for
		// example 41 to 42), and then the server request is sent.
		if (KVManager.isUpLocalCache(getContext(), ((WpBean) mItem).id)) {
			ToastUtil.showToast(getContext(), R.string.liked);
			return;
		}
		KVManager.putUpComment(getContext(), ((WpBean) mItem).id);
		mItem.rank = mItem.rank + 1;
		requestSourceUp(Const.Type.WALLPAPER, ((WpBean) mItem).id);
	}

	@Override
	protected int masterContentHeight() {
		// Uses measured heights, so this sum is 0 before the first layout pass.
		return mThumb.getHeight() + this.mAuthorRl.getHeight();
	}

}
