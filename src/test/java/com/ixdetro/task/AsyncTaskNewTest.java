/*
 * Checks the order of AsyncTaskNew callbacks across three cases: a normal run, a cancel while
 * running, and a cancel before execute. Each callback records a string in a shared events list.
 * Each Task blocks its background work on a latch, so the test decides when the work goes on.
 * awaitFinish pumps the Robolectric main looper until the status reaches FINISHED, because the
 * main-thread callbacks are only delivered when that looper is idled.
 */
package com.ixdetro.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The finish hook runs after onPostExecute or onCancelled, with the task already FINISHED. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskNewTest {
    /**
     * Shared by every Task in the test, so it is cleared before each new scenario to hold only
     * that task's callbacks.
     */
    private final List<String> events = new ArrayList<>();

    private class Task extends AsyncTaskNew<String, Integer, String> {
        /**
         * Counted down on entry to doInBackground, so the test can cancel while the work is known
         * to be running.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch go = new CountDownLatch(1);

        @Override protected void onPreExecute() { events.add("pre"); }

        @Override
        protected String doInBackground(String... params) {
            started.countDown();
            try {
                // Waits for the test's go signal; after five seconds it continues anyway, so a
                // missed signal cannot hang the run.
                go.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // In the mid-run cancel scenario the expected events have no progress entry, so
            // progress from a cancelled task is expected not to be delivered.
            publishProgress(1);
            return params[0];
        }

        @Override protected void onProgressUpdate(Integer... values) { events.add("progress " + values[0]); }
        @Override protected void onPostExecute(String result) { events.add("post " + result); }
        @Override protected void onCancelled() { events.add("cancelled"); }

        @Override
        protected void finish(String result) {
            super.finish(result);
            // Runs after super.finish, so getStatus shows the state finish leaves behind; the
            // expected value is FINISHED.
            events.add("finish " + result + " " + getStatus());
        }
    }

    /**
     * Polls for at most five seconds and does not fail by itself on timeout; the event assertions
     * that follow catch a task that never finished.
     */
    private void awaitFinish(Task task) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (task.getStatus() != AsyncTaskNew.Status.FINISHED && System.currentTimeMillis() < end) {
            // Runs the queued main-looper messages, which is where pre, progress, post and cancel
            // callbacks arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void finishFollowsPostExecuteOrCancel() throws Exception {
        Task task = new Task();
        assertEquals(AsyncTaskNew.Status.PENDING, task.getStatus());
        task.execute("a");
        // RUNNING is expected right after execute, even though the background work is still held
        // by the go latch.
        assertEquals(AsyncTaskNew.Status.RUNNING, task.getStatus());
        task.go.countDown();
        awaitFinish(task);
        assertEquals(List.of("pre", "progress 1", "post a", "finish a FINISHED"), events);

        // Cancelled while running: onCancelled instead of onPostExecute, no progress, finish still runs.
        events.clear();
        Task cancelled = new Task();
        cancelled.execute("b");
        assertTrue(cancelled.started.await(5, TimeUnit.SECONDS));
        cancelled.cancel(false);
        cancelled.go.countDown();
        awaitFinish(cancelled);
        assertTrue(cancelled.isCancelled());
        assertEquals(List.of("pre", "cancelled", "finish b FINISHED"), events);

        // Cancelled before it ran: finish gets null.
        events.clear();
        Task early = new Task();
        // Cancelled before execute, yet "pre" is still expected, followed by "cancelled", and
        // finish receives null instead of the parameter "c".
        early.cancel(true);
        early.execute("c");
        awaitFinish(early);
        assertEquals(List.of("pre", "cancelled", "finish null FINISHED"), events);
    }
}
