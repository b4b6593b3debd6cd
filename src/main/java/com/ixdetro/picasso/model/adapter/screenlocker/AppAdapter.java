/*
 * Shows one page of an app list in a grid, where each cell gets the app's label, its activity icon
 * and a checked or unchecked mark taken from the bean's selected flag. The whole list is passed in
 * and the page number picks a start offset, so grid positions are shifted by that offset before
 * the list is read. The number of cells is the size given to the constructor.
 */
package com.ixdetro.picasso.model.adapter.screenlocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
	
	private List<AppBean> mCurList = new ArrayList<AppBean>();
	private Context mContext;
	private int mStartIndex;
	private PackageManager mPm;
	private int mSize;

	public AppAdapter(Context context, List<AppBean> dataList, int size, int page) {
		this.mContext = context;
		this.mPm = context.getPackageManager();
		this.mCurList = dataList;
		this.mSize = size;
		// Pages are 16 entries apart: page 2 starts at list index 32, so grid position 3 reads
		// entry 35.
		this.mStartIndex = (int) (16 * page);
	}

	@Override
	public int getCount() {
		// mSize must not reach past the list's end when counted from mStartIndex, or getView fails
		// reading the shifted index.
		return mCurList == null ? 0 : mSize;
	}

	@Override
	public Object getItem(int position) {
		return mCurList.get(mStartIndex + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		position += mStartIndex;
		AppBean appItem = mCurList.get(position);
		ViewHolder holder = null;
		if (converView == null) {
			holder = new ViewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.sl_app_grid_item, null);
			holder.icon = (ImageView) converView.findViewById(R.id.app_icon);
			holder.name = (TextView) converView.findViewById(R.id.app_name);
			holder.isSelected = (ImageView) converView.findViewById(R.id.selected);
			converView.setTag(holder);
		}else {
            holder = (ViewHolder)converView.getTag();
        }
		String packageName = appItem.getPckName();
		String activityName = appItem.getActName();
		String appName = "";
		Drawable appIcon = null;
		// If the package cannot be found, the stack trace is printed and the cell shows an empty
		// name and no icon instead of failing.
		try {
			PackageInfo pkgInfo = mPm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			appName = pkgInfo.applicationInfo.loadLabel(mPm).toString();
			ComponentName componentName = new ComponentName(packageName, activityName);
			appIcon = mPm.getActivityIcon(componentName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		holder.name.setText(appName);
		holder.icon.setBackgroundDrawable(appIcon);
		if(appItem.isSelected()){
			holder.isSelected.setImageResource(R.drawable.sl_btn_check_on);
		}else {
            holder.isSelected.setImageResource(R.drawable.sl_btn_check_off);
        }
		return converView;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView isSelected;
	}
}
