package com.ixdetro.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;

/**
 * Downloads the response body into a target file. getResponseData (worker thread) writes the file
 * and reports progress through sendProgressMessage; onSuccess gets the target file.
 * <p>
 * A download stops early when sendInterruptMessage is called (from any thread) or when the worker
 * thread is interrupted; the partial file is deleted and onInterrupt runs instead of onSuccess.
 * onFinish follows in every case. A failure status writes nothing to the target file.
 */
public abstract class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    private static final int BUFFER_SIZE = 4096;
    private static final ByteArrayPool BYTE_ARRAY_POOL = new ByteArrayPool(64 * 1024);

    protected final ByteArrayPool mPool = BYTE_ARRAY_POOL;
    private final File mTargetFile;
    private final AtomicBoolean mInterrupted = new AtomicBoolean();

    public FileAsyncHttpResponseHandler(File file) {
        mTargetFile = file;
    }

    public FileAsyncHttpResponseHandler(Context context, File file) {
        this(file);
    }

    /**
     * @param target path of the file to write
     */
    public FileAsyncHttpResponseHandler(Context context, String target) {
        this(new File(target));
    }

    public abstract void onSuccess(int statusCode, Header[] headers, File file);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

    /**
     * @param bytesWritten bytes received so far
     * @param totalSize    the content length, -1 when the server sent none
     */
    public void onProgress(int bytesWritten, int totalSize) {
    }

    public void onInterrupt() {
    }

    protected File getTargetFile() {
        return mTargetFile;
    }

    /**
     * Stops the running download and reports onInterrupt once.
     */
    protected void sendInterruptMessage() {
        if (mInterrupted.compareAndSet(false, true)) {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    onInterrupt();
                }
            });
        }
    }

    protected void sendProgressMessage(final int bytesWritten, final int bytesTotal) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                onProgress(bytesWritten, bytesTotal);
            }
        });
    }

    private boolean isInterrupted() {
        return mInterrupted.get() || Thread.currentThread().isInterrupted();
    }

    @Override
    void onRequestStart() {
        super.onRequestStart();
        mInterrupted.set(false);
    }

    @Override
    void sendResponseMessage(int statusCode, Header[] headers, HttpEntity entity)
            throws IOException, InterruptedException {
        if (statusCode >= 300) {
            readString(entity);
            sendFailureMessage(statusCode, headers,
                    new HttpResponseException(statusCode, "HTTP status " + statusCode), null);
            return;
        }
        if (!isInterrupted()) {
            try {
                getResponseData(entity);
            } catch (InterruptedException e) {
                // reported below
            } catch (IOException e) {
                if (!isInterrupted()) {
                    sendFailureMessage(statusCode, headers, e, null);
                    return;
                }
            }
        }
        if (isInterrupted()) {
            if (!mInterrupted.get()) {
                sendInterruptMessage();
            }
            return;
        }
        final int status = statusCode;
        final Header[] responseHeaders = headers;
        postCallback(new Runnable() {
            @Override
            public void run() {
                onSuccess(status, responseHeaders, getTargetFile());
            }
        });
    }

    @Override
    void sendNoResponseMessage(Throwable error) {
        if (isInterrupted()) {
            if (!mInterrupted.get()) {
                sendInterruptMessage();
            }
            return;
        }
        sendFailureMessage(0, null, error, null);
    }

    @Override
    void sendFailureMessage(final int statusCode, final Header[] headers, final Throwable error, String body) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, error, getTargetFile());
            }
        });
    }

    /**
     * Writes the body to the target file and returns null (the data lives in the file). On an
     * error or an interrupt the partial file is deleted.
     */
    protected byte[] getResponseData(HttpEntity entity) throws IOException, InterruptedException {
        if (entity == null) {
            return null;
        }
        InputStream instream = entity.getContent();
        if (instream == null) {
            return null;
        }
        File target = getTargetFile();
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long contentLength = entity.getContentLength();
        boolean complete = false;
        byte[] tmp = mPool.getBuf(BUFFER_SIZE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            int count;
            int loaded = 0;
            while ((count = instream.read(tmp)) != -1) {
                if (isInterrupted()) {
                    throw new InterruptedException();
                }
                out.write(tmp, 0, count);
                loaded += count;
                sendProgressMessage(loaded, (int) contentLength);
            }
            complete = !isInterrupted();
            if (!complete) {
                throw new InterruptedException();
            }
        } finally {
            mPool.returnBuf(tmp);
            try {
                instream.close();
            } catch (IOException e) {
                // already done with it
            }
            if (out != null) {
                out.close();
            }
            if (!complete) {
                target.delete();
            }
        }
        return null;
    }
}
