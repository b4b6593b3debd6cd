package com.ixdetro.http;

import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

/**
 * A handler that turns the response body into a T through parseResponse, which runs on the worker
 * thread. Success needs a status below 300 and a parse that does not throw; otherwise onFailure
 * gets the error and the raw body. For a failure status, errorResponse is the parsed error body
 * (null when the body is empty or does not parse).
 */
public abstract class JsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, String rawResponse, T response) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
                          T errorResponse) {
    }

    protected abstract T parseResponse(String rawData) throws Throwable;

    @Override
    void sendStringResponse(final int statusCode, final Header[] headers, final String body) {
        if (statusCode >= 300) {
            T errorResponse = null;
            if (!TextUtils.isEmpty(body)) {
                try {
                    errorResponse = parseResponse(body);
                } catch (Throwable t) {
                    // the error body is optional
                }
            }
            postFailure(statusCode, headers, new HttpResponseException(statusCode, "HTTP status " + statusCode),
                    body, errorResponse);
            return;
        }
        final T response;
        try {
            response = parseResponse(body);
        } catch (Throwable t) {
            postFailure(statusCode, headers, t, body, null);
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, headers, body, response);
            }
        });
    }

    @Override
    void sendFailureMessage(int statusCode, Header[] headers, Throwable error, String body) {
        postFailure(statusCode, headers, error, body, null);
    }

    private void postFailure(final int statusCode, final Header[] headers, final Throwable error,
                             final String body, final T errorResponse) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, error, body, errorResponse);
            }
        });
    }
}
