/*
 * Guides the user through two steps before the finish button is enabled. One step stops this app
 * from being the default launcher, and the other changes the system lock screen. Each step opens
 * an external screen. On return, onResume marks the steps that count as done with a selected icon.
 * When both flags are set, the finish button becomes enabled and styled.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ij.tuwwu.R;

public class SlResetGuideActivity extends Activity{
	
	private ImageView mGuideDisableHomeIcon;
	private ImageView mGuideCloseDefaultSlIcon;
	private Button mGuideFinishBtn;
 	
	/**
	 * Each flag only ever turns true, so a completed step stays done for this activity's lifetime.
	 */
	private boolean disableHome = false;
 	private boolean closeDefaultSl = false;
 	
 	/**
 	 * Set to 2 when the lock-screen step is tapped. On return, onResume counts that step as done
 	 * and resets the index to 0.
 	 */
 	private int mGuideSelectedIndex = 0;
 	
 	public static void launch(Context context){
		Intent intent = new Intent(context, SlResetGuideActivity.class);
		context.startActivity(intent);
 	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_reset_guide_activity);
		
        View rootView = findViewById(R.id.sl_reset_root_layout);
        // If the background image fails to load, a translucent black color is used instead. An
        // OutOfMemoryError first requests garbage collection.
        try{
        	rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sl_first_guide_bg));
        } catch (Exception e){
        	rootView.setBackgroundColor(getResources().getColor(R.color.black_60_transparent));
        	CrashlyticsUtil.logException(e);
        } catch (Error e){
            if(e instanceof OutOfMemoryError)
            	System.gc();
            rootView.setBackgroundColor(getResources().getColor(R.color.black_60_transparent));
            CrashlyticsUtil.logException(e);
        }
        initGuide();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The launcher step counts as done once this app is no longer the default launcher.
		if(!CtxUtil.isMyDefaultLauncher(this)){
			mGuideDisableHomeIcon.setImageResource(R.drawable.sl_guide_selected);
			disableHome = true;
		}
		// The lock-screen step is not checked against system state. Returning after tapping it is
		// enough.
		if(mGuideSelectedIndex == 2){
			mGuideCloseDefaultSlIcon.setImageResource(R.drawable.sl_guide_selected);
			closeDefaultSl = true;
		}
		mGuideSelectedIndex = 0;
		if(disableHome && closeDefaultSl){
			mGuideFinishBtn.setBackgroundResource(R.drawable.selector_btn_bg_home);
			mGuideFinishBtn.setTextColor(getResources().getColor(R.color.WHITE));
			mGuideFinishBtn.setEnabled(true);
		}
	}
	
	protected void initGuide() {
		mGuideFinishBtn = (Button) findViewById(R.id.sl_guide_finish);
		mGuideFinishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays disabled until onResume finds both flags set.
		mGuideFinishBtn.setEnabled(false);
		mGuideDisableHomeIcon = (ImageView) findViewById(R.id.guide_disable_home_icon);
		mGuideCloseDefaultSlIcon = (ImageView) findViewById(R.id.guide_close_default_sl_icon);
		findViewById(R.id.guide_disable_home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog opens only while this app is still the default launcher; otherwise
				// the tap does nothing.
				if (CtxUtil.isMyDefaultLauncher(SlResetGuideActivity.this)) {
					showClearDialog(SlResetGuideActivity.this);
				}
			}
		});
		findViewById(R.id.guide_close_default_sl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGuideSelectedIndex = 2;
				showSetSysLock(SlResetGuideActivity.this);
			}
		});
	}
	
	/**
	 * Starts the relevant settings screen first, then a tip activity on top of it. On MIUI it
	 * opens development settings with tip type 4. Elsewhere it opens the set-new-password screen
	 * with tip type 1 and a text extra. clearSysLockIntent is started only in the second branch.
	 * Any exception is caught and printed, so a failed start leaves later intents unstarted.
	 */
	public static void showSetSysLock(Context context) {
		try {
			Intent clearSysLockIntent = new Intent(context, SlGuideTranActivity.class);
			clearSysLockIntent.putExtra("guideTipType", 1);
			if (CtxUtil.isMIUI()) {
				Intent intent1 = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
				context.startActivity(intent1);
				
				Intent clearSysLockMiuiIntent = new Intent(context, SlGuideTranActivity.class);
				clearSysLockMiuiIntent.putExtra("guideTipType", 4);
				context.startActivity(clearSysLockMiuiIntent);
			} else {
				context.startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
				clearSysLockIntent.putExtra("guideTipText", context.getString(R.string.set_sys_lock_tip));
				context.startActivity(clearSysLockIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showClearDialog(final Context context){
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setVisibility(View.VISIBLE);
		contentLayout.setLayoutParams(params);
		// The parent layout only supplies layout params; the view is not attached to it.
		View clearDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_content_clear_default_home, contentLayout,
				false);
		// If the image cannot be set, the failure is logged and the dialog is shown without it.
		try {
			ImageView content = (ImageView) clearDialogView
					.findViewById(R.id.clear_default_imageview);
			content.setImageResource(R.drawable.clear_default_home);
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			CrashlyticsUtil.logException(e);
		}
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setTitle(R.string.sl_clear_default_launcher);
		builder.setView(clearDialogView);
		builder.setCancelable(true);
		builder.setNegativeButtonSelected(true);
		// The "go to settings" action is wired as the negative button. It stores a preference and
		// then launches the default launcher.
		builder.setNegativeButton(R.string.goto_setting, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SlPrefs.setSlLauncherNotJumpToSystemLauncher(context, true);
				CtxUtil.launchDefaultLauncher(context);
				dialog.dismiss();
			}
		});
		// The positive button is labelled cancel and only dismisses the dialog.
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
}
