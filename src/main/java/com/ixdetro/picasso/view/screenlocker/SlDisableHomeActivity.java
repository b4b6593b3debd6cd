/*
 * Guides the user through locking the Home key in two steps, and lets them pick a desktop that
 * Home should forward to. Step 1 sends the user to clear another launcher's default setting, and
 * step 2 sends them to choose this app's launcher. Each onResume rebuilds the state of both
 * buttons from the current default launcher. Before step 2 launches Home, it sets the disable-home
 * flag in SlPrefs so that SlLauncher opens this screen again; onResume then clears that flag. The
 * desktop list is loaded once by GetAllLauncherTask, cached, and the chosen label, package and
 * activity are saved to SlPrefs.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.screenlocker.SlScreenDensity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.List;

/**
 * 锁屏设置“隐藏“按钮
 */
public class SlDisableHomeActivity extends SlBaseActivity implements
		View.OnClickListener {
	public static final String TAG = SlDisableHomeActivity.class
			.getSimpleName();

	private PackageManager mPackageManager;
	/**
	 * Null until the first GetAllLauncherTask finishes; after that it is reused each time the list
	 * dialog opens while this activity instance lives.
	 */
	private List<ResolveInfo> mLauncherInfoList;

	private View mBackBtn;
	private LinearLayout mSetLauncherLayout;
	private Button mLauncherChooserButton;
	private Button mSettingHomeButtonStep1, mSettingHomeButtonStep2;
	/**
	 * Assigned only at the end of showLauncherLists, after the list's click listener has been set;
	 * that listener dismisses it once a desktop is picked.
	 */
	private CustomAlertDialog mLauncherListDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_disable_launcher);
		mPackageManager = this.getPackageManager();
		initViews();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, SlDisableHomeActivity.class);
		context.startActivity(intent);
	}

	private void initViews() {
		mBackBtn = findViewById(R.id.back_layout);
		mSetLauncherLayout = (LinearLayout) findViewById(R.id.settingHomeLauncherLayout);
		mLauncherChooserButton = (Button) findViewById(R.id.launcherChooserButton);
		mSettingHomeButtonStep1 = (Button) findViewById(R.id.settingHomeButtonStep1);
		mSettingHomeButtonStep2 = (Button) findViewById(R.id.settingHomeButtonStep2);

		ViewGroup.LayoutParams params = mSettingHomeButtonStep1.getLayoutParams();
		// Width is three fifths of the screen width and height a quarter of that width; for
		// example, 1080 px wide gives 648 by 162 px. The same params object is given to all three
		// buttons, so they share one size.
		params.width = 3 * SlScreenDensity.getScreenWidth(this) / 5;
		params.height = params.width / 4;

		mSettingHomeButtonStep1.setLayoutParams(params);
		mSettingHomeButtonStep2.setLayoutParams(params);
		mLauncherChooserButton.setLayoutParams(params);

		mBackBtn.setOnClickListener(this);
		mSetLauncherLayout.setOnClickListener(this);
		mLauncherChooserButton.setOnClickListener(this);
		mSettingHomeButtonStep1.setOnClickListener(this);
		mSettingHomeButtonStep2.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.settingHomeButtonStep1:
			showClearDialog();
			break;
		case R.id.settingHomeButtonStep2:
			showChooseDialog();
			// The chosen-desktop row is shown as soon as the step 2 dialog appears, even if no
			// desktop has been saved yet.
			mSetLauncherLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.launcherChooserButton:
			showLauncherLists();
			break;

		default:
			break;
		}

	}

	public void showClearDialog() {

		com.ixdetro.picasso.dialog.CustomAlertDialog.Builder builder = new com.ixdetro.picasso.dialog.CustomAlertDialog.Builder(
				this);
		builder.setTitle("Home键锁定");
		builder.setMessage("请在下一步的界面中，点击“清除默认设置”");
		builder.setCancelable(true);
		builder.setNegativeButtonSelected(true);
		builder.setNegativeButton("下一步",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CtxUtil.launchDefaultLauncher(SlDisableHomeActivity.this);
					}
				});
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	public void showChooseDialog() {

		com.ixdetro.picasso.dialog.CustomAlertDialog.Builder builder = new com.ixdetro.picasso.dialog.CustomAlertDialog.Builder(
				this);
		builder.setTitle("Home键锁定");
		builder.setMessage("请在接下来的界面中，选择“安卓壁纸”，并点击“始终”按钮");
		builder.setCancelable(true);
		builder.setNegativeButtonSelected(true);
		builder.setNegativeButton("下一步",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before Home is launched, so that SlLauncher, which reads
						// it on resume, opens this activity again instead of routing Home
						// elsewhere.
						SlPrefs.setDisableHome(SlDisableHomeActivity.this, true);
						dialog.dismiss();
						CtxUtil.launchHome(SlDisableHomeActivity.this);
					}
				});
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setStep2State reads whether the step 1 button is enabled, so setStep1State must run
		// before it.
		setDisableHomeState();
		setStep1State();
		setStep2State();
		// Clearing the flag after each return here keeps later Home presses from reopening this
		// screen.
		SlPrefs.setDisableHome(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setStep1State() {
		// 如果默认桌面不为空且不为爱壁纸时见”清除默认设置”按钮可用
		if (CtxUtil.getDefaultLauncher(this) == null
				|| CtxUtil.isMyDefaultLauncher(this)) {
			mSettingHomeButtonStep1.setEnabled(false);
			mSettingHomeButtonStep1.setTextColor(getResources().getColor(
					R.color.home_lock_text_disable));
			mSettingHomeButtonStep1
					.setBackgroundResource(R.drawable.selector_home_lock);
		} else {
			mSettingHomeButtonStep1.setEnabled(true);
			mSettingHomeButtonStep1.setTextColor(getResources().getColor(
					R.color.WHITE));
			mSettingHomeButtonStep1
					.setBackgroundResource(R.drawable.selector_btn_bg_home);
		}
	}

	/**
	 * Step 1 is disabled when no default launcher is reported or this app is the default, so this
	 * test leaves step 2 enabled only when this app is not the default and no default launcher is
	 * reported.
	 */
	private void setStep2State() {
		// 如果默认桌面为爱壁纸且清除默认设置”按钮置灰，则”选择默认桌面锁定”按钮可用
		if (CtxUtil.isMyDefaultLauncher(this) || mSettingHomeButtonStep1.isEnabled()) {
			mSettingHomeButtonStep2.setEnabled(false);
			mSettingHomeButtonStep2.setSelected(false);
			mSettingHomeButtonStep2.setTextColor(getResources().getColor(
					R.color.home_lock_text_disable));
			mSettingHomeButtonStep2
					.setBackgroundResource(R.drawable.selector_home_lock);
		} else {
			if (!mSettingHomeButtonStep1.isEnabled()) {
				mSettingHomeButtonStep2.setEnabled(true);
				mSettingHomeButtonStep2.setSelected(true);
				mSettingHomeButtonStep2.setTextColor(getResources().getColor(
						R.color.WHITE));
				mSettingHomeButtonStep2
						.setBackgroundResource(R.drawable.selector_btn_bg_home);
			}
		}
	}

	private void setDisableHomeState() {

		// When no other launcher is default and no desktop name is saved, the row's visibility is
		// left as it was.
		if (CtxUtil.getDefaultLauncher(this) != null && !CtxUtil.isMyDefaultLauncher(this)) {
			// 如果设置了其他桌面，则隐藏上次选择的可用桌面信息
			mSetLauncherLayout.setVisibility(View.GONE);
		} else {
			// 如果没设置其他桌面，则显示上次选择的隐藏桌面信息
			if (!TextUtils.isEmpty(SlPrefs.getChooseDesktopCName(this))) {
				mSetLauncherLayout.setVisibility(View.VISIBLE);
				mLauncherChooserButton.setText(getString(R.string.disable_home_button_text)
						+ SlPrefs.getChooseDesktopCName(this));
			}
		}

	}

	private void showLauncherLists() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.sl_disable_launcher_listview, null);
		final SlLauncherListView launcherListView = (SlLauncherListView) view
				.findViewById(R.id.launcherlist);
		// The list view is passed itself as an argument; its items are filled later by initData.
		launcherListView.initViews(this, launcherListView);

		// On first use, the list is filled asynchronously when the task finishes and the dialog
		// opens empty; later calls fill it at once from the cache. The task is given this app's
		// package name as its filter.
		if (mLauncherInfoList == null) {
			if (mLauncherInfoList == null) {
				GetAllLauncherTask task = new GetAllLauncherTask(SlDisableHomeActivity.this);
				task.setFitler(getPackageName());
				task.setOnTaskListener(new GetAllLauncherTask.OnTaskListener() {
					public void onFinish(List<ResolveInfo> reslultList) {
						mLauncherInfoList = reslultList;
						launcherListView.initData(SlDisableHomeActivity.this,
								mLauncherInfoList);
					}
				});
				task.execute();
			}
		} else {

			launcherListView.initData(SlDisableHomeActivity.this,
					mLauncherInfoList);
		}

		launcherListView
				.setOnItemClickListener(new SlLauncherListView.OnItemClickListener() {

					@Override
					public void onItemClick(View view, ResolveInfo appInfo,
							int position) {
						// Label, package and activity are read by position from the cached list
						// that was passed to initData. Package and activity are what SlLauncher
						// later passes to launchChooseDesktop.
						String pkgCName = mLauncherInfoList.get(position).activityInfo
								.loadLabel(mPackageManager).toString();
						String pkgName = mLauncherInfoList.get(position).activityInfo.packageName;
						String activity = mLauncherInfoList.get(position).activityInfo.name;
						LogUtil.d(this, "onItemClick", "pkgName = " + pkgName + ", pkgCName = " + pkgCName
								+ ", activity = " + activity);

						SlPrefs.setChooseDesktopCName(SlDisableHomeActivity.this,
								pkgCName);
						SlPrefs.setChooseDesktopPkgName(
								SlDisableHomeActivity.this, pkgName);
						SlPrefs.setChooseDesktopActivityName(
								SlDisableHomeActivity.this, activity);

						mLauncherChooserButton
								.setText(getString(R.string.disable_home_button_text)
										+ pkgCName);

						mLauncherListDialog.dismiss();
					}

				});

		com.ixdetro.picasso.dialog.CustomAlertDialog.Builder builder = new com.ixdetro.picasso.dialog.CustomAlertDialog.Builder(
				this);
		builder.setTitle(R.string.disable_home_dialog2_title);
		builder.setView(view);
		// show() returns the dialog, which is kept so the item click listener can dismiss it.
		mLauncherListDialog = builder.show();

	}

}
