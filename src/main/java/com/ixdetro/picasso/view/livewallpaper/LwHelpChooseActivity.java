/*
 * Guides the user to set the app's live wallpaper. The button first clears a stuck wallpaper
 * engine when a stored flag says one failed. It then opens the app's preview screen for the id
 * that ends the saved wallpaper path, or without an id falls back through system intents to a
 * live-wallpaper picker. When one of the first two system intents opens, a repeating toast prompts
 * the user, driven by Timers and counters that onResume resets.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.util.livewallpaper.LwHelpUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.livewallpaper.LwViewUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LwHelpChooseActivity extends GeneralActivity implements View.OnClickListener{
	public static final String TAG = LwHelpChooseActivity.class.getSimpleName();
	
	private View mBackView;
	private TextView mTitleView;
	private Button autoBtn;
	
	private Toast lowToast;
	private Toast highToast;

	private Timer lowTimer;
	private Timer highTimer;

	/**
	 * Remaining showings plus one: each exec call decrements before testing, so the values set in
	 * onResume give 4 low and 1 high showings.
	 */
	private int lowToastCount;
	private int highToastCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_help_choose);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(TAG);
		super.onResume();
		// Resetting the counts and cancelling leftover toasts and timers makes each return to the
		// screen start the prompts afresh.
		lowToastCount=5;
		highToastCount=2;
		if(highToast!=null && highTimer!=null){
			highToast.cancel();
			highTimer.cancel();
		}
		if(lowToast!=null && lowTimer!=null){
			lowToast.cancel();
			lowTimer.cancel();
		}
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so it does nothing on this screen.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView(){
		mBackView = findViewById(R.id.back_layout);
		mTitleView = (TextView) findViewById(R.id.title);
		((TextView) findViewById(R.id.title)).setText(R.string.help_guide);
		autoBtn = (Button) findViewById(R.id.autoBtn);
		
		mBackView.setOnClickListener(this);
		autoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.autoBtn:
			gotoPreview();
			break;
		}
	}
	
	private void gotoPreview(){
		String lwpPath = LwPrefUtil.getLwpPath(this);
		// Both flags are written before any launch path below, so they hold whichever path
		// succeeds.
		LwPrefUtil.setLwpChanged(this, true);
		LwPrefUtil.setLwpStarted(this, false);
		LogUtil.i(this, "gotoPreview", "lwpPath = "+lwpPath);
		boolean isException = PrefUtil.getBoolean(this, "isEngineException", false);
		// A 2x2 fully transparent bitmap is set as the static wallpaper; the flag is cleared only
		// if that succeeds, so a failed attempt repeats next time.
		if(isException){
			int w = 2,h=2;
			Bitmap temBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			Canvas localCanvas = new Canvas(temBitmap);
			localCanvas.drawColor(Color.argb(0, 0, 0, 0));
			try {
				setWallpaper(temBitmap);
				PrefUtil.putBoolean(this, "isEngineException", false);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Any Exception or Error in this block is printed and the method goes on to the system
		// intents below.
		try {
			String id = "";
			// The id is the last path segment, e.g. a path ending in "/lw/123" gives "123"; an
			// empty path leaves id empty and falls through.
			if(!TextUtils.isEmpty(lwpPath)){
				String[] splits = lwpPath.split(File.separator);
				if(splits != null && splits.length>0){
					id = splits[splits.length-1];
				}
			}
			if(!TextUtils.isEmpty(id)){
				LwPreviewActivity.launch(this, id);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		// First choice names this app's LwService in the change-live-wallpaper intent, followed by
		// the high prompt.
		try {
			Intent localIntent = new Intent();
			ComponentName localComponentName = new ComponentName(getPackageName(), LwService.class.getName());
			localIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",localComponentName);
			localIntent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
			startActivity(localIntent);
			initHighToast();
			execHighToast();
		} catch (ActivityNotFoundException e) {
			// Without that activity, the generic live-wallpaper chooser opens and the low prompt,
			// shown at the right edge, repeats.
			try {
				Intent localIntent = new Intent();
				localIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
				startActivity(localIntent);
				initLowToast();
				execLowToast();
			} catch (ActivityNotFoundException e1) {
				// Last resort: the intent from LwHelpUtil, started for a result with request code
				// 0; any failure ends in a toast.
				try {
					Intent chooserIntent = LwHelpUtil.chooseIntent(this);
					startActivityForResult(chooserIntent, 0);
				} catch (Exception e2) {
					e2.printStackTrace();
					ToastUtil.showToast(this, R.string.op_failed);
				}
			}
		}
	}
	
	public void initLowToast() {
		lowToast = new Toast(this);
		lowToast.setView(LwViewUtil.createPromptView(this));
		lowToast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		lowToast.setDuration(Toast.LENGTH_LONG);
	}
	
	private void execLowToast(){
		// Decrement first: from 5 the toast shows at counts 4, 3, 2 and 1, each 3000 ms apart, and
		// the call reaching 0 ends the chain. Each step makes a new Timer, and lowTimer holds only
		// the latest.
		lowToastCount--;
		if(lowToastCount>0){
			lowToast.show();
			lowTimer = new Timer();
			lowTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					execLowToast();
				}
			}, 3000);
		}
	}
	
	public void initHighToast() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.lw_high_prompt, null);
		highToast = new Toast(this);
		highToast.setView(view);
		highToast.setDuration(Toast.LENGTH_LONG);
	}
	
	private void execHighToast(){
		// Same chain as the low prompt, but from 2 it shows only once, at count 1; the timer's
		// next call reaches 0 and stops.
		highToastCount--;
		if(highToastCount>0){
			highToast.show();
			highTimer = new Timer();
			highTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					execHighToast();
				}
			}, 3000);
		}
	}
}
