package com.ixdetro.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A ByteArrayOutputStream (after Volley's) whose backing buffers come from a ByteArrayPool and go
 * back to it on close.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {
    private static final int DEFAULT_SIZE = 256;

    private final ByteArrayPool mPool;

    /**
     * @param size the expected size; a content length of -1 (unknown) falls back to 256 bytes
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        mPool = pool;
        buf = mPool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    @Override
    public void close() throws IOException {
        // Closing twice must not return the same buffer twice.
        if (buf != null) {
            mPool.returnBuf(buf);
            buf = null;
        }
        super.close();
    }

    private void expand(int i) {
        if (count + i <= buf.length) {
            return;
        }
        byte[] newbuf = mPool.getBuf((count + i) * 2);
        System.arraycopy(buf, 0, newbuf, 0, count);
        mPool.returnBuf(buf);
        buf = newbuf;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        expand(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        expand(1);
        super.write(oneByte);
    }
}
