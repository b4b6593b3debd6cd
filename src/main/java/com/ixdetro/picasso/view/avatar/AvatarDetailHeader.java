/*
 * Displays one avatar item in a detail header. Once inflation finishes, initView finds the
 * thumbnail and hides the title and favourite controls. setItem then stores the bean, and initData
 * fills in the author, image, like count, description and shop link. Because initData reads views
 * that initView looks up, setItem has to run after inflation. Likes are limited to one per item by
 * a local key-value record, and sharing waits until the user protocol has been accepted.
 */
package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.DetailHeaderOpView;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class AvatarDetailHeader extends DetailHeaderView {

	/**
	 * Callbacks for a thumbnail click and for a download request, registered through
	 * setOnClickImageListener.
	 */
	public interface OnClickImageListener {
		void onClick(View v);
		
		void onDownload();
	}
	
	private final String tag = AvatarDetailHeader.class.getSimpleName();
	
	private OnClickImageListener mListener;
	
	private ImageView mThumb;
	private ImageView mThumbLoading;
	
	
	private AvatarBean mItem;
	
	public AvatarDetailHeader(Context context) {
		super(context);
	}

	public AvatarDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AvatarDetailHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Child views exist only after inflation, so the view lookups run here and not in the
	 * constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	public void setOnClickImageListener(OnClickImageListener listener) {
		mListener = listener;
	}
	
	/**
	 * A null item fails in initData, because every step there dereferences mItem.
	 */
	public void setItem(AvatarBean item){
		this.mItem = item;
		initData();
	}
	
	@Override
	protected ItemBean getItemBean(){
		return this.mItem;
	}
	@Override
	protected void initData(){
		// Appending an empty string converts the numeric atime into the String that updateAuthor
		// takes.
		updateAuthor(mItem.user, mItem.atime+"");
		String downUrl = mItem.imageURL;
		GlideUtil.loadImage(getContext(), downUrl,
				mThumb, R.drawable.transparent_bg);
		// The liked flag is read from the same local cache, keyed by item id, that increaseHot
		// writes to.
		mMenuV.updateLikes(mItem.rank ,KVManager.isUpLocalCache(getContext(),mItem.id));
		mDescFlows.setData(mItem.metaInfo().type, mItem.desc, null, mItem.links);
		// When the bean carries an active ad, the more-menu shows the ad's name and icon and the
		// shop link uses the ad URL. Otherwise a fixed search URL ending in this device's unique
		// id is used.
		if(mItem.adBean!=null&&mItem.adBean.hasAd){
			mMenuV.updateMore(mItem.adBean.adName,mItem.adBean.adIconUrl);
			shopUrl = mItem.adBean.adURL;
		}else{
			shopUrl = "http://redirect.simba.taobao.com/mbrd?w=lark&f=http://re.m.taobao.com/tssearch?refpid=YOUR_PID&k=YOUR_KEY&p=YOUR_PID&d=os=android&imei="+DeviceUtil.getUniqueID(mContext);
		}
	}
	
	@Override
	protected void initView(){
		super.initView();
		setContentHeight();
		mThumbLoading = (ImageView)findViewById(R.id.bp_head_detail_img_loading);
		// Both Exception and Error are caught, including OutOfMemoryError during decoding. If
		// either occurs, the loading image stays empty and the header is still built.
		try {
			mThumbLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_detail));
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
		mThumb = (ImageView) findViewById(R.id.bp_head_detail_img);
		mDescTitleRl.setVisibility(View.GONE);
		mMenuV.favViewVisibility(View.GONE);
		mMenuV.shareViewVisibility(View.VISIBLE);
	}
	
	@Override
	protected String getAnalysisAction(){
		return "avatar";
	}
	
	@Override
	protected void initShareMenu(){
		// Once the user accepts, this method runs again and re-checks the protocol. A reject is
		// only logged and no share content is built.
		if(AcceptUserProtocol.needShowUserProtocol(getContext())){
			AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
				
				@Override
				public void accept() {
					LogUtil.i(tag, "accepted");
					initShareMenu();
				}
				
				@Override
				public void reject() {
					LogUtil.i(tag, "rejected");
				}
			});
		}else{
			String title = "安卓壁纸";
			String desc = "我在@安卓壁纸 #发现头像#, 还有海量头像等你选。快来看看，点我点我！";
			ShareUtil.initShareWeb(getContext(),mItem.metaInfo(), mItem, mItem.imageURL, 
					title, 
					desc);
		}
	}
    /**
     * 收藏内容
     */
	@Override
	protected void favContent() {
		// The analytics event records isFav as it was before the toggle. The new value arrives
		// only later, in onFavFinish.
		AnalysisUtil.eventLike(mItem.isFav,mItem.metaInfo().module,AnalysisKey.URL_DETAIL,mItem.id);
		mMenuV.updateFav(mItem.id,mItem.metaInfo().module, mItem.metaInfo().module, new DetailHeaderOpView.OnFavFinishListener() {
			
			@Override
			public void onFavFinish(boolean fav) {
				// The bean's flag changes only when the op view reports the final favourite state,
				// not when the request is made.
				mItem.isFav = fav;
			}
		});
		
	}
	@Override
	public void updateFav(boolean fav){
		mItem.isFav = fav;
		mMenuV.updateFavSate(fav);
	}
	
    /**
     * 提高热度
     */
	@Override
	protected void increaseHot() {
		// An id already in the local cache only shows a toast. Otherwise the id is cached first,
		// so a second tap is refused, and then the rank rises locally (for example 10 becomes 11)
		// before the server request is sent.
		if(KVManager.isUpLocalCache(getContext(),mItem.id)){
			ToastUtil.showToast(getContext(),R.string.liked);
		}else{
			KVManager.putUpComment(getContext(),mItem.id);
			mItem.rank+=1;
			requestSourceUp(Const.Type.AVATAR, mItem.id);
		}
	}
	/**
	 * Returns 0 until the thumbnail has been laid out, because View.getHeight reports no size
	 * before layout.
	 */
	@Override
	protected int masterContentHeight(){
		return mThumb.getHeight();
	}
}
