/*
 * Lets a user long-press a filled slot of the grid and drag a bitmap copy of it around. The long
 * press snapshots the item view and stores the touch offset inside it. From then on the grid takes
 * every touch event: each move redraws the copy under the finger and asks the adapter to exchange
 * the item with any other filled slot it passes. Up or cancel drops the copy and refreshes the
 * adapter. Dragging only happens when the adapter is an SlShortCutDragAdapter.
 */
package com.ixdetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixdetro.picasso.view.screenlocker.SlShortCutDragAdapter;

/**
 * Grid of the chosen lock-screen shortcuts whose filled slots can be reordered: a long press picks
 * an item up, a translucent copy follows the finger, and passing over another filled slot moves
 * the item there through SlShortCutDragAdapter.exchange. Blank slots cannot be picked up or
 * dropped on.
 */
public class DragGrid extends GridView {

	/**
	 * Paint alpha on the 0 to 255 scale, so the dragged copy is drawn partly see-through.
	 */
	private static final int DRAG_ALPHA = 180;

	private SlShortCutDragAdapter mDragAdapter;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	/**
	 * The slot the dragged item occupies now; it follows the item as exchanges move it.
	 */
	private int mDragPosition = INVALID_POSITION;
	/** Offset of the touch inside the picked-up item, so the copy does not jump. */
	private int mOffsetX;
	private int mOffsetY;
	/**
	 * Last touch point in grid coordinates; it is set on ACTION_DOWN in both intercept and touch
	 * paths, so it already holds the press position when the long click fires.
	 */
	private int mLastX;
	private int mLastY;

	public DragGrid(Context context) {
		super(context);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDragPaint.setAlpha(DRAG_ALPHA);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter type leaves this null, which makes startDrag refuse every long press.
		mDragAdapter = (adapter instanceof SlShortCutDragAdapter) ? (SlShortCutDragAdapter) adapter : null;
	}

	private boolean startDrag(View view, int position) {
		// Positions at or past getRealCount are the blank slots, which cannot be picked up.
		if (mDragAdapter == null || position >= mDragAdapter.getRealCount()) {
			return false;
		}
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		// A null cache, for example for a view with no size, aborts the drag and restores the
		// cache flag.
		Bitmap cache = view.getDrawingCache();
		if (cache == null) {
			view.setDrawingCacheEnabled(false);
			return false;
		}
		// The cache bitmap is owned by the view and freed when caching is turned off, so a copy is
		// taken first.
		mDragBitmap = Bitmap.createBitmap(cache);
		view.setDrawingCacheEnabled(false);
		mDragPosition = position;
		// Example: a press at (130, 220) on an item whose left and top are (100, 200) gives
		// offsets (30, 20).
		mOffsetX = mLastX - view.getLeft();
		mOffsetY = mLastY - view.getTop();
		// Set back to true in stopDrag.
		mDragAdapter.setShowDropItem(false);
		// Keeps an enclosing scroller or pager from taking the gesture away in the middle of the
		// drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}

	public boolean isDragging() {
		return mDragBitmap != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = (int) ev.getX();
			mLastY = (int) ev.getY();
		}
		// While a drag runs every event is kept from the children and routed to onTouchEvent.
		return isDragging() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = (int) ev.getX();
			mLastY = (int) ev.getY();
		}
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mLastX = (int) ev.getX();
			mLastY = (int) ev.getY();
			// Only moves update the drawn position; the copy's position is never updated on up or
			// cancel, since the drag ends there.
			onDragMove(mLastX, mLastY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	private void onDragMove(int x, int y) {
		int target = pointToPosition(x, y);
		// Ignores points between cells, the slot already held and blank slots past the real items.
		if (target == INVALID_POSITION || target == mDragPosition
				|| target >= mDragAdapter.getRealCount()) {
			return;
		}
		// Example: dragging from slot 0 over slot 2 calls exchange(0, 2) and then holds slot 2, so
		// the next move compares against 2.
		mDragAdapter.exchange(mDragPosition, target);
		mDragPosition = target;
	}

	private void stopDrag() {
		if (mDragBitmap != null) {
			// The copy is only drawn by this view, so it can be recycled once the drag is over.
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		mDragPosition = INVALID_POSITION;
		if (mDragAdapter != null) {
			mDragAdapter.setShowDropItem(true);
			// Redraws the grid in the order the exchanges left it.
			mDragAdapter.notifyDataSetChanged();
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children so the copy lies on top. With offsets (30, 20) and the
			// finger at (250, 300), the copy's corner is at (220, 280).
			canvas.drawBitmap(mDragBitmap, mLastX - mOffsetX, mLastY - mOffsetY, mDragPaint);
		}
	}
}
