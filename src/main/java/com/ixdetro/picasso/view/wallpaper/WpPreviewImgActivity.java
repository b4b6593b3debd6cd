/*
 * Shows one wallpaper full screen, lets the user scroll it sideways and set it as the device
 * wallpaper. The fields mWpBean, mPreviewBitmap, mScrollView and mImgView come from
 * WpPreviewActivity; the scroll listener keeps the latest horizontal offset in mXcoordinate for
 * the vertical-wallpaper task. Tapping the set button first saves the image, then starts a
 * background set task and finishes at once. Tapping the image or pressing back just finishes.
 * Before finishing after a set, isCloseBySetWallpaper is raised so onDestroy leaves the bitmap
 * alive for the running task.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpSaveWallpaperToDiskTask;
import com.ixdetro.picasso.task.wallpaper.WpSetSingleWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.SetSamsungActivity;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.CustomHorizontalScrollView;
import com.ij.tuwwu.R;

import java.io.File;

public class WpPreviewImgActivity extends WpPreviewActivity {

	/**
	 * Used as the page name in the analytics events sent from this screen.
	 */
	private static final String tag = WpPreviewImgActivity.class.getSimpleName();
	private ImageView mPreViewGuide;
	/**
	 * Preference key; once the guide is tapped it is stored as false, so no later preview shows
	 * the guide.
	 */
	private static final String KEY_SHOW_PREVIEW_GUIDE = "show_preview_guide";
	private Button mSetWallpaperButton;
	/**
	 * Last left scroll offset in pixels, cast to int and handed to the single-wallpaper task as
	 * the crop position.
	 */
	private float mXcoordinate;

	private TextView mSamsungText;

	/**
	 是否因设置壁纸而关闭
	 */
	private boolean isCloseBySetWallpaper = false;

	/**
	 * Packs the bean into a Bundle under the extra name "key" and starts this activity from the
	 * given context.
	 */
	public static final void launch(Context context, WpBean wpbean) {
		Intent i = new Intent(context, WpPreviewImgActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key", wpbean);
		i.putExtras(bundle);
		context.startActivity(i);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initUI();
		initImageData();
		// mWpBean must be non-null here because its id is read for the page event.
		AnalysisUtil.eventPage(this, WpBean.getMetaInfo().module, tag, mWpBean.id);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.wp_img_preview);
	}

	private void initUI() {
		mScrollView = (CustomHorizontalScrollView) this.findViewById(R.id.image_scroll_view);
		mImgView = (ImageView) findViewById(R.id.imag);
		mPreViewGuide = (ImageView) findViewById(R.id.preview_guide);
		mSetWallpaperButton = (Button) findViewById(R.id.set_wallpaper);

		mSamsungText = (TextView) findViewById(R.id.samsung_ctip);

		mSetWallpaperButton.setOnClickListener(new MybuttonListener());
		mPreViewGuide.setOnClickListener(new MybuttonListener());
		// 默认只在竖版时显示
		boolean showGuide = PrefUtil.getBoolean(this, KEY_SHOW_PREVIEW_GUIDE,
				WpDisplayUtil.getInstance(this).isVerticalWallpaper(this));
		// A failure loading the guide drawable hides the guide, except OutOfMemoryError, which
		// only asks for garbage collection and leaves the view as it is. That catch must come
		// before Error because it is a subclass.
		if (showGuide) {
			try {
				mPreViewGuide.setImageDrawable(getResources().getDrawable(R.drawable.wp_preview_guide));
			} catch (Exception e) {
				e.printStackTrace();
				mPreViewGuide.setVisibility(View.GONE);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (Error e) {
				e.printStackTrace();
				mPreViewGuide.setVisibility(View.GONE);
			}
		} else {
			mPreViewGuide.setVisibility(View.GONE);
		}

		mScrollView.setHorizontalScrollBarEnabled(false);
		mScrollView.setScrollListener(new CustomHorizontalScrollView.ScrollListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Only l, the left offset, is kept; t stays 0 in a horizontal scroll view.
				mXcoordinate = l;
				LogUtil.i(this, "l = " + l + " t = " + t + " oldL = " + oldl + " oldt = " + oldt);
			}

		});
		mImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 部分手机兼容检测提示
		initsamsung();

	}

	// 部分手机壁纸适应性提示
	private void initsamsung() {
		// The result of PretendScreen alone decides whether the compatibility tip is shown.
		boolean needBg = WpDisplayUtil.getInstance(this).PretendScreen(this);
		if (needBg) {
			// The tip is HTML with a grey message and a blue "click here" run, rendered through
			// Html.fromHtml.
			String s1 = "<p><font size=\"13\" color=\"#b5b5b5\">" + getString(R.string.wallpaper_not_adapter_screen)
					+ "</font><font size=\"13\" color=\"#3095c9\">" + getString(R.string.click_here) + "</font></p>";
			mSamsungText.setText(Html.fromHtml(s1));
			mSamsungText.setVisibility(View.VISIBLE);

			mSamsungText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(WpPreviewImgActivity.this, SetSamsungActivity.class);
					startActivity(intent);

				}

			});
		} else {
			mSamsungText.setVisibility(View.GONE);
		}
	}

	private void setWallpaper() {
		// The parent folder of filePath is created first so the move or bitmap save below has a
		// directory to write into; a path with no parent skips this.
		File downloadWpFile = new File(mWpBean.filePath).getParentFile();
		if (downloadWpFile != null && !downloadWpFile.exists()) {
			downloadWpFile.mkdirs();
		}

		// Saving comes before the set call, and the screen type picks which task sets the
		// wallpaper.
		saveImageToDisk();
		// 不同屏幕采用不同的设置壁纸API
		if (WpDisplayUtil.getInstance(this).isVerticalWallpaper(this)) {
			setVerticalWallpaper();
		} else {
			setScrollWallpaper();
		}
	}

	/**
	 * 保存预览图到磁盘
	 */
	private void saveImageToDisk() {

		if (mWpBean.isCopyright) { // 版权资源不保存
			return;
		}

		File tempDownloadFile = new File(WpWallpaperUtil.getTempWpPreviewPath(this, mWpBean.id));
		// If the downloaded temp preview exists, it is moved to the final wallpaper path, filePath
		// is pointed at it, and the file is added to the system album. A database error is only
		// logged. Otherwise the in-memory preview bitmap is written to filePath by a task.
		if (tempDownloadFile.exists()) {
			String path = WpWallpaperUtil.getWpPath(this, mWpBean.id);
			File downloadFile = new File(path);
			FileUtil.moveFile(tempDownloadFile, downloadFile);
			mWpBean.filePath = path;
			try {
				SystemAlbumDb.insertAlbumDb(this, mWpBean.id, path);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			WpSaveWallpaperToDiskTask saveImgTask = new WpSaveWallpaperToDiskTask(mWpBean.filePath, mPreviewBitmap);
			saveImgTask.execute();
		}
	}

	private void setVerticalWallpaper() {

		// Captured as final so the anonymous onPostExecute can read it; the task's flag argument
		// is its inverse.
		final boolean isPorotrait = WpDisplayUtil.getInstance(this).isVerticalScreen(this);
		WpSetSingleWallpaperTask setWpTask = new WpSetSingleWallpaperTask(this, mPreviewBitmap, mWpBean.filePath,
				!WpDisplayUtil.getInstance(this).isVerticalScreen(this),
				(int) mXcoordinate,
				1.0f) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Toast.makeText(mContext, R.string.set_wallpaper_ing, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				// On success, portrait screens get an extra hint appended telling the user they
				// can switch scroll or vertical mode in the system wallpaper settings.
				if (aBoolean) {
					String toastStr = getResources().getString(R.string.set_wallpaper_success);
					if (isPorotrait) {
						toastStr += ",可在系统“桌面壁纸”中手动设置滚屏/竖屏";
					}
					ToastUtil.showLongTimeToast(mContext, toastStr);
				} else {
					ToastUtil.showToast(mContext, R.string.set_wallpaper_failed);
				}
			}
		};
		// THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind other tasks
		// on the serial queue.
		setWpTask.executeOnExecutor(WpSetSingleWallpaperTask.THREAD_POOL_EXECUTOR);
	}

	private void setScrollWallpaper() {

		// Without a decoded preview, the set counts as failed and no task is started. The scroll
		// task reports its own result because onPostExecute is not overridden here.
		if (mPreviewBitmap == null) {
			Toast.makeText(this, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT).show();
		} else {
			// 滚屏壁纸使用图片路径，而非bitmap
			WpSetWallpaperTask swt = new WpSetWallpaperTask(this, mWpBean.filePath) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					Toast.makeText(mContext, R.string.set_wallpaper_ing, Toast.LENGTH_SHORT).show();
				}

			};
			swt.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Shared by the set button and the guide overlay; any other id simply ends the preview.
	 */
	class MybuttonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_wallpaper:// 设置
			{
				AnalysisUtil.event("wp_preview_set_wallpaper", WpBean.getMetaInfo().module, tag, mWpBean.id);
				// setWallpaper only starts background work, so the activity can finish immediately
				// after it returns.
				setWallpaper();

				// 设置壁纸后关闭预览，onDestroy 中不回收位图
				isCloseBySetWallpaper = true;
				finish();
				break;
			}
			case R.id.preview_guide:
				PrefUtil.putBoolean(WpPreviewImgActivity.this, KEY_SHOW_PREVIEW_GUIDE, false);
				mPreViewGuide.setVisibility(View.GONE);
				break;
			default: // 预览结束
				finish();
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.i(this, "on key(back) down ");
			finish();

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 因设置壁纸而关闭时不回收位图
		if (!isCloseBySetWallpaper && mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
			mPreviewBitmap.recycle();
		}
		// The base class's loading dialog is dismissed before super.onDestroy runs.
		dismissDialog(mLoadingDialog);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-checks the compatibility tip when the user returns, for example from
		// SetSamsungActivity.
		initsamsung();
		LogUtil.i(this, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(this, "onResume");

	}

}
