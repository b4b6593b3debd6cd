/*
 * A checked exception extending Exception directly, outside the DownloadException family, that
 * carries only a detail message.
 */
package com.ixdetro.picasso.error;

public class HttpCodeException extends Exception {

    private static final long serialVersionUID = 8616432737217902021L;

    public HttpCodeException(String detailMessage) {
        super(detailMessage);
    }
}
