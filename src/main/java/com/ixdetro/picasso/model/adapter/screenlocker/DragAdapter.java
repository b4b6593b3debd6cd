/*
 * Backs a draggable tool grid where each cell is a square sized from the screen width and column
 * count, showing the tool's name and an icon chosen by its type. Reordering goes through exchange,
 * which moves one entry to a new index. Deletion takes two steps: setRemove marks a position,
 * whose label is then blanked, and remove takes that entry out and clears the mark.
 */
package com.ixdetro.picasso.model.adapter.screenlocker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.screenlocker.SlToolAppBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlToolBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlToolWidgetBean;
import com.ixdetro.picasso.util.screenlocker.SlScreenDensity;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.List;

/**
 * 
 * @Description:拖动Adapter类
 */
@SuppressWarnings("unchecked")
public class DragAdapter<T extends SlToolBean> extends BaseAdapter {

	private static final String TAG = "DragAdapter";
	public List<T> mToolList;
	private Context mContext;
	private boolean isItemShow = false;
	private int holdPosition;
	private int mScreenWidth;
	private ImageView mItemImg;
	private TextView mItemText;
	boolean isVisible = true;
	public int remove_position = -1;
	public int mColumn = 3;

	public DragAdapter(Context context, List<T> toolList) {
		this.mContext = context;
		this.mToolList = toolList;
		this.mScreenWidth = SlScreenDensity.getScreenWidth(context);
	}
	
	public void setColumns(int col) {
		this.mColumn = col;
	}

	@Override
	public int getCount() {
		return mToolList == null ? 0 : mToolList.size();
	}

	@Override
	public T getItem(int position) {
		if (mToolList == null || mToolList.size() == 0)
			return null;
		return mToolList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		// A new cell is inflated on every call and the recycled view is ignored; mItemImg and
		// mItemText are reassigned each time to the cell being built.
		converView = LayoutInflater.from(mContext).inflate(R.layout.sl_unlock_tool_panel_item, null);
		// Width and height both equal the screen width divided by mColumn, e.g. 1080 / 3 = 360
		// pixels, so mColumn must not be zero.
		converView.setLayoutParams(new AbsListView.LayoutParams(mScreenWidth / mColumn, mScreenWidth / mColumn));
		mItemImg = (ImageView) converView.findViewById(R.id.toolImg);
		mItemText = (TextView) converView.findViewById(R.id.toolText);

		T dragItem = getItem(position);
		String name = dragItem.getName();
		if (!TextUtils.isEmpty(name)) {
			mItemText.setVisibility(View.VISIBLE);
			mItemText.setText(dragItem.getName());
		} else {
			mItemText.setVisibility(View.GONE);
		}

		int type = dragItem.getType();
		// Types 0 to 3 go through setViews, which casts to SlToolWidgetBean; type 4 must be an
		// SlToolAppBean; 5 and 6 use the plain icon id; any other type keeps the layout's default
		// image.
		switch (type) {
		case 0:
			setViews(mItemImg, mItemText, dragItem);
			break;
		case 1:
			setViews(mItemImg, mItemText, dragItem);
			break;
		case 2:
			setViews(mItemImg, mItemText, dragItem);
			break;
		case 3:
			setViews(mItemImg, mItemText, dragItem);
			break;
		case 4:
			mItemImg.setImageDrawable(((SlToolAppBean)dragItem).getIconDrawable());
			break;
		case 5:
		case 6:
			mItemImg.setImageResource(dragItem.getIconResId());
			break;
		}
		if (remove_position == position) {
			mItemText.setText("");
		}
		return converView;
	}

	private void setViews(ImageView iv, TextView tv, SlToolBean dragItem) {
		// An open widget shows its open icon with blue text; otherwise it shows the normal icon
		// with white text.
		if (((SlToolWidgetBean) dragItem).getStatus()) {
			iv.setImageResource(((SlToolWidgetBean) dragItem).getIconResOpenId());
			tv.setTextColor(mContext.getResources().getColor(R.color.text_blue));
		} else {
			iv.setImageResource(dragItem.getIconResId());
			tv.setTextColor(mContext.getResources().getColor(R.color.text_white));
		}
	}

	public void addItem(T item) {
		mToolList.add(item);
		notifyDataSetChanged();
	}

	public void exchange(int startPostion, int endPosition) {
		holdPosition = endPosition;
		T dragItem = getItem(startPostion);
		LogUtil.d(TAG, "startPostion=" + startPostion + ";endPosition=" + endPosition);
		// Moving down inserts after the target and then drops the old slot: for [A,B,C,D],
		// exchange(1,3) gives [A,B,C,D,B] and then [A,C,D,B]. Moving up inserts first, which
		// shifts the original one place, so exchange(3,1) gives [A,D,B,C,D] and then removes index
		// 4 to give [A,D,B,C].
		if (startPostion < endPosition) {
			mToolList.add(endPosition + 1, dragItem);
			mToolList.remove(startPostion);
		} else {
			mToolList.add(endPosition, dragItem);
			mToolList.remove(startPostion + 1);
		}
		notifyDataSetChanged();
	}

	public List<T> getToolList() {
		return mToolList;
	}

	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	public T remove() {
		// setRemove must be called first, because with remove_position still at -1 the list
		// removal throws.
		T bean = (T)mToolList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
		return bean;
	}

	public void setListDate(List<T> mToolList2) {
		// Only the reference is swapped, so callers must notify the adapter themselves.
		mToolList = mToolList2;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}
	
}
