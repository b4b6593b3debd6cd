/*
 * Abstract download handler for wallpaper files. It streams the response body into a temporary
 * file beside the target and reports progress to an optional dialog, then renames the temporary
 * file to the target only when the whole stream was read. sendInterruptMessage sets a flag that
 * the read loop checks after each chunk, which ends the download and deletes the partial file. A
 * download failure shows a toast.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.http.PoolingByteArrayOutputStream;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class WpAsyncFileDownloadHandler extends
		FileAsyncHttpResponseHandler {

	protected CustomAlertDialog wpDownloadingDialog;
	protected Context mContext;
	/**
	 * Set by sendInterruptMessage and read by the copy loop after each chunk is read.
	 */
	protected boolean cancelDownload = false;

	public WpAsyncFileDownloadHandler(Context context, File file) {
		super(file);
		mContext = context;
	}

	public WpAsyncFileDownloadHandler(Context context, String target) {
		super(context, target);
		mContext = context;
	}

	@Override
	public void onProgress(int page, int totalPages) {
		super.onProgress(page, totalPages);
		if (wpDownloadingDialog != null && wpDownloadingDialog.isShowing()) {
			// The float cast avoids integer division; for example, page 512000 of 1024000 gives
			// 50.
			int progress = (int) ((float) page / (float) totalPages * 100);
			wpDownloadingDialog.setProgressBarProgress(progress);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			File file) {
		ToastUtil.showToast(mContext, R.string.download_failed);
	}

	/**
	 * 杀死线程
	 */
	@Override
	protected void sendInterruptMessage() {
		super.sendInterruptMessage();
		cancelDownload = true;
	}

	@Override
	public void onInterrupt() {
		super.onInterrupt();
	}

	@Override
	protected byte[] getResponseData(HttpEntity entity) throws IOException,
			InterruptedException {
		if (entity != null) {
			PoolingByteArrayOutputStream buffer = new PoolingByteArrayOutputStream(
					mPool, (int) entity.getContentLength());

			byte[] tmp = null;
			InputStream instream = entity.getContent();

			long max = entity.getContentLength();
			// The temporary path is the target path plus "_temp", and any leftover file from an
			// earlier attempt is deleted first.
			File file = new File(String.format("%s%s", getTargetFile()
					.getPath(), "_temp"));
			if (file.exists()) {
				file.delete();
			}
			boolean isSuccess = false;
			FileOutputStream fos = new FileOutputStream(file);
			if (instream != null) {
				try {
					tmp = mPool.getBuf(1024);
					int count;
					int loaded = 0;
					while ((count = instream.read(tmp)) != -1) {
						// Cancelling throws InterruptedException, which the catch below swallows,
						// so isSuccess stays false and the partial file is deleted.
						if (cancelDownload
								|| Thread.currentThread().isInterrupted()) {
							buffer.close();
							fos.flush();
							fos.close();
							throw new InterruptedException();
						}
						loaded += count;
						fos.write(tmp, 0, count);
						// Progress is reported in bytes read against the content length, cast to
						// int.
						sendProgressMessage(loaded, (int) max);

					}
					isSuccess = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// keep the temp file only if the whole download went through
					try {
						// The temporary file replaces the target only after a complete, non-empty
						// read; otherwise it is deleted.
						if (isSuccess && file.length() > 0) {
							file.renameTo(getTargetFile());
						} else {
							file.delete();

						}
						mPool.returnBuf(tmp);
						if (buffer != null) {
							buffer.close();
						}
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The body is written to disk, not kept in memory, so this always returns null.
		return null;
	}
}
