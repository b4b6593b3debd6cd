/*
 * Drives a minimal BaseActivity host and counting BaseFragment pages through two navigation
 * styles. With stacked launches, back goes to the top page and pops the back stack only when that
 * page declines. With tab switches, pages are shown and hidden without stacking, and a declined
 * back finishes the activity. Page counts each back request in asked and handles back while
 * consume is above zero, so each test fixes in advance how many presses a page absorbs.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ij.tuwwu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Back goes to the top visible fragment first; only when it declines does the stack pop or the activity finish. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivityTest {

    /**
     * Gives BaseActivity a FrameLayout with id R.id.fragment as its whole content, the container
     * the pages are put into.
     */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment);
            setContentView(container);
        }
    }

    /** Handles the first `consume` back presses itself, then declines. */
    public static class Page extends BaseFragment {
        int consume;
        int asked;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getActivity());
        }

        @Override
        public boolean onBackPressed() {
            asked++;
            // Post-decrement: with consume 1, the first call tests 1 > 0 and returns true, leaving
            // 0; the second call returns false, and every later call keeps declining as the value
            // goes negative.
            return consume-- > 0;
        }
    }

    /**
     * A separate subclass so the top page is found under its own tag, OtherPage, the simple class
     * name.
     */
    public static class OtherPage extends Page {
    }

    @Test
    public void backAsksTopFragmentThenPopsStack() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        Page root = new Page();
        OtherPage top = new OtherPage();
        top.consume = 1;
        host.addFirstFragment(root);
        host.launchFragment(top);
        // Applies the committed transactions now, so the back-stack count and the tag lookup below
        // see them.
        fm.executePendingTransactions();
        // Two pages but one entry, so a single pop returns to root.
        assertEquals(1, fm.getBackStackEntryCount());
        assertEquals(top, fm.findFragmentByTag("OtherPage"));

        host.onBackPressed();   // top handles it: nothing popped
        assertEquals(1, fm.getBackStackEntryCount());
        assertTrue(top.isAdded());

        host.onBackPressed();   // top declines: the stack pops back to root
        assertEquals(0, fm.getBackStackEntryCount());
        assertFalse(top.isAdded());
        assertTrue(root.isAdded());
        // root was never asked: once the top page declines, the pop happens without consulting the
        // page underneath.
        assertEquals(0, root.asked);
        assertFalse(host.isFinishing());
    }

    @Test
    public void tabSwitchHidesOldAndBackOnLastPageFinishes() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        Page home = new Page();
        OtherPage tab = new OtherPage();
        // A null first argument means there is no page to hide; the next call hides home and shows
        // tab in the same container.
        host.launchFragment(null, home);
        host.launchFragment(home, tab);
        fm.executePendingTransactions();
        assertTrue(home.isHidden());
        assertFalse(tab.isHidden());
        // Tab switches add no back-stack entries, so back has nothing to pop between tabs.
        assertEquals(0, fm.getBackStackEntryCount());

        host.launchFragment(tab, home);  // switching back shows the kept instance again
        fm.executePendingTransactions();
        assertFalse(home.isHidden());
        assertTrue(tab.isHidden());

        host.onBackPressed();   // only the visible page is asked; it declines and nothing is stacked
        assertEquals(1, home.asked);
        assertEquals(0, tab.asked);
        // With nothing stacked and the visible page declining, back falls through to finishing the
        // activity.
        assertTrue(host.isFinishing());
    }
}
