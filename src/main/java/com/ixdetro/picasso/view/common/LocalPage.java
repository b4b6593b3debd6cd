/*
 * Shows a list of locally stored items described by an ItemMetaInfo and lets the user open them,
 * tick several in a select mode, or delete one by long press. The static Factory and newPage put
 * the meta info into the fragment's arguments, and onCreate reads it back. onCreateView finds the
 * views, then calls initView and initData; initData asks the meta info to load items and, when
 * loading finishes, fills mItems and creates the adapter. Selection lives both in each bean's
 * isSelected flag and in mSelectedItems, and toggleData, clearSelectedItems and selectAll update
 * the two together. Deletion is handed to the meta info along with the full list and the selected
 * list.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.GeneralFragment;
import com.ixdetro.picasso.view.livewallpaper.LwThirdLocalActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

/**
 * Generic over the bean type; the page registers itself as its adapter's click and long-click
 * handler.
 */
public class LocalPage<T extends EntityItemBean> extends GeneralFragment implements BaseGridListViewAdapter.GridItemClickListener, BaseGridListViewAdapter.GridItemLongClickListener
{
    private final static String TAG = LocalPage.class.getSimpleName();

    /**
     * Passed to the meta info's loader: startLoadItems shows the loading view and finishLoadItems
     * delivers the loaded beans.
     */
    public static interface LoadItemListener<T> {
        public void startLoadItems();

        public void finishLoadItems(ArrayList<T> beans);
    }

    /**
     * Per-position completion callback; the instance this page hands out only logs the position.
     */
    public static interface SingleDeleteListener {
        public void deleteFinish(int position);
    }

    /**
     * Completion callback for deleteLocalItems, used both for batch deletion and for the
     * long-press delete.
     */
    public static interface DeleteListener {
        public void deleteFinish();
    }

    /**
     * The anonymous Factory builds its page through newPage, so the tab and the page come from the
     * same meta info.
     */
    public static <T extends EntityItemBean> Factory<T> getFactory(ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo) {
            @Override
            public Fragment instancePage(ItemMetaInfo<T> metaInfo) {
                return newPage(metaInfo);
            }
        };
    }

    /**
     * Builds the tab view and the page fragment for one meta info; subclasses decide which
     * fragment instancePage returns.
     */
    public static abstract class Factory<T extends EntityItemBean> extends FragmentWithTabFactory {
        protected ItemMetaInfo<T> mMetaInfo;

        protected Factory(ItemMetaInfo<T> metaInfo) {
            mMetaInfo = metaInfo;
        }

        protected int getTabNameResId() {
            return mMetaInfo.nameResId;
        }

        protected int getTabBgResId() {
            // A resource id of 0 means unset, so tabBgResId 0 gives R.drawable.selector_tab_home.
            return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home : mMetaInfo.tabBgResId;
        }

        protected int getTabColorResId() {
            // Same rule for the text color: 0 falls back to selector_tab_name_text.
            return mMetaInfo.tabColorResId == 0 ? R.color.selector_tab_name_text : mMetaInfo.tabColorResId;
        }

        public abstract Fragment instancePage(ItemMetaInfo<T> metaInfo);

        @Override
        public Fragment createPage() {
            return instancePage(mMetaInfo);
        }

        @Override
        public View createTab(Context context) {
            return newTab(context, getTabNameResId(), getTabBgResId(), getTabColorResId());
        }
    }

    /**
     * Inflates nav_tab with no parent, then sets the selection indicator's background, the tab
     * text and its color.
     */
    public static View newTab(Context context, int tabNameResId, int tabBgResId, int tabColorResId) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
        TextView tabName = (TextView) tabView.findViewById(R.id.tab_name);
        View selectedView = (View) tabView.findViewById(R.id.tab_selected_v);
        selectedView.setBackgroundResource(tabBgResId);
        tabName.setText(tabNameResId);
        // The id must name a color state list resource, so the text color can follow the tab's
        // selected state.
        tabName.setTextColor(context.getResources().getColorStateList(tabColorResId));
        return tabView;
    }

    /**
     * The meta info goes into the arguments under "MetaInfo", so the framework can restore it when
     * it recreates the fragment.
     */
    public static <T extends EntityItemBean> Fragment newPage(ItemMetaInfo<T> metaInfo) {
        LocalPage<T> page = new LocalPage<T>();
        Bundle args = new Bundle();
        args.putSerializable("MetaInfo", metaInfo);
        page.setArguments(args);
        return page;
    }

    private SingleDeleteListener mSingleDeleteListener = new SingleDeleteListener() {
        @Override
        public void deleteFinish(int position) {
            LogUtil.i(TAG, "deleteFinish position = " + position);
        }
    };

    /**
     * Set from outside through setDeleteListener and passed to deleteLocalItems by startDelete.
     */
    private DeleteListener mDeleteListener;
    /**
     * Read from the arguments in onCreate; it loads and deletes items and handles taps.
     */
    protected ItemMetaInfo<T>   mMetaInfo;

    private TextView       mThirdLw;

    /**
     * Null until the first load finishes; it is passed to the adapter when the adapter is created.
     */
    protected ArrayList<T>      mItems;

    private LocalItemListAdapter<T> mAdapter;

    /**
     * Beans chosen for deletion; created in onCreate.
     */
    private ArrayList<T>        mSelectedItems;

    /**
     * When true, taps toggle selection instead of opening the item; toggleSelectMode copies it
     * into mMetaInfo.isSelectedMode.
     */
    protected boolean           mSelectMode = false;

    private ImageView           mNothingView;
    
    private View                mThirdLwLayout;
    private View                mLoadingView;
    protected InnerListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedItems = new ArrayList<T>();
        // Unchecked cast; the key must match the one newPage writes.
        mMetaInfo = (ItemMetaInfo<T>) getArguments().getSerializable("MetaInfo");
    }

    @Override
    public boolean autoAnalysisPage() {
        return false;
    }

    /**
     * Subclasses may return another layout, but it must still contain every id looked up in
     * onCreateView.
     */
    protected int viewLayout() {
        return R.layout.local_page;
    }

    /**
     * Empty hook, called after the views are found and before loading starts.
     */
    protected void initView(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment framework adds it to the container
        // itself.
        View view = inflater.inflate(viewLayout(), container, false/* 不在该方法中添加 */);

        mListView = (InnerListView) view.findViewById(R.id.list);
        try {

            // setMotionEventSplittingEnabled exists only from API 11; turning it off stops touches
            // on two different items from being split between them.
            if (VerUtil.sdkSupport(11)) {
                mListView.setMotionEventSplittingEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNothingView = (ImageView) view.findViewById(R.id.nothing);
        mThirdLwLayout = view.findViewById(R.id.third_lw_layout);
        mThirdLw = (TextView) view.findViewById(R.id.third_lw_textview);
        mLoadingView = view.findViewById(R.id.loading_layout);

        LogUtil.i(TAG, "on Create View mListView = " + mListView);
        initView(view);
        // Loading starts only after the views exist, because the load callbacks use mLoadingView
        // and mListView.
        initData();
        return view;
    }

    public ItemMetaInfo<T> getMetaInfo() {
        return mMetaInfo;
    }

    public LocalItemListAdapter<T> getAdapter() {
        return mAdapter;
    }

    /** 显示nothing图片 */
    protected void showNothingTip() {
        // The drawable is loaded only while the list is empty or unset; otherwise the tip is
        // hidden and the method returns.
        if (mItems == null || mItems.size() == 0) {
            mNothingView.setVisibility(View.VISIBLE);
        } else {
            hideNothingTip();
            return;
        }
        // If loading the picture fails, even by running out of memory, the image is cleared and a
        // toast reports that there is no content.
        try {
            mNothingView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.local_nothing));
        } catch (Exception e) {
            e.printStackTrace();
            mNothingView.setImageDrawable(null);
            ToastUtil.showToast(getActivity(), R.string.local_no_content);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mNothingView.setImageDrawable(null);
            ToastUtil.showToast(getActivity(), R.string.local_no_content);
        }

    }

    protected void hideNothingTip() {
        // Clearing the drawable while hidden drops the page's reference to the image.
        mNothingView.setVisibility(View.GONE);
        mNothingView.setImageDrawable(null);
    }

    public SingleDeleteListener getSingleDeleteListener() {
        return mSingleDeleteListener;
    }

    public void setDeleteListener(DeleteListener listener) {
        this.mDeleteListener = listener;
    }

    /** ture 为选择模式　*/
    public void toggleSelectMode() {
        // Flipping the mode clears every selection and redraws, so no ticks carry over from one
        // mode to the next.
        mSelectMode = !mSelectMode;
        mMetaInfo.isSelectedMode = mSelectMode;
        clearSelectedItems();
        mAdapter.notifyDataSetChanged();
        checkItemsCount();
    }

    public void checkItemsCount() {
        // Only shows the tip when the adapter is empty; it never hides it.
        if (mAdapter.getCount() <= 0) {
            showNothingTip();
        }
    }

    public int getSelectedSizes() {
        return mSelectedItems.size();
    }

    /**
     * Returns 0 before loading has finished.
     */
    public int getItems() {
        if (mItems == null) {
            return 0;
        }
        return mItems.size();
    }

    /** 设置bean 里面选中状态 */
    protected void toggleData(int position) {
        // Out-of-range positions do nothing: with 3 items, position 3 is ignored. Otherwise the
        // bean's flag flips and the bean is added to or removed from mSelectedItems to match.
        if (mItems != null && !mItems.isEmpty() && position < mItems.size()) {
            if (mItems.get(position).isSelected) {
                mItems.get(position).isSelected = false;
                mSelectedItems.remove(mItems.get(position));
            } else {
                mItems.get(position).isSelected = true;
                mSelectedItems.add(mItems.get(position));
            }
        }
    }

    /** 取消所选文件 */
    public void clearSelectedItems() {
        // Removing the list from itself empties it.
        mSelectedItems.removeAll(mSelectedItems);
        if (mItems != null) {
            LogUtil.i(TAG, "start clear delete beans " + mItems.size());
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).isSelected = false;
            }
            LogUtil.i(TAG, "clear delete beans end " + mItems.size());
            LogUtil.i(TAG, "deletes size === " + mSelectedItems.size());
        }
    }

    /**
     * 全选 和 全不选
     * 
     * @param isSelectAll
     *            true 全选 ,false 全不选
     */
    public void selectAll(boolean isSelectAll) {
        // Sets every flag, then rebuilds mSelectedItems as all of mItems or as empty; mItems must
        // already be loaded.
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).isSelected = isSelectAll;
        }
        if (isSelectAll) {
            mSelectedItems.removeAll(mSelectedItems);
            mSelectedItems.addAll(mItems);
        } else {
            mSelectedItems.removeAll(mSelectedItems);
        }
        mAdapter.notifyDataSetChanged();
    }

    /** 加载本地数据 */
    protected void initData() {
        mMetaInfo.loadLocalItems(getActivity(), new LoadItemListener<T>() {

            @Override
            public void startLoadItems() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void finishLoadItems(ArrayList<T> beans) {
                // Loading can finish after the fragment has left its activity; getActivity is then
                // null, so it returns before touching any view.
                if (getActivity() == null) {
                    LogUtil.i(TAG, "finishLoadItems getActivity() = " + getActivity());
                    return;
                }
                mLoadingView.setVisibility(View.GONE);
                if (mItems == null) {
                    mItems = new ArrayList<T>();
                }
                // New beans are appended to the existing list, then the empty tip is updated and
                // the adapter is created or refreshed.
                mItems.addAll(beans);
                showNothingTip();
                initAdapter();
            }
        });
    }

    protected void initAdapter() {
        // The adapter is created only once; later loads just notify it.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {

            // Only when the meta type is 2: it shows the third_lw layout and adds a footer of the
            // same height, so the last rows can scroll out from under it.
            if (mMetaInfo.type == 2) {
                mThirdLwLayout.setVisibility(View.VISIBLE);

                View footerView = new View(getActivity());
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mThirdLwLayout.getLayoutParams().height);
                footerView.setLayoutParams(lp);
                footerView.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_content));
                // The footer is added before setAdapter below, which ListView required before API
                // 19.
                mListView.addFooterView(footerView);

                mThirdLw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LwThirdLocalActivity.launch(getActivity());
                    }
                });
            }

            mAdapter = new LocalItemListAdapter<T>(getActivity(), mMetaInfo, mItems);
            mAdapter.setOnGridClickListener(this);
            mAdapter.setOnGridLongClickListener(this);
            mListView.setAdapter(mAdapter);
        }

    }

    /**
     * Passes the full list, the selection and the outside listener; the meta info carries out the
     * deletion.
     */
    public void startDelete() {
        mMetaInfo.deleteLocalItems(getActivity(), mItems, mSelectedItems, mDeleteListener);
    }

    @Override
    public void onGridItemClicked(View v, int position, long id) {
        // Positions at or beyond the item count are ignored.
        if (position < mItems.size()) {

            if (mSelectMode) {
                toggleData(position);
                // In select mode only the tapped cell's cover is shown or hidden; the list is not
                // redrawn.
                View coverImageView = (View) v.findViewById(R.id.cover);
                boolean isChecked = mItems.get(position).isSelected;
                coverImageView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            } else {
                // In normal mode the meta info handles the tap, then the list redraws.
                mMetaInfo.onLocalItemClicked(this, v, position, mItems);
                mAdapter.notifyDataSetChanged();
            }
            LogUtil.i(TAG, "On Click --- " + position + " mSelectMode = " + mSelectMode);
        }
    }

    @Override
    public void onGridItemLongClicked(View v, final int position, long id) {
        // Long press works only outside select mode and asks for confirmation before deleting.
        if (!mSelectMode) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
            builder.setTitle(R.string.notice);
            builder.setMessage(R.string.delete_from_mobile);
            builder.setCancelable(true);
            builder.setNegativeButtonSelected(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int index) {
                    dialog.dismiss();
                    try {
                        // With an empty list it refreshes and shows the tip instead of deleting.
                        if (mItems.isEmpty()) {
                            mAdapter.notifyDataSetChanged();
                            showNothingTip();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (position < mItems.size()) {
                        // The pressed bean joins mSelectedItems and goes to deleteLocalItems with
                        // mItems; when deletion finishes, the list redraws and the tip shows if
                        // nothing is left.
                        mSelectedItems.add(mItems.get(position));
                        mMetaInfo.deleteLocalItems(getActivity(), mItems, mSelectedItems, new DeleteListener() {
                            @Override
                            public void deleteFinish() {
                                mAdapter.notifyDataSetChanged();
                                showNothingTip();
                            }
                        });
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int index) {
                    dialog.dismiss();
                }
            });
            builder.show();
            LogUtil.i(TAG, "On long Click --- " + position);
        }
    }

    @Override
    public String[] getURLs() {
        // Before onCreate sets mMetaInfo the module entry is an empty string; the second entry is
        // the class's simple name.
        return new String[] { mMetaInfo == null ? "" : mMetaInfo.module, TAG };
    }

    public void scrollTop() {
        LogUtil.i(this, "scrollTop");
        // Animates the list back to its first row.
        mListView.smoothScrollToPosition(0);
    }

}
