package com.ixdetro.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The contract of android.os.AsyncTask: onPreExecute on the calling thread, doInBackground on a
 * worker thread, onProgressUpdate and the result on the main thread.
 * <p>
 * Differences: tasks run in parallel on a shared pool, and the result is delivered through the
 * protected hook {@link #finish(Object)}. finish calls onCancelled (cancelled task) or
 * onPostExecute and then marks the task FINISHED, so a subclass that overrides finish and calls
 * super first runs its own code after either of them, on success and after a cancel alike.
 */
public abstract class AsyncTaskNew<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTaskNew #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };

    private static final Executor EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FutureTask<Result> mFuture;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private volatile Status mStatus = Status.PENDING;
    private volatile Params[] mParams;

    public AsyncTaskNew() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(mParams);
                } catch (Throwable tr) {
                    mCancelled.set(true);
                    throw tr;
                } finally {
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // A task cancelled before it started still gets its onCancelled/finish call.
                try {
                    get();
                } catch (InterruptedException | CancellationException e) {
                    // reported through isCancelled()
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } finally {
                    if (!mTaskInvoked.get()) {
                        postResult(null);
                    }
                }
            }
        };
    }

    public final Status getStatus() {
        return mStatus;
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * After this call the result goes to onCancelled instead of onPostExecute, and progress
     * updates are dropped. mayInterruptIfRunning interrupts the worker thread.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final AsyncTaskNew<Params, Progress, Result> execute(Params... params) {
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                default:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        mParams = params;
        EXECUTOR.execute(mFuture);
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void postResult(final Result result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    /**
     * Runs on the main thread once the background work is over (or the task was cancelled before
     * it started).
     */
    protected void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }
}
