/*
 * Lists the live wallpapers found on the device and lets the user open, install, uninstall or
 * delete them. A background scan puts installed entries first and uninstalled package files after
 * them. It drops files whose package is already installed and gives the first item of each group a
 * section title. Its listener stores the result and builds or refreshes the adapter. Item taps go
 * through mListener, whose action depends on a shared selection-mode flag in the bean's meta info;
 * the top-bar delete button and the back keys toggle that flag. Starting an install or uninstall
 * sets mNeedRefresh, so onResume rescans when the user comes back.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.livewallpaper.LwThirdItemListAdapter;
import com.ixdetro.picasso.model.bean.livewallpaper.LwLocalThirdBean;
import com.ixdetro.picasso.task.livewallpaper.LwScanLocalLiveWallpaperTask;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LwThirdLocalActivity extends GeneralActivity implements
		View.OnClickListener {

	private static final String tag = LwThirdLocalActivity.class
			.getSimpleName();

	private LwThirdItemListAdapter<LwLocalThirdBean> mAdapter;
	private InnerListView mListView;
	/**
	 * Replaced by the scan's list each time a scan finishes. mListener indexes into it, so it must
	 * be the same list the adapter shows.
	 */
	private List<LwLocalThirdBean> mBeans;

	private View mBackView;
	private TextView mDeleteView;

	/**
	 * Set after an install or uninstall screen is started, and cleared when initData begins a
	 * scan.
	 */
	private boolean mNeedRefresh = false;

	/**
	 * Item 按钮点击事件监听器
	 */
	public interface ItemOpOnClickListener {
		public void onClick(View view, int position);
	}

	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, LwThirdLocalActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_third_activity);
		mBeans = new ArrayList<LwLocalThirdBean>();
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The rescan happens only after an install or uninstall was started, not on every return
		// to the screen.
		if (mNeedRefresh) {
			refreshDatas();
		}
	}

	/**
	 * Empties the current list and redraws before rescanning, so old entries disappear while the
	 * scan runs; the scan's listener later swaps in the new list.
	 */
	private void refreshDatas() {
		mBeans.removeAll(mBeans);
		mAdapter.notifyDataSetChanged();
		initData();
	}

	private void initView() {
		mListView = (InnerListView) findViewById(R.id.list);

		// The 5 dp gap is converted to pixels for this device.
		mListView.setDividerHeight(DeviceUtil.dip2px(this, 5));

		mBackView = (View) findViewById(R.id.back_layout);
		mDeleteView = (TextView) findViewById(R.id.right_op);
		Drawable drawable = getResources().getDrawable(R.drawable.delete_topbar);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set explicitly to
		// a 30 dp square.
		drawable.setBounds(0, 0, DeviceUtil.dip2px(this, 30), DeviceUtil.dip2px(this, 30));
		mDeleteView.setCompoundDrawables(drawable, null, null, null);
		mDeleteView.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
	}

	private void initData() {
		// Cleared before the scan, so a later onResume rescans only if another install or
		// uninstall has happened since.
		mNeedRefresh = false;
		LwScanLocalLiveWallpaperTask task = new LwScanLocalLiveWallpaperTask(
				this) {
			private CustomAlertDialog dialog;
			private HashMap<String, String> installPackageMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
							LwThirdLocalActivity.this);
					builder.setIsLoadingDialog(true);
					builder.setTitle(R.string.notice);
					builder.setMessage(R.string.loading_wait);
					builder.setCancelable(true);
					// Errors are caught too, so a failure to build the loading dialog does not
					// stop the scan; the scan then runs without the dialog.
					dialog = builder.show();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void finish(List<LwLocalThirdBean> beans) {
				super.finish(beans);
				// The dialog is dismissed only if it is still showing.
				if (null != dialog) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
			}

			@Override
			protected void initData(List<LwLocalThirdBean> beans) {
				// 已安装的本地优先显示
				List<LwLocalThirdBean> installBeans = new ArrayList<LwLocalThirdBean>();
				// installPackageMap maps each package to itself and is used as a set of installed
				// packages.
				initLocalInstalledData(installBeans);
				for (LwLocalThirdBean tempBean : installBeans) {
					installPackageMap.put(tempBean.packageName,
							tempBean.packageName);
				}

				if (installBeans.size() > 0) {
					installBeans.get(0).titleType = LwLocalThirdBean.TitleType.INSTALL;
				}
				beans.addAll(installBeans);

				// 未安装的放后面
				List<LwLocalThirdBean> uninstallBeans = new ArrayList<LwLocalThirdBean>();
				initLocalNotInstalledData(uninstallBeans);
				// Example: installed A and B, files for packages B and C. The file for B is
				// removed, giving [A (INSTALL title), B, C (UNINSTALL title)].
				Iterator<LwLocalThirdBean> iterator = uninstallBeans.iterator();
				while (iterator.hasNext()) {
					LwLocalThirdBean temp = iterator.next();
					String packageName = temp.packageName;
					if (installPackageMap.containsKey(packageName)) {
						LogUtil.i("LwThirdFragment", "package name = "
								+ packageName);
						iterator.remove();
					}
				}

				if (uninstallBeans.size() > 0) {
					uninstallBeans.get(0).titleType = LwLocalThirdBean.TitleType.UNINSTALL;
				}
				beans.addAll(uninstallBeans);
			}

		};

		task.setListener(new LwScanLocalLiveWallpaperTask.LoadFinishListener() {
			@Override
			public void finish(List<LwLocalThirdBean> beans) {
				// The adapter gets this same list, so the positions passed to mListener match the
				// rows shown.
				mBeans = beans;
				initAdapter(beans);
			}
		});
		task.execute();
	}

	private void initAdapter(List<LwLocalThirdBean> beans) {
		if (null != mAdapter) {
			mAdapter.setItems(beans);
		} else {

			// The cast requires the scan to deliver an ArrayList; later scans only call setItems
			// on the existing adapter.
			mAdapter = new LwThirdItemListAdapter<LwLocalThirdBean>(this,
					LwLocalThirdBean.getMetaInfo(), (ArrayList<LwLocalThirdBean>) beans,
					mListener);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * 处理各个子项各个按钮事件
	 */
	private ItemOpOnClickListener mListener = new ItemOpOnClickListener() {

		@Override
		public void onClick(View view, int position) {
			// Positions past the end are ignored, for example while the list is emptied during a
			// refresh.
			if (position < mBeans.size()) {
				LwLocalThirdBean bean = mBeans.get(position);
				// The flag is static meta info shared with the adapter; toggle flips it.
				if (LwLocalThirdBean.getMetaInfo().isSelectedMode) {
					if (bean.isInstalled) {
						if (bean.isSystemApp) {
							// 不删除系统本地类型item
							ToastUtil
									.showToast(
											LwThirdLocalActivity.this,
											LwThirdLocalActivity.this
													.getResources()
													.getString(
															R.string.sys_app_cannot_uninstall));
						} else {
						// 如果安装了就卸载
							unInstallLiveWallpaper(bean);
							// Set as soon as the uninstall screen is started, so the list is
							// rebuilt on return whatever the user chose there.
							mNeedRefresh = true;
						}
					} else {
						// 删除本地包
						deleteLiveWallpaperFile(bean);
					}

				} else {
					if (bean.isInstalled) {
						// 已安装则打开对应的动态壁纸
						startOtherLWApp(bean, LwThirdLocalActivity.this);
					} else {
						// Likewise, the list is rebuilt after the installer returns, whether or
						// not the install went ahead.
						installLiveWallpaper(bean);
						mNeedRefresh = true;
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			// In delete mode, back leaves the mode instead of closing the screen; onBackPressed
			// does the same.
			if (isDeleteMode()) {
				toggle();
			} else {
				LogUtil.i(tag, "back");
				finish();
			}
			break;
		case R.id.right_op:
			toggle();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isDeleteMode()) {
			toggle();
		} else {
			super.onBackPressed();
		}
	}

	private boolean isDeleteMode() {
		// Delete mode is read from the delete button's visibility, which toggle hides while
		// selection mode is on.
		return mDeleteView.getVisibility() == View.INVISIBLE;
	}

	private void toggle() {
		// Does nothing before the first scan has built the adapter, so the button and back key
		// cannot enter delete mode until then.
		if (null != mAdapter) {
			LwLocalThirdBean.getMetaInfo().isSelectedMode = !LwLocalThirdBean
					.getMetaInfo().isSelectedMode;
			boolean noShow = LwLocalThirdBean.getMetaInfo().isSelectedMode;
			mDeleteView.setVisibility(noShow ? View.INVISIBLE : View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void installLiveWallpaper(LwLocalThirdBean bean) {
		AppInstallUtil.appInstall(this, bean.filePath);
		LogUtil.i(tag, "install live wallpaper");
	}

	private void unInstallLiveWallpaper(LwLocalThirdBean bean) {
		// Opens the system uninstall screen for the package; the result is not awaited, and the
		// rescan happens in onResume.
		Uri packageURI = Uri.parse("package:" + bean.packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
		LogUtil.i(tag, "uninstall live wallpaper");
	}

	private void deleteLiveWallpaperFile(LwLocalThirdBean bean) {
		LogUtil.i(tag, "delete live wallpaper path = " + bean.filePath);
		boolean deleteFlag = false;
		File file = new File(bean.filePath);
		// A missing file counts as deleted, so the list refreshes. A failed delete shows an error
		// and leaves the list as it is.
		if (file.exists()) {
			boolean deleteRs = file.delete();
			if (deleteRs) {
				deleteFlag = true;
				ToastUtil.showToast(this, R.string.delete_successed);
			} else {
				ToastUtil.showToast(this, R.string.delete_failed);
			}
		} else {
			deleteFlag = true;
			ToastUtil.showToast(this, R.string.delete_successed);
		}

		// 删除成功后，刷新页面
		if (deleteFlag) {
			refreshDatas();
		}
	}

	/**
	 * 应用外部动态壁纸包括系统默认的
	 * 
	 * @param bean
	 * @param context
	 */
	private void startOtherLWApp(LwLocalThirdBean bean, Activity context) {
		LogUtil.i(tag, "start live wallpaper");
		// One hard-coded package is opened through a dedicated CtxUtil helper. On API 16 and up,
		// the live picker's change screen is asked to preview the bean's component. Any Exception
		// or Error there falls back to startLWApp, and older versions go straight to it.
		if (bean.packageName.equals("com.androidesk.livewallpaper")) {
			CtxUtil.launchAndroideskLW(context);
		} else if (VerUtil.sdkSupport(16)) {
			ComponentName componentName = bean.componentName;
			try {
				Intent preview = new Intent();
				preview.setClassName("com.android.wallpaper.livepicker",
						"com.android.wallpaper.livepicker.LiveWallpaperChange");
				preview.putExtra(
						"android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
						componentName);
				context.startActivity(preview);
			} catch (Exception e) {
				e.printStackTrace();
				startLWApp(context, bean);
			}	catch (Error error) {
				error.printStackTrace();
				startLWApp(context, bean);
			}
		} else {
			startLWApp(context, bean);
		}
	}

	private void startLWApp(Activity context, LwLocalThirdBean bean) {
		// The toast naming the wallpaper to pick is shown before the chooser opens, so the user
		// knows which item to select.
		toastTip(context, bean);
		try {
			Intent in = new Intent();
			in.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
			context.startActivity(in);
		} catch (Exception e) {
			// 无法打开动态壁纸选择界面时，尝试其他界面
			Intent intentOld = new Intent();
			intentOld.setClassName("com.android.wallpaper.livepicker",
					"com.android.wallpaper.livepicker.LiveWallpaperListActivity");
			Intent intentNew = new Intent();
			intentNew
					.setClassName("com.android.wallpaper.livepicker",
							"com.android.wallpaper.livepicker.LiveWallpaperActivity");

			if (null != context.getPackageManager().resolveActivity(
					intentNew, 0)) {
				context.startActivityForResult(intentNew, 0);
			} else if (null != context.getPackageManager().resolveActivity(
					intentOld, 0)) {
				try {
					context.startActivityForResult(intentOld, 0);
				} catch (SecurityException e2) {
					e2.printStackTrace();
				}
			} else {
				// 尝试能否兼容
				Intent intentSelect = new Intent(
						Intent.ACTION_SET_WALLPAPER);
				Intent chooser = Intent.createChooser(intentSelect,
						context.getResources().getString(
								R.string.choose_live_wallpaper));
				context.startActivityForResult(chooser, 0);
			}
		}
	}

	private void toastTip(Context context, LwLocalThirdBean bean) {
		String beanName = bean.name;
		// Names longer than 13 characters are cut. For example, a 16-character name keeps its
		// first 13 characters plus "…", 14 characters in all.
		if (beanName.length() > 13) {
			beanName = beanName.substring(0, 13);
			beanName += "…";
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.llToast));
		ImageView image = (ImageView) layout.findViewById(R.id.tvImageToast);
		image.setImageBitmap(bean.icon);
		TextView title = (TextView) layout.findViewById(R.id.tvTitleToast);
		title.setText(R.string.please_chose);
		TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
		text.setText(beanName);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		// A long duration gives the user time to read the name while the picker opens.
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

}
