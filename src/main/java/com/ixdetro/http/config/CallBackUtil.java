package com.ixdetro.http.config;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Callback of a UrlHttpUtil request. onParseResponse turns the response into a T on the worker
 * thread; onResponse and onFailure then run on the main thread.
 */
public abstract class CallBackUtil<T> {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * @param code    the HTTP status, or 0 when the request got no response
     * @param message the error body or the exception message
     */
    public abstract void onFailure(int code, String message);

    public abstract void onResponse(T response);

    abstract T onParseResponse(RealResponse realResponse) throws IOException;

    void onSuccess(RealResponse realResponse) {
        final T response;
        try {
            response = onParseResponse(realResponse);
        } catch (IOException e) {
            RealResponse error = new RealResponse();
            error.exception = e;
            onError(error);
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onResponse(response);
            }
        });
    }

    void onError(RealResponse realResponse) {
        final int code = realResponse.code;
        String message = null;
        if (realResponse.exception != null) {
            message = realResponse.exception.getMessage();
        } else if (realResponse.errorStream != null) {
            try {
                message = readString(realResponse.errorStream);
            } catch (IOException e) {
                message = e.getMessage();
            }
        }
        final String errorMessage = message;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, errorMessage);
            }
        });
    }

    static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Delivers the body as a UTF-8 string.
     */
    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        String onParseResponse(RealResponse realResponse) throws IOException {
            return realResponse.inputStream == null ? "" : readString(realResponse.inputStream);
        }
    }
}
