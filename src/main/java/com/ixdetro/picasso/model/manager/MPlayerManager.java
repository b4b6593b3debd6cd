/*
 * Shares one lazily created MediaPlayer on the music stream across the app, with synchronized
 * static calls to play a file, pause it, resume it and stop it. play resets the player before each
 * new source, prepares it synchronously and returns false on any exception. stopRingtone pauses
 * playback and clears the playing state of the last ringtone item and of an optional detail
 * button.
 */
package com.ixdetro.picasso.model.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixdetro.picasso.view.ringtone.RtDetailPlayImageButton;
import com.ixdetro.picasso.view.ringtone.RtItem;

import java.io.File;

public class MPlayerManager {

	private static class MediaPlayerManagerHolder {
		public static final MPlayerManager INSTANCE = new MPlayerManager();
	}

	private static MPlayerManager getInstance() {
		return MediaPlayerManagerHolder.INSTANCE;
	}

	private MediaPlayer mPlayer;

	public static synchronized MediaPlayer getPlayer() {
		if (null == getInstance().mPlayer) {
			getInstance().mPlayer = new MediaPlayer();
			getInstance().mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		return getInstance().mPlayer;
	}

	public static synchronized boolean isPlaying() {
		return (null != getInstance().mPlayer) && getInstance().mPlayer.isPlaying();
	}

	public static synchronized void stopPlayer() {
		if (null != getInstance().mPlayer && getInstance().mPlayer.isPlaying()) {
			getInstance().mPlayer.stop();
			// reset after stop returns the player to idle, so play can set a new source.
			getInstance().mPlayer.reset();
		}
	}

	public static synchronized void pausePlayer() {
		if (null != getInstance().mPlayer && getInstance().mPlayer.isPlaying()) {
			getInstance().mPlayer.pause();
		}
	}

	public static synchronized void unPausePlayer() {
		if (null != getInstance().mPlayer) {
			// Calls start with no state check, so it relies on the player having been paused or
			// prepared.
			getInstance().mPlayer.start();
		}
	}

	public static synchronized boolean play(File file) {
		return play(file.getAbsolutePath());
	}

	public static synchronized boolean play(String filePath) {
		boolean flag = false;
		try {
			MediaPlayer player = getPlayer();
			player.reset();
			player.setDataSource(filePath);
			// prepare音乐
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare blocks the calling thread until the source is ready.
			player.prepare();
			// 开始播放音乐
			player.start();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static synchronized void stopRingtone(RtDetailPlayImageButton rtDetailPlBtn) {

		MediaPlayer player = getPlayer();
		// Pauses rather than stops, so unPausePlayer can resume; when nothing is playing, the last
		// item is reset instead.
		if (player.isPlaying()) {
			pausePlayer();
			if (null != RtItem.lastPalyRtItem) {
				RtItem.lastPalyRtItem.getPlayBtn().setPlaying(false);
			}
		} else {
			RtItem.resetLastPlayRtItem(); // 刚好播放完；
		}

		if (null != rtDetailPlBtn) {
			rtDetailPlBtn.setPlaying(false);
		}
	}

}
