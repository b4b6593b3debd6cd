/*
 * Lets the user pick up to a set number of local image files, browse them by folder, and return
 * them with a category to the caller. A launch overload packs the category, the allowed count and
 * a SelectedFilter into the Intent. onCreate reads them, binds the views, then runs LocalScanTask,
 * whose finish callback turns each File into a WpBean, prepends an aggregate folder entry and
 * creates the adapter. Grid clicks move beans in and out of mSelectedItems up to mAllowCount, and
 * folder picks rebuild mItems from mAllFileItems. The finish button returns UploadBean objects
 * under KEY_SELECTED_ITEMS with RESULT_CODE.
 */
package com.ixdetro.picasso.view.composer.local;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.local.LocalScanTask;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.composer.CPCateChoseDialog;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectedLocalImageActivity extends GeneralActivity implements
        BaseGridListViewAdapter.GridItemClickListener, ListImageDirPopupWindow.OnDirSelectedListener, CPCateChoseDialog.OnSelectedListener, View.OnClickListener {
    /**
     * Intent extra key under which the finish button returns an ArrayList of UploadBean.
     */
    public static final String KEY_SELECTED_ITEMS = "key_selected_items";
    //------------------common tags
    public static final int REQUEST_CODE = 0x1110;
    public static final int RESULT_CODE = 0x1111;
    private static final String tag = SelectedLocalImageActivity.class.getSimpleName();
    /**
     * Private extra keys that carry the category, allowed count and filter from launch to
     * initData.
     */
    private static final String CATEGORY_KEY = "category_key";
    private static final String SELECTED_COUNT_KEY = "selected_count_key";
    private static final String SELECTED_FILTER = "selected_filter";

    //-------------------meta info
    private ItemMetaInfo<WpBean> mMetaInfo = WpBean.getMetaInfo();
    /**
     * Category attached to every returned UploadBean; replaced when the user picks another one in
     * CPCateChoseDialog.
     */
    private CategoryBean mCategoryBean;
    private TextView mPhotoAlbumNameTv;
    /**
     * Items the adapter shows; the adapter is built on this same list object, so folder switches
     * clear and refill it in place instead of reassigning it.
     */
    private ArrayList<WpBean> mItems;
    private LocalItemListAdapter<WpBean> mAdapter;
    private InnerListView mListView;
    /**
     * Selected beans in click order; toggleData keeps its size at or below mAllowCount. They are
     * the same objects as in mItems, so their isSelected flags survive folder switches.
     */
    private ArrayList<WpBean> mSelectedItems = new ArrayList<WpBean>();
    /**
     * Full scan result, kept so a folder switch can rebuild mItems without scanning again.
     */
    private ArrayList<WpBean> mAllFileItems = new ArrayList<>();
    /**
     * Upper bound on selections; it is 0 when the extra is absent, and then toggleData refuses
     * every selection.
     */
    private int mAllowCount;
    private ImageView mNothingView;
    private TextView mFinishTv, mCategoryTv;
    private View mLoadingView;
    /**
     * Folder entries; after a non-empty scan, index 0 is the aggregate entry, which onDirSelected
     * treats specially.
     */
    public List<ImageDirBean> mImageDirBeans = new ArrayList<ImageDirBean>();
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    private View mPhotoAlbumNameRl;
    private View mBottomRl;
    private View mSelectedCategoryView;
    private SelectedFilter mSelectedFilter;

    /**
     * The context is cast to Activity for startActivityForResult, so passing any other Context
     * throws ClassCastException; uses IMAGE_FILTER.
     */
    public static void launch(Context context, CategoryBean cate, int count) {
        launch(context, cate, count, SelectedFilter.IMAGE_FILTER);
    }

    public static void launch(Context context, CategoryBean cate, int count, SelectedFilter selectedFilter) {
        Intent intent = new Intent(context, SelectedLocalImageActivity.class);
        // The cast picks the Parcelable putExtra overload, matching getParcelableExtra in
        // initData.
        intent.putExtra(CATEGORY_KEY, (Parcelable) cate);
        intent.putExtra(SELECTED_COUNT_KEY, count);
        intent.putExtra(SELECTED_FILTER, selectedFilter);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Fragment variant; the result goes to the fragment's onActivityResult instead of the
     * activity's.
     */
    public static void launch(Fragment fragment, CategoryBean cate, int count) {
        launch(fragment, cate, count, SelectedFilter.IMAGE_FILTER);
    }

    public static void launch(Fragment fragment, CategoryBean cate, int count, SelectedFilter selectedFilter) {
        Intent intent = new Intent(fragment.getActivity(), SelectedLocalImageActivity.class);
        intent.putExtra(CATEGORY_KEY, (Parcelable) cate);
        intent.putExtra(SELECTED_COUNT_KEY, count);
        intent.putExtra(SELECTED_FILTER, selectedFilter);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, which reads mCategoryBean and mAllowCount; the scan
        // comes last because its callback touches the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_iamge_list_activity);
        initData();
        initView();
        initImageData();
    }

    private void initImageData() {
        // The scan takes the filter's size limits, allowed extensions and directory list; results
        // arrive through the listener set below.
        LocalScanTask task = new LocalScanTask(this, mSelectedFilter.minHeight, mSelectedFilter.minWidth, mSelectedFilter.typesAllow, mSelectedFilter.dirsFilter);
        task.setOnScanListener(new LocalScanTask.OnScanListener() {

            @Override
            public void onStartScan() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinishScan(ArrayList<ImageDirBean> dirItems, ArrayList<File> items) {
                mLoadingView.setVisibility(View.GONE);
                // mItems is created only once, so a later scan appends to the existing list.
                if (null == mItems) {
                    mItems = new ArrayList<WpBean>();
                }
                mAllFileItems.clear();
                // With no files, the placeholder shows and the bottom bar stays hidden; otherwise
                // the bar becomes visible.
                showNothingTip(items);
                String itemId = null;
                for (File subFile : items) {
                    String itemPath = subFile.getAbsolutePath();
                    itemId = StrUtil.getSubStrBeforeLast(subFile.getName(), ".");
                    WpBean bean = new WpBean();
                    bean.id = itemId;
                    bean.filePath = itemPath;
                    bean.isSelected = false;
                    // The file path serves as thumbnail, full image and wp value, so the adapter
                    // loads straight from disk.
                    bean.thumbURL = bean.filePath;
                    bean.imageURL = bean.filePath;
                    bean.wp = bean.filePath;
                    mItems.add(bean);
                }
                // With an empty scan, no folder entries, popup or adapter are created; onClick's
                // null check then makes the album button do nothing.
                if (mItems.size() > 0) {
                    // Aggregate entry covering every scanned file: its count is the item total,
                    // its cover the first file, and it starts selected.
                    ImageDirBean item = new ImageDirBean();
                    item.name = "所有图片";
                    item.imageCount = mItems.size();
                    item.isSelected = true;
                    item.firstImagePath = mItems.get(0).filePath;
                    dirItems.add(0, item);
                    mImageDirBeans.addAll(dirItems);
                    mPhotoAlbumNameTv.setText(item.name);
                    initListDirPopupWindw();
                    // Saved before initAdapter so onDirSelected can restore or filter from the
                    // full set.
                    mAllFileItems.addAll(mItems);
                    initAdapter();
                }
            }
        });
        task.execute();
    }

    @TargetApi(11)
    private void initView() {
        mListView = (InnerListView) findViewById(R.id.list);
        try {
            // On API 11 and later, touches are not split across child views, so two cells cannot
            // be pressed at once.
            if (VerUtil.sdkSupport(11)) {
                mListView.setMotionEventSplittingEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNothingView = (ImageView) findViewById(R.id.nothing);
        mLoadingView = findViewById(R.id.loading_layout);
        mFinishTv = (TextView) findViewById(R.id.finish_tv);
        mSelectedCategoryView = findViewById(R.id.selected_category_rl);
        mCategoryTv = (TextView) findViewById(R.id.category_tv);
        mPhotoAlbumNameTv = (TextView) findViewById(R.id.popto_album_name_tv);
        mPhotoAlbumNameRl = findViewById(R.id.popto_album_name_rl);
        mBottomRl = findViewById(R.id.popto_album_bottom_rl);
        // Hidden until showNothingTip finds scan results.
        mBottomRl.setVisibility(View.GONE);
        mCategoryTv.setText(mCategoryBean.name);
        // Sets the initial "0/N" label and disables the button.
        changeFinishState();
        //-------------listener
        mPhotoAlbumNameRl.setOnClickListener(this);
        mSelectedCategoryView.setOnClickListener(this);
        mFinishTv.setOnClickListener(this);
    }

    private void initData() {
        mCategoryBean = getIntent().getParcelableExtra(CATEGORY_KEY);
        mAllowCount = getIntent().getIntExtra(SELECTED_COUNT_KEY, 0);
        // The filter falls back to IMAGE_FILTER when no filter extra was passed.
        mSelectedFilter = (SelectedFilter) getIntent().getSerializableExtra(SELECTED_FILTER);
        if (null == mSelectedFilter) {
            mSelectedFilter = SelectedFilter.IMAGE_FILTER;
        }
        // Without a category nothing can be returned, so the screen shows a toast and finishes.
        if (null == mCategoryBean) {
            ToastUtil.showToast(this, R.string.op_failed);
            finish();
        }
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        View window = View.inflate(this, R.layout.image_dir_popwindow_layout, null);
        // The popup shares the mImageDirBeans list and reports picks to onDirSelected.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(this, window, mImageDirBeans);
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the full window opacity that onClick lowered when the popup opened.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnDirSelectedListener(this);
    }


    /**
     * Loading the placeholder drawable catches both exceptions and OutOfMemoryError, then falls
     * back to no image plus a toast.
     */
    protected void showNothingTip(ArrayList items) {
        if (null == items || items.size() == 0) {
            mNothingView.setVisibility(View.VISIBLE);
            mBottomRl.setVisibility(View.GONE);
            try {
                mNothingView.setImageDrawable(getResources().getDrawable(
                        R.drawable.local_nothing));
            } catch (Exception ex) {
                ex.printStackTrace();
                mNothingView.setImageDrawable(null);
                ToastUtil.showToast(this, R.string.local_no_content);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                mNothingView.setImageDrawable(null);
                ToastUtil.showToast(this, R.string.local_no_content);
            }
        } else {
            hideNothingTip();
        }
    }

    protected void hideNothingTip() {
        mNothingView.setVisibility(View.GONE);
        mNothingView.setImageDrawable(null);
        mBottomRl.setVisibility(View.VISIBLE);
    }

    /**
     * The first call creates the adapter over mItems and registers this activity for clicks; later
     * calls only refresh it.
     */
    protected void initAdapter() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new LocalItemListAdapter<WpBean>(this, mMetaInfo,
                    mItems);
            mAdapter.setOnGridClickListener(this);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onGridItemClicked(View view, int position, long itemId) {
        if (position < mItems.size()) {
            toggleData(position);
            changeFinishState();
            View coverIv = view.findViewById(R.id.cover);
            boolean isSelected = mItems.get(position).isSelected;
            coverIv.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With mAllowCount 3 and three items already selected, a fourth click only shows a toast.
     * Deselecting removes the bean from mSelectedItems by object equality.
     */
    protected void toggleData(int pos) {
        if (null == mItems || mItems.isEmpty() || pos >= mItems.size()) {
            return;
        }
        if (mItems.get(pos).isSelected) {
            // 已经选中
            mItems.get(pos).isSelected = false;
            mSelectedItems.remove(mItems.get(pos));
        } else {
            // 超出了最大的选择数
            if (mSelectedItems.size() >= mAllowCount) {
                ToastUtil.showToast(this, getString(R.string.can_not_selected));
            } else {
                mItems.get(pos).isSelected = true;
                mSelectedItems.add(mItems.get(pos));
            }
        }
    }

    private void changeFinishState() {
        // For example, 2 selected of 9 shows the finish text followed by "2/9"; the button is
        // disabled while nothing is selected.
        mFinishTv.setText(getString(R.string.finish) + " " + mSelectedItems.size()
                + "/" + mAllowCount);
        mFinishTv.setEnabled(mSelectedItems.size() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_tv:
                createResultDate();
                // The result Intent carries one UploadBean per selected file.
                Intent intent = new Intent();
                intent.putExtra(KEY_SELECTED_ITEMS, createResultDate());
                setResult(RESULT_CODE, intent);
                finish();
                break;
            case R.id.selected_category_rl:
                // The dialog reports its choice through selected(), which replaces mCategoryBean.
                CPCateChoseDialog cpCateChoseDialog = CPCateChoseDialog.launch(this);
                cpCateChoseDialog.setOnSelectedListener(this);
                break;
            case R.id.popto_album_name_rl:
                if (null == mListImageDirPopupWindow) {
                    return;
                }
                // Toggles the popup; while it is open the window alpha is 0.3, and the dismiss
                // listener resets it to 1.0.
                if (mListImageDirPopupWindow.isShowing()) {
                    mListImageDirPopupWindow.dismiss();
                } else {
                    mListImageDirPopupWindow.showAsDropDown(v, 0, 0);
                    // 设置背景颜色变暗
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = .3f;
                    getWindow().setAttributes(lp);
                }
                break;
        }
    }

    /**
     * Builds one UploadBean per selected bean in click order, each tagged with the category
     * current at build time, so a category change made after picking still applies.
     */
    private ArrayList<UploadBean> createResultDate() {
        ArrayList<UploadBean> uploadBeanArrayList = new ArrayList<>();
        for (WpBean bean : mSelectedItems) {
            UploadBean uploadBean = new UploadBean();
            uploadBean.filePath = bean.filePath;
            uploadBean.cate = mCategoryBean;
            uploadBeanArrayList.add(uploadBean);
        }
        return uploadBeanArrayList;
    }

    /**
     * Callback type that delivers loaded items together with their folder entries.
     */
    public interface LoadLocalItemListener extends
            LocalPage.LoadItemListener<WpBean> {
        public void finishLoadLocalItems(ArrayList<WpBean> mItems, ArrayList<ImageDirBean> dirItems);
    }

    @Override
    public void onDirSelected(int poistion) {
        // Position 0 restores every scanned file. Other positions keep the files whose parent
        // directory path equals the entry's dirPath exactly, so for "/sdcard/DCIM" a file in
        // "/sdcard/DCIM/Camera" is left out.
        ImageDirBean dirBean = mImageDirBeans.get(poistion);
        mPhotoAlbumNameTv.setText(dirBean.name);
        mItems.clear();
        // Refreshes right after clearing, so the adapter never reads a list that changed without
        // notice while the loading view is up.
        mAdapter.notifyDataSetChanged();
        mLoadingView.setVisibility(View.VISIBLE);
        if (poistion == 0) {
            mItems.addAll(mAllFileItems);
            mLoadingView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            String itemPath = dirBean.dirPath;
            for (WpBean wpBean : mAllFileItems) {
                File file = new File(wpBean.filePath);
                if (file.getParentFile().getAbsolutePath().equals(itemPath)) {
                    mItems.add(wpBean);
                }
            }
            mLoadingView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void selected(CategoryBean item) {
        // Only the label and the field change; beans already selected pick up the new category
        // when createResultDate runs.
        mCategoryBean = item;
        mCategoryTv.setText(mCategoryBean.name);
    }

    /**
     * Serializable so it can travel as an Intent extra; the constructor replaces non-positive
     * sizes with -1 and null lists with empty ones.
     */
    public static class SelectedFilter implements Serializable {
        public int minWidth;
        public int minHeight;
        public List<String> dirsFilter;
        public List<String> typesAllow;

        /**
         * Preset that allows only the listed JPEG spellings, with no size limit or directory
         * filter.
         */
        public static SelectedFilter JGP_FILTER = new SelectedFilter(0, 0, null, Arrays.asList("jpg", "JPG", "JPGE", "jpge"));
        /**
         * Same as JGP_FILTER plus png in both cases; the launch overloads without a filter use it.
         */
        public static SelectedFilter IMAGE_FILTER = new SelectedFilter(0, 0, null, Arrays.asList("jpg", "JPG", "JPGE", "jpge", "png", "PNG"));

        public SelectedFilter(int minWidth, int minHeight, List<String> dirsFilter, List<String> typesAllow) {
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            this.dirsFilter = dirsFilter;
            this.typesAllow = typesAllow;
            // For example, new SelectedFilter(0, 300, null, null) yields minWidth -1, minHeight
            // 300 and two empty lists.
            if (this.minWidth <= 0) {
                this.minWidth = -1;
            }
            if (this.minHeight <= 0) {
                this.minHeight = -1;
            }
            if (null == this.dirsFilter) {
                this.dirsFilter = new ArrayList<>();
            }
            if (null == this.typesAllow) {
                this.typesAllow = new ArrayList<>();
            }
        }

        public static SelectedFilter getDefault() {
            // Returns the shared IMAGE_FILTER instance itself, not a new object.
            return SelectedFilter.IMAGE_FILTER;
        }

    }

}
