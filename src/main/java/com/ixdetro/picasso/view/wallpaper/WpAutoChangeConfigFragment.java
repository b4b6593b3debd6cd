/*
 * Shows the wallpaper auto-change settings screen, with three image toggles (auto change, night
 * mode, custom import) and a frequency picker, and writes each choice to shared preferences. Each
 * toggle's state lives in a boolean field, and setSwitchCheck alone changes it: it updates the
 * field, fires that toggle's listener and swaps the image. The frequency picker stores an index
 * shared by the parallel arrays times and minute, and the alarm on AutoWallpaperReceiver is
 * scheduled from that index. getFindViewById must run before initPreferences, and setViewListener
 * only after it, so the initial setSwitchCheck calls find null listeners and fire no callbacks.
 * The static helpers let other code switch auto change on or off with only a Context.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.receiver.wallpaper.AutoWallpaperReceiver;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.FunChangeActivity;
import com.ixdetro.picasso.view.screenlocker.SlinitSettingActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class WpAutoChangeConfigFragment extends BaseFragment {

	@SuppressWarnings("unused")
	private static final String TAG = WpAutoChangeConfigFragment.class.getSimpleName();

	private FunChangeActivity mActivity;

	private LinearLayout autoChange;

	private ImageView checkbox_autoChange;

	private LinearLayout nightMode;

	private ImageView checkbox_nightMode;

	private ImageView checkbox_autoChange_Custom;

	private LinearLayout settings_autoChange_Custom;

	private LinearLayout frequency;

	private ArrayAdapter<?> adapter;

	/**
	 * Display labels for the frequency choices; the same index mPosition selects the matching
	 * entry in minute.
	 */
	private String[] times;

	/**
	 * Minute values parsed as double and passed to AutoWallpaperReceiver.setAlarm; they must line
	 * up one-to-one with times.
	 */
	private String[] minute;

	private TextView frequenttime;

	private View mBackView;

	private boolean Wallpapers_Custom;

	/**
	 * Selected frequency index, stored under WP_FREQUENCY_CHANGED and defaulting to 3; it must
	 * stay within the bounds of times and minute.
	 */
	private int mPosition;

	private LinearLayout settings_wautoChange_Custom_from;

	private TextView text_autoChange_op_import;

	private boolean hasWallpapers;

	/**
	 * Current toggle states; setSwitchCheck treats a call with the same value as a no-op, so these
	 * fields also decide whether the image is redrawn.
	 */
	private boolean autoChangeIsChecked = false;
	private boolean nightModeIsChecked = false;
	private boolean autoChangeCustomIsChecked = false;

	public static void launch(BaseActivity ctx) {
		WpAutoChangeConfigFragment fm = new WpAutoChangeConfigFragment();
		ctx.launchFragment(fm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast without a check: this fragment only works when its host is a FunChangeActivity,
		// which launch() expects.
		mActivity = (FunChangeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.wp_auto_change_config_fragment, container, false);
		getFindViewById(root);
		// If initPreferences throws, for example because a stored index is out of range,
		// setViewListener is skipped and no row reacts to clicks; judgeCloseAutoChange still runs
		// afterwards and may force auto change off.
		try {
			initPreferences(root);
			setViewListener(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断自动更换
		judgeCloseAutoChange();
		return root;
	}

	private void initPreferences(View root) {
		// Snapshot used only here for the initial state; later code reads and writes the same key
		// through getEnableCustomImportState and changeCustomAbleStatus.
		Wallpapers_Custom = PrefUtil.getBoolean(mActivity, "AUTO_WALLPAPERS_CUSTOM", false);
		hasWallpapers = WpWallpaperUtil.isExistWallpapers(mActivity);
		mPosition = PrefUtil.getInt(mActivity, "WP_FREQUENCY_CHANGED", 3);

		if (PrefUtil.getBoolean(mActivity, "WP_AUTO_CHANGED", false) && hasWallpapers) {
			if (PrefUtil.getBoolean(mActivity, "WP_AUTO_CHANGED", false)) {
				setSwitchCheck(true, checkbox_autoChange);
				root.findViewById(R.id.auto_change_wallpaper_open).setVisibility(View.VISIBLE);
			} else {
				setSwitchCheck(false, checkbox_autoChange);
				PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
			}
		} else {
			// With no local wallpapers the switch is disabled, and changeAutoChangeStatus(true)
			// runs: hasWallpapers is false, so the alarm is cancelled, WP_AUTO_CHANGED is written
			// false, no toast is shown because the old state passed is "on", and
			// setSwitchCheck(false) is a no-op.
			setSwitchCheck(false, checkbox_autoChange);
			if (!hasWallpapers) {
				checkbox_autoChange.setClickable(false);
				checkbox_autoChange.setEnabled(false);
				changeAutoChangeStatus(!autoChangeIsChecked);
			}
		}
		// Throws if WP_FREQUENCY_CHANGED holds an index outside the times array.
		String string = String.format(getResources().getString(R.string.change_wallpaper_frequency_tip), times[mPosition]);
		frequenttime.setText(string);
		if (PrefUtil.getBoolean(mActivity, "NIGHT_MODE", false)) {
			setSwitchCheck(true, checkbox_nightMode);
		} else {
			setSwitchCheck(false, checkbox_nightMode);
		}
		// customise
		if (Wallpapers_Custom) {
			setSwitchCheck(true, checkbox_autoChange_Custom);

			// The import row is made active only when auto change is also on; otherwise it keeps
			// its state from the layout.
			if (autoChangeIsChecked) {
				text_autoChange_op_import.setTextColor(Color.BLACK);
				settings_wautoChange_Custom_from.setEnabled(true);
			}
		} else {
			setSwitchCheck(false, checkbox_autoChange_Custom);
			text_autoChange_op_import.setTextColor(getResources().getColor(R.color.gray_mid));
			settings_wautoChange_Custom_from.setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Cancels and reschedules on each resume from the current index, for example index 3
			// uses minute[3].
			AutoWallpaperReceiver.cancleAlarm(mActivity);
			AutoWallpaperReceiver.setAlarm(mActivity, Double.parseDouble(minute[mPosition]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendAutoChangeStatusBroadcast() {
	}

	/**
	 * Listeners run before the image changes, and nested calls with the same value return at once,
	 * which stops listener recursion. If the state does not change, the image is not redrawn
	 * either, so an initial false leaves the layout's default image.
	 */
	private void setSwitchCheck(boolean isChecked, ImageView view) {
		// call listener
		switch (view.getId()) {
		case R.id.checkBox_autoChange:
			if (autoChangeIsChecked != isChecked) {
				autoChangeIsChecked = isChecked;
				if (autoChangeListener != null) {
					autoChangeListener.onCheckedChanged(view, isChecked);
				}
				break;
			}
			return;

		case R.id.checkBox_nightMode:
			if (nightModeIsChecked != isChecked) {
				nightModeIsChecked = isChecked;
				if (nightModeListener != null) {
					nightModeListener.onCheckedChanged(view, isChecked);
				}
				break;
			}
			return;

		case R.id.checkBox_autoChange_Custom:
			if (autoChangeCustomIsChecked != isChecked) {
				autoChangeCustomIsChecked = isChecked;
				if (autoChangeCustomListener != null) {
					autoChangeCustomListener.onCheckedChanged(view, isChecked);
				}
				break;
			}
			return;
		default:
			break;
		}
		if (isChecked) {
			view.setImageResource(R.drawable.sm_sl_checked);
		} else {
			view.setImageResource(R.drawable.sm_sl_unchecked);
		}
	}

	/**
	 * Function: 初始化view<br/>
	 */
	private void getFindViewById(View root) {

		autoChange = (LinearLayout) root.findViewById(R.id.settings2_autoChange);
		checkbox_autoChange = (ImageView) root.findViewById(R.id.checkBox_autoChange);

		frequency = (LinearLayout) root.findViewById(R.id.settings2_frequency);

		adapter = ArrayAdapter.createFromResource(mActivity, R.array.auto_change_frequency_entry, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		nightMode = (LinearLayout) root.findViewById(R.id.auto_change_night_mode);
		checkbox_nightMode = (ImageView) root.findViewById(R.id.checkBox_nightMode);

		// Both arrays are loaded here because initPreferences indexes them immediately afterwards.
		times = getResources().getStringArray(R.array.auto_change_frequency_entry);
		minute = getResources().getStringArray(R.array.auto_change_frequency_value);
		mBackView = root.findViewById(R.id.back_layout);
		frequenttime = (TextView) root.findViewById(R.id.auto_change_frequency_tip);

		// for customise
		checkbox_autoChange_Custom = (ImageView) root.findViewById(R.id.checkBox_autoChange_Custom);
		settings_autoChange_Custom = (LinearLayout) root.findViewById(R.id.settings_autoChange_Custom);
		settings_wautoChange_Custom_from = (LinearLayout) root.findViewById(R.id.settings_autoChange_Custom_from);
		text_autoChange_op_import = (TextView) root.findViewById(R.id.text_autoChange_op_import);
	}

	/**
	 * Returns true when auto change cannot be enabled, either because the SD card is not mounted
	 * or because there are no local wallpapers. In that case it shows a toast, makes the checkbox
	 * unclickable and forces WP_AUTO_CHANGED to false. Both onCreateView and the row click call
	 * it.
	 */
	private boolean judgeCloseAutoChange() {
		boolean isForceClose = false;
		if (!DeviceUtil.isSDCardMounted()) {
			isForceClose = true;
			Toast.makeText(mActivity, mActivity.getString(R.string.not_found_sdcard_cannot_open_autochange), Toast.LENGTH_SHORT).show();
			checkbox_autoChange.setClickable(false);
			// 强制关掉开关
			PrefUtil.putBoolean(mActivity, "WP_AUTO_CHANGED", false);
		} else {
			if (!hasWallpapers) {
				isForceClose = true;
				Toast.makeText(mActivity, mActivity.getString(R.string.local_no_wallpaper_change), Toast.LENGTH_SHORT).show();
				checkbox_autoChange.setClickable(false);
				PrefUtil.putBoolean(mActivity, "WP_AUTO_CHANGED", false);
			}
		}
		return isForceClose;
	}

	private void setViewListener(View root) {
		// Clicks are handled on the whole row, not on the checkbox image, so disabling the
		// checkbox does not block this handler; the judgeCloseAutoChange guard does.
		autoChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean closeAuto = judgeCloseAutoChange();
				if (closeAuto) {
					return;
				}
				// Turning it off runs the listener, which calls changeAutoChangeStatus(true): the
				// alarm is cancelled, the preference is written false, and the nested
				// setSwitchCheck(false) does nothing.
				if (autoChangeIsChecked) {
					setSwitchCheck(false, checkbox_autoChange);
				} else {
					// Only on the first enable is SlinitSettingActivity.setMiuiAutoLaunch called;
					// the auto_change_first flag stops it from running again.
					if (!PrefUtil.getBoolean(root.getContext(), "auto_change_first", false)) {
						SlinitSettingActivity.setMiuiAutoLaunch(root.getContext());
						PrefUtil.putBoolean(root.getContext(), "auto_change_first", true);
					}
					setSwitchCheck(true, checkbox_autoChange);

					// 检测下是否为自定义切换
					boolean autoChangeCustom = getEnableCustomImportState(mActivity);
					if (autoChangeCustom) {
						// 显示提示信息
						WpAutoChangeConfigFragment.ShowNoticeAboutCustomImportWallpaper(mActivity);
					}
				}
			}
		});

		// Called by setSwitchCheck after the field is updated, so autoChangeIsChecked already
		// holds the new value here.
		autoChangeListener = new onCheckedChangeListener() {

			@Override
			public void onCheckedChanged(ImageView view, boolean isChecked) {

				if (autoChangeIsChecked) {
					root.findViewById(R.id.auto_change_wallpaper_open).setVisibility(View.VISIBLE);
				} else {
					root.findViewById(R.id.auto_change_wallpaper_open).setVisibility(View.GONE);
				}
				// Passes the previous state: turning on gives false, which leads to the open path
				// that writes true, broadcasts to the receiver and turns off live-wallpaper auto
				// change.
				WpAutoChangeConfigFragment.this.changeAutoChangeStatus(!isChecked);
			}
		};

		settings_autoChange_Custom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (autoChangeCustomIsChecked) {
					setSwitchCheck(false, checkbox_autoChange_Custom);
				} else {
					setSwitchCheck(true, checkbox_autoChange_Custom);
				}
			}
		});

		// Runs only when the custom toggle actually changes state.
		autoChangeCustomListener = new onCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ImageView view, boolean isChecked) {
				changeCustomAbleStatus(isChecked);
			}
		};

		settings_wautoChange_Custom_from.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The import screen opens only if DeviceUtil reports at least 8 * 1024 of free
				// space; otherwise a storage-full toast is shown.
				if (DeviceUtil.hasEnoughSpace(8 * 1024)) {
					WpAutoChangeHomeFragment.launch(mActivity);
				} else {
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.sdcard_full), Toast.LENGTH_SHORT).show();
				}
			}
		});

		frequency.setOnClickListener(new OnClickListener() {
			// Holds the last dialog shown so the positive button can read the selection; it is
			// assigned by show() before any button can be pressed.
			CustomAlertDialog singleDialog = null;

			@Override
			public void onClick(View v) {

				int height = DeviceUtil.getDisplayH(mActivity) / 2;
				CustomAlertDialog.Builder singleBuilder = new CustomAlertDialog.Builder(mActivity);
				singleBuilder.setTitle(getString(R.string.change_wallpaper_frequency_title));
				singleBuilder.setSingleChoiceItems(times, mPosition, height);
				singleBuilder.setCancelable(true);
				singleBuilder.setPositiveButtonSelected(true);
				singleBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The selection is read through the dialog's getFlag(), not through the
						// which argument.
						mPosition = singleDialog.getFlag();
						PrefUtil.putInt(mActivity, "WP_FREQUENCY_CHANGED", mPosition);

						AutoWallpaperReceiver.setAlarm(mActivity, Double.parseDouble(minute[mPosition]));

						dialog.dismiss();
						// getResources() on a fragment that is no longer added would throw, so the
						// label is updated only while the fragment is attached; the preference and
						// alarm are saved in either case.
						if (WpAutoChangeConfigFragment.this.isAdded()) {
							String string = String.format(getResources().getString(R.string.change_wallpaper_frequency_tip),times[mPosition]);
							frequenttime.setText(string);
						}
					}
				});
				singleBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				singleDialog = singleBuilder.show();
			}
		});

		nightMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nightModeIsChecked) {
					setSwitchCheck(false, checkbox_nightMode);
				} else {
					setSwitchCheck(true, checkbox_nightMode);
				}
			}
		});

		nightModeListener = new onCheckedChangeListener() {

			@Override
			public void onCheckedChanged(ImageView view, boolean isChecked) {
				// The argument is inverted: turning the toggle on passes false, and
				// changeNightModeStatus then stores NIGHT_MODE true. isCallReturn false keeps it
				// from calling setSwitchCheck again.
				WpAutoChangeConfigFragment.this.changeNightModeStatus(!isChecked, false);
			}
		};

		mBackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});
	}

	/**
	 * Either branch stores the flag, updates the import row and broadcasts to
	 * AutoWallpaperReceiver. Only enabling reschedules the alarm and warns when fewer than two
	 * images are imported.
	 */
	private void changeCustomAbleStatus(boolean isChecked) {
		if (isChecked) {
			PrefUtil.putBoolean(mActivity, "AUTO_WALLPAPERS_CUSTOM", true);
			text_autoChange_op_import.setTextColor(Color.BLACK);
			settings_wautoChange_Custom_from.setEnabled(true);
			ShowLessTwoPicture();

			AutoWallpaperReceiver.cancleAlarm(mActivity);
			AutoWallpaperReceiver.setAlarm(mActivity, Double.parseDouble(minute[mPosition]));

			Intent i = new Intent(mActivity, AutoWallpaperReceiver.class);
			mActivity.sendBroadcast(i);

		} else {
			PrefUtil.putBoolean(mActivity, "AUTO_WALLPAPERS_CUSTOM", false);
			text_autoChange_op_import.setTextColor(getResources().getColor(R.color.gray_mid));
			settings_wautoChange_Custom_from.setEnabled(false);

			Intent i = new Intent(mActivity, AutoWallpaperReceiver.class);
			mActivity.sendBroadcast(i);
		}
	}

	/**
	 * isChecked here means the old state: true stores NIGHT_MODE false, false stores true. With
	 * isCallReturn set, the switch image is also synced through setSwitchCheck.
	 */
	private void changeNightModeStatus(boolean isChecked, boolean isCallReturn) {
		if (isChecked) {
			PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
			if (isCallReturn) {
				setSwitchCheck(false, checkbox_nightMode);
			}
		} else {
			PrefUtil.putBoolean(mActivity, "NIGHT_MODE", true);
			if (isCallReturn) {
				setSwitchCheck(true, checkbox_nightMode);
			}
		}
	}

	private static void eventAutoChangeAnalysis(Context ctx, boolean isOldAutoChange) {
	}

	/**
	 * Takes the state before the change and applies the static result to the switch. Opening also
	 * turns off live-wallpaper auto change, so only one kind of auto change stays on.
	 */
	private void changeAutoChangeStatus(boolean isOldAutoChange) {
		eventAutoChangeAnalysis(mActivity, isOldAutoChange);

		AutoChangeType result = changeAutoChangeStatus(mActivity, isOldAutoChange, hasWallpapers, true);
		if (result == AutoChangeType.CloseAutoChange) {
			setSwitchCheck(false, checkbox_autoChange);
		} else {
			// close live wallpaper autochange
			closeLwAutoChange();
			// open wallpaper autochange
			setSwitchCheck(true, checkbox_autoChange);
		}
	}

	private void closeLwAutoChange() {

		PrefUtil.putBoolean(mActivity, "LW_AUTO_CHANGED", false);
		LwPrefUtil.setAutoChangeLiveWallpaper(mActivity, false);
	}

	/**
	 * Sends the call to one of two branches by hasWallpapers. needChange controls whether
	 * WP_AUTO_CHANGED is written, which lets callers get the alarm and broadcast effects without
	 * touching the stored preference.
	 */
	public static AutoChangeType changeAutoChangeStatus(Context ctx, boolean isOldAutoChange, boolean hasWallpapers, boolean needChange) {
		return hasWallpapers ? hasWallpapersChangeStatus(ctx, isOldAutoChange, needChange) : noWallpapersChangeStatus(ctx, isOldAutoChange, needChange);
	}

	private static AutoChangeType noWallpapersChangeStatus(Context ctx, boolean isOldAutoChange, boolean needChange) {

		// The alarm is cancelled before any branching, so this path always leaves no alarm
		// scheduled.
		AutoWallpaperReceiver.cancleAlarm(ctx);

		if (needChange) {
			PrefUtil.putBoolean(ctx, "WP_AUTO_CHANGED", false);
		}

		// A toast is shown only for an attempt to turn auto change on; the message says whether
		// the SD card is missing or only the wallpapers are.
		if (!isOldAutoChange) {
			if (!DeviceUtil.isSDCardMounted()) {
				Toast.makeText(ctx, ctx.getString(R.string.not_found_sdcard), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx, ctx.getString(R.string.local_no_wallpaper_change), Toast.LENGTH_SHORT).show();
			}
		}
		return AutoChangeType.CloseAutoChange;
	}

	private static AutoChangeType hasWallpapersChangeStatus(Context ctx, boolean isOldAutoChange, boolean needChange) {

		AutoChangeType result;

		// Both branches cancel the alarm first. Opening does not set a new alarm here; it only
		// sends a broadcast to AutoWallpaperReceiver.
		AutoWallpaperReceiver.cancleAlarm(ctx);
		if (isOldAutoChange) {
			if (needChange) {
				PrefUtil.putBoolean(ctx, "WP_AUTO_CHANGED", false);
			}

			result = AutoChangeType.CloseAutoChange;
		} else {
			if (needChange) {
				PrefUtil.putBoolean(ctx, "WP_AUTO_CHANGED", true);
			}
			Intent i = new Intent(ctx, AutoWallpaperReceiver.class);
			ctx.sendBroadcast(i);

			result = AutoChangeType.OpenAutoChange;
		}
		return result;
	}

	private void ShowLessTwoPicture() {
		// to determinate data number in database.
		WpAutoChangeDbAdapter wpAutoChangeDbAdapter = WpAutoChangeDbAdapter.getInstance();
		try {
			int size = wpAutoChangeDbAdapter.getSize(mActivity);
			// Counts the imported entries; with 0 or 1 a reminder to import more is shown, and
			// with 2 or more nothing happens.
			if (size < 2) {
				Toast.makeText(mActivity, mActivity.getString(R.string.need_import_more_2image), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(mActivity, R.string.error_unknow_please_tryagain);
		}
	}

	public static void ShowNoticeAboutCustomImportWallpaper(Context context) {
		// to determinate data number in database.
		WpAutoChangeDbAdapter wpAutoChangeDbAdapter = WpAutoChangeDbAdapter.getInstance();
		try {
			int size = wpAutoChangeDbAdapter.getSize(context);
			// Same threshold as ShowLessTwoPicture but with a different message; a failing count
			// shows a generic retry toast instead.
			if (size < 2) {
				Toast.makeText(context, context.getResources().getString(R.string.no_custom_wallpaper), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
		}
	}

	/**
	 * Reads the same preference key that changeCustomAbleStatus writes and initPreferences reads.
	 */
	public static boolean getEnableCustomImportState(Context context) {
		return PrefUtil.getBoolean(context, "AUTO_WALLPAPERS_CUSTOM", false);
	}

	/**
	 * Fired only by setSwitchCheck, and only on a real state change, before the toggle image is
	 * updated.
	 */
	private interface onCheckedChangeListener {
		void onCheckedChanged(ImageView compoundButton, boolean isChecked);
	}

	/**
	 * Assigned in setViewListener; they stay null while initPreferences runs, so the initial
	 * switch states fire no callbacks.
	 */
	private onCheckedChangeListener autoChangeListener;
	private onCheckedChangeListener nightModeListener;
	private onCheckedChangeListener autoChangeCustomListener;
}
