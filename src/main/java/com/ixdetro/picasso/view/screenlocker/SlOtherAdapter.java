/*
 * Supplies rows of app shortcuts, each an icon and a name, to an adapter view, backed by appList,
 * which callers can also read or replace. getView recycles rows through ViewHolder and looks up
 * each item's icon in the PackageManager, storing it on the AppItem. Removal is two steps:
 * setRemove stores an index in remove_position, and remove deletes that entry and resets it.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ij.tuwwu.R;

import java.util.List;

public class SlOtherAdapter extends BaseAdapter {
    private Context context;
    public List<AppItem> appList;
    private PackageManager pm;

    /**
     * Only stored and returned here; nothing in this class reads it when drawing rows.
     */
    boolean isVisible = true;
    /**
     * -1 means no removal is pending, and remove does nothing while it holds a negative value.
     */
    public int remove_position = -1;

    public SlOtherAdapter(Context context, List<AppItem> appList) {
        this.context = context;
        this.appList = appList;
        pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for any position.
        return appList == null ? 0 : appList.size();
    }

    @Override
    public AppItem getItem(int position) {
        return appList == null ? null : appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        AppItem item = appList.get(pos);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.sl_shortcut_other_item, null);

            holder.icon = (ImageView) view.findViewById(R.id.drag_icon);
            holder.name = (TextView) view.findViewById(R.id.drag_text);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String pkgName = item.getPkgName();
        String activityName = item.getActivityName();
        String appName = item.getName();

        // The icon is looked up only while the item has none; a failed lookup leaves it null, so
        // the lookup is tried again the next time the row is bound.
        if (item.getIcon() == null) {
            item.setIcon(getAppIcon(pkgName, activityName));
        }

        Drawable icon = item.getIcon();
        if (icon != null) {
            holder.icon.setBackgroundDrawable(icon);
        }
        holder.name.setText(appName);

        return view;
    }

    /**
     * Returns null when the component is unknown or the lookup throws anything else, after
     * printing the stack trace.
     */
    private Drawable getAppIcon(String pkgName, String activityName) {
        Drawable drawable = null;
        try {
            drawable = pm.getActivityIcon(new ComponentName(pkgName, activityName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public List<AppItem> getChannnelLst() {
        return appList;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }

    public void addItem(AppItem channel) {
        appList.add(channel);
        notifyDataSetChanged();

    }

    /**
     * For example, setRemove(2) removes the third item and refreshes; setRemove(-1) changes
     * nothing.
     */
    public void setRemove(int position) {
        remove_position = position;
        remove();
    }

    public void remove() {
        if (remove_position >= 0) {
            appList.remove(remove_position);
            remove_position = -1;
            notifyDataSetChanged();
        }

    }

    /**
     * Unlike addItem and remove, this does not call notifyDataSetChanged, so the caller must do
     * that for the view to show the new list.
     */
    public void setListDate(List<AppItem> appList) {
        this.appList = appList;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

}
