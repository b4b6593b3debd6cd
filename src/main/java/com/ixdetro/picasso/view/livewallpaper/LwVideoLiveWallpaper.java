package com.ixdetro.picasso.view.livewallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

/**
 * The video live wallpaper: it loops the mp4 whose path the detail pages store under
 * "live_mp4_key" on the wallpaper surface. Sound follows LwPrefUtil.isLwpVoiceOpened and can be
 * switched while running with voiceSilence / voiceNormal. While it (not a preview of it) runs,
 * LwPrefUtil.isLwpStarted and isVideoLwpStarted are true.
 */
public class LwVideoLiveWallpaper extends WallpaperService {
	private static final String TAG = LwVideoLiveWallpaper.class.getSimpleName();

	/** The path of the video to play, written by the detail pages before setToWallPaper. */
	public static final String KEY_LIVE_MP4 = "live_mp4_key";

	public static final String VIDEO_PARAMS_CONTROL_ACTION = "com.ixdetro.picasso.livewallpaper.videowp.control";
	public static final String KEY_ACTION = "action";
	public static final int ACTION_VOICE_SILENCE = 110;
	public static final int ACTION_VOICE_NORMAL = 111;

	/**
	 * Opens the system screen that sets this service as live wallpaper, else the live wallpaper
	 * chooser; the video played is the one stored under KEY_LIVE_MP4.
	 */
	public static void setToWallPaper(Context context) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(context, LwVideoLiveWallpaper.class));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				context.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
			} catch (ActivityNotFoundException ex) {
				ToastUtil.showToast(context, R.string.start_activity_not_found);
			}
		}
	}

	/** Mutes the running video wallpaper. */
	public static void voiceSilence(Context context) {
		sendControl(context, ACTION_VOICE_SILENCE);
	}

	/** Turns the running video wallpaper's sound back on. */
	public static void voiceNormal(Context context) {
		sendControl(context, ACTION_VOICE_NORMAL);
	}

	private static void sendControl(Context context, int action) {
		Intent intent = new Intent(VIDEO_PARAMS_CONTROL_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY_ACTION, action);
		context.sendBroadcast(intent);
	}

	@Override
	public Engine onCreateEngine() {
		return new VideoEngine();
	}

	class VideoEngine extends Engine {
		private MediaPlayer mPlayer;
		private String mPlayingPath;
		private BroadcastReceiver mReceiver;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			if (!isPreview()) {
				LwPrefUtil.setLwpStarted(LwVideoLiveWallpaper.this, true);
				LwPrefUtil.setVideoLwpStarted(LwVideoLiveWallpaper.this, true);
			}
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int action = intent.getIntExtra(KEY_ACTION, -1);
					if (action == ACTION_VOICE_SILENCE) {
						setVolume(false);
					} else if (action == ACTION_VOICE_NORMAL) {
						setVolume(true);
					}
				}
			};
			IntentFilter filter = new IntentFilter(VIDEO_PARAMS_CONTROL_ACTION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mReceiver, filter);
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			startPlayer(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				// A video chosen while the wallpaper was hidden replaces the one playing.
				String path = PrefUtil.getString(LwVideoLiveWallpaper.this, KEY_LIVE_MP4, "");
				if (mPlayer == null || !path.equals(mPlayingPath)) {
					startPlayer(getSurfaceHolder());
				} else if (!mPlayer.isPlaying()) {
					mPlayer.start();
				}
			} else if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			releasePlayer();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			releasePlayer();
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			if (!isPreview()) {
				LwPrefUtil.setLwpStarted(LwVideoLiveWallpaper.this, false);
				LwPrefUtil.setVideoLwpStarted(LwVideoLiveWallpaper.this, false);
			}
		}

		/**
		 * Plays the stored path in a loop; a name that is no file is looked up in the assets
		 * (the deleting pages store a bundled default that way).
		 */
		private void startPlayer(SurfaceHolder holder) {
			releasePlayer();
			String path = PrefUtil.getString(LwVideoLiveWallpaper.this, KEY_LIVE_MP4, "");
			mPlayingPath = path;
			if (path.length() == 0 || holder == null || holder.getSurface() == null
					|| !holder.getSurface().isValid()) {
				return;
			}
			MediaPlayer player = new MediaPlayer();
			try {
				if (new File(path).exists()) {
					player.setDataSource(path);
				} else {
					AssetFileDescriptor afd = getAssets().openFd(path);
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				player.setSurface(holder.getSurface());
				player.setLooping(true);
				mPlayer = player;
				setVolume(LwPrefUtil.isLwpVoiceOpened(LwVideoLiveWallpaper.this));
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (mp == mPlayer && isVisible()) {
							mp.start();
						}
					}
				});
				player.prepareAsync();
			} catch (Exception e) {
				LogUtil.e(TAG, "startPlayer", path + ": " + e);
				player.release();
				mPlayer = null;
			}
		}

		private void setVolume(boolean on) {
			if (mPlayer != null) {
				float v = on ? 1f : 0f;
				mPlayer.setVolume(v, v);
			}
		}

		private void releasePlayer() {
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
	}
}
