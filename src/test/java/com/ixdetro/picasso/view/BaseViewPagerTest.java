/*
 * Checks that NavViewPager, once locked with setPageScrollEable(false), neither intercepts nor
 * handles touches. A swipe then leaves both the page and the scroll offset at zero, while
 * setCurrentItem still moves it. Unlocked, the same swipe moves it to the next page. setUp gives
 * the pager a three-page adapter of plain views and a size of 400 by 400, and swipeLeft replays a
 * synthetic drag through dispatchTouchEvent.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Locking a pager (ContentActivity, LocalActivity and the detail pages call setPageScrollEable)
 * must stop swipes but not programmatic page changes. Runs through NavViewPager, the first
 * commit's subclass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseViewPagerTest {

	private NavViewPager pager;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		pager = new NavViewPager(activity);
		// Three pages give item 0 a neighbour to swipe to and an index 2 for setCurrentItem; each
		// page view is its own key, so isViewFromObject compares identity.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = new View(container.getContext());
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The fixed 400 by 400 size gives the pager a width to page by; idling the main looper
		// lets the posted layout and page setup run before any touch.
		activity.setContentView(pager, new FrameLayout.LayoutParams(400, 400));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags from x=350 to x=50 and returns whether the pager took the gesture. */
	private boolean swipeLeft() {
		long t = SystemClock.uptimeMillis();
		// All events share down time t; event times step by 10 ms, and six moves of 50 px carry x
		// from 350 to 50, a 300 px drag, three quarters of the width.
		boolean handled = pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 200, 0));
		for (int i = 1; i <= 6; i++) {
			handled |= pager.dispatchTouchEvent(
					MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 350 - i * 50, 200, 0));
		}
		// The up event's result is not counted; idling afterwards lets any settle scroll finish
		// before the item is read.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 50, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	@Test
	public void lockedPagerIgnoresSwipesButNotSetCurrentItem() {
		pager.setPageScrollEable(false);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 200, 0);
		// Both touch entry points are checked directly, not only through the swipe result.
		assertFalse(pager.onInterceptTouchEvent(down));
		assertFalse(pager.onTouchEvent(down));
		swipeLeft();
		assertEquals(0, pager.getCurrentItem());
		// A scroll offset of zero shows the pager did not follow the drag even partway.
		assertEquals(0, pager.getScrollX());

		// Without smooth scrolling the change is immediate, so no idling is needed before reading
		// it.
		pager.setCurrentItem(2, false);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void unlockedPagerFollowsTheSwipe() {
		pager.setPageScrollEable(false);
		// Locking and then unlocking checks that the flag is switched back on, not just left at
		// its starting value.
		pager.setPageScrollEable(true);
		assertTrue(swipeLeft());
		assertEquals(1, pager.getCurrentItem());
	}
}
