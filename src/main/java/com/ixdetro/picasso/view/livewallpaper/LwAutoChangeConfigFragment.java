/*
 * Builds the settings screen for rotating live wallpapers automatically: an auto-change switch, a
 * frequency picker, a night-mode switch and a row that opens the wallpaper selection screen. Views
 * are bound first and the switches are then set from saved preferences. Only after that are the
 * click handlers and the two switch callbacks installed, so those initial setSwitchCheck calls
 * change flags without running any callback. Toggling auto-change passes through setSwitchCheck,
 * autoChangeListener and changeAutoChangeStatus. That last step writes the preference pair and,
 * when enabling, clears WP_AUTO_CHANGED and seeds the rotation list. The static
 * changeAutoChangeStatus needs only a context, so it can also be called from outside.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.util.livewallpaper.LiveWallpaperUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class LwAutoChangeConfigFragment extends BaseFragment {
	private static final String TAG = LwAutoChangeConfigFragment.class
			.getSimpleName();
	private BaseActivity mActivity;

	private LinearLayout autoChange;
	private ImageView checkbox_autoChange;
	private onCheckedChangeListener autoChangeListener;
	/**
	 * Mirrors the drawn state of the auto-change switch; setSwitchCheck compares against it and
	 * does nothing when the requested state is the same.
	 */
	private boolean autoChangeIsChecked = false;
	private LinearLayout frequency;
	private ArrayAdapter<?> adapter;
	private LinearLayout nightMode;
	private ImageView checkbox_nightMode;
	private onCheckedChangeListener nightModeListener;
	/**
	 * Same role for the night-mode switch; starts false, so an initial setSwitchCheck(false)
	 * returns without redrawing.
	 */
	private boolean nightModeIsChecked;
	/**
	 * Display labels indexed by mPosition; minute is read from the value array at matching
	 * positions.
	 */
	private String[] times;
	private String[] minute;
	private View mBackView;
	private TextView mTitleView;
	private TextView frenttenttime;

	private LinearLayout mAutoChangeLwOpen;
	private boolean hasWallpapers;// 本地是否有壁纸
	/**
	 * Index into times of the chosen frequency, persisted under LW_FREQUENCY_CHANGED; it defaults
	 * to 3, the fourth entry, so the entry array needs at least four items.
	 */
	private int mPosition;

	public static void launch(BaseActivity activity) {
		activity.launchFragment(new LwAutoChangeConfigFragment());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.lw_auto_change_config_fragment,
				container, false);
		// Must run before initPreferences, which reads times and the checkbox views bound here.
		getFindViewById(root);
		// Failures are only printed; if initPreferences throws, setViewListener is skipped and the
		// screen gets no click handlers.
		try {
			initPreferences(root);
			setViewListener(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on every view creation, so a missing SD card or no local wallpapers shows a toast
		// as the screen opens and writes the live-wallpaper auto-change preference off; the return
		// value is ignored here.
		judgeCloseAutoChange();
		return root;
	}

	private void initPreferences(View root) {
		// Cached once per view creation and reused by judgeCloseAutoChange and
		// changeAutoChangeStatus.
		hasWallpapers = LiveWallpaperUtil.isExistWp(mActivity);
		mPosition = PrefUtil.getInt(mActivity, "LW_FREQUENCY_CHANGED",
				3);
		// 控制是否打开自动切换壁纸
		if (PrefUtil.getBoolean(mActivity, "LW_AUTO_CHANGED", false)
				&& hasWallpapers) {
			if (PrefUtil.getBoolean(mActivity, "LW_AUTO_CHANGED",
					false)) {
				// autoChangeListener is still null here, so this only sets the flag and image; the
				// selection row is shown directly instead.
				setSwitchCheck(true, checkbox_autoChange);
				root.findViewById(R.id.auto_change_wallpaper_open_lw)
						.setVisibility(View.VISIBLE);
			} else {
				setSwitchCheck(true, checkbox_autoChange);
				PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
			}
		} else {
			setSwitchCheck(false, checkbox_autoChange);
			// With no local wallpapers the switch is disabled and changeAutoChangeStatus(true)
			// runs: hasWallpapers is false, so both auto-change preferences are written off
			// without a toast, and the following setSwitchCheck(false) is a no-op because the flag
			// is already false.
			if (!hasWallpapers) {
				checkbox_autoChange.setClickable(false);
				checkbox_autoChange.setEnabled(false);
				changeAutoChangeStatus(!autoChangeIsChecked);
			}
		}

		// The tip string has a placeholder filled with the frequency label; for example, mPosition
		// 3 inserts times[3].
		String mString = String.format(getResources().getString(
				R.string.change_wallpaper_frequency_tip), times[mPosition]);
		frenttenttime.setText(mString);
		if (PrefUtil.getBoolean(mActivity, "NIGHT_MODE", false)) {
			setSwitchCheck(true, checkbox_nightMode);
		} else {
			setSwitchCheck(false, checkbox_nightMode);
		}

	}

	private void getFindViewById(View root) {
		autoChange = (LinearLayout) root
				.findViewById(R.id.settings2_autoChange_lw);
		checkbox_autoChange = (ImageView) root
				.findViewById(R.id.checkBox_autoChange_lw);
		mAutoChangeLwOpen = (LinearLayout) root
				.findViewById(R.id.settings_autoChange_Custom_from_lw);
		frequency = (LinearLayout) root
				.findViewById(R.id.settings2_frequency_lw);// 自动更换频率

		adapter = ArrayAdapter.createFromResource(mActivity,
				R.array.auto_change_frequency_entry,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nightMode = (LinearLayout) root.findViewById(R.id.auto_change_night_mode_lw);// 自动更换夜间模式
		checkbox_nightMode = (ImageView) root
				.findViewById(R.id.checkBox_nightMode_lw);

		times = getResources().getStringArray(
				R.array.auto_change_frequency_entry);
		minute = getResources().getStringArray(
				R.array.auto_change_frequency_value);
		mBackView = root.findViewById(R.id.back_layout);
		mTitleView = (TextView) root.findViewById(R.id.TopBarTitle);
		frenttenttime = (TextView) root
				.findViewById(R.id.auto_change_frequency_tip_lw);

	}

	/**
	 * Only the two known switch ids update a flag and notify a listener. When the requested state
	 * equals the flag the method returns before redrawing, which stops recursion when
	 * changeAutoChangeStatus calls it again from inside the callback. Any other ImageView just
	 * gets its image set.
	 */
	private void setSwitchCheck(boolean ischeck, ImageView switchButton) {
		switch (switchButton.getId()) {
		case R.id.checkBox_autoChange_lw:
			if (autoChangeIsChecked != ischeck) {
				autoChangeIsChecked = ischeck;
				if (autoChangeListener != null)
					autoChangeListener.onCheckedChanged(switchButton, ischeck);
				break;
			} else {
				return;
			}
		case R.id.checkBox_nightMode_lw:
			if (nightModeIsChecked != ischeck) {
				nightModeIsChecked = ischeck;
				if (nightModeListener != null) {
					nightModeListener.onCheckedChanged(switchButton, ischeck);
				}
				break;
			} else {
				return;
			}
		default:
			break;
		}

		// The listener has already run by now; the image is redrawn last to match the requested
		// state.
		if (ischeck) {
			switchButton.setImageResource(R.drawable.sm_sl_checked);
		} else {
			switchButton.setImageResource(R.drawable.sm_sl_unchecked);
		}
	}

	private interface onCheckedChangeListener {

		void onCheckedChanged(ImageView myImageView, boolean ischeck);

	}

	/**
	 * Returns true when auto-change has to stay off. A missing SD card is checked first, then the
	 * lack of local wallpapers; each shows a toast, makes the switch unclickable and writes the
	 * live-wallpaper auto-change preference off. Returns false only when both checks pass.
	 */
	private boolean judgeCloseAutoChange() {
		boolean closeAutoChange = true;
		if (!DeviceUtil.isSDCardMounted()) {
			Toast.makeText(
					mActivity,
					mActivity
							.getString(R.string.not_found_sdcard_cannot_open_autochange),
					Toast.LENGTH_SHORT).show();
			checkbox_autoChange.setClickable(false);
			LwPrefUtil.setAutoChangeLiveWallpaper(mActivity, false);
		} else if (!hasWallpapers) {
			Toast.makeText(mActivity,
					mActivity.getString(R.string.local_no_livewallpaper_change),
					Toast.LENGTH_SHORT).show();
			checkbox_autoChange.setClickable(false);
			LwPrefUtil.setAutoChangeLiveWallpaper(mActivity, false);
		} else {
			closeAutoChange = false;
		}
		return closeAutoChange;
	}

	private void setViewListener(final View root) {
		autoChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean closeAutoChange = judgeCloseAutoChange();
				// The switch flips only when allowed; setSwitchCheck then invokes
				// autoChangeListener.
				if (!closeAutoChange) {
					if (autoChangeIsChecked) {
						setSwitchCheck(false, checkbox_autoChange);
					} else {
						setSwitchCheck(true, checkbox_autoChange);
					}
				}
			}
		});
		autoChangeListener = new onCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ImageView myImageView, boolean ischeck) {
				// Visibility follows the flag, which setSwitchCheck has already set to ischeck.
				// The previous state, !ischeck, is passed on: turning on yields
				// changeAutoChangeStatus(false), which opens auto-change.
				if (autoChangeIsChecked) {
					root.findViewById(R.id.auto_change_wallpaper_open_lw)
							.setVisibility(View.VISIBLE);
				} else {
					root.findViewById(R.id.auto_change_wallpaper_open_lw)
							.setVisibility(View.GONE);
				}
				changeAutoChangeStatus(!ischeck);
			}
		};

		frequency.setOnClickListener(new View.OnClickListener() {
			// Holds the dialog returned by show; the OK callback reads the chosen index from it
			// with getFlag, which works because the callback can only run after show has returned
			// and this field is assigned.
			private CustomAlertDialog singleDialog = null;
			
			@Override
			public void onClick(View v) {
				// The choice list is limited to half the display height.
				int height = DeviceUtil.getDisplayH(mActivity) / 2;
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
				builder.setTitle(getString(R.string.change_wallpaper_frequency_title));
				builder.setSingleChoiceItems(times, mPosition, height);
				builder.setCancelable(true);
				builder.setPositiveButtonSelected(true);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The new index is persisted first, then the tip text is rebuilt
								// from the matching label.
								mPosition = singleDialog.getFlag();
								PrefUtil.putInt(mActivity,
										"LW_FREQUENCY_CHANGED",
										mPosition);

								dialog.dismiss();
								String mString = String
										.format(getResources()
												.getString(
														R.string.change_wallpaper_frequency_tip),
												times[mPosition]);
								frenttenttime.setText(mString);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				singleDialog = builder.show();

			}
		});
		nightMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (nightModeIsChecked) {
					setSwitchCheck(false, checkbox_nightMode);
				} else {
					setSwitchCheck(true, checkbox_nightMode);
				}
			}

		});
		nightModeListener = new onCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ImageView switchButton, boolean ischeck) {
				// Receives the previous state, so turning on gives checkStatus false and stores
				// NIGHT_MODE true; setCheck is false because setSwitchCheck has already updated
				// the switch.
				changeNightModeStatus(!ischeck, false);
			}

		};
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});
		mAutoChangeLwOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds the selection screen on top rather than replacing, so this fragment stays
				// underneath for the back navigation.
				LwAutoChangeSelectFragment.launch(mActivity, false);
			}
		});
	}

	/**
	 * 改变夜间模式状态
	 * 
	 * @param checkStatus
	 *            当前夜间模式状态
	 * @param setCheck
	 *            是否同时更新夜间模式开关
	 */
	private void changeNightModeStatus(boolean checkStatus, boolean setCheck) {
		// checkStatus true means night mode was on, so it is stored as off.
		if (checkStatus) {
			PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
			if (setCheck)
				setSwitchCheck(false, checkbox_nightMode);
		} else {
			PrefUtil.putBoolean(mActivity, "NIGHT_MODE", true);
			if (setCheck)
				setSwitchCheck(true, checkbox_nightMode);
		}
	}

	/**
	 * 修改自动切换壁纸的状态
	 * 
	 * @param oldAutoChangeStatus
	 *            false :没有打开自动更换
	 */
	private void changeAutoChangeStatus(boolean oldAutoChangeStatus) {
		// Writes the preferences through the static variant with notifyChange true. Closing
		// redraws the switch off, a no-op when already off. Opening shows a hint toast, clears
		// WP_AUTO_CHANGED, seeds the rotation list if it is empty and keeps the switch on.
		AutoChangeType type = changeAutoChangeStatus(mActivity,
				oldAutoChangeStatus, hasWallpapers, true);
		if (type == AutoChangeType.CloseAutoChange) {
			setSwitchCheck(false, checkbox_autoChange);
		} else {
			ToastUtil.showToast(mActivity, R.string.please_use_lw_wallpaper);
			closeWpAutoChange();
			defaultSelectAll();
			setSwitchCheck(true, checkbox_autoChange);
		}

	}

	private void defaultSelectAll() {
		try {
			Cursor c = LwDbAdapter.getInstance().getAutoChangeAll(mActivity);
			// Seeds the rotation only when nothing is chosen yet: every local live wallpaper id
			// from findAll is added, so a first enable starts with all of them. An existing
			// selection is left as it is.
			if (c.getCount() <= 0) {
				LwDbAdapter.getInstance().clearAllAutoChange(mActivity);
				Cursor cursor = LwDbAdapter.getInstance().findAll(mActivity);
				while (cursor.moveToNext()) {
					String id = cursor
							.getString(cursor
									.getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
					LwDbAdapter.getInstance().addAutoChange(mActivity, id);
				}
				CtxUtil.closeDBCursor(cursor);
			}
			CtxUtil.closeDBCursor(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭wp的自动切换
	 */
	private void closeWpAutoChange() {
		// Every enable of live-wallpaper rotation through this screen writes WP_AUTO_CHANGED false
		// here.
		PrefUtil.putBoolean(mActivity, "WP_AUTO_CHANGED", false);
	}

	/**
	 * 改变自动切换壁纸的状态
	 */
	public static AutoChangeType changeAutoChangeStatus(Context ctx,
			boolean oldAutoChangeStatus, boolean hasWallpapers,
			boolean notifyChange) {
		// Chooses the branch by hasWallpapers; with notifyChange false nothing is written, and the
		// call only returns the resulting type.
		return hasWallpapers ? hasWallpapersChangeStatus(ctx,
				oldAutoChangeStatus, notifyChange) : noWallpapersChangeStatus(
				ctx, oldAutoChangeStatus, notifyChange);
	}

	private static AutoChangeType noWallpapersChangeStatus(Context ctx,
			boolean oldAutoChangeStatus, boolean notifyChange) {
		// Without wallpapers the result is always CloseAutoChange; a toast appears only for an
		// attempt to enable (old state false), its message chosen by whether the SD card is
		// mounted.
		if (notifyChange) {
			PrefUtil.putBoolean(ctx, "LW_AUTO_CHANGED", false);
			LwPrefUtil.setAutoChangeLiveWallpaper(ctx, false);
		}
		if (!oldAutoChangeStatus) {

			if (!DeviceUtil.isSDCardMounted()) {
				Toast.makeText(ctx, ctx.getString(R.string.not_found_sdcard),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx,
						ctx.getString(R.string.local_no_livewallpaper_change),
						Toast.LENGTH_SHORT).show();
			}
		}
		return AutoChangeType.CloseAutoChange;
	}

	/**
	 * 有本地的动态壁纸改变自动切换状态
	 * 
	 * @param oldAutoChangeStatus
	 *            修改之前的状态
	 */
	private static AutoChangeType hasWallpapersChangeStatus(Context ctx,
			boolean oldAutoChangeStatus, boolean notifyChange) {
		// With wallpapers the result is the inverse of the old state, and the preferences are
		// written only when notifyChange is true.
		if (oldAutoChangeStatus) {
			if (notifyChange) {
				PrefUtil.putBoolean(ctx, "LW_AUTO_CHANGED", false);
				LwPrefUtil.setAutoChangeLiveWallpaper(ctx, false);
			}
			return AutoChangeType.CloseAutoChange;
		} else {
			if (notifyChange) {
				PrefUtil.putBoolean(ctx, "LW_AUTO_CHANGED", true);
				LwPrefUtil.setAutoChangeLiveWallpaper(ctx, true);
			}
			return AutoChangeType.OpenAutoChange;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
