/*
 * Starts HomeActivity against StubServer and lets the main looper run past the first frame. It
 * then clicks every bottom-bar item in turn. After each click it checks which fragment is the
 * single visible one in R.id.fragment, that the item is selected, that the bar reports the
 * matching NavType, and that the activity reports that fragment as its current one. setUp saves
 * the system properties in StubServer.SETTING_PROPERTIES before starting the server. tearDown
 * destroys the activity, stops the server and restores those properties, so later tests see their
 * earlier values.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ij.tuwwu.R;
import com.ixdetro.picasso.view.nav.NavBottomBar;
import com.ixdetro.picasso.view.nav.NavDiscoverWebFragment;
import com.ixdetro.picasso.view.nav.NavHomeFragment;
import com.ixdetro.picasso.view.nav.NavUserFragment2;
import com.ixdetro.picasso.view.nav.NavVideoWpFragment;
import com.ixdetro.picasso.view.nav.NavWpFragment;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/**
 * J04: HomeActivity builds its bottom bar after the first frame, opens the home tab by default,
 * and each tab of the bar (through NavFragmentManager) shows its fragment in R.id.fragment while
 * the previous one is hidden; the start-up work (lazyLoadConfig) runs against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Earlier value of each stub-server property; null stands for a property that was not set.
     */
    private final Map<String, String> savedProperties = new HashMap<>();
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        for (String key : StubServer.SETTING_PROPERTIES) {
            savedProperties.put(key, System.getProperty(key));
        }
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Null if the test failed before building the activity; the activity is torn down before
        // the server is stopped.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StubServer.stop();
        for (Map.Entry<String, String> e : savedProperties.entrySet()) {
            // A property that was unset before is cleared, because System.setProperty does not
            // accept a null value.
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 500 ms of virtual time, so work posted with a
        // delay inside that window also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The one shown fragment in the tab container. */
    private static Fragment shownTab(HomeActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only added, not hidden fragments placed in the tab container count; the id check
            // skips fragments elsewhere, and a second match fails the test.
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.fragment) {
                assertEquals("only one tab is shown", null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void bottomBarOpensEachTab() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        idle();

        NavBottomBar bar = activity.getBottomBar();
        assertNotNull(bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(HomeActivity.hasInstance);
        // no guide on this run (pref guide_first unset): the home tab is opened by default
        assertTrue(shownTab(activity) instanceof NavHomeFragment);
        assertEquals(NavBottomBar.NavType.HOME, bar.currentSelected());

        // Each row holds a click target id, the expected fragment class and the expected NavType;
        // HOME comes last, so the loop also checks a return to the tab opened at start.
        Object[][] tabs = {
                {R.id.nav_portrait_ll, NavWpFragment.class, NavBottomBar.NavType.PORTRAIT},
                {R.id.nav_discover_ll, NavDiscoverWebFragment.class, NavBottomBar.NavType.DISCOVER},
                {R.id.nav_four_ll, NavVideoWpFragment.class, NavBottomBar.NavType.FOUR},
                {R.id.nav_persion_ll, NavUserFragment2.class, NavBottomBar.NavType.PERSON},
                {R.id.nav_home_ll, NavHomeFragment.class, NavBottomBar.NavType.HOME},
        };
        for (Object[] tab : tabs) {
            View item = activity.findViewById((Integer) tab[0]);
            // performClick returns true only when the item has a click listener, so this also
            // checks that the item is wired.
            assertTrue(item.performClick());
            idle();
            Fragment shown = shownTab(activity);
            assertTrue("tab shows " + shown, ((Class<?>) tab[1]).isInstance(shown));
            // A non-null view shows that the tab's fragment went through onCreateView and was not
            // only added.
            assertNotNull(shown.getView());
            assertTrue(item.isSelected());
            assertEquals(tab[2], bar.currentSelected());
            // getNavBaseFragment has to follow the shown tab after every switch, including the
            // return to HOME.
            assertEquals(shown, activity.getNavBaseFragment());
        }
    }
}
