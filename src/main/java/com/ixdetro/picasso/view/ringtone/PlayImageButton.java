/*
 * Toggle button for ringtone playback that tracks which icon it shows and reports presses to a
 * SwitchListner. A press first passes the user protocol check. The icon resource recorded by
 * setImageResource then picks the action. The play icon switches to stop and calls play on the
 * first start or unPause afterwards. The stop icon switches back to play and calls pause. mPlaying
 * remembers that playback has started at least once and is cleared only by reset.
 */
package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class PlayImageButton extends ImageButton implements View.OnClickListener{
	private final static String tag = PlayImageButton.class.getSimpleName();
	/**
	 * Mirrors the last resource given to setImageResource so onClick can tell which icon is
	 * showing; it is -1 until the constructor sets the play icon.
	 */
	private int drawableID = -1;
	private boolean mPlaying = false;
	private boolean mIsHome = false;
	
	private SwitchListner listner;

	public void setSwitchListner(SwitchListner switchListner) {
		this.listner = switchListner;
	}
	public SwitchListner getSwitchListner(){
		return listner;
	}
	
	@Override
	public void setImageResource(int resId) {
		// Recorded before the super call so every icon change, including those from setPlaying and
		// reset, keeps drawableID in step with what is drawn.
		drawableID = resId;
		super.setImageResource(resId);
	}
	
	public void setHome(boolean isHome){
		mIsHome = isHome;
	}
	
	public void reset(){
		// Clearing the flag makes the next press call play instead of unPause.
		mPlaying = false;
		setImageResource(R.drawable.rt_play);
	}
	
	public void setPlaying(boolean playing){
		if(playing){
			setImageResource(R.drawable.rt_stop);
		}else {
			setImageResource(R.drawable.rt_play);
		}
	}
	
	public PlayImageButton(Context context) {
		this(context, null);
	}

	public PlayImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		drawableID = R.drawable.rt_play;
		setOnClickListener(this);
	}
	
	@Override
	public void onClick(final View v) {
		// 检查用户隐私条约
		if (AcceptUserProtocol.needShowUserProtocol(getContext())) {
			AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {

				@Override
				public void accept() {
					LogUtil.i(tag, "accepted");
					// Re-runs the same press once the protocol is accepted, so the user's tap is
					// not lost; a rejection leaves the button unchanged.
					onClick(v);
				}

				@Override
				public void reject() {
					LogUtil.i(tag, "rejected");
				}
			});
			return;
		}
		switch (drawableID) {
		case R.drawable.rt_play:
			// 播放，停止
			if(!DeviceUtil.isSDCardMounted()){
				ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
				return;
			}
			setPlaying(true);
			if(listner != null ){
				// mPlaying stays true after a pause, so pressing play again resumes the paused
				// ringtone rather than starting it over.
				if(mPlaying){
					listner.unPause();
				}else{
					listner.play();
				}
			}
			
			mPlaying = true;
			break;
		case R.drawable.rt_stop:
			// 停止
			setPlaying(false);
			if(listner != null ){
				listner.pause();
			}
			break;
		default:
			break;
		}
	}

	public interface SwitchListner {
		public void play();
		public void pause();
		public void unPause();
		public void stop();
	}
}
