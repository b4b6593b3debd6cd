package com.ixdetro.picasso.model.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.ixdetro.picasso.task.common.ScanSearchHistoryTask;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Search history keeps the newest first, moves a repeat to the front, stops at 11 and comes back after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryManagerTest {

    @Test
    public void keepsNewestFirstAndSurvivesRestart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        forgetLoadedHistory();
        for (int i = 0; i < 12; i++) {
            SearchHistoryManager.addHistoryData(ctx, "k" + i);
        }
        SearchHistoryManager.addHistoryData(ctx, "k5");
        List<HashMap<String, String>> history = SearchHistoryManager.getHistoryData(ctx);
        assertEquals(11, history.size());
        assertEquals("k5", history.get(0).get("key"));
        assertEquals("k11", history.get(1).get("key"));
        assertEquals("k1", history.get(10).get("key")); // k0 was dropped

        SearchHistoryManager.saveHistoryData(ctx);
        // the save runs on a worker thread: wait until the file holds the whole list
        long end = System.currentTimeMillis() + 5000;
        while (ScanSearchHistoryTask.getHistory(ctx).size() != 11 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        forgetLoadedHistory(); // as a new process
        List<HashMap<String, String>> reloaded = SearchHistoryManager.getHistoryData(ctx);
        assertEquals(11, reloaded.size());
        assertEquals("k5", reloaded.get(0).get("key"));
        assertEquals("", reloaded.get(0).get("target"));
    }

    private static void forgetLoadedHistory() throws Exception {
        Field f = SearchHistoryManager.class.getDeclaredField("mHistoryData");
        f.setAccessible(true);
        f.set(null, null);
    }
}
