/*
 * Drives a home-screen wallpaper widget shown at 4x4 and 4x5 sizes. It keeps the current image
 * index in shared preferences and splits it into pages of 30 images. Those pages live in a
 * WidgetCache that is saved to a file in the widget directory. One RemoteViews holds the main
 * picture plus three thumbnails and is pushed to both providers. Clicks are sent as intents to
 * WidgetService (see linkViews); the public onClick methods move the index, rebuild the list or
 * open category settings, then call updateWidget. Drawing is lazy and re-entrant: when a page or
 * image file is missing, getImageData, updateImageList and downloadImage start background tasks
 * whose completion calls updateWidget again, so a full picture can take several passes.
 */
package com.ixdetro.picasso.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ImageSize;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.WpCategoryDbAdapter;
import com.ixdetro.picasso.task.wallpaper.ImageListUpdateTask;
import com.ixdetro.picasso.task.wallpaper.WpCategoryUpdateTask;
import com.ixdetro.picasso.task.wallpaper.WpDownloadTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.MainActivityForWidget;
import com.ixdetro.picasso.view.wallpaper.WpPreviewImgActivityForWidget;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.MyToast;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WidgetInfo {
	static String TAG = "WidgetInfo";

	/**
	 * Creates the widget directory, sets the cache file paths and deletes the older-format cache
	 * file if it is present. If that fails, a toast is shown and IOException is thrown, but the
	 * finally block runs first. So preferences and display size are still set and updateWidget
	 * draws once before the exception reaches the caller.
	 */
	public WidgetInfo(Context context) throws IOException {
		try {
			WIDGET_DIR = FileUtil.makeDir(Const.Dir.WIDGET).getAbsolutePath();
			CACHE_FILE_OLD_VISION_BEFORE_30 = new File(WIDGET_DIR + File.separator + "cache.dat");
			CACHE_FILE = new File(WIDGET_DIR + File.separator + "cache_new.dat");
			if(CACHE_FILE_OLD_VISION_BEFORE_30.exists()) {
				CACHE_FILE_OLD_VISION_BEFORE_30.delete();
			}
		} catch (Exception e) {
			Toast.makeText(context, R.string.not_found_sdcard, Toast.LENGTH_SHORT).show();
			throw new IOException("sdcard not exsit");
		} finally {
			pref = context.getApplicationContext().getSharedPreferences(
					WIDGET_PREF_NAME, Context.MODE_PRIVATE);
			width = DeviceUtil.getDisplayW(context);
			height = DeviceUtil.getDisplayH(context);
			LogUtil.i(context, TAG, " initiliztion finish ");
			updateWidget(context, NORMAL);
		}

	}

	/**
	 * Wipes the in-memory page data, every preference and every file in the widget directory.
	 * Clearing the preferences includes the stored image index, so it falls back to 0.
	 */
	private void clearAll(Context context) {
		if (null != cache)
			cache.clear();
		pref.edit().clear().commit();
		File dir = FileUtil.makeDir(Const.Dir.WIDGET);
		if (dir != null)
			FileUtil.deleteAllFilesIn(dir);
	}

	//===========
	// Display size
	//===========
	final int width;
	/**
	 * Display size; downloadImage requests widget images at full width and a third of this height.
	 */
	final int height;

	//===========
	// Pereference / Cache
	//===========
	final SharedPreferences pref;
	/**
	 * Pages of 30 image entries each, looked up by cacheId. It stays null until updateCache finds
	 * stored categories.
	 */
	WidgetCache cache;
	/**
	 * Non-null while an image list fetch runs; updateImageList starts no new fetch until its
	 * callback or refreshWidget clears it.
	 */
	ImageListUpdateTask imageListUpdateTask;

	//===========
	// Categories
	//===========
	//* Categories
	String[] cataIds;
	/**
	 * cataIds, cataNames and cataRNames hold one entry per category row in database order, and
	 * selected uses that same order, so index i in each refers to the same category.
	 */
	String[] cataNames;
	String[] cataRNames;

	//* Selection
	List<Boolean> selected = new ArrayList<Boolean>();
	private MyToast mToast = new MyToast(2000);

	/**
	 * Reads all category rows into the three arrays and decides how the page cache starts. With no
	 * rows, it fetches categories in the background, redraws when done and leaves cache as it was.
	 * With rows, it loads the saved cache file or builds a fresh cache. If the query throws, it
	 * returns without changing anything.
	 */
	private void updateCache(final Context context) {
		List<String> tempCids = new ArrayList<String>();
		List<String> tempNames = new ArrayList<String>();
		List<String> tempRnames = new ArrayList<String>();
		Cursor cursor;
		try {
			cursor = WpCategoryDbAdapter.getInstance().findAll(context);
		} catch (Exception e2) {
			e2.printStackTrace();
			return;
		}
		int cidIndex = cursor.getColumnIndexOrThrow(
				WpCategoryDbAdapter.TABLE_CATEGORY_KEY_CID);
		int nameIndex = cursor.getColumnIndexOrThrow(
				WpCategoryDbAdapter.TABLE_CATEGORY_KEY_RNAME);
		int rnameIndex = cursor.getColumnIndexOrThrow(
				WpCategoryDbAdapter.TABLE_CATEGORY_KEY_RNAME);
		while (cursor.moveToNext()) {
			tempCids.add(cursor.getString(cidIndex));
			tempNames.add(cursor.getString(nameIndex));
			tempRnames.add(cursor.getString(rnameIndex));
		}
		CtxUtil.closeDBCursor(cursor);
		if (tempCids.isEmpty()) { //no categories stored yet, fetch them first
			WpCategoryUpdateTask wpCategoryUpdateTask = new WpCategoryUpdateTask(context) {
				@Override
				protected void onPostExecute(List<CategoryBean> result) {
					super.onPostExecute(result);
					updateWidget(context, NORMAL);
				}
			};
			wpCategoryUpdateTask.execute();
		}else if(CACHE_FILE.exists()) {
			try {
				FileReader reader = new FileReader(CACHE_FILE);
				// Reading one character tells an empty file apart from one with saved data; an
				// empty file gets a fresh cache instead of being parsed.
				if(reader !=null && reader.read() != -1){
					cache = new WidgetCache(CACHE_FILE);
				}else {
					cache = new WidgetCache(WIDGET_DIR, 2);
				}
				reader.close();
			}catch (IOException e1) {
				e1.printStackTrace();
			}
		}else {
			cache = new WidgetCache(WIDGET_DIR, 2);
		}
		// The arrays are set even when empty, so a later updateImageList sees cataIds as non-null
		// and goes on to loadSetting rather than calling this again.
		cataIds = tempCids.toArray(new String[0]);
		cataNames = tempNames.toArray(new String[0]);
		cataRNames = tempRnames.toArray(new String[0]);
	}

	/**
	 * Builds the selection flags from the widget-selection column, true only where the stored
	 * value is exactly "1", and replaces the field in a single assignment. If the query throws it
	 * returns unchanged, so an empty selected stays empty and updateImageList tries again on its
	 * next call.
	 */
	public void loadSetting(Context context) {
		List<Boolean> selected = new LinkedList<Boolean>();
		Cursor cursor;
		try {
			cursor = WpCategoryDbAdapter.getInstance().findAll(context);
		} catch (Exception e2) {
			e2.printStackTrace();
			return;
		}
		while (cursor.moveToNext()) {
			selected.add(cursor.getString(
					cursor.getColumnIndexOrThrow(
							WpCategoryDbAdapter.TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET))
					.equals("1"));
		}
		CtxUtil.closeDBCursor(cursor);
		this.selected = selected;
	}

	/**
	 * Save category settings
	 */
	private void saveSetting(Context context) {
		// Walks selected by position and writes 1 or 0 for the category at the same index of
		// cataIds. A failure on one row is logged and the remaining rows are still written.
		// selected must not be longer than cataIds.
		int i = 0;
		for (Boolean item : selected) {
			String cid = cataIds[i];
			if (item) {
				try {
					WpCategoryDbAdapter.getInstance().updateCategoryForWidget(context, cid, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					WpCategoryDbAdapter.getInstance().updateCategoryForWidget(context, cid, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			i++;
		}
	}

	/**
	 * Starts over at image 0 with an empty cache on a worker thread, then posts updateWidget back
	 * through a Handler.
	 */
	private void refreshWidget(final Context context) {
		Thread thread = new Thread(new Runnable() {
			// The Handler is created when the anonymous Runnable is constructed, on the caller's
			// thread. The posted updateWidget therefore runs on that thread's Looper, so the
			// caller must have one.
			Handler handler = new Handler();
			@Override
			public void run() {
				setImageId(0);
				if (null != cache) {
					cache.clear();
					// Deleting the saved file means the stale pages cannot be read back from disk
					// later.
					CACHE_FILE.delete();
				}
				// Dropping the task reference lets updateImageList start a fresh fetch on the next
				// redraw.
				imageListUpdateTask = null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateWidget(context, NORMAL);
					}
				});
			}
		});
		thread.start();
	}

	//=========================
	// Resource/Constants
	//=========================
	static final int CACHE_SIZE = 2;

	static final String ACTION_APPWIDGET_UPDATE_OPTIONS = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";

	static final String ACTION_WIDGET_CLICK_LOGO = "com.ixdetro.widget.click.logo";
	static final String ACTION_WIDGET_CLICK_SETTING = "com.ixdetro.widget.click.setting";
	static final String ACTION_WIDGET_CLICK_SETWALLPAPER = "com.ixdetro.widget.click.setwallpaper";
	static final String ACTION_WIDGET_CLICK_PREVIEW = "com.ixdetro.widget.click.preview";
	static final String ACTION_WIDGET_CLICK_NEXT = "com.ixdetro.widget.click.next";
	static final String ACTION_WIDGET_CLICK_PREV = "com.ixdetro.widget.click.prev";
	static final String ACTION_WIDGET_CLICK_REFRESH = "com.ixdetro.widget.click.refresh";
	/**
	 * In linkViews this action gets the thumb number 1 to 3 appended, giving each thumb its own
	 * action string.
	 */
	static final String ACTION_WIDGET_CLICK_THUMB = "com.ixdetro.widget.click.thumb";

	/**
	 * Set by the constructor and shared by all instances; these fields are null until one instance
	 * has been built.
	 */
	static String WIDGET_DIR;
	static File  CACHE_FILE_OLD_VISION_BEFORE_30;
	static File CACHE_FILE;

	static final String WIDGET_PREF_NAME = "com.ixdetro.widget";

	/**
	 * Values for the opt argument of updateWidget: a plain redraw, a redraw after moving forward,
	 * and one after moving back.
	 */
	private static final int NORMAL = 0;
	private static final int NEXT = 1;
	private static final int PRE = -1;

	static final String WP_DOWNLOAD_URL = "http://img0.wallpapers.example/wallpaper?imgid=%s&reso=%sx%s";

	//=====================
	// Handle User Operation
	//=====================

	/**
	 * Response to sure action
	 */
	public void onUpdateSelected(Context context, boolean[] checkedItems) {
		// An all-false selection is refused with a toast and nothing is saved. Otherwise
		// checkedItems is compared index by index with selected, so it must not be longer than
		// selected. The selection is stored, and the widget restarted from image 0 through
		// refreshWidget, only when some flag differs.
		boolean valid = false;
		for (boolean item : checkedItems) {
			if (item) {
				valid = true;
				break;
			}
		}
		if (!valid) {
			Toast.makeText(context, R.string.please_choose_least_one_category,
					Toast.LENGTH_SHORT).show();
		} else {
			boolean changed = false;
			for (int i = 0; i < checkedItems.length; i++) {
				if (checkedItems[i] != selected.get(i)) {
					selected.set(i, checkedItems[i]);
					changed = true;
				}
			}
			if (changed) {//If selection is change, refresh
				saveSetting(context);
				Toast.makeText(context, R.string.update_category_please_wait,
						Toast.LENGTH_SHORT).show();
				try {
					refreshWidget(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**设置点击对话框，弹出选择专辑界面选择壁纸专辑 */
	public void onClickSetting(Context context) {
		LogUtil.i(context, TAG, "onClickSetting");
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(context, WpChangeCategoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 设置壁纸,首先检查网络，从缓存读取当前图片，如果壁纸文件已存在，设置壁纸；
	 * 若壁纸文件不存在，先从网络上下载，然后再设置壁纸 */
	public void onClickSetWallpaper(final Context context) {
        // The network is checked even when the full image file already exists locally, so an
        // offline tap always ends in the toast.
        if(!NetUtil.isNetworkAvailable(context)) {
        	Toast.makeText(context, R.string.get_image_faile_please_check_network, Toast.LENGTH_SHORT).show();
        }else {
        	// The entry for the current index; it is null while its page has not been fetched.
        	final ImageDatum datum = cache.getImageDatum(cacheId(), imageIdOfCache());
        	if(datum == null) {
        		Toast.makeText(context, R.string.get_image_faile_please_check_network, Toast.LENGTH_SHORT).show();
        		return;
        	}
        	final File wpFile = new File(WpWallpaperUtil.getWpPath(context, datum.imageID));
        	if(wpFile.exists())
        	{
        		setWallpaper(context, datum, wpFile);
        	}else {
        		LogUtil.e(this, "wpFile", "wpFile="+wpFile.getAbsolutePath());
                // Requests twice the display width by the display height, so a 720x1280 screen
                // asks for 1440x1280. The file goes to the getWpPath location, so the next tap
                // finds it there and skips the download.
                String downloadUrl = String.format(WP_DOWNLOAD_URL, datum.imageID,
                        DeviceUtil.getDisplayW(context)*2, DeviceUtil.getDisplayH(context));
                WpDownloadTask wpDownloadTask = new WpDownloadTask(context, downloadUrl, wpFile.getAbsolutePath()){
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        //如果图片没有下载，则需要下载
                        ToastUtil.showToast(context, R.string.get_hd_image_please_wait);
                    }
                    @Override
                    protected void onPostExecute(byte[] result) {
                        super.onPostExecute(result);
                        if(result != null) {
                            setWallpaper(context, datum, wpFile);
                        }else {
                        	// A null result shows one toast per cause found: no network, no
                        	// mounted storage, both, or neither.
                        	if (!NetUtil.isNetworkAvailable(mContext)) {
								Toast.makeText(mContext, R.string.down_fail,
										Toast.LENGTH_SHORT).show();
							}
							if (!DeviceUtil.isSDCardMounted()) {
								Toast.makeText(mContext, R.string.sdcard_no_mount,
										Toast.LENGTH_SHORT).show();
							}
                        }
                    }
                };
                wpDownloadTask.execute();
                return;
        	}
        }
	}

	/**
	 * Single-screen wallpapers open the preview activity. Otherwise WpSetWallpaperTask applies the
	 * file directly on the shared thread pool and toasts the outcome.
	 */
	private void setWallpaper(final Context context, final ImageDatum datum, final File wpFile) {
		WpDisplayUtil wpDisplayUtil = WpDisplayUtil.getInstance(context);
		boolean isVerticalWallpaper = wpDisplayUtil.isVerticalWallpaper(context);
		if (isVerticalWallpaper) {// 单屏
			lanuchWpPreviewActivity(context, datum, wpFile);
		} else { // 多屏或折叠
			WpSetWallpaperTask wpSetWallpaperTask = new WpSetWallpaperTask(context, wpFile.getAbsolutePath()) {
				@Override
				protected void onPostExecute(Boolean aBoolean) {
					if (aBoolean) {
						Toast.makeText(mContext, R.string.set_wallpaper_success,
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(mContext, R.string.set_wallpaper_failed,
								Toast.LENGTH_SHORT).show();
				}
			};
			wpSetWallpaperTask
					.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** Execute when Click preview,启动壁纸预览页 */
	public void onClickPreview(final Context context) {
		// Same flow as onClickSetWallpaper, but the file goes to the temporary preview path from
		// getTempWpPreviewPath. On download success the preview activity opens instead of the
		// wallpaper being set.
		if(!NetUtil.isNetworkAvailable(context)) {
        	Toast.makeText(context, R.string.get_image_faile_please_check_network, Toast.LENGTH_SHORT).show();
        }else {
			final ImageDatum datum = cache.getImageDatum(cacheId(),
					imageIdOfCache());
			if (datum == null) {
				Toast.makeText(context, R.string.get_image_faile_please_check_network, Toast.LENGTH_SHORT).show();
				return;
			}
			String downloadUrl = String.format(WP_DOWNLOAD_URL, datum.imageID,
					DeviceUtil.getDisplayW(context)*2, DeviceUtil.getDisplayH(context));
			LogUtil.i("WidgetInfo", "downloadUrl = " + downloadUrl);
			final File wpFile = new File(
					WpWallpaperUtil.getTempWpPreviewPath(context, datum.imageID));
			if(wpFile.exists()) {
				//启动预览界面
				lanuchWpPreviewActivity(context, datum, wpFile);
			}
			else{
				//如果图片没有下载，则需要下载
				WpDownloadTask wpDownloadTask = new WpDownloadTask(context, downloadUrl, wpFile.getAbsolutePath()){
				    @Override
				    protected void onPreExecute() {
				    	super.onPreExecute();
				    	ToastUtil.showToast(context, R.string.preview_image_loading);
				    }
					@Override
					protected void onPostExecute(byte[] result) {
						super.onPostExecute(result);
						if(result != null) {
							LogUtil.i(this, "download", "success");
							lanuchWpPreviewActivity(context, datum, wpFile);
						}else {
							ToastUtil.showToast(context, R.string.preview_image_loading_fail);
						}
					}
				};
				wpDownloadTask.execute();
			}
        }
	}

	/**
	 * Passes a WpBean carrying only the image id and the local file path, under the extras key
	 * "key".
	 */
	private void lanuchWpPreviewActivity(Context context, final ImageDatum datum,
			final File set_wp_file) {
		//启动预览界面
		Intent intent = new Intent(context, WpPreviewImgActivityForWidget.class);
		WpBean wpBean = new WpBean();
		wpBean.id = datum.imageID;
		wpBean.filePath = set_wp_file.getAbsolutePath();

		Bundle bundle = new Bundle();
		bundle.putSerializable("key", wpBean);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 检查sdcard = true, 否则false */
	private boolean checkSDCard(Context c) {
		// True only when storage is mounted and DeviceUtil reports available space above 500*1024
		// = 512000. Each failing case shows its own toast.
		boolean result = false;
		if (!DeviceUtil.isSDCardMounted())
			Toast.makeText(c, R.string.not_found_sdcard, Toast.LENGTH_SHORT).show();
		else if (DeviceUtil.getAvailableSpace() <= 500 * 1024)
			Toast.makeText(c, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
		else result = true;
		return result;
	}

	/** 更新壁纸列表，并通知更新 */
	public void onClickRefresh(Context context) {
		// Clears the list and goes back to image 0 through refreshWidget, but only when storage
		// passes checkSDCard.
		if (checkSDCard(context)) {
			Toast.makeText(context, R.string.refresh_please_wait,
					Toast.LENGTH_SHORT).show();
			refreshWidget(context);
		}
	}
	/** 点击缩略图，切换到该缩略图的图片 */
	public void onClickThumb(Context context, int thumbId) {
		if (checkSDCard(context)) {
			// thumbId 0 to 2 is mapped through imageId(thumbId). With stored index 5, thumb 0
			// selects 4 and thumb 2 selects 6; with stored index 0, thumb 0 keeps 0.
			int imageId = imageId(thumbId);
			LogUtil.i(context, TAG, "onClickThumb thumbId = " + thumbId + " imageId = " + imageId);
			setImageId(imageId);
			updateWidget(context, NORMAL);
		}
	}
	/** 上一张 */
	public void onClickPrev(Context context) {
		if (checkSDCard(context)) {
			int imageId = imageId();
			LogUtil.i(context, TAG, "onClickPrev imageId = " + imageId);
			// Index 0 is the lower bound, so a tap at the first image does nothing.
			if (imageId > 0) {
				setImageId(imageId - 1);
				updateWidget(context, PRE);
			}
		}
	}
	/** 下一张 */
	public void onClickNext(Context context) {
		if (checkSDCard(context)) {
			int imageId = imageId();
			LogUtil.i(context, TAG, "onClickNext imageId = " + imageId);
			// There is no upper bound here. Stepping from 29 to 30 moves to cacheId 1, and that
			// page is fetched on the redraw if it is not cached.
			setImageId(imageId + 1);
			updateWidget(context, NEXT);
		}
	}

	//==========================
	// Handle System Operation
	//==========================

	public void refresh(Context context) {
		// Writes the stored index back unchanged and redraws.
		int imageId = imageId();
		setImageId(imageId);
		updateWidget(context, NORMAL);
	}

	/**
	 * Moves the loading chain one step per call, and only when no fetch is in flight. The steps
	 * are categories (updateCache), then selection (loadSetting), then a network check, and only
	 * then an ImageListUpdateTask. The first two steps return without fetching, so a page normally
	 * arrives after a few redraws.
	 */
	private void updateImageList(final Context context, final int cacheId) {
		if (imageListUpdateTask == null) {
			if (cataIds == null)
				updateCache(context);
			else if(selected.isEmpty())
				loadSetting(context);
			else if (!NetUtil.isNetworkAvailable(context)) {
				mToast.toast(context, R.string.cannnot_connect_network,
						Toast.LENGTH_SHORT);
				return;
			} else {
				LogUtil.i(context, TAG, "updateImageList cacheId=" + cacheId);
				// Asks for 30 images starting at cacheId*30; cacheId 2 fetches items 60 to 89.
				// This matches the page size used by cacheId() and imageIdOfCache().
				imageListUpdateTask = new ImageListUpdateTask(context, cataIds,
						selected, 30, cacheId * 30);
				imageListUpdateTask
						.setOnPostExecuteImageListUpdate(new ImageListUpdateTask.OnPostExecuteImageListUpdate() {
							@Override
							public void onPostExecute(Context context,
									List<WpBean> images) {
								// Cleared before the result is handled, so the redraw from
								// onImageListUpdate can start the next fetch.
								imageListUpdateTask = null;
								onImageListUpdate(context, images, cacheId);
							}
						});
				imageListUpdateTask.execute();
			}
		}
	}

	private void onImageListUpdate(Context context, List<WpBean> images,
			int cacheId) {
		if (images == null || images.size() == 0) return;
		int len = images.size();
		LogUtil.i(context, TAG, "size of image list = " + len);
		String idList[] = new String[len];
		String classIdList[] = new String[len];
		int total = 0;
		for (int i = 0; i < len; i++) {
			if (!images.get(i).isCopyright) {
				idList[total] = images.get(i).id;
				classIdList[total] = images.get(i).cid;
				LogUtil.i("WidgetInfo", "total = " + total + " id = " + idList[total]);
				LogUtil.i("WidgetInfo", "total = " + total + " cid = " + classIdList[total]);
				total++;
			}
		}
		int cache_images = 30;
		LogUtil.i("WidgetInfo", "onImageListUpdate", "totalCount = " + total + " cache_images = " + cache_images);
		int limitCount = len - total;
		Random random = new Random();
		// 用随机选取的非版权图片填满剩余位置
		for (int i = 0; i < limitCount; i++) {
			// nextInt(total) gives 0 to total-1; after the decrement and clamp the copy comes from
			// index 0 to total-2, so total 27 picks from 0 to 25.
			int index = random.nextInt(total);
			if(--index < 0){
				index =0;
			}
			idList[total + i] = idList[index];
			classIdList[total + i] = classIdList[index];
			LogUtil.i("WidgetInfo", "total = " + (total + i) + " id = " + idList[index] + " index = " + index + " i = " + i);
			LogUtil.i("WidgetInfo", "total = " + (total + i) + " cid = " + classIdList[index] + " index = " + index+ " i = " +i);
		}
		// The page is stored and written to the cache file before the redraw, so it survives a
		// restart.
		cache.cacheImages(cacheId, idList, classIdList);
		cache.save(CACHE_FILE);
		updateWidget(context, NORMAL);
	}

	/** 更新4X4和4x5widget的ui */
	public void updateWidget(Context context, int opt) {
		// One RemoteViews is built and pushed to both the 4x4 and the 4x5 provider; opt is passed
		// on to updateThumbs.
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName middle = new ComponentName(context,
				IxdetroWidget4x4.class);
		ComponentName large = new ComponentName(context,
				IxdetroWidget4x5.class);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_4x4_4x5);
		// A step that throws skips the remaining steps, but the finally block still wires the
		// click intents and pushes the views. The widget therefore stays clickable even after a
		// partial draw.
		try {
			updatePrimary(context, remoteViews);
			updateThumbs(context, remoteViews, opt);
			// Each of these may start downloads whose completion calls updateWidget again.
			preDownloadImage(context);
			updateButtons(remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			linkViews(context, remoteViews);
			appWidgetManager.updateAppWidget(middle, remoteViews);
			appWidgetManager.updateAppWidget(large, remoteViews);
		}
		LogUtil.i(context, TAG, " updateWidget finish ");
	}

	/** 下载图片到widget目录 */
	private void downloadImage(final Context context, final ImageDatum datum) {
		// Skips entries that are already downloading or barred from download. It also does nothing
		// when available space is at or below 512000.
		if (datum == null || datum.isDownloading() || datum.isProhibitDownload()) {
			return;
		}
		if (DeviceUtil.getAvailableSpace() <= 500 * 1024) {
			return;
		}
		if (!NetUtil.isNetworkAvailable(context)) {
			mToast.toast(context, R.string.cannnot_connect_network,
					Toast.LENGTH_SHORT);
			return;
		}
		// Marked before the task starts so that redraws during the download do not start a second
		// one for the same entry; updateState clears the mark.
		datum.setDownloading(true);
		File dir = FileUtil.makeDir(Const.Dir.WIDGET);
		// Widget images are requested at display width by a third of display height, so 1080x1920
		// gives 1080x640. They are saved in the widget directory as the image id plus .jpg.
		String downloadUrl = String.format("http://static.wallpapers.example/wallpaper?imgid=%s&reso=%sx%s",
				datum.imageID, width, height / 3);
		final File set_wp_file = new File(dir.getAbsolutePath() + File.separator
				+ datum.imageID + ".jpg");
		WpDownloadTask wpDownloadTask = new WpDownloadTask(context, downloadUrl, set_wp_file.getAbsolutePath()){
			@Override
			protected void onPostExecute(byte[] result) {
				super.onPostExecute(result);
				if (result == null) {
					LogUtil.w(context, WidgetInfo.TAG, "download failed");
					datum.downloadFailedCountUp();
				}
				else {
					// A non-null result still counts as a failure if cache.getImageFile finds no
					// file for this id, because that is where updatePrimary and updateThumb read
					// from.
					File file = cache.getImageFile(datum.imageID);
					if (!file.exists()) {
						LogUtil.w(context, WidgetInfo.TAG, "download failed");
						datum.downloadFailedCountUp();
					}
				}
				// Runs on success and failure alike. It clears the downloading flag, and the
				// redraw then shows the image or tries again unless the entry is now barred.
				updateState(context, datum);
			}
		};
		wpDownloadTask.execute();
	}

	private void updateState(Context context, ImageDatum datum) {
		datum.setDownloading(false);
		updateWidget(context, NORMAL);
	}

	/** 把primary设置为下载的图片 */
	private void updatePrimary(final Context context, RemoteViews remoteViews) {
		// Shows the current image decoded to 400 by 400 density-scaled pixels (density 2 gives
		// 800x800) with power-of-two sampling, and hides the loading layout. A decode error leaves
		// the previous bitmap but still switches visibility.
		ImageDatum datum = getImageDatum(context);
		if(datum != null) {
		    File file = cache.getImageFile(datum.imageID);
			LogUtil.i(context, TAG, " updatePrimary " + file.getPath());
			if (file.exists()) {
				try {
					ImageDecoder decoder = new FileImageDecoder(file);
					float factor = DeviceUtil.getDisplayDensity(context);
					Bitmap bit = decoder.decode(new ImageSize((int) (400 * factor),
							(int) (400 * factor)),
							ImageDecoder.ImageScaleType.IN_SAMPLE_POWER_OF_2);
					remoteViews.setImageViewBitmap(R.id.primary, bit);
				} catch (IOException e) {
					e.printStackTrace();
				}
				remoteViews.setViewVisibility(R.id.primary, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.primary_linearlayout, View.GONE);
				return;
			}
		}
        //如果没有设置默认图
		int defResId = R.drawable.loading_thumb;
		remoteViews.setImageViewResource(R.id.primary, defResId);
		//更新可点击情况
		remoteViews.setViewVisibility(R.id.primary_linearlayout, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.primary, View.INVISIBLE);
		//图片不存在，且未禁止下载，再下载
		if (!checkDownloadProhibit(datum)) {
			downloadImage(context, datum);
		}else {
			//已禁止下载，就不再下载
			remoteViews.setViewVisibility(R.id.primary, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.primary_linearlayout, View.INVISIBLE);
		}
	}

	/** 更新单个缩略图及其选中标记 */
	private void updateThumb(Context c, RemoteViews remoteViews,
			int thumbId, boolean gray, int opt) {
		// Resolves the entry through the thumb's own index, which may sit on a different page than
		// the current image.
		ImageDatum datum = getImageDatum(c, thumbId);
		// View ids for the three thumbs and their three markers are reached by adding thumbId to
		// fixed base ids, so those ids must stay consecutive in the generated resources.
		int thumbTId = 2131625219 + thumbId;// 2131625219 为 R.id.thumb1
		int thumbBId = 2131625223 + thumbId;
		if(datum!=null) {
		    File file = cache.getImageFile(datum.imageID);
			LogUtil.i(c, TAG, " updateThumb " + file.getPath());
			if (file.exists()) {
				try {
					ImageDecoder decoder=new FileImageDecoder(file);
					float factor=DeviceUtil.getDisplayDensity(c);
					Bitmap bit=decoder.decode(new ImageSize((int)(150*factor),//选择150x150
							(int)(150*factor)), ImageDecoder.ImageScaleType.IN_SAMPLE_POWER_OF_2);
					remoteViews.setImageViewBitmap(thumbTId, bit);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The non-gray thumb is the one for the current image and has its marker shown;
				// gray thumbs hide the marker.
				if (gray){
					remoteViews.setViewVisibility(thumbBId,View.INVISIBLE);
				}
				else {
					remoteViews.setViewVisibility(thumbBId,View.VISIBLE);
				}
				return;
			}
		}
		// set loading imageview
		int imageId = imageId(thumbId);
		// The placeholder alternates by image index parity so neighbouring loading thumbs differ;
		// even indices use loading_thumb.
		int defResId = R.drawable.loading_thumb_odd;
		if (imageId % 2 == 0)
			defResId = R.drawable.loading_thumb;
		remoteViews.setImageViewResource(thumbTId, defResId);
		//图片不存在，且未禁止下载，再下载
		if (!checkDownloadProhibit(datum)) {
			downloadImage(c, datum);
		}

	}

	private boolean checkDownloadProhibit(ImageDatum datum) {
		return datum == null ? false : datum.isProhibitDownload();
	}

	/**更新底部三个缩略图*/
	private void updateThumbs(Context c, RemoteViews remoteViews, int opt) {
		// The thumbs show indices imageId(0..2). At stored index 0 they are 0, 1, 2 and thumb 0 is
		// current. Otherwise they are index-1, index, index+1 and the middle one is current, so
		// the marker moves to thumb 1.
		if (imageId() == 0) {
			updateThumb(c, remoteViews, 0, false, opt);
			updateThumb(c, remoteViews, 1, true, opt);
		}
		else {
			updateThumb(c, remoteViews, 0, true, opt);
			updateThumb(c, remoteViews, 1, false, opt);
		}
		updateThumb(c, remoteViews, 2, true, opt);
	}

	private void preDownloadImage(final Context context) {
		// thumbId 3 is one past the last thumb (stored 5 gives 7, stored 0 gives 3), so the image
		// after the visible ones is fetched ahead of time.
		ImageDatum next = getImageDatum(context, 3);
		if(next != null) {
			File file = cache.getImageFile(next.imageID);
			if (!file.exists()) {
				downloadImage(context, next);
			}
		}
	}

	private void updateButtons(RemoteViews remoteViews) {
		int resId = R.drawable.previous_black;
		if (imageId() == 0)
			resId = R.drawable.previous_black;
		remoteViews.setImageViewResource(R.id.prevPage, resId);
	}

	/** 链接widget各控件，响应点击事件 */
	private void linkViews(Context context, RemoteViews remoteViews) {
		Intent intent;
		PendingIntent pIntent;

		// The logo opens MainActivityForWidget directly; every other control sends an intent to
		// WidgetService.
		intent = new Intent(context, MainActivityForWidget.class);
		intent.setAction(ACTION_WIDGET_CLICK_LOGO);
		pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.logo, pIntent);

		ComponentName serviceName = new ComponentName(context,
				WidgetService.class);

		intent = new Intent(ACTION_WIDGET_CLICK_SETTING);
		intent.setComponent(serviceName);
		pIntent = PendingIntent.getService(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.setting, pIntent);

		intent = new Intent(ACTION_WIDGET_CLICK_SETWALLPAPER);
		intent.setComponent(serviceName);
		pIntent = PendingIntent.getService(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.setWallpaper, pIntent);

		intent = new Intent(ACTION_WIDGET_CLICK_PREVIEW);
		intent.setComponent(serviceName);
		pIntent = PendingIntent.getService(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.primary, pIntent);

		intent = new Intent(ACTION_WIDGET_CLICK_REFRESH);
		intent.setComponent(serviceName);
		pIntent = PendingIntent.getService(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.refresh, pIntent);

		intent = new Intent(ACTION_WIDGET_CLICK_PREV);
		intent.setComponent(serviceName);
		pIntent = PendingIntent.getService(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.prevPage, pIntent);

		intent = new Intent(ACTION_WIDGET_CLICK_NEXT);
		intent.setComponent(serviceName);
		pIntent = PendingIntent.getService(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.nextPage, pIntent);

		// Each thumb intent gets its own action with the thumb number appended. PendingIntents
		// with the same request code are matched by Intent.filterEquals, which ignores extras.
		// With one shared action, all thumbs would carry the same thumbId.
		for (int i = R.id.thumb1; i <= 2131625221; i++) {
			final int index = i - R.id.thumb1;
			intent = new Intent(ACTION_WIDGET_CLICK_THUMB + (index + 1));
			intent.setComponent(serviceName);
			intent.putExtra("thumbId", index);
			pIntent = PendingIntent.getService(context, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(i, pIntent);
		}
		LogUtil.i(context, TAG, "linkViews finish");
	}

	/**
	 * Returns the page for cacheId, or null. On null it starts updateImageList, so callers get
	 * null until a later redraw. It creates the cache first when none exists.
	 */
	private ImageDatum[] getImageData(Context c, int cacheId) {
		if (cache == null) {
			updateCache(c);
		}
		ImageDatum[] imagedata = cache.getImageData(cacheId);
		if (imagedata == null) {
			updateImageList(c, cacheId);
		}
		return imagedata;

	}

	public ImageDatum getImageDatum(Context c) {
		int cacheId = cacheId();
		ImageDatum[] imagedata = getImageData(c, cacheId);
		// The slot within the page: stored index 65 gives page 2, slot 5.
		return imagedata == null ? null : imagedata[imageIdOfCache()];
	}

	public ImageDatum getImageDatum(Context c, int thumbId) {
		int cacheId = cacheId(thumbId);
		ImageDatum[] imagedata = getImageData(c, cacheId);
		return imagedata == null ? null : imagedata[imageIdOfCache(thumbId)];

	}

	private void setImageId(int imageId) {
		// commit writes synchronously, so the updateWidget that callers run right after reads the
		// new index.
		pref.edit().putInt("ImageId", imageId).commit();
	}

	/**
	 * Kept in preferences, so the position survives process restarts; it defaults to 0.
	 */
	private int imageId() {
		return pref.getInt("ImageId", 0);
	}

	/**
	 * Maps thumbs 0 to 2 to image indices around the current one. Stored 0 is treated as 1 so the
	 * thumbs never start below 0: stored 0 gives 0, 1, 2 and stored 7 gives 6, 7, 8.
	 */
	private int imageId(int thumbId) {
		int id = imageId();
		if (id == 0) {
			id = 1;
		}
		return id - 1 + thumbId;
	}

	/**
	 * 30 images per page, matching the page size requested in updateImageList.
	 */
	private int cacheId() {
		return imageId() / 30;
	}

	private int cacheId(int thumbId) {
		return imageId(thumbId) / 30;
	}

	private int imageIdOfCache() {
		return imageId() % 30;
	}

	private int imageIdOfCache(int thumbId) {
		return imageId(thumbId) % 30;
	}
}
