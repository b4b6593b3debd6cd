/*
 * Runs tasks one at a time on a dedicated HandlerThread, whose Handler is created only once that
 * thread's looper is ready. Tasks posted after start but before that moment are parked in
 * pendingTasks under queueLock. flushPendingTasks then sends them, marks the queue READY and
 * reports true to the finish callback. Later posts go straight to the Handler as messages whose
 * what is the task token and whose obj is the task, so stopTasks can cancel by token. The state
 * moves from CREATED to STARTED to READY, and QUIT ends it; start must be called before any post.
 */
package com.selrotor.core.async;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.IContext;
import com.selrotor.core.util.Status;

import java.util.ArrayList;
import java.util.Iterator;

public class AsyncTaskQueue<T extends Task>
{
    /**
     * Volatile so that quit and stopTasks, which are not synchronized, see the latest value
     * written by start or by the handler thread.
     */
    private volatile QueueState state;
    static final Logger logger = new Logger();

    /**
     * Guards pendingTasks and the switch to READY together, so a post cannot land in the list
     * after flushPendingTasks has drained it and never be sent.
     */
    private final Object queueLock = new Object();
    private final ArrayList pendingTasks = new ArrayList();
    /**
     * Null until flushPendingTasks runs on the handler thread, and set back to null by quit.
     */
    private Handler handler;
    private final HandlerThread handlerThread;
    private IContext context;
    private ICallback<Boolean> finishCallback;

    /**
     * These are Android thread priorities passed to HandlerThread; a lower value means more
     * urgent.
     */
    public static final int PRIORITY_FOREGROUND = -2;
    public static final int PRIORITY_BACKGROUND = 10;
    public static final int PRIORITY_DEFAULT = 0;

    /**
     * One callback instance runs every task message on the handler thread.
     */
    private final TaskMessageCallback messageCallback = new TaskMessageCallback(this);

    /**
     * The name must be non-null, while the context may be null; that context is handed to each
     * task before it is sent. The thread is built here but not started.
     */
    public AsyncTaskQueue(String name, IContext context, int priority) throws NullPointerException {
        if(name == null) {
            throw new NullPointerException(decryptString('\ud9af', 51, 0).intern());
        }

        this.context = context;

        handlerThread = new HandlerThread(name, priority) {
            @Override
            protected final void onLooperPrepared()
            {
                try {
                    super.onLooperPrepared();
                    // Runs on the new thread once its Looper exists; any Throwable goes to
                    // CaughtExceptionManager instead of ending the thread.
                    flushPendingTasks();
                } catch (Throwable e) {
                    CaughtExceptionManager.handleException(e);
                }
            }
        };

        this.state = QueueState.CREATED;
    }

    public AsyncTaskQueue(String name, IContext context) {
        this(name, context, PRIORITY_DEFAULT);
    }

    public AsyncTaskQueue(String name) {
        this(name, null, PRIORITY_DEFAULT);
    }

    /**
     * Only the first call, made from CREATED, starts the thread. Any later call just logs a
     * warning with the current state and keeps the first callback.
     */
    public synchronized void start(ICallback<Boolean> finishCallback) {
        switch (state) {
            case CREATED:
                this.finishCallback = finishCallback;
                handlerThread.start();
                // In STARTED the thread runs but the Handler may not exist yet, so posts in this
                // state are parked in pendingTasks.
                this.state = QueueState.STARTED;
                break;
            default:
                logger.w(decryptString('\0', 42, 51).intern(), state.toString());
                break;
        }
    }

    public void removeAllTasks() {
        // Drops every queued message that has not run yet; a task already executing keeps going.
        handler.removeCallbacksAndMessages(null);
    }

    public void quit()
        throws IllegalStateException
    {
        // Only the first call does anything.
        if(state != QueueState.QUIT) {
            this.state = QueueState.QUIT;

            if (handler == null) {
                throw new IllegalStateException(decryptString('\u4198', 41, 93).intern());
            }

            // Queued messages are removed before the looper stops, so no pending task runs after
            // quit.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();

            handler = null;

            // quitSafely is available from JELLY_BEAN_MR2 onward; older versions use quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                logger.d(decryptString('\u84df', 21, 134).intern(), String.valueOf(Build.VERSION.SDK_INT));
                handlerThread.quitSafely();
            } else {
                logger.d(decryptString('\u84df', 21, 134).intern(), String.valueOf(Build.VERSION.SDK_INT));
                handlerThread.quit();
            }
        }
    }

    // Runs on the handler thread once its looper is ready: posts every task queued before start.
    private synchronized void flushPendingTasks() {
        // Created here, on the handler thread, because the Looper exists only once
        // onLooperPrepared has run.
        handler = new Handler(handlerThread.getLooper(), messageCallback);
        synchronized (queueLock)
        {
            Task task;
            for(Iterator iterator = pendingTasks.iterator(); iterator.hasNext(); ) {
                // A failure on one task is reported, and the loop goes on with the rest.
                try {
                    task = (Task)iterator.next();
                    logger.d(decryptString('\u64f5', 44, 155).intern(), String.valueOf(task.getToken()));
                    task.setContext(context);
                    handler.sendMessage(Message.obtain(null, task.getToken(), task));
                } catch (Throwable e) {
                    CaughtExceptionManager.handleException(e);
                }
            }
            pendingTasks.clear();
            // From here on, postDelayedTask sends straight to the Handler instead of the list.
            this.state = QueueState.READY;
        }

        // Called outside queueLock on the handler thread, always with true.
        if (finishCallback != null) finishCallback.onFinished(true);
    }

    public synchronized void postTask(T task)
            throws NullPointerException, IllegalStateException {
        postDelayedTask(task, 0);
    }

    /**
     * Checks run in order: after quit the post is dropped with a warning, before start it throws
     * IllegalStateException, and a null task throws NullPointerException. Only a task in
     * Initialize or FinishedSuccessfully status can be posted, so a finished task can be reused
     * but a Pending, Running or failed one cannot.
     */
    public synchronized void postDelayedTask(T task, long delayInMillis)
            throws NullPointerException, IllegalStateException {
        if(state == QueueState.QUIT) {
            logger.w(decryptString('\0', 48, 199).intern());
            return;
        }
        if (state == QueueState.CREATED) {
            throw new IllegalStateException(decryptString('\0', 54, 247).intern());
        }
        if (task == null) {
            throw new NullPointerException(decryptString('\udbbc', 18, 456).intern());
        }
        switch (task.getTaskStatus()) {
            case Initialize:
            case FinishedSuccessfully:
                logger.d(decryptString('\0', 44, 474).intern(), String.valueOf(task.getToken()));
                // Marking the task Pending before queueing means a second post of the same object
                // before it runs hits the default case and throws.
                task.setTaskStatus(Status.Pending);
                synchronized (queueLock) {
                    if (state == QueueState.READY) {
                        logger.d(decryptString('\0', 40, 301).intern(), String.valueOf(task.getToken()));
                        task.setContext(context);
                        // Example: postDelayedTask(t, 500) with token 7 runs t about 500 ms later
                        // unless stopTasks(7) removes it first.
                        handler.sendMessageDelayed(Message.obtain(null, task.getToken(), task), delayInMillis);
                    } else {
                        logger.v(decryptString('\0', 73, 341).intern(), String.valueOf(task.getToken()));
                        // Parked tasks ignore delayInMillis, because flushPendingTasks sends them
                        // with no delay.
                        pendingTasks.add(task);
                    }
                }
                break;
            default:
                throw new IllegalStateException(decryptString('\uff0c', 34, 518).intern() + task.getTaskStatus());
        }
    }

    /**
     * Removes only unhandled messages whose what equals token; after quit it just logs a warning.
     */
    public void stopTasks(int token) {
        switch (this.state == QueueState.QUIT ? 0 : 1) {
            case 0:
                logger.w(decryptString('\0', 42, 414).intern());
                return;
        }
        handler.removeMessages(token);
    }

    // Decodes an obfuscated string constant from the encoded character table.
    private static String decryptString(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table entry XORed with i times decodeKey and with key, so the same
            // key, length and offset always give the same text.
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    private static char[] encodedChars = {};
    private static long decodeKey = -7082796917906336659L;
}
