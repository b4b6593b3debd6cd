/*
 * Previews one locally saved video wallpaper in a looping VideoView and lets the user set it as
 * the live wallpaper, delete it, or toggle preview sound. The chosen video's path reaches the
 * wallpaper through the live_mp4_key preference, which setLw writes and deleteItem checks. When
 * the wallpaper service is not running, setLw asks the system to set the wallpaper and raises
 * mWillSetLw. onResume later checks, after a delay, whether the service came up while this screen
 * is still resumed, and if so goes to the home screen.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.videowallpaper.DBUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.livewallpaper.LwVideoLiveWallpaper;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class LocalDetailVideoActivity extends BaseActivity implements View.OnClickListener {

	private static final String tag = LocalDetailVideoActivity.class.getSimpleName();
	/**
	 * Key for both the outer bundle extra and the bean stored inside that bundle.
	 */
	private static final String KEY_RES_LOCAL = "key_res_local";

	private View mBackView;
	private View mSetView;
	private VideoView mVideoView;
	private View mVoiceView;
	private VwBean mItem;
	private View mShareView;
	private View mDeleteView;
	private MediaPlayer mPlayer;
	/**
	 * Set when the system wallpaper setup is requested, and cleared by the delayed check in
	 * onResume.
	 */
	private boolean mWillSetLw = false;
	/**
	 * Cleared in onPause so the delayed check does not jump home after the screen has been left.
	 */
	private boolean activityResume = true;
	/**
	 * Live wallpaper voice setting, read once in onCreate; setLw mutes the wallpaper when it is
	 * off.
	 */
	private boolean isLwOn = false;

	public static void launch(Context ctx, VwBean item) {
		// A null item only shows a failure toast, and no screen is started.
		if (item == null) {
			ToastUtil.showToast(ctx, R.string.op_failed);
			return;
		}
		Intent intent = new Intent(ctx, LocalDetailVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_RES_LOCAL, item);
		// The bean is wrapped in a bundle stored under the same key; onCreate unwraps it in the
		// same two steps.
		intent.putExtra(KEY_RES_LOCAL, bundle);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_local_video_activity);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra(KEY_RES_LOCAL);
		mItem = (VwBean) bundle.getSerializable(KEY_RES_LOCAL);
		

		isLwOn = LwPrefUtil.isLwpVoiceOpened(this);

		mVideoView = (VideoView) findViewById(R.id.videoview);

		mBackView = findViewById(R.id.back_imgv);
		mShareView = findViewById(R.id.share_imgv);
		mVoiceView = findViewById(R.id.voice_imagev);
		mSetView = findViewById(R.id.set_wp_btn);
		mDeleteView = findViewById(R.id.delete_imgv);
		
		// The saved preview sound state sets the button, and the player's volume follows it once
		// prepared.
		mVoiceView.setSelected(LwPrefUtil.getPreviewVoice(this));

		mBackView.setOnClickListener(this);
		mSetView.setOnClickListener(this);
		mShareView.setOnClickListener(this);

		mVoiceView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
		
		initVideoView();

	}

	private void initVideoView() {
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The player is kept for the voice button and stays null until prepared, so an
				// early tap only changes the stored preference.
				mPlayer = mp;
				if (mVoiceView.isSelected()) {
					mp.setVolume(1f, 1f);
				}else {
					mp.setVolume(0f, 0f);
				}
			}
		});
		
		mVideoView.setOnErrorListener(new MyOnErrorListener());
		mVideoView.setOnCompletionListener(new MyOnCompletionListener());
		
		mVideoView.setBackgroundResource(android.R.color.transparent);
		
		mVideoView.setVideoPath(mItem.getMp4File().getAbsolutePath());
		mVideoView.requestFocus();
		mVideoView.start();
		
		LogUtil.i(tag, "item is saved === " + mItem.isSaved());
	}
	
	@Override
	public void onClick(View v) {
		
		int vid = v.getId();
		switch (vid) {
		case R.id.set_wp_btn:
			setLw();
			break;
		case R.id.back_imgv:
			finish();
			break;
		case R.id.delete_imgv:
			deleteItem();
			break;
		case R.id.share_imgv:
			// TODO share
			ToastUtil.showToast(v.getContext(), "share");
			break;
		case R.id.voice_imagev:
			mVoiceView.setSelected(!mVoiceView.isSelected());
			LwPrefUtil.setPreviewVoice(v.getContext(), mVoiceView.isSelected());
			if (mVoiceView.isSelected()) {
				if (mPlayer != null) {
					mPlayer.setVolume(1, 1);
				}
			}else {
				if (mPlayer != null) {
					mPlayer.setVolume(0, 0);
				}
			}
			break;
		default:
			break;
		}

	}

	private void deleteItem() {
		
		// Path of the video currently set as wallpaper, or the empty default when none is stored.
		String currentSetPath = PrefUtil.getString(this, "live_mp4_key", "");
		
		// 正在使用的动态壁纸不能删除；否则恢复为默认视频
		if ( mItem.getMp4File().getAbsolutePath().equalsIgnoreCase(currentSetPath)) {
			if (CtxUtil.isVideoWpServiceRun(this)) {
				ToastUtil.showToast(this, R.string.delete_cannot_currentlw);
				return;
			}else {
				// With the service stopped, the preference is pointed to a fixed default file name
				// so it no longer names the file about to be deleted.
				PrefUtil.putString(this, "live_mp4_key", "dilireba.mp4");				
			}
		}
		
		// Removes the file and then the database row, and closes the screen whatever count the
		// delete returns.
		FileUtil.deleteFile(mItem.getMp4File().getAbsolutePath());
		int rs = DBUtil.deleteItem(mItem);
		LogUtil.i(tag, "delete rs == " + rs);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		activityResume = true;
		
		if (mVideoView != null) {
			mVideoView.start();
		}
		
		LogUtil.i(tag, "lw service is run will set lw = " + mWillSetLw);
		LogUtil.i(tag, "lw service is run = " + CtxUtil.isVideoWpServiceRun(this));
		LogUtil.i(tag, "lw service is run started = " + LwPrefUtil.isLwpStarted(this));
		// After 500 ms, goes home only if a set was requested, the service now runs and the screen
		// is still resumed. The flag is cleared either way, so one request causes at most one jump
		// home.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Context ctx = LocalDetailVideoActivity.this;
				LogUtil.i(tag, "--------------------------------------------------------------");
				LogUtil.i(tag, "lw service is run will set lw = " + mWillSetLw);
				LogUtil.i(tag, "lw service is run = " + CtxUtil.isVideoWpServiceRun(ctx));
				LogUtil.i(tag, "lw service is run started = " + LwPrefUtil.isLwpStarted(ctx));

				
				if (mWillSetLw && CtxUtil.isVideoWpServiceRun(ctx) && activityResume) {
					CtxUtil.launchHome(ctx);
				}
				mWillSetLw = false;
			}
		}, 500);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null) {
			mVideoView.pause();
		}
		activityResume = false;
	}
	
	private void setLw() {
		if (!DeviceUtil.isSDCardMounted()) {
			ToastUtil.showToast(this, R.string.sdcard_no_mount);
			return;
		}
		File mp4 =  mItem.getMp4File();
		if (!mp4.exists()) {
			ToastUtil.showToast(this, R.string.op_failed);
			return;
		}
		
		String mp4FilePath = mItem.getMp4File().getAbsolutePath();
		LogUtil.i(tag, "mp4 file path = " + mp4FilePath);
		// The path is stored before either branch, so both an already running service and a newly
		// started one read this video.
		PrefUtil.putString(this, "live_mp4_key", mp4FilePath);
		
		// The started flag is reset whenever the service is not running.
		if (!CtxUtil.isVideoWpServiceRun(this)) {
			LogUtil.i(tag, "lw service is not run");
			LwPrefUtil.setLwpStarted(this, false);			
		}else {
			LogUtil.i(tag, "lw service is run");
		}
		
		if (CtxUtil.isVideoWpServiceRun(this)) {
			ToastUtil.showToast(this, "设置成功，回桌面看效果");
			CtxUtil.launchHome(this);
		}else {
			mWillSetLw = true;
			LwVideoLiveWallpaper.setToWallPaper(this);
		}
		
		// Mutes the live wallpaper when its voice setting was off at screen creation.
		if (!isLwOn) {
			LwVideoLiveWallpaper.voiceSilence(this);
		}
	}

	class MyOnErrorListener implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.e(this, "MyOnErrorListener", "what=" + what
					+ ", extra=" + extra);
			ToastUtil.showToast(LocalDetailVideoActivity.this, R.string.op_failed);
			// Returning true marks the error handled, so VideoView shows no dialog of its own and
			// the completion listener is not called.
			return true;
		}
		
	}
	
	// 播放结束后循环播放
	class MyOnCompletionListener implements MediaPlayer.OnCompletionListener
	{

        @Override
        public void onCompletion(MediaPlayer mp) {
        	// Restarts playback at the end and turns on looping, so the preview keeps repeating.
        	if (mp != null) {
        		mp.start();
        		mp.setLooping(true);
			}
        }
        
    }

}
