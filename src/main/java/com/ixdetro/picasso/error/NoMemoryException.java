/*
 * A DownloadException subtype that only forwards its detail message, so callers can catch this
 * case apart from other download errors.
 */
package com.ixdetro.picasso.error;

public class NoMemoryException extends DownloadException {
    private static final long serialVersionUID = 1L;

    public NoMemoryException(String detailMessage) {
        super(detailMessage);
    }
}
