package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the APK at mDownloadURL into Const.Dir.LOCAL_APK/mLocalFileStr, publishing progress in percent.
 * The result is Const.OP.SUCC or one of the codes the subclasses show: 257 storage not mounted, 258 network
 * error, 259 I/O error, 272 cancelled, 279 not enough space.
 */
public abstract class ApkDownloadBaseTask extends AsyncTaskNew<Void, Integer, Integer> {
	public static final int SDCARD_NOT_MOUNTED = 257;
	public static final int NETWORK_ERROR = 258;
	public static final int IO_ERROR = 259;
	public static final int CANCELLED = 272;
	public static final int NO_SPACE = 279;

	protected Context mContext;
	protected String mDownloadURL;
	protected String mLocalFileStr;
	/** true: download again over a file of the same name; false: a complete file already there is kept. */
	protected boolean mCoverOldFile = true;
	private InterruptedListener mInterruptedListener;

	protected void setInterruptedListener(InterruptedListener listener) {
		mInterruptedListener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (!DeviceUtil.isSDCardMounted()) {
			return SDCARD_NOT_MOUNTED;
		}
		mLocalFileStr = FileUtil.getFileNameOfUrl(mDownloadURL);
		File dir = FileUtil.makeDir(Const.Dir.LOCAL_APK);
		File target = new File(dir, mLocalFileStr);
		if (!mCoverOldFile && target.exists() && target.length() > 0) {
			return Const.OP.SUCC;
		}
		File temp = new File(dir, mLocalFileStr + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = NetUtil.getHttpConnectionProxy(mContext, mDownloadURL);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return interrupted(NETWORK_ERROR);
			}
			long total = conn.getContentLength();
			if (total > 0 && !DeviceUtil.hasEnoughSpace(total)) {
				return interrupted(NO_SPACE);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (isCancelled()) {
					return interrupted(CANCELLED);
				}
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					publishProgress((int) (done * 100 / total));
				}
			}
			out.close();
			out = null;
			if (!temp.renameTo(target)) {
				return interrupted(IO_ERROR);
			}
			publishProgress(100);
			return Const.OP.SUCC;
		} catch (IOException e) {
			LogUtil.e(this, "doInBackground", e.toString());
			return interrupted(in == null ? NETWORK_ERROR : IO_ERROR);
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			temp.delete();
		}
	}

	private int interrupted(int code) {
		if (mInterruptedListener != null) {
			mInterruptedListener.hasInterrupted();
		}
		return code;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
