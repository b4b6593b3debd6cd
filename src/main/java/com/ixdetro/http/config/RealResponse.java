/*
 * Plain public-field holder for a response's status code, content length, body and error streams,
 * and an exception.
 */
package com.ixdetro.http.config;

import java.io.InputStream;

public class RealResponse {
    public int code;
    public long contentLength;
    public InputStream inputStream;
    public Exception exception;
    public InputStream errorStream;
}
