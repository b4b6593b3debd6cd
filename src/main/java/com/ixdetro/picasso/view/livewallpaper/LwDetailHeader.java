/*
 * Shows the header of a live-wallpaper detail page: it fills author, title, size, likes,
 * description and ad link from an LwBean, fetches the item's preview MP4 into a cache file named
 * by the item id, and loops it in a VideoView placed under a cover image. setItem or init binds
 * the bean and starts a prefetch without playback. The visibility calls and the page's
 * onResume/onPause then start or stop playback. Download and play share the cache file, the
 * startDownloadMp4File flag and one reused download handler, so a running download is not
 * restarted but only told whether to play when done.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.view.common.DetailHeaderOpView;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;

import org.apache.http.Header;

public class LwDetailHeader extends DetailHeaderView implements View.OnClickListener , DetailPage.LifeCycleListener{
	private final String tag = LwDetailHeader.class.getSimpleName();
	private LwBean mLwBean;
	private OnLwHeaderClickListener mLwHeaderClickListener;
	public VideoView videoView;
	private ImageView videoImg;
	private View mVideoProgress;
	private AlphaAnimation mAlphaAnimation;
	/**
	 * Set after the first playback error so the error toast appears at most once per header.
	 */
	private boolean isToast = false;
	/**
	 * Gate for play(): it starts false and only setUserVisible sets it, so nothing plays before
	 * that call.
	 */
	private boolean mNeedPlay = false;
	/**
	 * True while a download request is in flight and reset in the handler's onFinish; while true,
	 * further DownMp4 calls only pass needPlay on to the handler.
	 */
	private boolean startDownloadMp4File = false;
	/**
	 * Created on the first download and reused for every later request.
	 */
	private FileAsyncHttpResponseHandler mFileHandler;
	private ImageView videoPauseImg;
	/**
	 * Last visibility state; onResume restarts playback only when this is true.
	 */
	private boolean mUserVisibleHint;
	/**
	 * Set by onPause and cleared by onResume, so onResume replays only after a real pause.
	 */
	private boolean mIsOnPause;
	private FrameLayout videoFrameLayout;
	
	public LwDetailHeader(Context context) {
		super(context);
	}

	public LwDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LwDetailHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItem(LwBean item){
		mLwBean = item;
		initData();
	}

	@Override
	protected ItemBean getItemBean() {
		return mLwBean;
	}
	
	public void setLwHeaderClickListener(OnLwHeaderClickListener mLwHeaderClickListener){
		this.mLwHeaderClickListener = mLwHeaderClickListener;
	}

	public static interface OnLwHeaderClickListener{
		public void onLwHeaderClick(View v);
	}

	public void init(LwBean item, DetailPage<LwBean> page) {
		// Registers this header with the page so the page's onResume and onPause reach it, then
		// binds the item.
		page.addLifeCycleListener(this);
		setItem(item);
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initData and play use these fields, so setItem must not run before the layout has been
		// inflated.
		initView();
	}
	
	protected void initView(){
		super.initView();
		
		videoFrameLayout = (FrameLayout) findViewById(R.id.videoFrameLayout);
		videoFrameLayout.setOnClickListener(this);
		videoImg = (ImageView) findViewById(R.id.videoImg);
		mVideoProgress = findViewById(R.id.lw_progress);
		videoPauseImg = (ImageView) findViewById(R.id.videoPauseImg);
		videoPauseImg.setVisibility(GONE);
	}

	@Override
	protected String getAnalysisAction() {
		return "livewallpaper";
	}
	
	@Override
	protected void favContent() {
		// Analytics receives the favourite state from before the toggle; the callback then stores
		// the state returned by updateFav.
		AnalysisUtil.eventLike(mLwBean.isFav, mLwBean.metaInfo().module, 
				AnalysisKey.URL_DETAIL, mLwBean.id);
		mMenuV.updateFav(mLwBean.id, mLwBean.metaInfo().module, mLwBean.metaInfo().module, 
				new DetailHeaderOpView.OnFavFinishListener() {
			
			@Override
			public void onFavFinish(boolean fav) {
				mLwBean.isFav = fav;
			}
		});
	}
	
	public void setUserVisible(boolean userVisible) {
		LogUtil.e(this, "setUserVisible", "userVisible = "+userVisible);
		mUserVisibleHint = userVisible;
		// Any call, even with false, arms later play() calls.
		mNeedPlay = true;
		if(userVisible){
		    updateData();
		}else{
			stop();
		}
	}
	
	@Override
	protected void increaseHot() {
		// A local record blocks a second up-vote for the same id, and only a toast shows;
		// otherwise the vote is recorded, the shown count rises by one locally and the request is
		// sent.
		if(KVManager.isUpLocalCache(getContext(), mLwBean.id)){
			ToastUtil.showToast(getContext(), R.string.liked);
		}else{
			KVManager.putUpComment(getContext(), mLwBean.id);
			mLwBean.rank += 1;
			requestSourceUp(Const.Type.LIVEPAPER, mLwBean.id);
		}
	}

	@Override
	protected int masterContentHeight() {
		return videoFrameLayout.getHeight();
	}
	
	@Override
	public void updateFav(boolean fav) {
		mLwBean.isFav = fav;
		mMenuV.updateFavSate(fav);
	}

	@Override
	protected void initData() {
		LogUtil.i(this , "initData" );
		updateAuthor(mLwBean.user, mLwBean.atime + "");
		GlideUtil.loadImage(getContext(), mLwBean.imageURL, videoImg , R.drawable.loading_lw );
		// Prefetch only: a missing file starts a download with needPlay false, and an existing
		// file only updates the progress view.
		DownMp4(false);
		mDescTitleRl.updata(mLwBean.name ,
				mLwBean.size != 0,
				String.format("%s", FileUtil.transfSize(mLwBean.size)));
		mMenuV.updateLikes(mLwBean.rank , KVManager.isUpLocalCache(getContext(), mLwBean.id));
		mDescFlows.setData(mLwBean.metaInfo().type, mLwBean.desc, mLwBean.tags, mLwBean.links);;
		// An ad in the bean replaces the More entry and supplies shopUrl; without one, shopUrl is
		// a fixed search link with this device's unique id appended.
		if(mLwBean.adBean != null && mLwBean.adBean.hasAd){
			mMenuV.updateMore(mLwBean.adBean.adName, mLwBean.adBean.adIconUrl);
			shopUrl = mLwBean.adBean.adURL;
		} else{
			shopUrl = "http://redirect.simba.taobao.com/mbrd?w=lark&f=http://re.m.taobao.com/tssearch?refpid=YOUR_PID&k=YOUR_KEY&p=YOUR_PID&d=os=android&imei=" + DeviceUtil.getUniqueID(mContext);
		}
	}

	public void updateData() {
		LogUtil.i(this , "updateData" );
		// The cover is shown and the animation built before PlayMp4, because play() starts that
		// animation on the cover.
		initAnimation();
		PlayMp4();
	}

	private void showProgress(){
		if(mVideoProgress != null){
			File file = getMp4File();
			// Hidden once the cached file exists and shown while it is missing, so calling this at
			// download start and finish tracks the download.
			if(file != null && file.exists()){
				LogUtil.e(this, "mp4 file exit");
				mVideoProgress.setVisibility(GONE);
			}else
			{
				LogUtil.e(this, "mp4 file not exit");
				mVideoProgress.setVisibility(VISIBLE);
			}
		}
	}
	
	private void initAnimation() {
		LogUtil.i(this , "initAnimation" );
		videoImg.setVisibility(View.VISIBLE);
		if (mAlphaAnimation == null) {
			// short no-op animation; its end hides the cover image once playback starts
			mAlphaAnimation = new AlphaAnimation(1.0F, 1.0F);
			mAlphaAnimation.setDuration(10L);
			mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation paramAnonymousAnimation) {
					// The hide is posted so it runs after the animation callback returns, on the
					// thread that created this Handler.
					new Handler().post(new Runnable() {
						public void run() {
							videoImg.setVisibility(View.GONE);
						}
					});
				}

				public void onAnimationRepeat(Animation paramAnonymousAnimation) {

				}

				public void onAnimationStart(Animation paramAnonymousAnimation) {

				}
			});
		}
	}
	
	
	private File getMp4File() {
		// The path is the preview directory plus the item id, e.g. id "42" gives PREVIEW_LW/42.
		// The directory is created on demand.
		File mediaCacheDir = new File(Const.Dir.PREVIEW_LW);
		if(!mediaCacheDir.exists()){
			mediaCacheDir.mkdirs();
		}
		File file = new File (mediaCacheDir, mLwBean.id); 
		return file;
	}
	
	private void DownMp4(boolean needPlay) {
		// Three cases: a cached file updates the progress view and plays if asked; a download
		// already running only gets the new needPlay; otherwise mp4URL is fetched into the cache
		// file.
		File file = getMp4File();
		if (!file.exists()) {
			LogUtil.i(this, "downloadMp4", "needplay = "+needPlay +" url=" + mLwBean.mp4URL);
			if(startDownloadMp4File){
				if(mFileHandler != null){
					mFileHandler.setNeedPlay(needPlay);
				}
			}else{
				startDownloadMp4File = true;
				if(mFileHandler == null){
					mFileHandler = new FileAsyncHttpResponseHandler(file , needPlay){
						@Override
						public void onFinish() {
							super.onFinish();
							// Clearing the flag here, after success or failure, lets the next
							// DownMp4 start a fresh request.
							startDownloadMp4File = false;
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							super.onFailure(statusCode, headers, throwable, file);
							try {
								// Failure is reported with the URL, the status and the exception
								// class name; an exception from reporting is caught so it cannot
								// escape the callback.
								AnalysisUtil.AnalysisHttpException(LwDetailHeader.this.mContext, "df_error", 
										mLwBean.mp4URL, statusCode, 
										throwable == null?"":throwable.getClass().getName());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				}
				// Set again because a reused handler still holds the previous request's value.
				mFileHandler.setNeedPlay(needPlay);
				HttpClientSingleton.getInstance().get(mContext, mLwBean.mp4URL, mFileHandler);
			}
		}
		else {
			showProgress();
			if(needPlay){
			   play();
			}
		}
	}

	private void PlayMp4() {
		// Plays at once when cached; otherwise downloads with needPlay true so onSuccess starts
		// playback.
		File file = getMp4File();
		if (!file.exists()) {
			LogUtil.i(this, "downloadMp4", "PlayMp4 file not exist url=" + mLwBean.mp4URL);
			DownMp4(true);
		}
		else {
			LogUtil.i(this, "PlayMp4",  "PlayMp4 file exist url");
			play();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videoFrameLayout:
			if (mLwHeaderClickListener != null)
				mLwHeaderClickListener.onLwHeaderClick(v);
			break;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean userVisibleHint) {
		LogUtil.e(this, "setUserVisibleHint", "userVisibleHint 1"+ userVisibleHint + " this = "+this);
		if(userVisibleHint ){
			updateData();
		}else{
			stop();
			removeVideoView();
		}
		mUserVisibleHint = userVisibleHint;
	}
	
	@Override
	public void onResume() {
		LogUtil.i(this , "onResume mUserVisibleHint = "+ mUserVisibleHint + " this = "+this);
		// The first onResume, with mIsOnPause still false, does nothing.
		if(mUserVisibleHint && mIsOnPause ){
			updateData();
		}
		mIsOnPause = false;
	}
	
	@Override
	public void onPause() {
		mIsOnPause = true;
		LogUtil.i(this , "onPause mUserVisibleHint = "+ mUserVisibleHint );
		// Stops and detaches the video while paused; play() adds it back to the frame.
		stop() ;
		removeVideoView();
	}

	private void play() {
		// Does nothing until setUserVisible has armed mNeedPlay.
		if(mNeedPlay){
			LogUtil.i(this, "play");
			try {
				// The VideoView is created once and then moved in and out of the frame as
				// visibility changes.
				if (videoView == null) {
					videoView = new VideoView(getContext());
					videoView.setOnErrorListener(new MyOnErrorListener());
					videoView.setOnCompletionListener(new MyOnCompletionListener());
					videoView.setBackgroundResource(android.R.color.transparent);
					videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
				}
				// Index 0 keeps the video beneath the cover image and the progress view, which
				// draw later; the cover hides when the animation ends.
				if(videoFrameLayout.getChildAt(0) != videoView ){
					LogUtil.i(this, "play zero not is videoView");
					videoFrameLayout.removeView(videoView);
					videoFrameLayout.addView(videoView, 0);
				}
				videoView.setVisibility(View.VISIBLE);
				File file = getMp4File();
				if (file.exists()) {
					// A video already playing is left alone, so repeated visibility calls do not
					// restart it.
					if(!videoView.isPlaying()){
						LogUtil.i(this, "play mp4");
						videoImg.startAnimation(mAlphaAnimation);
						videoView.setVideoPath(file.getAbsolutePath());
						videoView.requestFocus();
						videoView.start();
					}
				}
			} catch (Exception e) {
				// Any failure during setup is printed and swallowed, leaving the cover shown.
				e.printStackTrace();
			}
		}
	}
	
	public void removeVideoView(){
		if (videoView != null && videoFrameLayout != null) {
			videoView.setVisibility(View.GONE);
			videoFrameLayout.removeView(videoView);
		}
	}
	
	public void stop() {
		LogUtil.i(this, "stop");
		if (videoView != null) {
			// Cover and progress are raised above the video so the still image is what stays
			// visible.
			videoImg.setVisibility(View.VISIBLE);
			videoFrameLayout.bringChildToFront(videoImg);
			videoFrameLayout.bringChildToFront(mVideoProgress);
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}
			videoPauseImg.setVisibility(GONE);
			
			if (mAlphaAnimation != null ) {
				// Animation.cancel exists only from API level 8, so it is called only there.
				if (VerUtil.sdkSupport(Build.VERSION_CODES.FROYO)) {
					mAlphaAnimation.cancel();
				}
				LogUtil.i(this, "stop", "clearAnimation");
				videoImg.clearAnimation();
			}
		}
	}
	
	class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer paramMediaPlayer) {
			// Restarting on completion and then turning looping on makes the clip repeat; once
			// looping is on, the player repeats without calling this again.
			if (paramMediaPlayer != null) {
				paramMediaPlayer.start();
				paramMediaPlayer.setLooping(true);
			}
		}
	}

	class MyOnErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.e(this, "MyOnErrorListener", "what=" + what +", extra=" + extra);
			// Only the first error shows the toast and stops the player; returning true marks
			// every error handled, so the completion listener is not called for it.
			if (videoView != null && !isToast) {
				isToast = true;
				ToastUtil.showToast(mContext, R.string.video_not_play);
				if (mp != null) {
					mp.stop();
				}
				videoImg.setVisibility(View.VISIBLE);
			}
			return true;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if(hasWindowFocus){
			// Regaining window focus calls start on an existing VideoView that is not playing.
			if(videoView != null && !videoView.isPlaying()){
				videoView.start();
			}
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	class FileAsyncHttpResponseHandler extends com.ixdetro.http.FileAsyncHttpResponseHandler{
		/**
		 * Separate from the outer mNeedPlay: this one decides only whether a finished download
		 * calls play().
		 */
		private boolean mNeedPlay = false;

		public FileAsyncHttpResponseHandler(Context context, File file , boolean needPlay) {
			super(context, file);
			mNeedPlay = needPlay;
		}

		public FileAsyncHttpResponseHandler(Context context,
				String saveFilePath , boolean needPlay) {
			super(context, saveFilePath);
			mNeedPlay = needPlay;
		}

		public FileAsyncHttpResponseHandler(File file,boolean needPlay) {
			super(file);
			mNeedPlay = needPlay;
		}

		public boolean isNeedPlay() {
			return mNeedPlay;
		}

		public void setNeedPlay(boolean mNeedPlay) {
			this.mNeedPlay = mNeedPlay;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, File file) {
			LogUtil.i(LwDetailHeader.this, "downloadMp4", " failed");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			LogUtil.i(LwDetailHeader.this, "downloadMp4", " onSuccess mNeedPlay = "+mNeedPlay);
			// play() still checks the outer mNeedPlay, so both flags must be true for playback to
			// begin.
			if(mNeedPlay){
				LwDetailHeader.this.play();
			}
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// Shows the progress view while the file is not yet written; onFinish recomputes it
			// from whether the file exists.
			LwDetailHeader.this.showProgress();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			LwDetailHeader.this.showProgress();
		}
	}

}
