/*
 * Shows one album's items in a list under a header built from the album passed in the "Album"
 * argument: cover, title, author, description, favourite button, outbound links, and a block of
 * related subjects. initParams must run before initHeaderView, because the header reads mAlbum
 * directly. parseJsonForHeaderView fills the related-subject block later, when header JSON
 * arrives. Item clicks open DetailActivity with only the items of the page's own type. Header
 * clicks are routed by view id through onClick, and scrolling on the first row reports the top
 * offset to an optional listener.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.layout.FlowLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailPage<T extends ItemBean> extends ItemListView<T> implements View.OnClickListener{

	private AlbumBean mAlbum;
	
	private LayoutInflater mInflater;
	
	private FavAlbumPageButton mFavBtn;
	private LinearLayout mRelativeSubjectLayout;
	private List<SubjectBean> mRelativeSubjects;
	
	public AlbumDetailPage(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	protected void initParams(Bundle arguments) {
		super.initParams(arguments);
		// The header and every click handler dereference mAlbum without a null check, so the
		// "Album" argument must be present.
		mAlbum = (AlbumBean)arguments.getSerializable("Album");
	}
	
	@Override
	protected void initHeaderView() {
		View headView = mInflater.inflate(R.layout.album_detail_fragment_head,null, false);
		View mAlbumTileLayout = headView.findViewById(R.id.album_detail_title_cover);
		
		// An Exception or Error while loading the background drawable is logged instead of
		// stopping header setup. On an Error a garbage collection is requested before logging.
		try{
			mAlbumTileLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_detail_page_bottom_bg));	
		}catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}catch (Error e) {
			e.printStackTrace();
			try{
				System.gc();
				CrashlyticsUtil.logException(e);
			}catch (Exception e2) {
				e2.printStackTrace();
			}
			
			
		}
		
		ImageView mAlbumImg = (ImageView) headView.findViewById(R.id.album_detail_cover);
		TextView mAlbumTitle = (TextView)headView.findViewById(R.id.album_detail_title);
		ImageView mAlbumAuthorImg = (ImageView)headView.findViewById(R.id.album_detail_authorimg);
		TextView mAlbumAuthor = (TextView)headView.findViewById(R.id.album_detail_author);
		TextView mAlbumDesc = (TextView)headView.findViewById(R.id.album_detail_desc);
		mAlbumTitle.setText(mAlbum.title);
		mAlbumAuthor.setText(mAlbum.userBean.name);
		mAlbumDesc.setText(mAlbum.desc);
		mFavBtn = (FavAlbumPageButton)headView.findViewById(R.id.head_fav_album);
		mFavBtn.setOnClickListener(this);
		mFavBtn.updateFavUI(mAlbum.isFav);
		LogUtil.i(this, "malbum thumbURL = "+mAlbum.thumbURL);
		// The header is added as a non-selectable row before the related-subject container, so it
		// sits above that container.
		addHeaderView(headView,null,false);
		GlideUtil.loadImage(getContext(), mAlbum.userBean.avatar, mAlbumAuthorImg);
		GlideUtil.loadImage(getContext(), mAlbum.largerThumbURL, mAlbumImg);
		
		// This container stays empty until parseJsonForHeaderView adds subject rows to it.
		mRelativeSubjectLayout = new LinearLayout(getContext());
		mRelativeSubjectLayout.setOrientation(LinearLayout.VERTICAL);
		addHeaderView(mRelativeSubjectLayout,null,false);
		
	
		mAlbumAuthorImg.setOnClickListener(this);
		mAlbumAuthor.setOnClickListener(this);

		// A null list is replaced by an empty one, so the check below hides the link section for
		// both null and empty links.
		if (mAlbum.links == null) {
			mAlbum.links = new ArrayList<LinkBean>();
		}
		if (mAlbum.links != null && mAlbum.links.size() > 0) {
			FlowLayout linkLayout = (FlowLayout) headView.findViewById(R.id.album_head_outlink_layout);
			LinkBean.createLinkLayout(getContext(), linkLayout, mAlbum.links);
		} else {
			headView.findViewById(R.id.album_out_link_layout)
					.setVisibility(View.GONE);
		}
		// The base header setup runs only after this page's own header views have been added.
		super.initHeaderView();
	}
	
	@Override
	protected boolean parseJsonForHeaderView(String json) {
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		List<SubjectBean> subjects = SubjectBean.getMetaInfo().getItemListFromJson(json);
		mRelativeSubjects = subjects;
		if (subjects != null && subjects.size() > 0) {
			LogUtil.i("relativeSubject", "have:"+subjects.size());
			for (int i = 0; i < subjects.size(); i++) {
				View realativeSubjectView = mInflater.inflate(R.layout.album_relative_subject_item, null);
				TextView subjectTitleTextView = (TextView)realativeSubjectView.findViewById(R.id.album_link_subject_title);
				subjectTitleTextView.setText(subjects.get(i).title);
				realativeSubjectView.setOnClickListener(this);
				// The index is the lookup key in onClick. For example, the third subject's row
				// carries tag 2 and opens mRelativeSubjects.get(2).
				realativeSubjectView.setTag(i);
				
				mRelativeSubjectLayout.addView(realativeSubjectView);
			}
			mRelativeSubjectLayout.setPadding(0, 0, 0, DeviceUtil.dip2px(getContext(), 20));
			return true;
		}else {
			LogUtil.i("relativeSubject", "null");
			return false;
		}
	}
	
	@Override
	public void onGridItemClicked(View view, int position, long id) {
		int imgCount = 30;
		String sort = "new";
		RequestParams params = new RequestParams();
		if (imgCount > 0) {
			params.put("limit", String.valueOf(imgCount));
		}
		params.put("order", sort);

		if (position < mItems.size()) {
			ItemBean bean = mItems.get(position);
			LogUtil.i(this, "bean restype = " + bean.resType + " type = "
					+ bean.metaInfo().type + " mMetaInfo.type = "
					+ mMetaInfo.type);
			// 只处理当前类型的条目，其他类型的条目从列表里面剔除
			if (bean.resType == mMetaInfo.type) {
				// The cleaning works on a copy, so mItems and the adapter's positions stay
				// unchanged.
				ArrayList<ItemBean> newlogs = new ArrayList<ItemBean>(mItems);
				DatasUtil.cleanOtherDatas(newlogs, mMetaInfo);
				// The returned offset is subtracted from position so the index matches newlogs.
				// For example, position 5 with an offset of 2 opens index 3.
				int startPosition = DatasUtil.countOffsetOther((List<ItemBean>) (List) mItems, mMetaInfo, position);

				DetailActivity.launch(getContext(), UrlUtil
						.getAlbumItemListUrl(mMetaInfo.module,
								mAlbum.id), params, newlogs, position-startPosition);
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_fav_album:
			// The like or unlike event is logged only for feed albums in the wallpaper module. It
			// is chosen from isFav before the toggle.
			if (mMetaInfo.module.equals(WpBean.getMetaInfo().module)
					&& mAlbum.isfeed) {
				if (mAlbum.isFav) {
					AnalysisUtil.eventHasEventURL("cl_ad_unlike", mAlbum.id);
				} else {
					AnalysisUtil.eventHasEventURL("cl_ad_like", mAlbum.id);
				}
			}

			// The callback is the only place mAlbum.isFav is updated after a toggle.
			mFavBtn.updateData(mAlbum, new FavUpdateListener() {

				@Override
				public void updateFav(boolean isFav) {
					mAlbum.isFav = isFav;
				}
			});
			// Reads mAlbum.isFav as it stands once updateData has returned.
			AnalysisUtil.eventLike(mAlbum.isFav, mMetaInfo.module, mAlbum
					.metaInfo().module, mAlbum.id);
			break;
		case R.id.album_detail_authorimg:
		case R.id.album_detail_author:
			AnotherHomeActivity.launch(getContext(), mAlbum.userBean);
			break;
		case R.id.album_relative_subject_item:
			// Subject rows are matched by their layout id, and the tag set in
			// parseJsonForHeaderView gives the row's index. The size check skips an index no
			// longer in mRelativeSubjects.
			int position = (Integer)v.getTag();
			
			if (mRelativeSubjects != null&&mRelativeSubjects.size()>position) {
				SubjectBean subject = mRelativeSubjects.get(position);
				WebActivity.launch(v.getContext(), subject.detailURL());
			}
			break;
		default:
			break;
		}
	}

	public AlbumBean getmAlbum(){
		return mAlbum;
	}
	
	public ItemListAdapter getmItemAdapter(){
		return mItemAdapter;
	}
	
	private OnScrollListener mOnScrollListener;
	public void setOnScrollListener(OnScrollListener onScrollListener){
		mOnScrollListener=onScrollListener;
	}
	public interface OnScrollListener{ 
		void onScrollChanged(int l, int t); 
	} 
	
	/**
	 * Reports only while the first adapter row is at the top, always passing 0 as the horizontal
	 * value. For example, a header scrolled up by 120px has top -120, so t is 120.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if(firstVisibleItem == 0){
			View top = getChildAt(0);
			if(top != null){
				if(mOnScrollListener !=null){
					mOnScrollListener.onScrollChanged(0,Math.abs(top.getTop())); 
				}
			}
		}
		
	}
	
	/**
	 * mFavBtn is assigned in initHeaderView, so this must be called after the header exists.
	 */
	public void showFavBtn(boolean isShow){
		if(isShow){
			mFavBtn.setVisibility(VISIBLE);
		}else{
			mFavBtn.setVisibility(GONE);
		}
	}
	
	public FavAlbumButton getFavBtn(){
		return this.mFavBtn;
	}
	
	@Override
	protected int getPadding() {
		return 0;
	}
}
