package com.ixdetro.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A grid of equal cells in a fixed number of columns (not the support GridLayout). Cell width is
 * the inner width divided by the columns; cell height is that width divided by the cell aspect
 * ratio, or the tallest child of the row when the ratio is 0. Cells are addressed by index, row
 * after row; setCellCount fills the last row up with empty placeholder cells so every row is
 * complete.
 */
public class GridLayout extends ViewGroup {

	private int mColumns = 1;
	private float mCellAspectRatio;
	private final ArrayList<View> mCells = new ArrayList<View>();

	public GridLayout(Context context) {
		super(context);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Removes every cell and sets the number of columns (at least 1). */
	public void reset(int columns) {
		mColumns = Math.max(1, columns);
		mCells.clear();
		removeAllViews();
	}

	public int getColumns() {
		return mColumns;
	}

	/** Width / height of a cell; 0 lets each row take its tallest child's height. */
	public void setCellAspectRatio(float ratio) {
		mCellAspectRatio = ratio;
		requestLayout();
	}

	/**
	 * Sets the number of cells to count rounded up to whole rows. New cells are empty views; cells
	 * past the new count are removed.
	 */
	public void setCellCount(int count) {
		int rows = (Math.max(0, count) + mColumns - 1) / mColumns;
		int total = rows * mColumns;
		while (mCells.size() > total) {
			View v = mCells.remove(mCells.size() - 1);
			removeView(v);
		}
		while (mCells.size() < total) {
			View placeholder = new View(getContext());
			mCells.add(placeholder);
			addView(placeholder);
		}
	}

	public int getCellCount() {
		return mCells.size();
	}

	public View getCellAt(int index) {
		return mCells.get(index);
	}

	public void setCellAt(View view, int index) {
		setCellAt(view, index, true);
	}

	/**
	 * Puts view into the cell at index, replacing what was there. The index must be below
	 * getCellCount(). With relayout false no layout pass is requested for this change.
	 */
	public void setCellAt(View view, int index, boolean relayout) {
		View old = mCells.get(index);
		if (old != view) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			mCells.set(index, view);
			if (relayout) {
				removeView(old);
				addView(view, index);
			} else {
				removeViewInLayout(old);
				addViewInLayout(view, index, generateDefaultLayoutParams(), true);
			}
		} else if (relayout) {
			requestLayout();
		}
	}

	private int cellWidth(int width) {
		return (width - getPaddingLeft() - getPaddingRight()) / mColumns;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidth = Math.max(0, cellWidth(width));
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int height = getPaddingTop() + getPaddingBottom();
		int count = mCells.size();
		for (int row = 0; row * mColumns < count; row++) {
			int rowHeight = 0;
			if (mCellAspectRatio > 0) {
				rowHeight = (int) (cellWidth / mCellAspectRatio);
				int spec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
				for (int i = row * mColumns; i < Math.min(count, (row + 1) * mColumns); i++) {
					mCells.get(i).measure(cellWidthSpec, spec);
				}
			} else {
				int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				for (int i = row * mColumns; i < Math.min(count, (row + 1) * mColumns); i++) {
					View cell = mCells.get(i);
					cell.measure(cellWidthSpec, spec);
					rowHeight = Math.max(rowHeight, cell.getMeasuredHeight());
				}
				// Every cell of the row gets the row's height.
				int exact = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
				for (int i = row * mColumns; i < Math.min(count, (row + 1) * mColumns); i++) {
					mCells.get(i).measure(cellWidthSpec, exact);
				}
			}
			height += rowHeight;
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = cellWidth(r - l);
		int top = getPaddingTop();
		int count = mCells.size();
		for (int row = 0; row * mColumns < count; row++) {
			int rowHeight = 0;
			for (int col = 0; col < mColumns && row * mColumns + col < count; col++) {
				View cell = mCells.get(row * mColumns + col);
				int left = getPaddingLeft() + col * cellWidth;
				cell.layout(left, top, left + cell.getMeasuredWidth(), top + cell.getMeasuredHeight());
				rowHeight = Math.max(rowHeight, cell.getMeasuredHeight());
			}
			top += rowHeight;
		}
	}
}
