package com.ixdetro.picasso.download;

/**
 * Progress events of a resource download, as sent by DownloadReceiver. id is the item's id and
 * meta its meta type (ItemMetaInfo.type).
 */
public interface DownloadListener {

	void downloadProgressUpdate(String id, int meta, int progress, int total);

	void downloadPaused(String id, int meta);

	void downloadContinued(String id, int meta);

	void downloadStoped(String id, int meta);

	void downloadCompleted(String id, int meta);

	void downloadError(String id, int meta);
}
