/*
 * Backs the draggable shortcut grid with a list of AppItem entries in which filled apps come first
 * and blank entries pad the tail. getRealCount counts the leading filled entries, addItem
 * overwrites the slot at that count, and remove deletes an entry and appends the shared blank
 * item, so both keep the list length unchanged. setListDate pads a new list to at least five
 * entries. Each edit calls notifyDataSetChanged, and the grid then redraws through getView, which
 * loads and caches each icon from the PackageManager on first use.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.List;

/**
 * {@link BaseAdapter} est√°ndar de la grilla
 */
public class SlShortCutDragAdapter extends BaseAdapter {
	/** Indica si se muestra el elemento al ser arrastrado */
	private boolean isItemShow = false;
	/**
	 * Used for inflating item views, reaching the PackageManager and fetching the blank item.
	 */
	private Context context;
	/** Lista de apps */
	public List<AppItem> appList;
	
	/** Holds the position */
	private int holdPosition;
	/** Whether the list has changed */
	private boolean isChanged = false;
	/** Whether in the moving */
	boolean isVisible = true;
	/** Position to be deleted */
	public int remove_position = -1;
	/** Icon */
	private ImageView item_icon;
	/** Text */
	private TextView item_text;

	private static final String TAG = "DragAdapter";

	public SlShortCutDragAdapter(Context context, List<AppItem> appList) {
		this.context = context;
		this.appList = appList;
	}

	@Override
	public int getCount() {
		// Blank padding entries are counted too, because this is the raw list size.
		return (appList == null) ? 0 : appList.size();
	}

	/**
	 * Counts from the start and stops at the first entry with an empty package name, so [A, B,
	 * blank, C] gives 2; this relies on filled entries coming before blanks.
	 */
	public int getRealCount() {
		int res = 0;
		if (appList != null) {
			for (AppItem appItem : appList) {
				if (!TextUtils.isEmpty(appItem.getPkgName())) {
					res ++;
				} else {
					break;
				}
			}
		}
		return res;
	}
	
	@Override
	public AppItem getItem(int position) {
		// Returns null only when there is no list; an out-of-range position throws from List.get.
		return (appList != null) ? appList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.e(this, "position="+position + "count= " + getCount());
		// convertView is ignored and a new item view is inflated on every call.
		convertView = LayoutInflater.from(context).inflate(R.layout.sl_shortcut_drag_item, null);
		item_icon = (ImageView)convertView.findViewById(R.id.drag_icon);
		final AppItem appItem = getItem(position);
		if (appItem != null) {
			// The icon is stored on the item so later redraws skip the lookup; a failed lookup
			// leaves it null and is tried again on the next redraw.
			if (appItem.getIcon() == null) {
				appItem.setIcon(getAppIcon(appItem.getPkgName(), appItem.getActivityName()));
			}
			item_icon.setBackgroundDrawable(appItem.getIcon());
			// Blank slots hide the delete badge.
			if (TextUtils.isEmpty(appItem.getPkgName())) {
				View deleteView = convertView.findViewById(R.id.drag_icon_delete);
				deleteView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	@SuppressWarnings("deprecation")
	private Drawable getAppIcon(String pkgName, String activityName) {
		Drawable res = null;
		try {
			PackageManager pm = this.context.getPackageManager();
			ComponentName nameStart = new ComponentName(pkgName, activityName);
			res = pm.getActivityIcon(nameStart);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Puts the app into the first blank slot, replacing that blank; with two filled entries out of
	 * five, index 2 is replaced.
	 */
	public void addItem(AppItem channel) {
		int pos = this.getRealCount();
		appList.remove(pos);
		appList.add(pos, channel);
		notifyDataSetChanged();
	}

	/** Reorder item in new screen */
	public void exchange(int startPostion, int endPosition) {
		holdPosition = endPosition;
		AppItem dragItem = getItem(startPostion);
		LogUtil.d(TAG, "startPostion=" + startPostion + ";endPosition=" + endPosition);
		// Inserting before removing keeps indexes valid: moving 1 to 3 in [A,B,C,D,E] adds B at 4
		// and removes index 1, giving [A,C,D,B,E]; moving 3 to 1 adds D at 1 and removes the
		// shifted copy at 4, giving [A,D,B,C,E].
		if (startPostion < endPosition){
			appList.add(endPosition + 1, dragItem);
			appList.remove(startPostion);
		}else{
			appList.add(endPosition, dragItem);
			appList.remove(startPostion + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}

	public List<AppItem> getList() {
		return appList;
	}

	/** Refresh delete necessary items */
	public void setRemove(int position) {
		// Stores the position and applies the removal at once.
		remove_position = position;
		remove();
	}

	/**
	 * Later entries shift up one place and a blank is appended at the end, so the length and the
	 * filled-first order are kept; the reset to -1 makes repeated calls no-ops.
	 */
	public void remove() {
		if (remove_position >= 0) {
			appList.remove(remove_position);
			appList.add(SlShortcutActivity.getBlankAppItem(context));
			remove_position = -1;
			notifyDataSetChanged();
		}
	}

	/**
	 * The adapter keeps the caller's list object and pads it with blanks up to five entries,
	 * leaving longer lists as they are; it does not notify, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setListDate(List<AppItem> list) {
		this.appList = list;
		if (appList != null) {
			for (int i = appList.size(); i < 5; i ++) {
				appList.add(SlShortcutActivity.getBlankAppItem(context));
			}
		}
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
