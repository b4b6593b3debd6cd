/*
 * Horizontal pager that asks a support PagerAdapter for the pages within mOffscreenPageLimit of
 * mCurItem, lays page i out at i times the pager width and moves between pages only by scrolling
 * itself. onInterceptTouchEvent starts a drag once horizontal movement passes the paging slop;
 * onTouchEvent then follows the finger and, on release, picks a target page from velocity and
 * distance. setCurrentItemInternal either jumps or starts the Scroller, which computeScroll
 * advances each frame, while onScrollChanged turns each scroll position into onPageScrolled
 * callbacks. The adapter's data-set notices run dataSetChanged, which moves or drops held pages
 * before populating again.
 */
package com.ixdetro.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A compact horizontal pager over a support PagerAdapter. Every page is as large as the pager,
 * page i sits at x = i * width, and all movement goes through scrollTo, so a subclass can freeze
 * it by overriding scrollTo. Pages within the offscreen limit of the current one are kept alive.
 */
public class ViewPager extends ViewGroup {

	/**
	 * Scroll states passed to onPageScrollStateChanged; setScrollState reports one only when it
	 * differs from the current state.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * Upper bound for any animated settle, whatever the distance or velocity.
	 */
	private static final int MAX_SETTLE_DURATION = 600; // ms
	/**
	 * Converted to pixels in init; a release must travel more than this to count as a fling.
	 */
	private static final int MIN_FLING_DISTANCE = 25; // dips

	/** Same callbacks as the support pager's listener, so either kind can be passed. */
	public interface OnPageChangeListener extends android.support.v4.view.ViewPager.OnPageChangeListener {
	}

	/**
	 * Empty implementations, so a subclass overrides only the callbacks it needs.
	 */
	public static class SimpleOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Pairs the object the adapter returned for a page with that page's position.
	 */
	private static class ItemInfo {
		Object object;
		int position;
	}

	/**
	 * Quintic ease-out. At t = 0.5 it gives 1 - 0.03125 = 0.96875, so nearly all the distance is
	 * covered in the first half of the settle.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	/**
	 * Held pages in creation order, not sorted by position; lookups scan the whole list.
	 */
	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private final ArrayList<android.support.v4.view.ViewPager.OnPageChangeListener> mListeners =
			new ArrayList<android.support.v4.view.ViewPager.OnPageChangeListener>();
	/**
	 * The single listener is called before every listener in mListeners, for each of the three
	 * callbacks.
	 */
	private android.support.v4.view.ViewPager.OnPageChangeListener mListener;
	private PagerAdapter mAdapter;
	private DataSetObserver mObserver;
	private int mCurItem;
	/**
	 * At least 1, so the pages on each side of the current one are always kept.
	 */
	private int mOffscreenPageLimit = 1;
	private int mScrollState = SCROLL_STATE_IDLE;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private int mFlingDistance;
	private boolean mIsBeingDragged;
	private boolean mIsUnableToDrag;
	private float mInitialMotionX;
	private float mLastMotionX;
	private float mLastMotionY;

	public ViewPager(Context context) {
		super(context);
		init();
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		setFocusable(true);
		Context context = getContext();
		mScroller = new Scroller(context, sInterpolator);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// The paging slop is the distance a finger must move before a drag may start.
		mTouchSlop = configuration.getScaledPagingTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// Example: at density 2 the fling distance is 50 px.
		mFlingDistance = (int) (MIN_FLING_DISTANCE * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(PagerAdapter adapter) {
		// The old adapter stops being observed and every held page is destroyed within one
		// startUpdate/finishUpdate pair before the pager resets to page 0.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			mAdapter.startUpdate(this);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
			removeAllViews();
			mCurItem = 0;
			scrollTo(0, 0);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			// Created once and reused, so registering with a new adapter does not build another
			// observer.
			if (mObserver == null) {
				mObserver = new DataSetObserver() {
					@Override
					public void onChanged() {
						dataSetChanged();
					}

					@Override
					public void onInvalidated() {
						dataSetChanged();
					}
				};
			}
			mAdapter.registerDataSetObserver(mObserver);
			populate();
			requestLayout();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, false);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, 0);
	}

	public void setOffscreenPageLimit(int limit) {
		// Values of 0 or less become 1.
		mOffscreenPageLimit = Math.max(1, limit);
		populate();
	}

	public int getOffscreenPageLimit() {
		return mOffscreenPageLimit;
	}

	/** Replaces the single listener set before; listeners added with addOnPageChangeListener stay. */
	public void setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void addOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener listener) {
		mListeners.add(listener);
	}

	public void removeOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener listener) {
		mListeners.remove(listener);
	}

	private int getPageCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
		int count = getPageCount();
		if (count <= 0) {
			return;
		}
		// Example: with 5 pages, item 7 becomes 4 and item -2 becomes 0.
		item = Math.max(0, Math.min(item, count - 1));
		// Computed before mCurItem changes, so onPageSelected fires only for a real change, after
		// the scroll has started or jumped.
		boolean changed = mCurItem != item;
		mCurItem = item;
		// Runs before scrolling so the target page and its neighbours exist when they come into
		// view.
		populate();
		int destX = item * getWidth();
		// Before the first layout the width is 0, so the call jumps to x = 0 instead of animating.
		if (smoothScroll && getWidth() > 0) {
			int dx = destX - getScrollX();
			if (dx == 0) {
				mScroller.abortAnimation();
				setScrollState(SCROLL_STATE_IDLE);
			} else {
				int duration;
				velocity = Math.abs(velocity);
				if (velocity > 0) {
					// Example: dx 540 px at 2700 px/s gives 4 * 200 = 800 ms, which the cap below
					// cuts to 600.
					duration = 4 * Math.round(1000 * Math.abs((float) dx / velocity));
				} else {
					// Without velocity the time grows with distance: a full page takes (1 + 1) *
					// 100 = 200 ms, half a page 150 ms.
					duration = (int) ((Math.abs((float) dx) / getWidth() + 1) * 100);
				}
				duration = Math.min(duration, MAX_SETTLE_DURATION);
				setScrollState(SCROLL_STATE_SETTLING);
				mScroller.startScroll(getScrollX(), getScrollY(), dx, 0, duration);
				// Triggers a redraw, which calls computeScroll to advance the Scroller frame by
				// frame.
				postInvalidate();
			}
		} else {
			mScroller.abortAnimation();
			// Any running animation is stopped first so it cannot pull the view away from the jump
			// target.
			scrollTo(destX, 0);
		}
		if (changed) {
			dispatchOnPageSelected(item);
		}
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			// Delegates the match to the adapter, since only it knows how a page object relates to
			// its view.
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	/** Creates the pages around the current one and destroys those out of range. */
	void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		mAdapter.startUpdate(this);
		// Example: current 3, limit 1, 10 pages gives 2 to 4; current 0 gives 0 to 1. With 0 pages
		// end is -1, so every held page is destroyed and none made.
		int start = Math.max(0, mCurItem - mOffscreenPageLimit);
		int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
		// Walks backwards so removing an entry does not skip the one after it.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < start || ii.position > end) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = start; pos <= end; pos++) {
			if (infoForPosition(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem(this, pos);
				mItems.add(ii);
			}
		}
		ItemInfo cur = infoForPosition(mCurItem);
		// The held object for the current page is passed, or null if no page is held for it.
		mAdapter.setPrimaryItem(this, mCurItem, cur != null ? cur.object : null);
		mAdapter.finishUpdate(this);
		requestLayout();
	}

	private void dataSetChanged() {
		boolean needPopulate = false;
		mAdapter.startUpdate(this);
		// Each held page is asked where it now belongs: POSITION_UNCHANGED keeps it, POSITION_NONE
		// destroys it, any other value moves it to that position.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			int newPos = mAdapter.getItemPosition(ii.object);
			if (newPos == PagerAdapter.POSITION_UNCHANGED) {
				continue;
			}
			if (newPos == PagerAdapter.POSITION_NONE) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			} else {
				ii.position = newPos;
			}
			needPopulate = true;
		}
		mAdapter.finishUpdate(this);
		int count = mAdapter.getCount();
		// If pages were removed past the current one, the current page moves to the last page, or
		// 0 when none are left.
		if (mCurItem >= count) {
			mCurItem = Math.max(0, count - 1);
			needPopulate = true;
		}
		// Runs in every case, refilling any gaps that destroyed pages left in the window.
		populate();
		if (needPopulate) {
			// Re-aligns the scroll only when something moved, since the current page's x may have
			// changed.
			scrollTo(mCurItem * getWidth(), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so the
		// pager fills whatever space it is offered.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Each child is forced to exactly the content size inside the padding.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the current page aligned when the width changes: page 2 at a new width of 1080
		// moves the scroll to 2160.
		if (w != oldw) {
			mScroller.abortAnimation();
			scrollTo(mCurItem * w, getScrollY());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAdapter == null) {
			return;
		}
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Children that no held object claims are not laid out.
			ItemInfo ii = infoForChild(child);
			if (ii == null) {
				continue;
			}
			// Pages are spaced by the full pager width, padding included, while each child is only
			// as wide as the content area.
			int left = ii.position * width + getPaddingLeft();
			int top = getPaddingTop();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset advances the animation to the current time; postInvalidate asks for
		// the next frame until it is done.
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			if (getScrollX() != x) {
				scrollTo(x, mScroller.getCurrY());
			}
			postInvalidate();
			return;
		}
		// Reached once the Scroller has finished, which ends a settle in the idle state.
		if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getWidth();
		if (width <= 0) {
			return;
		}
		// Example: l = 1620 and width 1080 give position 1, offsetPixels 540 and offset 0.5.
		int position = l / width;
		int offsetPixels = l - position * width;
		// Integer division truncates toward zero, so a negative scroll is reported as page 0 with
		// no offset.
		if (l < 0) {
			position = 0;
			offsetPixels = 0;
		}
		float offset = (float) offsetPixels / width;
		if (mListener != null) {
			mListener.onPageScrolled(position, offset, offsetPixels);
		}
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onPageScrolled(position, offset, offsetPixels);
		}
	}

	private void dispatchOnPageSelected(int position) {
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onPageSelected(position);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState == state) {
			return;
		}
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onPageScrollStateChanged(state);
		}
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		int count = getPageCount();
		if (count <= 0) {
			return false;
		}
		// Negative direction means towards earlier pages, which is possible only while the scroll
		// is past x = 0.
		if (direction < 0) {
			return getScrollX() > 0;
		}
		return getScrollX() < (count - 1) * getWidth();
	}

	private void startDrag() {
		mIsBeingDragged = true;
		if (getParent() != null) {
			// Keeps ancestors from intercepting the rest of this gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getPageCount() <= 0) {
			return false;
		}
		int action = ev.getActionMasked();
		// The gesture is over, so the drag flags and velocity tracker are reset for the next one.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			mIsUnableToDrag = false;
			recycleVelocityTracker();
			return false;
		}
		// Once a gesture has been judged a drag or a non-drag, later moves keep that verdict
		// without checking again.
		if (action != MotionEvent.ACTION_DOWN) {
			if (mIsBeingDragged) {
				return true;
			}
			if (mIsUnableToDrag) {
				return false;
			}
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mIsUnableToDrag = false;
			// A touch during an animated settle stops the page where it is and turns the touch
			// into a drag at once.
			if (mScrollState == SCROLL_STATE_SETTLING && !mScroller.isFinished()) {
				// Catch the settling page under the finger.
				mScroller.abortAnimation();
				startDrag();
			} else {
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float xDiff = Math.abs(x - mLastMotionX);
			float yDiff = Math.abs(ev.getY() - mLastMotionY);
			// A drag needs horizontal travel beyond the slop and more than twice the vertical
			// travel: with xDiff 30 and a smaller slop, yDiff 14 starts a drag and yDiff 16 does
			// not.
			if (xDiff > mTouchSlop && xDiff * 0.5f > yDiff) {
				startDrag();
				mLastMotionX = x;
			} else if (yDiff > mTouchSlop) {
				// Vertical movement past the slop hands the rest of the gesture to the children.
				mIsUnableToDrag = true;
			}
			break;
		}
		// Feeding the tracker here means it already holds the early moves when onTouchEvent takes
		// over.
		obtainVelocityTracker().addMovement(ev);
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getPageCount() <= 0) {
			return false;
		}
		obtainVelocityTracker().addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mInitialMotionX = mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			if (!mIsBeingDragged) {
				float xDiff = Math.abs(x - mLastMotionX);
				float yDiff = Math.abs(ev.getY() - mLastMotionY);
				// Looser than the intercept check: here horizontal travel only has to exceed
				// vertical travel.
				if (xDiff > mTouchSlop && xDiff > yDiff) {
					startDrag();
					mLastMotionX = x;
				}
			}
			if (mIsBeingDragged) {
				// A finger moving left gives a positive delta, which scrolls towards later pages.
				float deltaX = mLastMotionX - x;
				mLastMotionX = x;
				int maxX = (getPageCount() - 1) * getWidth();
				// The scroll is held between the first and last page, so a drag cannot pull past
				// either end.
				int scrollX = (int) Math.max(0, Math.min(maxX, getScrollX() + deltaX));
				scrollTo(scrollX, getScrollY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				// Velocity in pixels per second, capped at the system maximum fling speed.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				int totalDelta = (int) (ev.getX() - mInitialMotionX);
				setCurrentItemInternal(determineTargetPage(velocity, totalDelta), true, velocity);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				// A cancelled drag settles back onto the current page.
				setCurrentItemInternal(mCurItem, true, 0);
			}
			endDrag();
			break;
		}
		// Once the pager handles a gesture it consumes every event of it.
		return true;
	}

	private int determineTargetPage(int velocity, int deltaX) {
		int width = getWidth();
		if (width <= 0) {
			return mCurItem;
		}
		// page is the page whose left edge is at or before the scroll position, and offset is how
		// far past it the view has moved.
		int page = getScrollX() / width;
		float offset = (float) (getScrollX() - page * width) / width;
		// A fling needs both enough distance and enough speed; a positive velocity means the
		// finger moved right, so it goes back to page, otherwise on to page + 1.
		if (Math.abs(deltaX) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
			return velocity > 0 ? page : page + 1;
		}
		// Example: scrollX 1200 and width 1080 give page 1, offset 0.11, so a slow release stays
		// on page 1 while a leftward fling goes to 2. setCurrentItemInternal clamps the result to
		// the page count.
		return offset >= 0.5f ? page + 1 : page;
	}

	private void endDrag() {
		mIsBeingDragged = false;
		mIsUnableToDrag = false;
		recycleVelocityTracker();
		// While a settle animation runs the state stays SETTLING until computeScroll sees it
		// finish.
		if (mScroller.isFinished()) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private VelocityTracker obtainVelocityTracker() {
		if (mVelocityTracker == null) {
			// Obtained lazily and recycled at the end of each gesture, so each gesture starts with
			// an empty tracker.
			mVelocityTracker = VelocityTracker.obtain();
		}
		return mVelocityTracker;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
