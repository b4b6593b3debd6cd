package com.ixdetro.picasso.error;

/**
 * Base of the download failures (file already there, no storage space).
 */
public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;

    public DownloadException(String detailMessage) {
        super(detailMessage);
    }
}
