/*
 * Turns a flat item list into grid rows for a ListView. Each list row is a horizontal LinearLayout
 * holding numColumns cells, and subclasses supply only the item count and the view for one item.
 * getCount reports rows, and getView either builds a new row or refills a recycled one. It sizes
 * cells from the parent width minus both side margins. Changing columns, aspect ratio, padding or
 * margin refreshes the list, and clicks and long clicks on each cell reach the optional listeners
 * with the flat item position.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.VerUtil;

public abstract class BaseGridListViewAdapter extends BaseAdapter {
    private GridItemClickListener mGridItemClickListener;
    private GridItemLongClickListener mGridItemLongClickListener;
    private int mNumColumns = 1; // 每行需要显示的数量
    private int mPadding = 0, mMargin = 0;
    /**
     * Width divided by height; 0 or less lets cells share the row by weight instead of fixed
     * sizes.
     */
    private float mAspectRatio = 0;
    /**
     * One params object shared by every cell and returned from getLayoutParams, so each cell
     * update rewrites this same instance.
     */
    private LinearLayout.LayoutParams mInsideLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    protected Context mContext;

    public BaseGridListViewAdapter(Context context) {
        mContext = context;
    }

    // click event
    public interface GridItemClickListener {
        public void onGridItemClicked(View view, int position, long id);
    }

    public final void setOnGridClickListener(GridItemClickListener listener) {
        mGridItemClickListener = listener;
    }

    // long click event
    public interface GridItemLongClickListener {
        public void onGridItemLongClicked(View view, int position, long id);
    }

    public final void setOnGridLongClickListener(
            GridItemLongClickListener l) {
        mGridItemLongClickListener = l;
    }

    /**
     * Reports the flat item position together with the subclass's id for it.
     */
    private void onGridItemClicked(View view, int position) {
        if (mGridItemClickListener != null) {
            mGridItemClickListener.onGridItemClicked(view, position,
                    getItemId(position));
        }
    }

    private void onGridItemLongClicked(View view, int position) {
        if (mGridItemLongClickListener != null) {
            mGridItemLongClickListener.onGridItemLongClicked(view, position,
                    getItemId(position));
        }
    }

    // adapter parameters
    public final int getNumColumns() {
        return mNumColumns;
    }

    /**
     * 設置每一列數量
     */
    public final void setNumColumns(int num) {
        mNumColumns = num;
        notifyDataSetChanged();
    }

    /**
     * 設置圖片佔比
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        notifyDataSetChanged();
    }

    /**
     * 设置每项内边距
     */
    public void setPadding(int paddingDip) {
        // Converted from dip to pixels here, so mPadding holds pixels.
        mPadding = DeviceUtil.dip2px(mContext, paddingDip);
        notifyDataSetChanged();
    }

    /**
     * 设置每行两边间距
     */
    public void setMargin(int marginDip) {
        mMargin = DeviceUtil.dip2px(mContext, marginDip);
        notifyDataSetChanged();
    }

    /**
     * Sets the column count directly and leaves the single refresh to setPadding.
     */
    public final void setParams(int numColumns, int paddingDip) {
        mNumColumns = numColumns;
        setPadding(paddingDip);
    }

    /**
     * setMargin refreshes before setPadding has run, so the second refresh from setPadding is the
     * one that sees all final values.
     */
    public final void setParams(int numColumns, float aspectRatio, int marginDip, int paddingDip) {
        mNumColumns = numColumns;
        mAspectRatio = aspectRatio;
        setMargin(marginDip);
        setPadding(paddingDip);
    }

    // nested abstractions
    public abstract int getItemCount();

    /**
     * Called with a null view to create a cell and again with that view to bind it, so
     * implementations should reuse and fill a non-null view for the given flat position.
     */
    protected abstract View getItemView(int position, View view, ViewGroup parent);

    /**
     * With 7 items and 3 columns this gives ceil(2.33) = 3 rows, the last holding one item and two
     * hidden cells.
     */
    @Override
    public final int getCount() {
        // return ceil(itemCount / numColumns)
        return (int) Math.ceil(getItemCount() * 1.0f / getNumColumns());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Width comes from the parent, else from the recycled row, else stays 0.
        int parentWidth = 0;
        if (parent != null) {
            parentWidth = parent.getWidth();
        } else if (view != null) {
            parentWidth = view.getWidth();
        }
        parentWidth -= (mMargin * 2); // reduce both margins (left and right)

        int columnWidth = 0;
        if (mNumColumns != 0) {
            // Example: a parent 720 wide with margin 16 and 3 columns gives (720 - 32) / 3 = 229
            // per cell.
            columnWidth = parentWidth / mNumColumns;
            // A parent not yet laid out has width 0, which goes negative after removing margins;
            // clamping keeps the cell width at 0.
            if (columnWidth <= 0) {
                columnWidth = 0; // ensure column width >= 0
            }
        }
        LogUtil.i("BaseGridListViewAdapter", "parentWidth = " + parentWidth + " columnWidth = " + columnWidth);
        LinearLayout layout;
        if (view == null) {
            // A null view means the ListView has no row to recycle, so a new row is built.
            layout = createItemRow(position, parent, columnWidth);
        } else {
            layout = (LinearLayout) view;
            updateItemRow(position, parent, layout, columnWidth);
        }
        return layout;
    }

    private LinearLayout createItemRow(int position, ViewGroup parent,
                                       int columnWidth) {
        LinearLayout layout = new LinearLayout(mContext);
        try {
            // 系统支持3.0以上版本
            if (VerUtil.sdkSupport(11)) {
                // Disabling split motion events stops two cells in one row from taking touches at
                // the same time; the call exists only from API 11.
                layout.setMotionEventSplittingEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        layout.setPadding(mMargin, 0, mMargin, 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setClickable(true);

        for (int i = 0; i < mNumColumns; i++) {
            View insideView;
            // Flat index of this cell: row 2, column 1 with 3 columns is item 7.
            int currentPos = mNumColumns * position + i;
            if (currentPos < getItemCount()) {
                // The cell is created with a null view and then bound by a second call with that
                // same view.
                insideView = getItemView(currentPos, null, parent);
                insideView.setVisibility(View.VISIBLE);
                View theView = getItemView(currentPos, insideView,
                        parent);
                theView.setOnLongClickListener(new ListItemLongClickListener(currentPos));
                theView.setOnClickListener(new ListItemClickListener(currentPos));
            } else {
                // Slots past the last item get an invisible view built for the last item, so a
                // short final row keeps equal column widths.
                insideView = getItemView(getItemCount() - 1, null, parent);
                insideView.setVisibility(View.INVISIBLE);
            }

            layout.addView(insideView);
            updateInsideView(insideView, columnWidth, currentPos);
        }

        return layout;
    }

    private void updateItemRow(int position, ViewGroup parent,
                               LinearLayout layout, int columnWidth) {
        for (int i = 0; i < mNumColumns; i++) {
            int currentPos = mNumColumns * position + i;
            View insideView;
            // A recycled row can have fewer children than columns, for example after setNumColumns
            // raises the count; a blank View fills the missing slot.
            insideView = layout.getChildAt(i);
            if (insideView == null) {
                insideView = new View(mContext);
                layout.addView(insideView);
            }
            if (currentPos < getItemCount()) {
                insideView.setVisibility(View.VISIBLE);
                // Rebinds the existing cell in place; only the passed-in view sits in the row, so
                // a different returned view would not be shown.
                View theView = getItemView(currentPos, insideView,
                        parent);
                theView.setOnLongClickListener(new ListItemLongClickListener(currentPos));
                theView.setOnClickListener(new ListItemClickListener(currentPos));

                if (!theView.equals(insideView)) {
                }
            } else {
                // Trailing cells are hidden, not removed, so the row keeps all its slots.
                insideView.setVisibility(View.INVISIBLE);

            }
            updateInsideView(insideView, columnWidth, currentPos);
        }
    }

    private void updateInsideView(View insideView, int columnWidth,
                                  int subPos) {
        if (insideView == null) {
            return;
        }

        // Padding 0 leaves the cell's own padding untouched.
        if (mPadding > 0) {
            insideView.setPadding(mPadding, mPadding, mPadding, mPadding);
        }
        insideView.setLayoutParams(getLayoutParams(columnWidth));
    }

    private LinearLayout.LayoutParams getLayoutParams(int columnWidth) {
        // Fixed sizing: width 229 with ratio 1.5 gives height 152; otherwise weight 1 splits the
        // row evenly.
        if (mAspectRatio > 0) {
            mInsideLayoutParams.width = columnWidth;
            mInsideLayoutParams.height = (int) (columnWidth / mAspectRatio);
        } else {
            mInsideLayoutParams.weight = 1;
        }
        return mInsideLayoutParams;
    }

    /**
     * Returns the shared params as last written by any cell update.
     */
    public LinearLayout.LayoutParams getLayoutParams() {
        return mInsideLayoutParams;
    }

    protected class ListItemClickListener implements View.OnClickListener {
        private int mPosition;

        public ListItemClickListener(int currentPos) {
            mPosition = currentPos;
        }

        @Override
        public void onClick(View v) {
            onGridItemClicked(v, mPosition);
        }
    }

    protected class ListItemLongClickListener implements View.OnLongClickListener {
        private int mPosition;

        public ListItemLongClickListener(int currentPos) {
            mPosition = currentPos;
        }

        @Override
        public boolean onLongClick(View v) {
            onGridItemLongClicked(v, mPosition);
            // Returning false leaves the long press unconsumed, so the view's own click may still
            // fire on release.
            return false;
        }
    }
}
