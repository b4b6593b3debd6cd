/*
 * Buffers NodeResult events in memory and merges them into a list kept by the storage, either on a
 * 30-second timer or as soon as 100 events have built up. addEvent appends and starts the timer
 * when none is armed; flush and the 100-event path both hand a copy of the buffer to saveBatch and
 * then cut the buffer down to its last event, which is carried into the next batch. saveBatch
 * reads the stored list, appends events it does not already hold and writes the list back. Each
 * timer run flushes and then schedules the next run, so the cycle continues until cancelScheduled
 * is called.
 */
package com.selrotor;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.SecuredFilePersistence;
import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A queue of NodeResult pending events.
 * Events are aggregated and written to the persistence storage.
 * <p/>
 * Flushing the queue is scheduled every 30 seconds.
 * This is implemented using ScheduledThreadPoolExecutor.
 */
final class PendingEventQueue {
    /**
     * A single thread, so the timed flush tasks run one at a time.
     */
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private final ArrayList<NodeResult> pending = new ArrayList<NodeResult>();
    /**
     * Holds the armed flush task; scheduleFlush cancels and clears it before adding a new one, so
     * it keeps at most one entry.
     */
    private final ArrayList<ScheduledFuture<?>> scheduledTasks = new ArrayList<ScheduledFuture<?>>();
    private static final Logger logger = new Logger();

    private SecuredFilePersistence storage;

    PendingEventQueue(SecuredFilePersistence storage) {
        this.storage = storage;
    }

    /**
     * Null events are ignored. Example: when the 100th event arrives, a copy of all 100 is saved
     * and the buffer keeps only that event, so the next save by count comes after 99 more adds.
     */
    final void addEvent(final NodeResult event) {
        if (event != null) {
            logger.d(decodeString(0, 20, '\u99b8').intern());

            pending.add(event);
            // Only the first event arms the timer; later adds leave it running, so it fires 30
            // seconds after that first event.
            if (scheduledTasks.size() == 0) {
                scheduleFlush();
            }

            if (pending.size() >= 100) {
                // Restarts the 30-second window, because this batch is saved right now.
                scheduleFlush();

                final ArrayList<NodeResult> batch = new ArrayList<NodeResult>(pending);
                // The buffer holds at least the event just added, so lastItem is not null here.
                final NodeResult lastItem = pending.size() > 0 ? pending.get(pending.size() - 1) : null;
                saveBatch(batch, lastItem);

                resetPending(lastItem);
            }
        }
    }

    // Writes current pending queue to persistence layer
    final void flush() {
        logger.d(decodeString(20, 14, '\0').intern());
        // An empty buffer saves nothing and keeps the timer chain going.
        if (pending.size() > 0) {
            logger.d(decodeString(34, 46, '\u5fc7').intern() + String.valueOf(pending.size()));

            final ArrayList<NodeResult> batch = new ArrayList<NodeResult>(pending);
            final NodeResult lastItem = pending.get(pending.size() - 1);
            saveBatch(batch, lastItem);

            resetPending(lastItem);
        }
    }

    /**
     * A null lastEvent leaves the buffer untouched.
     */
    private void resetPending(final NodeResult lastEvent) {

        // Keep only the last event in the queue
        logger.d(decodeString(80, 12, '\u5446').intern());
        if (lastEvent != null) {
            pending.clear();
            pending.add(lastEvent);
        }

    }

    private void saveBatch(final ArrayList<NodeResult> batch, final NodeResult lastEvent) {
        logger.d(decodeString(92, 27, '\0').intern());

        if (storage != null) {
            // Read existing events (add to queue if already exists)
            AccessibilityItemList existList = null;
            try {
                // A stored object of another type fails the cast, and the general catch below then
                // deletes the file.
                existList = (AccessibilityItemList) storage.read();
            } catch (FileNotFoundException e) {
                // No stored events yet
            } catch (Throwable e) {
                logger.e(e, decodeString(119, 60, '\u32c5').intern());
                CaughtExceptionManager.handleException(e);

                // Since we failed to read existing events, delete and start over
                try {
                    // After the delete, the batch is still written into a new list below.
                    storage.delete();
                } catch (FileNotFoundException e1) {
                    logger.e(e1, decodeString(179, 70, '\u537e').intern());
                    CaughtExceptionManager.handleException(e1);
                }
            }

            // Construct a new event list if none already exist
            if (existList == null) {
                logger.d(decodeString(249, 22, '\0').intern());
                existList = new AccessibilityItemList();
            }

            // Add the batch events that are not stored yet
            logger.d(decodeString(271, 33, '\u1fca').intern() + String.valueOf(batch.size()) + decodeString(304, 6, '\0').intern());
            for (final NodeResult nodeResult : batch) {
                // Skips events the list already reports as present, such as the retained last
                // event when it is sent again with the next batch.
                if (!existList.contains(nodeResult)) {
                    logger.d(decodeString(310, 52, '\0').intern() + String.valueOf(nodeResult.getProperties().get(decodeString(362, 2, '\0').intern())));
                    existList.add(nodeResult);
                }
            }

            // Skip saving an empty list, or a single event when a last event was given
            if (existList.size() == 0 || (existList.size() == 1 && lastEvent != null)) {
                // Example: with empty storage, a flush of one buffered event gives a one-item list
                // and a non-null lastEvent, so nothing is written and the event stays buffered.
                logger.d(decodeString(483, 57, '\0').intern());
                return;
            }

            try {
                logger.d(decodeString(364, 68, '\0').intern());
                // Errors are logged and swallowed. saveBatch returns nothing, so callers reset the
                // buffer whether or not the save worked.
                storage.save(existList);
            } catch (SerializeException e) {
                logger.e(e, decodeString(432, 51, '\0').intern());
                CaughtExceptionManager.handleException(e);
            } catch (IOException e) {
                logger.e(e, decodeString(432, 51, '\0').intern());
                CaughtExceptionManager.handleException(e);
            }
        } else {
            // With no storage nothing is written, but callers still reset the buffer.
            logger.d(decodeString(559, 20, '\0').intern());
        }
    }

    final void scheduleFlush() {
        logger.d(decodeString(579, 30, '\0').intern());
        if (scheduledTasks.size() > 0) {
            // cancel(false) lets a flush that is already running finish.
            cancelScheduled();
        }

        // Gives the anonymous Runnable a reference to this queue.
        final PendingEventQueue queue = this;
        final ScheduledFuture<?> scheduled = scheduler.schedule(new Runnable() {

            @Override
            public final void run() {
                // If flush throws, the rescheduling call is skipped, so no timer runs again until
                // addEvent or scheduleFlush arms one.
                try {
                    logger.d(decodeFlushTaskString(0, 25, '\0').intern());
                    queue.flush();
                    // The future of the task now running is still listed; the cancel inside
                    // scheduleFlush does not interrupt it, and the list is then cleared.
                    queue.scheduleFlush();
                } catch (Throwable t) {
                    logger.e(t);
                    CaughtExceptionManager.handleException(t);
                }
            }
        }, 30, TimeUnit.SECONDS); //30 seconds
        scheduledTasks.add(scheduled);
    }

    final void cancelScheduled() {
        for (ScheduledFuture<?> task : scheduledTasks) {
            task.cancel(false);
        }
        scheduledTasks.clear();
    }

    private  static char[] decodeKey = new char[]{};
    private  static long decodeSeed = 5712921160867385652L;
    /**
     * Each char is the table entry at start plus i, XORed with i times the seed and with key, then
     * cut to 16 bits by the char cast.
     */
    private static String decodeString(int start, int length, char key) {
        char[] cArr = new char[length];
        for (int i2 = 0; i2 < length; i2++) {
            cArr[i2] = (char) (decodeKey[start + i2] ^ i2 * decodeSeed ^ key);
        }
        return new String(cArr);
    }

    // Separate string table used by the scheduled flush task
    private static char[] flushTaskKey = {};
    private static long flushTaskSeed = -8995020325849121522L;
    /**
     * Uses the same scheme as decodeString, but with its own table and seed.
     */
    private static String decodeFlushTaskString(int start, int length, char key) {
        char[] cArr = new char[length];
        for (int i2 = 0; i2 < length; i2++) {
            cArr[i2] = (char) (flushTaskKey[start + i2] ^ i2 * flushTaskSeed ^ key);
        }
        return new String(cArr);
    }
}
