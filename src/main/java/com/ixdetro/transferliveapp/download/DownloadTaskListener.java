package com.ixdetro.transferliveapp.download;

/**
 * DownloadTask 的回调, called on the main thread.
 */
public interface DownloadTaskListener {

    public void preDownload(DownloadTask task);

    public void updateProcess(DownloadTask task);

    public void finishDownload(DownloadTask task);

    /**
     * @param code the task's result, e.g. DownloadTask.EXCEPTION_NO_MEMORY, or -1
     */
    public void errorDownload(DownloadTask task, Throwable error, int code);

    public void networkException(DownloadTask task);
}
