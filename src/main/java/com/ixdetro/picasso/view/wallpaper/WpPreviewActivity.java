/*
 * Abstract full-screen wallpaper preview. A subclass supplies the layout through initLayout, which
 * must set mImgView and mScrollView, and then calls initImageData. The bean comes from the "key"
 * intent extra. Loading tries the bean's local file, then a cached temp file, then downloads into
 * that temp file behind a progress dialog. The decoded bitmap is downsampled to fit 4096×4096. The
 * image view's height is set to the display height with the aspect ratio kept, and the image is
 * scrolled so its middle is centred. The temp directory is pruned in the background before each
 * network load.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.CustomHorizontalScrollView;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.Header;

abstract public class WpPreviewActivity extends FragmentActivity {

	private static final String tag = WpPreviewActivity.class.getSimpleName();

	/**
	 * Upper bounds used to choose a sample size before decoding, not exact output sizes.
	 */
	private static final int BITMAP_MAX_W = 4096;
	private static final int BITMAP_MAX_H = 4096;

	protected WpBean mWpBean;
	protected ImageView mImgView;
	protected CustomHorizontalScrollView mScrollView;
	protected String mLargeImageURL;
	protected CustomAlertDialog mLoadingDialog;
	protected Bitmap mPreviewBitmap;
	protected int mDisplayWidth = 0;
	protected int mDisplayHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// initLayout runs before the display size and mWpBean are read, so a subclass cannot use
		// them inside initLayout.
		initLayout();

		mDisplayWidth = DeviceUtil.getDisplayW(this);
		mDisplayHeight = DeviceUtil.getDisplayH(this);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// Without extras mWpBean stays null, and initImageData then finishes the activity.
			mWpBean = (WpBean) mBundle.getSerializable("key");
		}
	}

	/**
	 * initialize the image data from the local file or the web
	 */
	public void initImageData() {
		if (mWpBean == null) {
			LogUtil.e(this, "WpBean is null");
			finish();
		} else {
			if (mWpBean.filePath == null) {
				// With no path supplied, the default wallpaper location for this id is used.
				mWpBean.filePath = WpWallpaperUtil.getWpPath(this, mWpBean.id);
			}
			// Falls back to the network only when the local file is missing or cannot be decoded.
			if (!loadBitmaoFromFile()) {
				// load bitmap from internet
				loadBitmapFromWeb();
			}
		}
	}

	/**
	 * get large image and load the large image to display
	 */
	private void loadBitmapFromWeb() {
		checkTempDirFiles(this);
		String tmpFileStr = WpWallpaperUtil.getTempWpPreviewPath(this,
				mWpBean.id);
		final File tmpFile = new File(tmpFileStr);
		// A cached preview from an earlier download is reused; its load result is not checked
		// here.
		if (tmpFile.exists()) {
			mWpBean.filePath = tmpFileStr;
			loadBitmaoFromFile();
		} else {
			// Asks for twice the display width at full display height, so a 1080×1920 screen
			// requests 2160×1920, leaving room for horizontal scrolling.
			mLargeImageURL = mWpBean.getWpUrl(this,
					DeviceUtil.getDisplayW(this) * 2,
					DeviceUtil.getDisplayH(this));

			LogUtil.i(tag, "previewImgURL: " + mLargeImageURL);
			if (mLargeImageURL == null) {
				ToastUtil.showToast(getApplicationContext(),
						R.string.load_failed);
				finish();
			} else {
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
						this);
				builder.setMessage(R.string.preview_image_loading);
				builder.setIsLoadingDialog(true);
				builder.setCancelable(true);
				mLoadingDialog = builder.show();

				AsyncHttpClient client = new AsyncHttpClient();
				client.get(
						WpPreviewActivity.this,
						mLargeImageURL,
						new FileAsyncHttpResponseHandler(tmpFile) {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									File file) {
								ToastUtil.showToast(getApplicationContext(),
										R.string.download_failed);
								LogUtil.i(tag, "onFailure file = "
										+ file.getAbsolutePath());

								dismissDialog(mLoadingDialog);

								finish();
							}

							@Override
							public void onProgress(int bytesWritten,
									int totalSize) {
								super.onProgress(bytesWritten, totalSize);
								// Division binds tighter than concatenation, so sizes appear as
								// whole kilobytes: 1,536,000 bytes shows as 1500Kb.
								mLoadingDialog
										.setMessage(getString(R.string.preview_image_loading)
												+ "\n"
												+ bytesWritten
												/ 1024
												+ "Kb"
												+ "/"
												+ totalSize
												/ 1024
												+ "Kb");
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, File file) {
								LogUtil.i(tag, "onSuccess file = "
										+ file.getAbsolutePath());
								// The downloaded file is the temp preview file, so later loads
								// reuse it.
								mWpBean.filePath = file.getAbsolutePath();
								loadBitmaoFromFile();

								dismissDialog(mLoadingDialog);
							}
						});
			}
		}
	}

	/**
	 * load the bitmap from the file of given filepath
	 * 
	 * @return whether the bitmap was loaded
	 */
	private boolean loadBitmaoFromFile() {
		// Returns false when the file is missing or cannot be decoded. An OutOfMemoryError
		// triggers a garbage collection and one more decode attempt.
		boolean result = false;
		File file = new File(mWpBean.filePath);
		if (file.exists()) {
			try {
				result = decodeBitmapFromFile(result, file);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oe) {
				oe.printStackTrace();
				System.gc();
				try {
					result = decodeBitmapFromFile(result, file);
				} catch (Error e) {
					e.printStackTrace();
				}
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private boolean decodeBitmapFromFile(boolean result, final File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only pass reads the dimensions without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mWpBean.filePath, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleX = width / (BITMAP_MAX_W * 1.0f);
		float scaleY = height / (BITMAP_MAX_H * 1.0f);
		// Uses the larger of the two overshoot ratios: a 6000×3000 image gives 1.46 and 0.73, so
		// 1.46 is used.
		float realScale = scaleY > scaleX ? scaleY : scaleX;
		LogUtil.i(tag, "imgW = " + width + " imgH = " + height);
		if (realScale > 1) {
			opts = new BitmapFactory.Options();
			// Truncates the ratio plus one, so 1.46 gives a sample size of 2 and the 6000×3000
			// image decodes to about 3000×1500.
			opts.inSampleSize = (int) (realScale + 1);
			LogUtil.i(tag, "in sample size = " + opts.inSampleSize);
			mPreviewBitmap = BitmapFactory.decodeFile(mWpBean.filePath, opts);
			if (mPreviewBitmap != null) {
				LogUtil.i(tag, "preview bitmap decode imgW = "
						+ mPreviewBitmap.getWidth() + " imgH = "
						+ mPreviewBitmap.getHeight());
			}
		} else {
			mPreviewBitmap = BitmapFactory.decodeFile(mWpBean.filePath);
			if (mPreviewBitmap != null) {
				LogUtil.i(tag, "preview bitmap imgW = "
						+ mPreviewBitmap.getWidth() + " imgH = "
						+ mPreviewBitmap.getHeight());
			}
		}
		// A null decode means the file is unreadable as an image, so it is deleted to keep later
		// loads from picking it up again. The Runnable runs synchronously on this thread.
		if (mPreviewBitmap == null) {
			new Runnable() {

				@Override
				public void run() {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.run();
			LogUtil.e(this, "bitmap is null will delete file");
		} else {
			// refresh layout params
			int preW = resetImageViewLayoutParams(mPreviewBitmap);
			mImgView.setImageBitmap(mPreviewBitmap);
			result = true;
			scrollToCenter(preW);
		}
		return result;
	}

	/**
	 * reset image view layout params
	 * 
	 * @param previewBitmap
	 *            preview bitmap
	 */
	private int resetImageViewLayoutParams(Bitmap previewBitmap) {
		int preW = 0;
		if (previewBitmap != null) {
			int previewH = mDisplayHeight;
			// Scales the bitmap to the display height: 3000×1500 on a 1920-pixel display gives a
			// ratio of 1.28 and a width of 3840.
			float ratio = previewH / (float) previewBitmap.getHeight();
			preW = (int) (previewBitmap.getWidth() * ratio);
			LinearLayout.LayoutParams mImgLP = new LinearLayout.LayoutParams(
					preW, previewH);
			mImgView.setLayoutParams(mImgLP);
		}
		return preW;
	}

	/**
	 * scroll to center if large than the mDisplayWidth
	 * 
	 * @param preW
	 *            width of the preview image
	 */
	private void scrollToCenter(int preW) {
		// scroll to the center
		LogUtil.i(this, "mDisplayWidth = " + mDisplayWidth + " width = " + preW);
		// Scrolls only when the image is wider than the screen; a width of 3840 on a 1080 display
		// starts at (3840 − 1080) / 2 = 1380.
		if (mDisplayWidth < preW) {
			int xStart = (preW - mDisplayWidth) / 2;
			LogUtil.i(this, "xStart = " + xStart);
			final int xx = xStart;
			// Posting the scroll defers it until the queued layout with the new params has had a
			// chance to run.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mScrollView.scrollTo(xx, 0);
				}
			}, 10);
		}
	}

	public void dismissDialog(CustomAlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * check wallpaper preview temporary directory and delete the five oldest
	 * files when more than ten are kept
	 */
	private void checkTempDirFiles(final Context context) {
		// Creates the directory on first use; otherwise a background task prunes it, excluding the
		// current bean's own temp file.
		final File tmpWpDir = new File(Const.Dir.TEMP_WP_PREVIEW);
		if (!tmpWpDir.exists()) {
			tmpWpDir.mkdirs();
		} else {
			new AsyncTaskNew<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					File[] files = tmpWpDir.listFiles(new FileFilter() {

						@Override
						public boolean accept(File pathname) {
							return !pathname.getAbsolutePath().equals(
									WpWallpaperUtil.getTempWpPreviewPath(
											context, mWpBean.id));
						}
					});
					// Sorts by modification time in ascending order, so the oldest files come
					// first.
					Arrays.sort(files, new Comparator<File>() {
						@Override
						public int compare(File lhs, File rhs) {
							return lhs.lastModified() < rhs.lastModified() ? -1
									: lhs.lastModified() > rhs.lastModified() ? 1
											: 0;
						}
					});
					// With more than ten files the five oldest are deleted, so 12 files leave 7.
					if (files.length > 10) {
						try {
							for (int i = 0; i < 5; i++) {
								files[i].delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					LogUtil.i(tag, "files length = " + files.length);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * initialize layout
	 */
	abstract protected void initLayout();
}
