package com.ixdetro.picasso.download;

/**
 * Callbacks from a DownloadTask to the DownloadManager that runs it.
 */
public interface DownloadTaskListener {

	void preDownload(DownloadTask task);

	void updateProcess(DownloadTask task);

	void finishDownload(DownloadTask task);

	/**
	 * msg is the task's error code, e.g. -100 for a network failure.
	 */
	void errorDownload(DownloadTask task, Throwable error, long msg);

	void networkException(DownloadTask task);
}
