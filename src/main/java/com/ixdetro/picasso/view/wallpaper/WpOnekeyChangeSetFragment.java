/*
 * Settings screen for the one-key wallpaper change, driven through a single click handler. When
 * the view is created it reads the stored wallpaper source ("ONEKEY_FROM", 0 for online and 1 for
 * local), shows the matching tip, and greys out the category row for the local source. The source
 * dialog writes the new choice back to preferences. The category dialog reloads categories from
 * WpCategoryDbAdapter into two parallel lists and, on confirm, saves the checked flags to the
 * database on a worker thread. The shortcut row broadcasts a launcher install-shortcut intent that
 * opens WpOnekeyChangeActivity.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.database.WpCategoryDbAdapter;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.FunChangeActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class WpOnekeyChangeSetFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = WpOnekeyChangeSetFragment.class
			.getSimpleName();

	/**
	 * Assigned by casting the host activity in onCreate, so this fragment must be hosted by a
	 * FunChangeActivity or the cast throws ClassCastException.
	 */
	private FunChangeActivity mActivity;

	private View mBackView;
	private LinearLayout mAddShortCutView;
	private LinearLayout mChangeWallpaperFromView;
	private LinearLayout mChangeWallpaperCategoryView;
	private TextView mWallpaperFromOnlineTitleView;
	private TextView mWallpaperFromTipsView;

	/**
	 * The source index, 0 for online and 1 for local, which is also the position of the row in the
	 * source dialog; it is loaded from preferences and replaced by the dialog's flag.
	 */
	private Integer mWallpaperFrom;

	private CustomAlertDialog mWallpaperFromDialog;
	private CustomAlertDialog mWallpaperCategoryDialog;

	/**
	 * Parallel to mSelectedCategorys: entry i there is the checked state of the category at index
	 * i here, and getCategory refills both together.
	 */
	private List<CategoryBean> mCategoryBeans;
	private List<Boolean> mSelectedCategorys;

	public static void launch(BaseActivity activity) {
		activity.launchFragment(new WpOnekeyChangeSetFragment());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = (FunChangeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wp_one_key_change_pic, container,
				false);

		initViewById(view);

		initListener();

		// Defaults to 0 when nothing is stored, so a first visit shows the online tip with the
		// category row enabled.
		mWallpaperFrom = PrefUtil.getInt(mActivity, "ONEKEY_FROM", 0);

		initWallpaperFromTips(mWallpaperFrom);

		// Categories only apply to the online source, so source 1 disables that row.
		initCategoryState(mWallpaperFrom);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			mActivity.getSupportFragmentManager().popBackStack();
			break;
		case R.id.TopBarTitle:
			mActivity.getSupportFragmentManager().popBackStack();
			break;
		case R.id.add_shortcut:
			AnalysisUtil.event("set_onekey_wp_shortcuts");

			addShortCut(mActivity);
			break;
		case R.id.wallpaper_from:
			showChangeWallpaperWay(mActivity);
			break;
		case R.id.wallpaper_category:
			showChangeCategory(mActivity);
			break;
		default:
			break;
		}
	}

	private void initViewById(View view) {
		mBackView = view.findViewById(R.id.back_layout);
		mAddShortCutView = (LinearLayout) view.findViewById(R.id.add_shortcut);
		mChangeWallpaperFromView = (LinearLayout) view
				.findViewById(R.id.wallpaper_from);
		mChangeWallpaperCategoryView = (LinearLayout) view
				.findViewById(R.id.wallpaper_category);
		mWallpaperFromOnlineTitleView = (TextView) view
				.findViewById(R.id.wallpaper_category_title);
		mWallpaperFromTipsView = (TextView) view
				.findViewById(R.id.wallpaper_from_tips);
	}

	private void initWallpaperFromTips(int from) {
		// Any value other than 1, not just 0, shows the online tip.
		if (from == 1) {
			mWallpaperFromTipsView.setText(R.string.change_wallpaper_way_local);
		} else {
			mWallpaperFromTipsView.setText(R.string.change_wallpaper_way_online);
		}
	}

	private void initCategoryState(int key) {
		if (key == 1) {
			setDisabled();
		} else {
			setEnabled();
		}
	}

	private void initListener() {
		mBackView.setOnClickListener(this);
		mAddShortCutView.setOnClickListener(this);
		mChangeWallpaperFromView.setOnClickListener(this);
		mChangeWallpaperCategoryView.setOnClickListener(this);
	}

	/**
	 * Overwrites the checked list with the dialog's flags, even when it then rejects them, and
	 * returns false with a toast if no flag is set; for example {false, false} gives count 0 and
	 * returns false.
	 */
	private boolean setSelectedCategory(boolean[] selecteds) {
		boolean result = true;
		if (mSelectedCategorys != null) {
			// Removing the list's own elements empties it, the same effect as clear().
			mSelectedCategorys.removeAll(mSelectedCategorys);
		} else {
			mSelectedCategorys = new ArrayList<Boolean>();
		}

		int count = 0;
		for (int i = 0; i < selecteds.length; i++) {
			mSelectedCategorys.add(selecteds[i]);
			if (selecteds[i]) {
				count++;
			}
		}

		if (count == 0) {
			Toast.makeText(mActivity,
					R.string.please_choose_least_one_category,
					Toast.LENGTH_SHORT).show();

			result = false;
		}

		return result;
	}

	/**
	 * Rebuilds both parallel lists from the category table; if the SD card is not mounted or the
	 * query throws, both stay empty and the dialog shows no items.
	 */
	private void getCategory() {
		if (mCategoryBeans == null) {
			mCategoryBeans = new ArrayList<CategoryBean>();
		} else {
			mCategoryBeans.removeAll(mCategoryBeans);
		}

		if (mSelectedCategorys == null) {
			mSelectedCategorys = new ArrayList<Boolean>();
		} else {
			mSelectedCategorys.removeAll(mSelectedCategorys);
		}

		if (!DeviceUtil.isSDCardMounted()) {
			return;
		}

		Cursor cursor = null;

		try {
			cursor = WpCategoryDbAdapter.getInstance().findAll(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		LogUtil.i(TAG, "count = " + cursor.getCount());

		// On an empty cursor isAfterLast is already true after moveToFirst, so the loop does not
		// run.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			CategoryBean bean = new CategoryBean();
			int cid = cursor
					.getColumnIndex(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_CID);
			int rname = cursor
					.getColumnIndex(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_RNAME);
			int isSelected = cursor
					.getColumnIndex(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_SELECTED);

			bean.id = cursor.getString(cid);
			bean.name = cursor.getString(rname);
			mCategoryBeans.add(bean);

			// A stored selected value above zero counts as checked: 1 gives true and 0 gives
			// false.
			Boolean isChecked = cursor.getInt(isSelected) > 0 ? true : false;
			mSelectedCategorys.add(isChecked);

			cursor.moveToNext();
		}

		CtxUtil.closeDBCursor(cursor);
	}

	/**
	 * Writes each category's flag back as 1 or 0 and joins the selected ids with a trailing comma;
	 * ids "3" and "7" selected give "3,7,". That string is stored under CATEGORY_ID, and
	 * CATEGORY_CHANGED is set to true.
	 */
	private void saveCategory() {
		String tags = "";
		WpCategoryDbAdapter db = WpCategoryDbAdapter.getInstance();

		for (int i = 0; i < mCategoryBeans.size(); i++) {

			CategoryBean bean = mCategoryBeans.get(i);

			// Relies on both lists having the same length and order, which holds because the flags
			// come from a dialog built from the same getCategory load.
			if (mSelectedCategorys.get(i)) {
				try {
					db.updateCategory(mActivity, bean.id, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				tags += bean.id + ",";

				LogUtil.i(TAG, "counts of category selected " + bean.id);
			} else {
				try {
					db.updateCategory(mActivity, bean.id, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		AnalysisUtil.event("set_onekey_wp_from", tags);

		PrefUtil.putString(mActivity, "CATEGORY_ID", tags);
		PrefUtil.putBoolean(mActivity, "CATEGORY_CHANGED", true);
	}

	private void setEnabled() {
		mChangeWallpaperCategoryView.setEnabled(true);
		mWallpaperFromOnlineTitleView.setTextColor(Color.BLACK);
	}

	private void setDisabled() {
		mChangeWallpaperCategoryView.setEnabled(false);
		mWallpaperFromOnlineTitleView.setTextColor(mActivity.getResources()
				.getColor(R.color.gray));
	}

	/**
	 * For builds whose display string starts with the checked prefix a not-supported toast is
	 * shown, but createShortCut still runs afterwards.
	 */
	private void addShortCut(Context ctx) {
		if (Build.DISPLAY.startsWith("Flyme")) {
			String msg = ctx.getResources().getString(
					R.string.unsupport_onekey_shortcut);
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();

		}

		createShortCut(ctx);
	}

	private void showChangeWallpaperWay(final Context ctx) {
		String[] wallpaperFromKeys = {
				getResources().getString(R.string.change_wallpaper_way_online),
				getResources().getString(R.string.change_wallpaper_way_local) };

		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);

		builder.setTitle(R.string.change_wallpaper_way_title);
		// The stored source doubles as the preselected row index, because the array order is
		// online then local.
		builder.setSingleChoiceItems(wallpaperFromKeys, mWallpaperFrom);
		builder.setCancelable(true);
		builder.setPositiveButtonSelected(true);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// mWallpaperFromDialog is assigned from builder.show() below, so it is set
						// by the time the button can be pressed.
						mWallpaperFrom = mWallpaperFromDialog.getFlag();

						initCategoryState(mWallpaperFrom);

						LogUtil.i(this, "onClick", mWallpaperFrom + "");

						initWallpaperFromTips(mWallpaperFrom);

						PrefUtil.putInt(ctx, "ONEKEY_FROM", mWallpaperFrom);

						if (mWallpaperFrom == 0) {
							AnalysisUtil.event("set_onekey_wp_changed_online");
						} else {
							AnalysisUtil.event("set_onekey_wp_changed_local");
						}
						dialog.dismiss();

						// Records the app version code at which the source setting was last saved.
						PrefUtil.putInt(ctx, "ONEKEY_SETTING",
								CtxUtil.getVersionCode(ctx));
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mWallpaperFromDialog = builder.show();

	}

	private boolean[] getSelectedArray() {
		boolean[] arr = new boolean[mSelectedCategorys.size()];

		for (int i = 0; i < arr.length; i++) {
			arr[i] = mSelectedCategorys.get(i);
		}

		return arr;
	}

	/**
	 * Calls getCategory, which reloads both parallel lists, so it must run before getSelectedArray
	 * reads the checked list.
	 */
	private CharSequence[] getCategoryNames() {
		getCategory();
		CharSequence[] arr = new CharSequence[mCategoryBeans.size()];

		for (int i = 0; i < arr.length; i++) {
			arr[i] = mCategoryBeans.get(i).name;
		}

		return arr;
	}

	private void showChangeCategory(final Context ctx) {

		// The multi-choice list is limited to half the display height.
		int height = DeviceUtil.getDisplayH(ctx) / 2;

		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);

		builder.setTitle(getString(R.string.change_wallpaper_online));
		// Java evaluates arguments left to right, so getCategoryNames reloads the lists before
		// getSelectedArray copies the freshly loaded flags.
		builder.setMultiChoiceItems(getCategoryNames(), getSelectedArray(),
				height);
		builder.setCancelable(true);
		builder.setPositiveButtonSelected(true);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean result = setSelectedCategory(mWallpaperCategoryDialog
								.getIsCheckeds());

						// With nothing checked the dialog stays open and the toast from
						// setSelectedCategory is the only response.
						if (result) {
							dialog.dismiss();
						} else {
							return;
						}

						// The per-category database updates and preference writes run off the UI
						// thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								saveCategory();
							}
						}).start();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mWallpaperCategoryDialog = builder.show();
	}

	/**
	 * Builds a launch intent for WpOnekeyChangeActivity and wraps it, with an icon and a label, in
	 * the launcher's INSTALL_SHORTCUT broadcast. Its "duplicate" extra set to false asks the
	 * launcher not to add a second copy.
	 */
	private void createShortCut(Context ctx) {
		Toast.makeText(ctx, R.string.create_ing, Toast.LENGTH_SHORT).show();

		Intent newOneclickIntent = new Intent(Intent.ACTION_MAIN);
		newOneclickIntent.setClassName(ctx, WpOnekeyChangeActivity.class.getName());
		newOneclickIntent.setClass(ctx, WpOnekeyChangeActivity.class);
		newOneclickIntent.setAction(Intent.ACTION_MAIN);
		newOneclickIntent.putExtra("duplicate", false);// 禁止重复创建

		Parcelable icon = Intent.ShortcutIconResource.fromContext(ctx,
				R.drawable.icon2);

		Intent addNewOneclickIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		addNewOneclickIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				icon);
		addNewOneclickIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				ctx.getString(R.string.one_key_change_wallpaper_label));
		addNewOneclickIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newOneclickIntent);
		addNewOneclickIntent.putExtra("duplicate", false);

		ctx.sendBroadcast(addNewOneclickIntent);

		try {
			// The download broadcast is sent only on Wi-Fi; an exception from the network checks
			// is logged and the shortcut is still requested.
			if (NetUtil.isNetworkAvailable(ctx)) {
				if (NetUtil.isWifiConnected(ctx)) {
					CtxUtil.sendBroadcast(mActivity,
							"Picasso_ACTION_ONEKEY_DOWNLOAD");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
