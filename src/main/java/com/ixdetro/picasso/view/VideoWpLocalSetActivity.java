/*
 * Settings screen for the video live wallpaper. It shows a voice switch whose label and icon
 * mirror a saved preference in LwPrefUtil, plus a help row. Each tap on the switch row flips the
 * stored value and tells LwVideoLiveWallpaper to mute or unmute. getSwitchState fills the switch
 * from the preference when the views are built.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.livewallpaper.LwVideoLiveWallpaper;
import com.ij.tuwwu.R;

public class VideoWpLocalSetActivity extends GeneralActivity implements View.OnClickListener{
	@SuppressWarnings("unused")
	private static final String tag = VideoWpLocalSetActivity.class.getSimpleName();

	private LinearLayout mBackLayout;
	private RelativeLayout mVoiceLayout;
	private RelativeLayout mHelpLayout;
	private TextView mVoiceDes;
	private ImageView mVoiceSwitch;


	public static void launch(Context context){
        Intent intent = new Intent(context,VideoWpLocalSetActivity.class);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videowp_local_set_activity);
		initView();
	}
	
	private void initView(){
		mBackLayout=(LinearLayout) findViewById(R.id.back_layout);			
		mVoiceLayout =(RelativeLayout) this.findViewById(R.id.set_voice_desk_layout);
		mHelpLayout=(RelativeLayout)this.findViewById(R.id.set_fail_layout);
		mVoiceDes =(TextView) this.findViewById(R.id.set_voice_desk_describle);
		mVoiceSwitch =(ImageView) this.findViewById(R.id.set_voice_desk_switch);
	
		mBackLayout.setOnClickListener(this);
		mVoiceLayout.setOnClickListener(this);
		mHelpLayout.setOnClickListener(this);
	
		getSwitchState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.set_voice_desk_layout:
			Context context = v.getContext();
			// The current stored value is read before writing its negation, so on becomes off and
			// off becomes on.
			boolean isVoiceChecked = LwPrefUtil.isLwpVoiceOpened(context);
			// The label and icon are updated before the new value is saved, so they show the new
			// state at once.
			setSwitchState(!isVoiceChecked, mVoiceDes);
			LwPrefUtil.setLwpVoiceOpened(this, !isVoiceChecked);
			// Branches on the old value: if voice was on it is now off and the wallpaper is
			// silenced, otherwise its sound is restored.
			if (isVoiceChecked) {
				LwVideoLiveWallpaper.voiceSilence(this);
			} else {
				LwVideoLiveWallpaper.voiceNormal(this);
			}
			break;
		case R.id.set_fail_layout:
			// The help row sets the video wallpaper again through LwVideoLiveWallpaper.
			LwVideoLiveWallpaper.setToWallPaper(this);
			break;

		default:
			break;
		}
	}

	/**
	 * isOn状态来控制Switch
	 */
	private void setSwitchState(boolean isOn, View v) {
		// Acts only when given the voice description view; a view with any other id is left
		// unchanged.
		switch (v.getId()) {
		case R.id.set_voice_desk_describle:
			if (isOn) {
				((TextView) v).setText(getString(R.string.open));
				mVoiceSwitch.setImageResource(R.drawable.sm_sl_checked);
			} else {
				((TextView) v).setText(getString(R.string.close));
				mVoiceSwitch.setImageResource(R.drawable.sm_sl_unchecked);
			}
			break;
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	/**
	 * 根据保存的声音设置刷新开关显示
	 */
	public void getSwitchState(){
		// Returns early if initView has not yet looked up the views, so a call made before that
		// point has no effect.
		if(mVoiceDes==null)return;
		boolean isVoiceChecked = LwPrefUtil.isLwpVoiceOpened(this);
		if (isVoiceChecked) {
			mVoiceDes.setText(getString(R.string.open));
			mVoiceSwitch.setImageResource(R.drawable.sm_sl_checked);
		} else {
			mVoiceDes.setText(getString(R.string.close));
			mVoiceSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
