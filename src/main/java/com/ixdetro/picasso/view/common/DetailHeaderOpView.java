/*
 * Builds a detail page's action bar with four sections: a like counter, a favourite toggle, a
 * share entry and a more link, each holding children with the same icon and text ids. After
 * inflation, every section's clicks come back to this view, which routes them to the one
 * OnItemClickListener set by the host and only logs when none is set. Like state lives in mIsLiked
 * and the counter's text, favourite state in the FavRelativeLayout, and the more link in two
 * string fields, so update can copy all of it from another instance. Methods that touch child
 * views need inflation to have finished, since those fields stay null until initView runs.
 */
package com.ixdetro.picasso.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class DetailHeaderOpView extends RelativeLayout implements OnClickListener {

	private final String tag = DetailHeaderOpView.class.getSimpleName();
	
	private RelativeLayout mHotRl;
	private FavRelativeLayout mFavRl;
	private RelativeLayout mShareRl;
	private RelativeLayout mMoreRl;
	
	private TextView mHot;
	private ImageView mHotIcon;
	private TextView mShare;
	private ImageView mShareIcon;
	private ImageView mMoreIcon;
	
	private TextView mMoreView;
	
	private String mMoreName;
	private String mMoreIconURL;
	
	private View mMoreNotice; 
	
	/**
	 * Set only through updateLike; while true, a tap on the hot section shows an already-liked
	 * toast instead of adding a like.
	 */
	private boolean mIsLiked;
	
	public DetailHeaderOpView(Context context) {
		super(context);
	}

	public DetailHeaderOpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DetailHeaderOpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FavRelativeLayout getFavView() {
		return this.mFavRl;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	public static interface OnFavFinishListener {
		public void onFavFinish(boolean isFav);
	}
	
	private OnFavFinishListener mFavListener;
	
	public void setOnFavFinishListener(OnFavFinishListener l) {
		mFavListener = l;
	}
	
	public static interface OnItemClickListener {
		public void onFavClick(View view);
		public void onLikeClick(View view);
		public void onShareClick(View view);
		public void onCommentClick(View view);
		public void onMoreClick(View view);
	}
	
	private OnItemClickListener mListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}
	
	public OnItemClickListener getOnItemClickListener() {
		return mListener;
	}

	/**
	 * Each child is found inside its own section, because all sections reuse the same child ids,
	 * so the section must be found first; a section missing from the layout makes this throw a
	 * NullPointerException.
	 */
	private void initView() {
		mHotRl = (RelativeLayout)findViewById(R.id.detail_header_hot_rl);
		mFavRl = (FavRelativeLayout)findViewById(R.id.detail_header_fav_rl);
		mShareRl = (RelativeLayout)findViewById(R.id.detail_header_share_rl);
		mMoreRl = (RelativeLayout)findViewById(R.id.detail_header_more_rl);
		
		mHot = (TextView)mHotRl.findViewById(R.id.detail_header_menu_text_tv);
		mHotIcon = (ImageView)mHotRl.findViewById(R.id.detail_header_menu_icon_iv);
		mShare = (TextView)mShareRl.findViewById(R.id.detail_header_menu_text_tv);
		mShareIcon = (ImageView)mShareRl.findViewById(R.id.detail_header_menu_icon_iv);
		
		mMoreIcon = (ImageView)mMoreRl.findViewById(R.id.detail_header_menu_icon_iv);
		mMoreView = (TextView)mMoreRl.findViewById(R.id.detail_header_menu_text_tv);
		mMoreNotice = mMoreRl.findViewById(R.id.detail_header_menu_dot_iv);
		
		// All four sections share this view as their listener, and onClick tells them apart by the
		// section's id.
		mHotRl.setOnClickListener(this);;
		mShareRl.setOnClickListener(this);
		mFavRl.setOnClickListener(this);
		mMoreRl.setOnClickListener(this);;
		
		// The notice dot starts visible because the preference defaults to true, and stays hidden
		// once a tap on the more section has stored false.
		boolean showNotice = PrefUtil.getBoolean(getContext(), "detail_more_show_notice", true);
		if(!showNotice) {
			mMoreNotice.setVisibility(View.GONE);
		}
		
		mHotIcon.setImageResource(R.drawable.detail_menu_hot_normol);
		// Share starts hidden; shareViewVisibility can show it again later.
		mShareRl.setVisibility(View.GONE);
		mShare.setText(R.string.share);
		mShareIcon.setImageResource(R.drawable.detail_header_avater_share);
        // Decoding a drawable can throw OutOfMemoryError, which is not an Exception, so the Error
        // branch logs it and requests a collection instead of letting inflation fail.
        try {
            mMoreIcon.setImageResource(R.drawable.gift);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            if (e instanceof OutOfMemoryError) {
                System.gc();
            }
            e.printStackTrace();
        }
        mMoreView.setText(R.string.detail_taobao_title);
        mMoreIcon.setImageResource(R.drawable.taobao);
		// Builds without ads hide the more section as soon as the view is inflated.
		if(!Const.PARAMS.HAS_AD) {
			hintMoreAd();
		}
	}
	
	/**
	 * The null check makes a call before inflation do nothing rather than throw.
	 */
	public void hintMoreAd() {
		if (mMoreRl != null) {
			mMoreRl.setVisibility(View.GONE);
		}
	}
	
	public void favViewVisibility(int visibility) {
		if(mFavRl!=null) {
			mFavRl.setVisibility(visibility);
		}
	}
	
	public void shareViewVisibility(int visibility) {
		if (mShareRl != null) {
			mShareRl.setVisibility(visibility);
		}
	}
	
	/**
	 * Returns the same object as getFavView, typed as a plain View for visibility reads in update.
	 */
	public View getFavRl() {
		return mFavRl;
	}
	
	public void moreNoticeVisibility(int visibility) {
		if(mMoreNotice!=null) {
			mMoreNotice.setVisibility(visibility);
		}
	}
	
	public View getMoreNoticeView() {
		return mMoreNotice;
	}
	
	/**
	 * Resolves the string resource, so both overloads end in setIcon and setText on the section's
	 * shared child ids.
	 */
	private void setIconText(RelativeLayout ry, int iconId, int textId) {
		setIconText(ry, iconId, getResources().getString(textId));
	}
	
	private void setIconText(RelativeLayout ry, int iconId, String text) {
		setIcon(ry, iconId);
		setText(ry, text);
	}
	
	private void setIcon(RelativeLayout ry, int iconId) {
		ImageView icon = (ImageView)ry.findViewById(R.id.detail_header_menu_icon_iv);
		if(icon!=null) {
			icon.setImageResource(iconId);
		}
	}
	
	private void setText(RelativeLayout ry, String string) {
		TextView text = (TextView)ry.findViewById(R.id.detail_header_menu_text_tv);
		text.setText(string);
	}

	/**
	 * Nothing is forwarded without an item listener, and the like count and icon then stay
	 * unchanged too.
	 */
	@Override
	public void onClick(View v) {
		LogUtil.i(tag, "onclick");
		if(mListener==null) {
			LogUtil.i(tag, "mListener is null");
		} else {
			switch (v.getId()) {
			case R.id.detail_header_share_rl:
				mListener.onShareClick(v);
				break;
			case R.id.detail_header_hot_rl:
				// The like path reads the count back from the counter text: a non-empty,
				// digits-only value such as "41" becomes 42, the icon switches to selected and
				// only then is the listener told; any other text shows an operation-failed toast.
				String hotStr = mHot.getText().toString();
				if (!TextUtils.isEmpty(hotStr) && TextUtils.isDigitsOnly(hotStr)) {
					if (mIsLiked) {
						ToastUtil.showToast(getContext(), R.string.liked);
					} else {
						ToastUtil.showToast(getContext(), R.string.like_successed);
						int hot = Integer.parseInt(hotStr);
						hot++;
						updateLikes(hot, true);
						mListener.onLikeClick(v);
					}
				} else {
					ToastUtil.showToast(getContext(), R.string.op_failed);
				}
				break;
			case R.id.detail_header_fav_rl:
				mListener.onFavClick(v);
				break;
			case R.id.detail_header_more_rl:
				//取消小气泡提示
				PrefUtil.putBoolean(getContext(), "detail_more_show_notice", false);
				// The time of this tap is stored next to the flag, so the hidden notice can be
				// dated.
				PrefUtil.putLong(getContext(), "detail_more_undisplay_time", System.currentTimeMillis());
				mMoreNotice.setVisibility(View.GONE);
				mListener.onMoreClick(v);
				break;
			}
		}
		
	}
	
	/**
	 * The fav layout loads the state and reports back here; the caller's listener hears the result
	 * first, then the fav UI is redrawn with the same value.
	 */
	public void updateFav(String gid, String type, String pickType, final OnFavFinishListener listener) {
		mFavRl.updateData(gid, type, pickType, new FavUpdateListener() {
			@Override
			public void updateFav(boolean isFav) {
				if(listener!=null)
					listener.onFavFinish(isFav);
				updateFavSate(isFav);
			}
		});
	}

	public boolean isFav() {
		return mFavRl.isFav();
	}
	
	public void updateFavSate(boolean isFav) {
		mFavRl.updateFavUI(isFav);
	}
	
	/**
	 * Name and URL are kept so getMoreName and getMoreIconURL can hand them to update on another
	 * instance; GlideUtil also gets a bundled drawable with the URL.
	 */
	public void updateMore(String name, String iconURL) {
		mMoreName = name;
		mMoreIconURL = iconURL;
		mMoreView.setText(mMoreName);
		GlideUtil.loadImage(getContext(), mMoreIconURL, mMoreIcon, R.drawable.taobao);
	}
	
	/**
	 * The count is kept only as the counter's text, which onClick and getHot parse back into a
	 * number.
	 */
	public void updateHot(int hot) {
		LogUtil.i(tag, "updateHot = " + hot);
        try {
            mHot.setText(hot + "");
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
	}
	
	/**
	 * Passing false clears the flag but leaves whatever icon is showing.
	 */
	public void updateLike(boolean like) {
		mIsLiked = like;
		if (like) {
			mHotIcon.setImageResource(R.drawable.detail_menu_hot_select);
		}
	}
	
	public void updateLikes(int hot, boolean like) {
		updateHot(hot);
		updateLike(like);
	}
	
	public boolean isLiked() {
		return mIsLiked;
	}

	/**
	 * Returns 1 when the counter text is empty or not all digits, e.g. "" gives 1 and "12" gives
	 * 12.
	 */
	public int getHot() {
		return !TextUtils.isEmpty(mHot.getText().toString()) && TextUtils.isDigitsOnly(mHot.getText().toString()) ? Integer.parseInt(mHot.getText().toString()) : 1;
	}
	
	public String getMoreName() {
		return mMoreName;
	}
	
	public String getMoreIconURL() {
		return mMoreIconURL;
	}
	
	/**
	 * Copies display state from another header: fav and notice visibility, count and like flag,
	 * more link and fav state. A null argument does nothing, but a non-null one must already be
	 * inflated.
	 */
	public void update(DetailHeaderOpView opView) {
		if(opView!=null) {
			if(opView.getFavRl()!=null)
				this.favViewVisibility(opView.getFavRl().getVisibility());
			
			if(opView.getMoreNoticeView()!=null)
				this.moreNoticeVisibility(opView.getMoreNoticeView().getVisibility());
			
			this.updateLikes(opView.getHot(), opView.isLiked());
			
			this.updateMore(opView.getMoreName(), opView.getMoreIconURL());
			
			this.getFavView().updateFavUI(opView.getFavView().isFav());
		}
	}
}
