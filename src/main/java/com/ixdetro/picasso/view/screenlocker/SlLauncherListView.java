/*
 * Lists home-screen apps and reports which one the user taps. The view itself shows nothing:
 * initViews finds the real ListView inside a given layout and routes its clicks here, and initData
 * wraps the ResolveInfo list in an adapter. That adapter shows each app's icon and label, with a
 * selected dot for the stored chosen desktop. initViews must run before initData, because initData
 * attaches the adapter only if the inner list already exists. A tap is passed to the registered
 * listener together with the ResolveInfo at that position.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ij.tuwwu.R;

import java.util.List;

public class SlLauncherListView extends ListView implements AdapterView.OnItemClickListener {
    private List<ResolveInfo> mData;
    /**
     * Rebuilt on each initData call, so the selection dot reflects the preference value read at
     * that moment.
     */
    private MyLauncherListAdapter mAdapter;
    private ListView mListView;
    private OnItemClickListener mItemClickListener;

    public SlLauncherListView(Context context) {
        super(context);
    }

    public SlLauncherListView(Context context, List<ResolveInfo> data) {
        super(context);
    }

    public SlLauncherListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads ListView's setter with the nested interface type; the inherited AdapterView
     * listener is left untouched.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void initViews(Context context, View view) {
        mListView = (ListView) view.findViewById(R.id.launcherlist);
        mListView.setOnItemClickListener(this);
    }

    public void initData(Context context, List<ResolveInfo> list) {
        mData = list;
        mAdapter = new MyLauncherListAdapter(context, mData);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mItemClickListener != null) {
            // The position indexes the list given to initData directly, so that list must not
            // change while it is shown.
            mItemClickListener.onItemClick(view, mData.get(position), position);
        }
    }

    class MyLauncherListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (mData == null ? 0 : mData.size());
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the ResolveInfo; callers needing the app use the
            // list passed to the click listener.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private Context mContext;
        private List<ResolveInfo> mData;
        private PackageManager mPm;
        private String cName;

        public MyLauncherListAdapter(Context context, List<ResolveInfo> data) {
            mContext = context;
            mData = data;
            mPm = mContext.getPackageManager();
            // Read once here, so a later change to the stored name shows only after a new adapter
            // is built.
            cName = SlPrefs.getChooseDesktopCName(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, and the ViewHolder stored in the tag avoids repeated findViewById
            // lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.sl_disable_launcher_list_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.launcher_img);
                holder.name = (TextView) convertView.findViewById(R.id.launcher_text);
                holder.dot = (ImageView) convertView.findViewById(R.id.launcher_dot);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ResolveInfo appInfo = mData.get(position);
            holder.icon.setImageDrawable(appInfo.loadIcon(mPm));
            String name = appInfo.loadLabel(mPm).toString();
            holder.name.setText(name.trim());
            // The untrimmed label is compared with the stored name, while the trimmed label is
            // displayed. An empty stored name marks no row as selected.
            if (!TextUtils.isEmpty(cName) && name.equals(cName)) {
                holder.dot
                        .setImageResource(R.drawable.dialog_item_selected_orange);
            } else {
                holder.dot
                        .setImageResource(R.drawable.dialog_item_normal_orange);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            ImageView dot;
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, ResolveInfo info, int position);
    }

}
