/*
 * Downloads one URL on a background thread into an id-named ".temp" file, resuming from that
 * file's length with an HTTP Range header. When the transfer completes, it renames the file to its
 * final name and, for down types 2 and 3, unzips it into a fixed directory. doInBackground passes
 * a result code to onPostExecute, which maps it to a listener callback: -1, an interrupt or a
 * stored error go to errorDownload, -100 and -103 go to networkException, and -101 or a byte count
 * go to finishDownload. Progress flows from ProgressReportingRandomAccessFile through
 * publishProgress into onProgressUpdate, which sets size, percent and speed fields; the copy loop
 * reads the speed back to detect stalls. Cancelling sets mInterrupt, which stops the copy loop
 * between buffers.
 */
package com.ixdetro.picasso.download;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.error.FileAlreadyExistException;
import com.ixdetro.picasso.error.NoMemoryException;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask extends 
	AsyncTaskNew<Void, Integer, Integer> {
	
	private static final int BUFFER_SIZE = 4096;
	
	/**
	 * Milliseconds the measured speed may stay at zero during copying before the loop stops with a
	 * ConnectTimeoutException.
	 */
	private static final int TIME_OUT = 30 * 1000;
	
	/**
	 * Only set for NoMemoryException; any non-null value sends onPostExecute to errorDownload.
	 */
	private Throwable error = null;
	
	private DownloadTaskListener listener;
	// Output streams used with saving downloaded file to internal or SD
	// card.
	private RandomAccessFile outputStream;
	private Context mContext;
	private String mId;
	private String mName;
	private String mImageUrl;
	private String mZipUrl;
	private int mFlag;
	private int mDownType;
	private long mNetworkSpeed;

	/**
	 * Full length of the remote file, taken from the first connection's Content-Length, so -1 when
	 * the server omits it; it stays the full length when resuming.
	 */
	private long mTotalSize; // total File size of download

	/**
	 * Set only by onCancelled and polled by download and copy; onPostExecute treats it as a
	 * failure.
	 */
	private boolean mInterrupt = false;
	/**
	 * One-shot marker telling onCancelled to keep the partial temp file for a later resume;
	 * onCancelled clears it again.
	 */
	private boolean mIsPause = false;
	private File mTempFile;
	private File mFile;
	/************** for recorder *****************/
	private long mTotalTime;
	private long mPreviousTime;
	/**
	 * Bytes already in the temp file when a resumed download started; added to the session count
	 * for size and percent.
	 */
	private long mPreviousFileSize;
	private long mDownloadPercent; 
	private long mDownloadSize;
	/**
	 * Next percent threshold at which updateProcess fires; it rises by 7 per notification and is
	 * capped at 100.
	 */
	private long mProgressMsg = 0;

	public DownloadTask(Context paramContext, String id, String name, String imgUrl, String url,String path,int flag,int downType,DownloadTaskListener listener) {//url是下载链接
		this.mContext = paramContext;
		this.mId = id;
		this.mName = name;
		this.mImageUrl = imgUrl;
		this.mZipUrl = url;
		this.mFlag = flag;
		this.mDownType = downType;
		this.listener = listener;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// apk 类型的下载保存为 .apk 文件
		if(downType == 17||
		   downType == 21||
		   downType == 26)
		{
			mFile = new File(path, id + ".apk");
		}else{
			mFile = new File(path, id);
		}
		
		mTempFile = new File(path, id + ".temp");// 没下载完成的文件
	}

	public String getId() {
		return mId;
	}
	public String getName(){
		return mName;
	}
	public String getImgUrl(){
		return mImageUrl;
	}
	public String getUrl(){
		return mZipUrl;
	}
	public int getFlag(){
		return mFlag;
	}
	
	public int getDownType(){
		return mDownType;
	}

	public boolean isInterrupt() {
		return mInterrupt;
	}

	public long getDownloadPercent() {
		return mDownloadPercent;
	}

	public long getDownloadSize() {
		// Session bytes plus bytes kept from an earlier attempt, e.g. 500 + 1000 = 1500.
		return mDownloadSize + mPreviousFileSize;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public long getDownloadSpeed() {
		return mNetworkSpeed;
	}

	public long getTotalTime() {
		return mTotalTime;
	}

	public DownloadTaskListener getListener() {
		return this.listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// Start time for mTotalTime and therefore for the speed figure.
		mPreviousTime = System.currentTimeMillis();
		if (this.listener != null)
			this.listener.preDownload(this);
	}
	
	// 2 解压到 LW 目录，3 解压到 SL 目录
	private void unZipFile(String id, int metaTypeLv2) {
		// Any type other than 2 or 3 leaves the renamed file where it is.
		if (metaTypeLv2 == 2) {
			File zipFile = new File(Const.Dir.TEMP_LW, id);
			File unZipFile = new File(Const.Dir.LOCAL_LW, id);
			if (!unZipFile.exists()) {
				unZipFile.mkdirs();
			}
			unZipFile(zipFile.getAbsolutePath(), unZipFile.getAbsolutePath());
		} else if (metaTypeLv2 == 3) {
			File zipFile = new File(Const.Dir.TEMP_SL, id);
			File unZipFile = new File(Const.Dir.LOCAL_SL, id);
			if (!unZipFile.exists()) {
				unZipFile.mkdirs();
			}
			unZipFile(zipFile.getAbsolutePath(), unZipFile.getAbsolutePath());
		}
	}
	/**
	 * Extracts into the target directory, then deletes the archive, so a second call for the same
	 * id finds no zip.
	 */
	private void unZipFile(String zipPath,String unZipPath) {

		FileUtil.unZip(zipPath, unZipPath);
		File zip = new File(zipPath);
		if (zip.exists()) {
			zip.delete();
		}
	}

	
	@Override
	protected Integer doInBackground(Void... paramArrayOfParams) {

		int result;

		try {
			result = download();
			// An interrupted or failed transfer must not be renamed, so the partial temp file
			// remains for a resume, or for onCancelled to delete.
			if(result == -1 || mInterrupt || error != null)
			{   
				return result;
			}
			if(result == -100 || result == -101 || result == -103)
			{
				return result;
			}
			// Reaching here means the byte count matched the total or the total was unknown, so
			// the temp file takes the final name.
			mTempFile.renameTo(mFile);// complete go
			
			unZipFile(getId(), getDownType());
			LogUtil.i(this, "doInBackground", "result=="+result);

		} catch (NetworkErrorException e) {
			e.printStackTrace();
			LogUtil.i(this, "doInBackground", "NetworkErrorException");
			result = -100;
		} catch (FileAlreadyExistException e) {
			e.printStackTrace();
			LogUtil.i(this, "doInBackground", "FileAlreadyExistException");
			result = -101;
		} catch (NoMemoryException e) {
			e.printStackTrace();
			LogUtil.i(this, "doInBackground", "NoMemoryException");
			error = e;
			// -102 is the only code paired with a stored error, and that error is what sends it to
			// errorDownload in onPostExecute.
			result = -102;
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.i(this, "doInBackground", "IOException");
			result = -103;
		}catch (Exception e) {
			e.printStackTrace();
			result = -103;
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

		// Two values come only from download's publishProgress(0, total) and carry the total size;
		// single values come from the writer and carry the bytes written this session.
		if (progress.length > 1) {
			mTotalSize = progress[1];
			
			// A total of -1 means the server gave no content length; it is reported as an error at
			// once while the transfer itself continues.
			if (mTotalSize == -1 && this.listener != null)
				this.listener.errorDownload(this, error, -1);
		} else {
			mTotalTime = System.currentTimeMillis() - mPreviousTime;
			mDownloadSize = progress[0];
			
			if (mTotalSize == 0)
				return;

            // Example: 1000 bytes kept from before, 500 new, total 3000 gives (500 + 1000) * 100 /
            // 3000 = 50.
            mDownloadPercent = (mDownloadSize + mPreviousFileSize)  * 100 / mTotalSize;
            if(mTotalTime == 0)
            	return;
			// Bytes per millisecond for this session only, e.g. 500 bytes in 250 ms gives 2;
			// integer division yields 0 below 1 byte per ms, which copy treats as a stall.
			mNetworkSpeed = (mDownloadSize) / mTotalTime;

			// Throttles callbacks: the first update fires and sets the threshold to 7, the next
			// fires only once the percent passes 7 and moves it to 14, and so on.
			if (mProgressMsg == 0 || mDownloadPercent > mProgressMsg) {
				mProgressMsg = mProgressMsg + 7;
				if (mProgressMsg >= 100)
					mProgressMsg = 100;
				if (this.listener != null)
					this.listener.updateProcess(this);
			}
		}
	}

	protected void onPostExecute(Integer result) {
		LogUtil.i(this, "onPostExecute", "result = "+result);
		// NoMemoryException reaches this branch through error, and so does any run cancelled
		// through mInterrupt.
		if (result == -1 || mInterrupt || error != null) {
			if (error != null)
				LogUtil.w(this, "onPostExecute", "Download failed."
						+ error.getMessage());
			if (this.listener != null)
				this.listener.errorDownload(this, error, result);
			return;
		}else{
			switch (result) {
			case -103:
				LogUtil.w(this, "onPostExecute", "EXCEPTION_IO");
				if (this.listener != null)
					this.listener.networkException(this);
				break;
			case -100: {
				LogUtil.w(this, "onPostExecute", "EXCEPTION_NETWORK");
				if (this.listener != null)
					this.listener.networkException(this);
			}
				break;
			// An existing complete file counts as a finished download.
			case -101: {
				if (this.listener != null) {
					LogUtil.i(this, "onPostExecute", "file already exist");
					this.listener.finishDownload(this);
				}

			}
				break;
			// A byte count returned by download ends up here.
			default:
				if (this.listener != null) {
					LogUtil.i(this, "onPostExecute",
							"listener.finishDownload");
					this.listener.finishDownload(this);
				}
				break;
			}
			
		}
	}
	/**
	 * Call with true before cancelling to keep the temp file for a later resume.
	 */
	public void setIsPause(boolean isPause){
		this.mIsPause = isPause;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.mInterrupt = true;
		LogUtil.i("downloadFileTest", "mInterrupt="+mInterrupt);
		// Only these down types clean up their temp file on cancel; other types always keep it.
		if(mDownType == 2||
		   mDownType == 3||
		   mDownType == 21||
		   mDownType == 17)
		{
			LogUtil.i("downloadApk", mDownType+" is Canceled");
			if(this.mIsPause){
				this.mIsPause = false;
				LogUtil.i("downloadApk", mDownType+" is paused");
			}else{
				if(mTempFile != null && mTempFile.exists())
				{
					mTempFile.delete();
					LogUtil.i("downloadApk", mDownType+" is deleted");
				}
				else
				{
					LogUtil.i("downloadApk", mDownType+" is not exists");
				}
			}
		}
	}

	/**
	 * Returns the bytes copied this session, 0 if interrupted before copying, or -1 from copy when
	 * a stream is missing; failures surface as exceptions that doInBackground turns into result
	 * codes.
	 */
	private int download() throws NetworkErrorException, IOException,
			FileAlreadyExistException, NoMemoryException, ClientProtocolException {
		int result = 0;
		InputStream is = null;
		LogUtil.w(this, "download", "totalSize: " + mTotalSize);

		if (!NetUtil.isNetworkAvailable(mContext)) {
			throw new NetworkErrorException("Network blocked.");
		}

		if (this.mInterrupt)
			return result;

		LogUtil.w(this, "mZipUrl","mZipUrl=="+mZipUrl);
		HttpURLConnection connection = (HttpURLConnection) NetUtil.getHttpConnectionProxy(mContext,mZipUrl);
		
		// Read before any Range header is set, so it is the full file length.
		mTotalSize = connection.getContentLength();

		// Treats a final file as complete by length alone, and throws so that doInBackground
		// returns -101.
		if (mFile.exists() && mTotalSize == mFile.length()) {
			LogUtil.w(this, "download",
					"Output file already exists. Skipping download.");
			throw new FileAlreadyExistException(
					"Output file already exists. Skipping download.");
		}
		if (mTempFile.exists()) {
			// continue download
			if (connection != null)
				connection.disconnect();
			// A fresh connection is needed because a request header must be set before connecting,
			// and the first connection has already been queried for its length.
			connection = (HttpURLConnection) NetUtil.getHttpConnectionProxy(mContext,mZipUrl);
			connection.setRequestProperty("Range", "bytes=" + mTempFile.length() + "-");

			mPreviousFileSize = mTempFile.length();
			if (this.mInterrupt)
				return result;
			LogUtil.w(this, "download", "File is not complete, download now.");
			LogUtil.w(this, "download",
					"File length:" + mTempFile.length() + " totalSize:"
							+ mTotalSize);
		}

		long storage = DeviceUtil.getAvailableSpace();
		LogUtil.w(this, "download", "storage:" + storage + " totalSize:"
				+ mTotalSize);

		// Only the missing bytes must fit, e.g. a total of 3000 with 1000 already in the temp file
		// needs 2000 free.
		if (mTotalSize - mTempFile.length() > storage) {
			throw new NoMemoryException("SD card no memory.");
		}

		outputStream = new ProgressReportingRandomAccessFile(mTempFile, "rw");
		// Tells onProgressUpdate the total; the int cast limits this to lengths that fit in an
		// int.
		publishProgress(0, (int) mTotalSize);
		is = connection.getInputStream();
		LogUtil.w(this, "------mTempFile","mTempFile:"+mTempFile.getAbsolutePath()+"==="+mTempFile.length());
		result = copy(is, outputStream);

		LogUtil.w(this, "------bytesCopied", "bytesCopied:" + result);

		// A short copy throws unless the length was unknown or the task was cancelled.
		if ((result + this.mPreviousFileSize != mTotalSize)
				&& mTotalSize != -1 && !mInterrupt) {
			throw new IOException("Download incomplete: " + result + " != "
					+ mTotalSize);
		}
		LogUtil.w(this, "download", "Download completed successfully.");

		if (connection != null)
			connection.disconnect();

		return result;
	}

	/**
	 * Wraps the temp file so that each write publishes the running byte count for this session,
	 * which drives onProgressUpdate.
	 */
	private final class ProgressReportingRandomAccessFile extends
			RandomAccessFile {
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);
		}

		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			super.write(buffer, offset, count);
			progress += count;
			publishProgress(progress);
		}

	}

	private int copy(InputStream is, RandomAccessFile os) throws IOException,NetworkErrorException {
		

		if (is == null || os == null)
			return -1;

		byte[] buffer = new byte[BUFFER_SIZE];
		BufferedInputStream in = new BufferedInputStream(is, BUFFER_SIZE);
		int count = 0, n = 0;
		long errorBlockTimePreviousTime = -1;
		
		LogUtil.w(this, "copy", "length="+os.length());
		LogUtil.i(this,"will in");
		try {
			// Appends after the bytes already in the temp file, matching the Range start requested
			// earlier.
			os.seek(os.length());
			while (!mInterrupt) {
				/************* Read file *************/
				n = in.read(buffer, 0, BUFFER_SIZE);
				if (n == -1) {
					 LogUtil.i(this,"downloadFileTest len = "+n);
					break;
				}

				/************* Write file *************/
				if (count > mTotalSize) {
					// More bytes than the full length means the response cannot be the expected
					// file, so the temp file is discarded.
					mTempFile.delete();
					throw new IOException(count + " > " + mTotalSize);
				}
				os.write(buffer, 0, n);
				count += n;
				 LogUtil.e(this, "downloadFileTest","count="+count+" total size = "+mTotalSize);
				 
				 // Checked after every buffer, so losing the network ends the copy with result
				 // -100.
				 if (!NetUtil.isNetworkAvailable(mContext)) {
						in.close();
						throw new NetworkErrorException("Network blocked.");
					}
				 
				 // onProgressUpdate updates mNetworkSpeed, so a zero reading that lasts past
				 // TIME_OUT ends the copy; ConnectTimeoutException is an IOException and becomes
				 // -103.
				 if(mNetworkSpeed==0)
				 {
					 if(errorBlockTimePreviousTime>0)
					 {
						 if(System.currentTimeMillis()-errorBlockTimePreviousTime>TIME_OUT)
						 {
							 in.close();
							 throw new ConnectTimeoutException("connection time out.");

						 }
					 }else
					 {
						 errorBlockTimePreviousTime = System.currentTimeMillis();
					 }
					 
				 }else
				 {
					 // Any nonzero speed resets the stall timer.
					 errorBlockTimePreviousTime = -1;
				 }

			}
		} finally {
			// Each close is tried on its own, so one failure does not skip the others.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (os != null)
					os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Bytes from this session only; download adds mPreviousFileSize when checking
		// completeness.
		return count;
	}
}
