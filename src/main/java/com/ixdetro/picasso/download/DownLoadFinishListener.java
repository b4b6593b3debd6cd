package com.ixdetro.picasso.download;

/**
 * Told by a detail page's bottom bar when a download of its item has finished.
 */
public interface DownLoadFinishListener {

	void onFinish();
}
