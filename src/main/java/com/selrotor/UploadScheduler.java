package com.selrotor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.io.BaseRestrictedFolder;
import com.selrotor.core.io.JsonRequestItem;
import com.selrotor.core.log.Logger;
import com.selrotor.core.messaging.LocalMessageReceiver;
import com.selrotor.core.messaging.LocalMessagesManager;
import com.selrotor.core.network.INetworkManager;
import com.selrotor.core.network.PostRequestWithJsonResponse;
import com.selrotor.core.util.SerializeException;
import com.selrotor.core.util.Utility;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads the items queued in a {@link com.selrotor.core.io.BaseRestrictedFolder BaseRestrictedFolder}
 * one at a time through an {@link INetworkManager}.<br/>
 * <br/>
 * When {@link #start()} is called, it keeps posting the next queued item until the queue
 * is empty. When an upload finishes, the uploaded item is removed from the queue.<br/>
 * <br/>
 * @see UploadJob
 * @see com.selrotor.core.io.JsonRequestItem
 * @see com.selrotor.core.network.PostRequestWithJsonResponse PostRequestWithJsonResponse
 */
final class UploadScheduler {
    /**
     * Status items and error events of an {@link UploadScheduler} are relayed through a
     * {@link Listener} interface.
     */
    interface Listener {
        /**
         * Called when an {@link UploadScheduler} stops uploading, either because the
         * queue is empty or for any other reason.
         * @param end <code>true</code> if the {@link UploadScheduler} is stopping
         *            because the queue is empty.
         * @see UploadScheduler#checkPending()
         */
        void onIdle(boolean end);

        /**
         * Called when removing an uploaded item from the queue fails.
         * @param e The {@link Throwable} that was thrown.
         */
        void onError(Throwable e);

        /**
         * Called when an upload request reports a network error.
         */
        void onSuccess();

        /**
         * Checked by {@link UploadScheduler#checkPending()} before each upload. While it
         * returns <code>false</code>, the scheduler reports {@link #onIdle(boolean) onIdle(false)}
         * instead of uploading.
         * @return <code>true</code> to let the scheduler upload the next item.
         */
        boolean isCancelled();
    }

    final BaseRestrictedFolder queue;
    WeakReference<Listener> listenerRef;
    private final INetworkManager network;
    private final Context context;
    private AtomicBoolean running;
    private LocalMessageReceiver messageReceiver = new LocalMessageReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            UploadScheduler.this.stop();
        }
    };

    private static char[] stringTable = new char[]{};
    private static long stringKey = -2027835941120863171L;

    static final Logger log;
    static {
        log = new Logger();
    }

    /**
     * Prepare the {@link BaseRestrictedFolder BaseRestrictedFolder} needed to manage
     * the queue, the {@link INetworkManager} that handles all the uploads and the
     * {@link Listener} that hears back from the upload process.
     * @param name Name from which the queue folder name is derived.
     * @param context Context whose files directory holds the queue.
     * @param network {@link INetworkManager} that performs the uploads.
     * @param listener {@link Listener} to send error, idle and status items to.
     */
    UploadScheduler(String name, Context context, INetworkManager network, UploadJob listener) throws IOException {
        log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).toString());
        listenerRef = new WeakReference<>(listener);
        running = new AtomicBoolean(false);

        this.context = context;
        queue = new BaseRestrictedFolder<>(new File(context.getFilesDir(), Utility.md5(name)), 10485760L);
        this.network = network;

        // Stop uploading when the local broadcast arrives
        LocalMessagesManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter(decode('\0', 36, 10).intern()));
    }

    final void start() {
        log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\u298c', 10, 46).intern()).toString());
        if (running.get()) {
            log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\uc6ed', 26, 56).intern()).toString());
            checkPending();
            return;
        }

        network.start(context);
        running.set(true);
        checkPending();
    }

    final void stop() {
        log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\ubc0d', 9, 82).intern()).toString());
        if (running.get()) {
            running.set(false);
            network.stop();
            final Listener listener = listenerRef.get();
            if (listener != null) { listener.onIdle(false); }
        }
    }

    /**
     * Examines the {@link #running} flag and the {@link Listener}:
     * <ul>
     * <li><b>{@link #running} is <code>false</code>:</b> nothing is done</li>
     * <li><b>the {@link Listener} exists and {@link Listener#isCancelled()} is <code>false</code>:</b>
     * {@link Listener#onIdle(boolean) Listener.onIdle(false)}</li>
     * <li><b>otherwise:</b> {@link #uploadNext()}</li>
     * </ul>
     */
    final void checkPending() {
        if (!running.get()) {
            log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\u4096', 49, 183).intern()).toString());
            return;
        }

        final Listener listener = listenerRef.get();
        if (listener == null || listener.isCancelled()) {
            log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\ubc6d', 37, 146).intern()).toString());
            uploadNext();
        }
        else {
            log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\u13de', 55, 91).intern()).toString());
            listener.onIdle(false);
        }
    }

    /**
     * Peeks the next item of the queue and posts its content through the
     * {@link INetworkManager}. Items that cannot be read are removed. The
     * item remains in the queue until its upload finishes.<br/>
     * When the queue is empty, {@link #uploadNext()} calls
     * {@link Listener#onIdle(boolean) Listener.onIdle(true)}, or
     * {@link #stop()} if the {@link Listener} is gone.
     */
    private void uploadNext() {
        log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\u2096', 29, 232).intern()).toString());

        JsonRequestItem item = null;
        // Unreadable items are removed and the peek is retried
        for (boolean peeked = false; item == null && !peeked; ) {
            try {
                item = (JsonRequestItem) queue.peek();
                peeked = true;
            } catch (SerializeException e) {
                CaughtExceptionManager.handleException(e);
                log.e(e, new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\ucb9e', 76, 261).intern()).toString());
                queue.remove();
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                log.e(e, new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\ucb9e', 76, 261).intern()).toString());
                queue.remove();
            }
        }

        // Post the item; it is removed from the queue once the upload finishes
        if (item != null) {
            log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\0', 37, 337).intern()).toString());
            final String timestamp = String.valueOf(item.getItemTimestamp());
            log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\u4832', 22, 431).intern()).toString());

            String json = item.getJsonData();
            byte[] jsonBytes = json != null ? json.getBytes() : null;
            String destinationUrl = item.getUrl();
            log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\0', 46, 474).intern()).toString());

            network.addToRequestQueue(
                    new PostRequestWithJsonResponse(
                            destinationUrl,
                            jsonBytes,
                            true,
                            false,
                            new UploadCallback(this, timestamp)),
                    decode('\u98e8', 21, 453).intern());
        }
        else {
            log.d(new StringBuilder().append(decode('\0', 10, 0).intern()).append(Integer.toHexString(System.identityHashCode(this))).append(decode('\0', 57, 374).intern()).toString());
            Listener listener = listenerRef.get();
            if (listener != null) { listener.onIdle(true); }
            else { this.stop(); }
        }
    }

    // Decodes a string from the character table
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }
}
