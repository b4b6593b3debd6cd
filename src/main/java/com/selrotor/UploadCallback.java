package com.selrotor;

import com.selrotor.core.network.BaseNetworkError;
import com.selrotor.core.network.NetworkCallback;

/**
 * Provide a {@link NetworkCallback} to {@link UploadScheduler#uploadNext()}.
 * <ul>
 * <li>{@link #onError(Object)} calls {@link UploadScheduler.Listener#onSuccess()},
 * or {@link UploadScheduler#stop()} if the listener is gone; the item remains in the
 * queue.</li>
 * <li>{@link #onFinished(Object)} removes the uploaded item from the queue
 * and then calls {@link UploadScheduler#checkPending()}.</li>
 * </ul>
 * @see UploadScheduler.Listener
 */
final class UploadCallback implements NetworkCallback {
    private static int indexBase = -341790652;
    private static byte[] stringTable = {};
    private static int lengthBase = 101;
    private static int charBase = 312220097;
    private UploadScheduler scheduler;
    private String timestamp;

    UploadCallback(UploadScheduler scheduler, String timestamp) {
        this.scheduler = scheduler;
        this.timestamp = timestamp;
    }

    /**
     * <ul>
     * <li><b>Casts the received object to a {@link BaseNetworkError}</b>, logs it and checks
     * {@link UploadScheduler#listenerRef}:</li>
     * <li><b>{@link UploadScheduler#listenerRef} points to an object:</b>
     * {@link UploadScheduler.Listener#onSuccess()}</li>
     * <li><b>{@link UploadScheduler#listenerRef} is removed and points to <code>null</code>:</b>
     * {@link UploadScheduler#stop()}</li>
     * </ul>
     */
    @Override
    public final void onError(Object o) {
        final BaseNetworkError e = (BaseNetworkError) o;
        UploadScheduler.log.d(new StringBuilder().append(decode((short) 17, -91, 341790652, -312220014, (byte) 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode((short) -7, -53, 341790742, -312220065, (byte) 0).intern()).toString(), e.toString());
        UploadScheduler.Listener l = scheduler.listenerRef.get();
        if (l != null) { l.onSuccess(); }
        else { scheduler.stop(); }
    }

    /**
     * <ul>
     * <li><b>Calls the {@link com.selrotor.core.io.BaseRestrictedFolder#remove(String) remove()} method of
     * {@link UploadScheduler#queue} to delete the item that has been
     * uploaded to the server.</b></li>
     * <li><b>Calls {@link UploadScheduler#checkPending()} to process the
     * next item or stop the upload process if no other item exists.</b></li>
     * <li>If a {@link Throwable} is thrown, check {@link UploadScheduler#listenerRef}:</li>
     * <li><b>{@link UploadScheduler#listenerRef} points to an object:</b> call
     * {@link UploadScheduler.Listener#onError(Throwable) Listener.onError()} to propagate
     * the {@link Throwable}</li>
     * <li><b>{@link UploadScheduler#listenerRef} is removed and points to <code>null</code>:</b>
     * {@link UploadScheduler#stop()}</li>
     * </ul>
     */
    @Override
    public final void onFinished(Object o) {
        UploadScheduler.log.d(new StringBuilder().append(decode((short) 17, -91, 341790652, -312220014, (byte) 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode((short) -119, -53, 341790661, -312220065, (byte) 0).intern()).toString());
        try {
            scheduler.queue.remove(this.timestamp);
            scheduler.checkPending();
        }
        catch (Throwable t) {
            UploadScheduler.log.e(t, new StringBuilder().append(decode((short) 17, -91, 341790652, -312220014, (byte) 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode((short) -43, -66, 341790708, -312220065, (byte) 0).intern()).toString());
            UploadScheduler.Listener l = scheduler.listenerRef.get();
            if (l != null) { l.onError(t); }
            else { scheduler.stop(); }
        }
    }

    // Decodes a string from the byte table, reading it backwards from the computed position
    private static String decode(short delta, int lengthOffset, int index, int first, byte mask) {
        StringBuilder builder = new StringBuilder();
        int length = lengthBase + lengthOffset;
        boolean lengthInTable = length == -1;
        if (lengthInTable) {
            length = (byte) (stringTable[indexBase + index] + lengthBase);
        }
        if (length > 0) {
            int position = index + length - 2 + indexBase + (lengthInTable ? 1 : 0);
            char c = (char) (charBase + first);
            builder.append(c);
            for (int i = 1; i < length; i++) {
                c = (char) (((byte) (stringTable[position] + delta) ^ mask) + c);
                position--;
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
