/*
 * Downloads one URL into a local file on a background thread and reports progress and outcome to a
 * DownloadTaskListener. download opens a connection and skips the transfer when the target already
 * has the reported length. When a .temp file is present it resumes with a Range header; it then
 * checks free space and has copy stream the body into the temp file through
 * ProgressReportingRandomAccessFile, whose writes call publishProgress. onProgressUpdate turns
 * those byte counts into a percentage and a speed. onPostExecute maps the integer result, a byte
 * count or a negative code, to errorDownload, networkException or finishDownload. Each new task
 * replaces the static sInstance.
 */
package com.ixdetro.transferliveapp.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdetro.picasso.error.FileAlreadyExistException;
import com.ixdetro.picasso.error.NoMemoryException;
import com.ixdetro.transferliveapp.util.DeviceUtil;
import com.ixdetro.transferliveapp.util.NetUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 文件下载
 *
 */
public class DownloadTask extends AsyncTask<Void, Integer, Integer>{
    private static final String tag = "DownloadTask";
    /**
     * Milliseconds that copy tolerates a computed speed of 0 before it throws a timeout.
     */
    private static final int TIME_OUT = 30000;
    /**
     * Byte size of both the read buffer and the BufferedInputStream buffer in copy.
     */
    private static final int BUFFER_SIZE = 4096;

    /**网络异常**/
    public static final int EXCEPTION_NETWORK = -100;
    /**文件已经存在**/
    public static final int EXCEPTION_FILE_ALREADY_EXIST = -101;
    /**没有可用存储空间**/
    public static final int EXCEPTION_NO_MEMORY = -102;
    /**IO 异常**/
    public static final int EXCEPTION_IO = -103;

    /**
     * Holds the most recently constructed task so TLActivity can cancel it; constructing another
     * task overwrites it even while an earlier one is still running.
     */
    public static DownloadTask sInstance = null;

    private Context mContext = null;
    //下载链接
    private String mDownloadURL = null;
    //存储文件
    private File mFile = null;
    //临时文件
    private File mTempFile = null;
    //输出数据流
    private RandomAccessFile outputStream = null;
    //下载监听
    private DownloadTaskListener listener = null;
    /**
     * Only NoMemoryException is stored here; when it is non-null, onPostExecute reports
     * errorDownload instead of switching on the result code.
     */
    private Throwable error = null;
    //是否中断下载
    private boolean mInterrupt = false;
    //是否暂停
    private boolean mIsPause = false;
    //下载进度
    private long mDownloadPercent = 0;
    /**
     * Last percentage sent to the listener, so updateProcess fires only when the whole-number
     * percentage changes.
     */
    private long mOldDownloadPercent = 0;
    //之前已下载的大小
    private long mPreviousFileSize = 0;
    /**
     * Set in onPreExecute; the elapsed time used for speed and mTotalTime is measured from here.
     */
    private long mPreviousTime = 0;
    //文件总大小
    private long mTotalSize = 0;
    //文件下载大小
    private long mDownloadSize = 0;
    //网络速度 kb
    private long mNetworkSpeed = 0;
    //总共耗时(ms)
    private long mTotalTime = 0;
    //进度条消息
    private long mProgressMsg = 0;

    /**
     * 构造函数
     * @param context
     * @param downloadURL 下载链接
     * @param targetFilePath 下载目标
     * @param listener 下载监听
     */
    public DownloadTask(Context context, String downloadURL, String targetFilePath, DownloadTaskListener listener) {
        super();
        sInstance = DownloadTask.this;
        this.mContext = context;
        this.mDownloadURL = downloadURL;
        this.listener = listener;
        this.mFile = new File(targetFilePath);
        // The partial data lives next to the target under a .temp suffix, for example app.apk
        // becomes app.apk.temp.
        this.mTempFile = new File(targetFilePath + ".temp");

        //如果文件夹不存在，且是文件，自动创建。
        if(this.mFile.isFile()){
            File dirPath = this.mFile.getParentFile();

            if (!dirPath.exists()) {
                this.mFile.getParentFile().mkdirs();
            }
        }

        //把缓存文件删除。
        if(this.mTempFile.exists()){
            // Deleting a leftover temp file here means a newly constructed task starts from byte
            // 0.
            this.mTempFile.delete();
        }
    }

    //----------------------public------------------------------

    /**
     * 获取下载URL
     * @return
     */
    public String getUrl(){return mDownloadURL;}

    /**
     * 是否停止下载
     * @return
     */
    public boolean isInterrupt(){return mInterrupt;}

    /**
     * 获取下载百分比
     * @return
     */
    public long getDownloadPercent(){
        return mDownloadPercent;
    }

    /**
     * 获取已下载大小
     * @return
     */
    public long getDownloadSize(){
        // Adds the bytes from an earlier session to those written in this one, the same sum used
        // as the percentage numerator.
        return mDownloadSize + mPreviousFileSize;
    }

    /**
     * 获取文件总大小
     * @return
     */
    public long getTotalSize(){
        return mTotalSize;
    }

    /**
     * 获取下载速度 kb
     * @return
     */
    public long getDownloadSpeed(){
        return mNetworkSpeed;
    }

    /**
     * 获取总共耗时
     * @return
     */
    public long getTotalTime(){
        return mTotalTime;
    }

    /**
     * 获取下载监听
     * @return
     */
    public DownloadTaskListener getListener(){
        return listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so preDownload is always the first listener
        // callback.
        this.mPreviousTime = System.currentTimeMillis();

        if(listener != null){
            listener.preDownload(this);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            //下载文件
            int result = download();
            // -1 means copy received no stream. Interrupted runs, a stored error, or a listed
            // negative code also return early and skip the rename, so only a complete run moves
            // the temp file to the target name.
            if(result == -1) {
                return result;
            } else if(mInterrupt == true) {
                return result;
            }else if(error != null){
                return result;
            }else if(result == EXCEPTION_NETWORK || result == EXCEPTION_FILE_ALREADY_EXIST || result == EXCEPTION_IO){
                return result;
            }else{
                //重命名缓存文件
                mTempFile.renameTo(mFile);

                Log.i(tag, "doInBackground result==" + result);
                return result;
            }
        } catch (NetworkErrorException e) {
            e.printStackTrace();
            Log.i(tag, "doInBackground NetworkErrorException");
            return EXCEPTION_NETWORK;
        } catch (FileAlreadyExistException e) {
            // A target that is already complete becomes a result code, which onPostExecute treats
            // as a finished download at 100 percent.
            e.printStackTrace();
            Log.i(tag, "doInBackground FileAlreadyExistException");
            return EXCEPTION_FILE_ALREADY_EXIST;
        } catch (NoMemoryException e){
            e.printStackTrace();
            Log.i(tag, "doInBackground NoMemoryException");
            // Storing the exception makes onPostExecute take its errorDownload branch with
            // EXCEPTION_NO_MEMORY.
            error = e;
            return EXCEPTION_NO_MEMORY;
        } catch (IOException e) {
            // ConnectTimeoutException from copy is an IOException, so a stalled transfer also ends
            // here as EXCEPTION_IO.
            e.printStackTrace();
            Log.i(tag, "doInBackgroun IOException");
            return EXCEPTION_IO;
        } catch (Exception e) {
            e.printStackTrace();
            return EXCEPTION_IO;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Two values come from the first call in download, carrying 0 and the total size. One
        // value is the running byte count for this session, sent by
        // ProgressReportingRandomAccessFile.
        if(values.length > 1){ //初始化
            this.mTotalSize = values[1];

            //无法获取文件大小时通知出错。
            if (this.mTotalSize == -1) {
                // getContentLength returns -1 when the server sends no length; the listener is
                // told, but the transfer keeps running.
                if (listener != null) {
                    listener.errorDownload(this, error, -1);
                }
            }
        }
        else{
            this.mTotalTime = System.currentTimeMillis() - this.mPreviousTime;
            this.mDownloadSize = values[0];
            if(this.mTotalSize != 0) {
                // Example: 1,000 bytes from an earlier session plus 500 now, over a total of
                // 2,000, gives (1500 * 100) / 2000 = 75. A total of 0 skips this step and so
                // avoids dividing by zero.
                this.mDownloadPercent = (this.mDownloadSize + this.mPreviousFileSize) * 100 / this.mTotalSize;

                // The speed is integer bytes divided by milliseconds and is read as KB/s; only
                // bytes from this session count. For example, 500 bytes in 1,000 ms gives 0, which
                // copy counts toward its stall timeout.
                if(this.mTotalTime != 0){
                    //计算下载速度。
                    this.mNetworkSpeed = this.mDownloadSize / this.mTotalTime;
                    //byte/ms = kb/s  下载进度更新

                    if(this.mDownloadPercent != this.mOldDownloadPercent){
                        if(listener!= null)
                            listener.updateProcess(this);
                    }

                    this.mOldDownloadPercent = this.mDownloadPercent;
                }

            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.i(tag, "onPostExecute result = " + result);
        // A -1 result or a set interrupt flag goes to errorDownload with whatever error holds,
        // which may be null.
        if (result == -1 || mInterrupt == true) {
            if(error != null) {
                Log.w(tag, "onPostExecute Download failed."  + error.getMessage());
            }
            if(listener != null){
                listener.errorDownload(this, error, result);
            }
            return;
        }
        if(error != null){
            Log.w(tag, "onPostExecute Download failed."  + error.getMessage());
            if(listener != null) {
                listener.errorDownload(this, error, result);
            }
        }else{
            // With no stored error, a negative code selects a specific callback and any other
            // value counts as success.
            switch (result){
                case EXCEPTION_NETWORK:
                    Log.w(tag, "onPostExecute EXCEPTION_NETWORK");
                    if(listener != null){
                        listener.networkException(this);
                    }
                    break;
                case EXCEPTION_FILE_ALREADY_EXIST:
                    // The final progress and finish callbacks are sent only when a listener is
                    // set.
                    if(listener != null){
                        Log.i(tag, "onPostExecute file already exist");
                        mDownloadPercent = 100;
                        listener.updateProcess(this);
                        listener.finishDownload(this);
                    }
                    break;
                // An IO failure, including a stall timeout, is reported to the listener as a
                // network exception.
                case EXCEPTION_IO:
                    Log.w(tag, "onPostExecute EXCEPTION_IO");
                    if(listener != null){
                        listener.networkException(this);
                    }
                    break;
                // Any other result is the byte count of a finished download; the percentage is
                // forced to 100 before the final updateProcess.
                default:
                    if(listener != null){
                        Log.i(tag, "onPostExecute listener.finishDownload");
                        mDownloadPercent = 100;
                        listener.updateProcess(this);
                        listener.finishDownload(this);
                    }
                    break;


            }


        }
    }

    /**
     * 是否被暂停
     *
     * @param isPause
     */
    public void setIsPause(boolean isPause) {
        // Must be set before cancelling so that onCancelled keeps the temp file instead of
        // deleting it.
        this.mIsPause = isPause;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mInterrupt = true;
        Log.i(tag, "mInterrupt=" + mInterrupt);
        // The pause flag is used once: a paused task keeps its temp file and clears the flag,
        // while any other cancellation deletes the partial file.
        if(mIsPause){
            mIsPause = false;
        }else{
            if(mTempFile != null && mTempFile.exists()){
                mTempFile.delete();
            }
        }
    }

    /**
     * @return 本次下载的字节数
     * @throws NetworkErrorException
     * @throws IOException 表示有异常
     * @throws FileAlreadyExistException
     * @throws NoMemoryException
     */
    private int download() throws NetworkErrorException, IOException, FileAlreadyExistException, NoMemoryException {
        // Stays 0 when the task is interrupted before copying, so those paths return 0.
        int fileLength = 0;
        Log.w(tag, "download totalSize: " + mTotalSize);

        // 判断网络状态。
        if (!NetUtil.isNetworkAvailable(this.mContext)) {
            // 网络不可用。
            throw new NetworkErrorException("Network blocked.");
        }

        // 开始下载
        if (mInterrupt) {
            return fileLength;
        }
        Log.w(tag, "mDownloadURL mDownloadURL==" + mDownloadURL);
        HttpURLConnection urlConnection = (HttpURLConnection) NetUtil.getHttpConnectionProxy(this.mContext, mDownloadURL);

        // Taken from the first connection; this full length stays the total even when a range
        // request follows.
        this.mTotalSize = urlConnection.getContentLength();

        // 如果文件已经存在。
        if (this.mFile.exists() && this.mTotalSize == this.mFile.length()) {
            // 文件已经存在
            Log.w(tag, "download Output file already exists. Skipping download.");
            // A target whose length equals the reported size is treated as complete; a size of -1
            // can never equal a real file length.
            throw new FileAlreadyExistException("Output file already exists. Skipping download.");
        }

        // 临时文件已存在，从断点继续下载
        if (this.mTempFile.exists()) {
            if (urlConnection != null) {
                // The first connection is dropped and a new one opened so that the Range header
                // can be set before the request is sent.
                urlConnection.disconnect();
            }
            // 文件没有下载完毕。重新下载
            urlConnection = (HttpURLConnection) NetUtil.getHttpConnectionProxy(this.mContext, mDownloadURL);

            // Example: a 4,096-byte temp file sends bytes=4096-, so the server is asked for the
            // rest and mPreviousFileSize becomes 4096.
            urlConnection.setRequestProperty("Range", "bytes=" + this.mTempFile.length() + "-"); // Set byte range

            this.mPreviousFileSize = this.mTempFile.length();

            if (mInterrupt)
                return fileLength;

            Log.w(tag, "download File is not complete, download now.");
            Log.w(tag, "download File length:" + this.mTempFile.length() + " totalSize:" + this.mTotalSize);
        }

        // 检查剩余存储空间。
        long storage = DeviceUtil.getAvailableSpace();

        // 剩余空间不足时抛出异常。
        Log.w(tag, "download storage:" + storage + " totalSize:" + this.mTotalSize);
        // Only the part still missing must fit: a 10 MB total with 4 MB already in the temp file
        // needs 6 MB free, or NoMemoryException is thrown.
        if (this.mTotalSize - this.mTempFile.length() > storage) {
            throw new NoMemoryException("SD card no memory.");
        }
        //生成缓存文件。
        this.outputStream = new ProgressReportingRandomAccessFile(this.mTempFile, "rw");

        // The two-value call gives onProgressUpdate the total size before any bytes arrive.
        publishProgress(0, (int) this.mTotalSize);

        // 读取下载数据。
        InputStream is = urlConnection.getInputStream();
        Log.w(tag, "------mTempFile mTempFile:" + this.mTempFile.getAbsolutePath() + "===" + this.mTempFile.length());

        fileLength = copy(is, this.outputStream);
        Log.w(tag, "------bytesCopied bytesCopied:" + fileLength);

        // Bytes from both sessions must add up to the total unless the size is unknown or the task
        // was interrupted; for example, 4,096 earlier plus 5,904 now must equal 10,000.
        if (this.mPreviousFileSize + fileLength != this.mTotalSize && this.mTotalSize != -1 && !mInterrupt) {
            throw new IOException("Download incomplete: " + fileLength + " != " + mTotalSize);
        }
        Log.w(tag, "download Download completed successfully.");

        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return fileLength;
    }

    /**
     * 数据流拷贝。
     *
     * @param input
     * @param out
     * @return
     * @throws IOException
     * @throws NetworkErrorException
     */
    private int copy(InputStream input, RandomAccessFile out) throws IOException, NetworkErrorException {
        // This -1 becomes the -1 result that doInBackground and onPostExecute treat as a failure.
        if (input == null || out == null) {
            return -1;
        }
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        Log.w(tag, "copy length=" + out.length());
        int count = 0, n = 0;
        long errorBlockTimePreviousTime = -1;
        try {
            Log.i(tag, "will in");
            // Seeking to the end appends after any resumed bytes already in the temp file.
            out.seek(out.length());
            // mInterrupt is checked before each read, so a set flag ends the loop after the
            // current chunk.
            while (!mInterrupt) {
                n = in.read(buffer, 0, BUFFER_SIZE);
                if (n == -1) {
                    Log.i(tag, "downloadFileTest len = " + n);
                    break;
                }

                // count covers only this session's bytes and is compared with the full total.
                if (mTotalSize != -1 && count > mTotalSize) {
                    this.mTempFile.delete();
                    throw new IOException(count + " > " + mTotalSize);
                }

                out.write(buffer, 0, n);
                count += n;

                // 判断网络状态。
                if (!NetUtil.isNetworkAvailable(mContext)) {
                    // Connectivity is checked after every chunk, so losing the network
                    // mid-transfer ends the copy with NetworkErrorException.
                    in.close();
                    throw new NetworkErrorException("Network blocked.");
                }

                // The stall timer starts the first time the speed reads 0 and resets whenever it
                // is nonzero; more than TIME_OUT ms of continuous zero speed throws. The check
                // runs only after a read returns.
                if (this.mNetworkSpeed == 0) {
                    if (errorBlockTimePreviousTime > 0) {
                        long expireTime = System.currentTimeMillis() - errorBlockTimePreviousTime;

                        if (expireTime > TIME_OUT) { //链接超时
                            in.close();
                            throw new ConnectTimeoutException("connection time out.");
                        }
                    } else {
                        errorBlockTimePreviousTime = System.currentTimeMillis();
                    }
                } else {
                    errorBlockTimePreviousTime = -1;
                }
            }
        } finally {
            // All three streams are closed on every exit, and each close is guarded so that one
            // failure does not skip the others.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * 下载进度监听
     *
     */
    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        /**
         * Running total of bytes written through this file in this session; each write publishes
         * it, and onProgressUpdate stores it as mDownloadSize.
         */
        private int progress = 0;

        public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);

            progress += count;
            publishProgress(progress);
        }
    }
}
