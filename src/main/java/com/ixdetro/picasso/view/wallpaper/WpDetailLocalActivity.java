/*
 * Shows wallpapers saved on the device in a swipeable pager. For the current one the user can
 * delete it, set it as wallpaper or lock screen, share it, view its info, or reopen its online
 * detail. launch copies the list into the static mBeans and passes only the start index in the
 * intent, so onCreate reads both and finishes at once when mBeans is null. Every action uses the
 * bean at the pager's current item. Deletions are recorded in mDeleteIndexs and reported to the
 * static delete listener immediately. Through setResultInfo they also go back to the caller as the
 * activity result when leaving via back.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.wallpaper.WpLocalPagerAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.share.Share;
import com.ixdetro.picasso.share.ShareContentModel;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.ShareMenuLayout;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class WpDetailLocalActivity extends GeneralActivity implements View.OnClickListener {

    public static final String DATAS_KEY = "datas_key";

    public static final String DATAS_INDEX = "datas_index";

    /**
     * 删除的图片
     */
    public static final String KEY_DELETE_INDEXS = "key_delete_indexs";

    private static final String TAG = WpDetailLocalActivity.class.getSimpleName();

    /**
     * Guards clicks and back presses: while true, the next action only closes the popup.
     * closeEditPopupWindow resets it to false.
     */
    private boolean havePopView = false;

    private int mIndex;


    /**
     * Request code that launch passes to startActivityForResult; 0x3e9 is 1001.
     */
    public static final int RESULT = 0x3e9;
    private static ArrayList<WpBean> mBeans; // 保存被点击的图片
    /**
     * Pager positions deleted in this session, in deletion order, each taken as it stood at that
     * moment; sent back as the result.
     */
    private ArrayList<Integer> mDeleteIndexs = new ArrayList<Integer>();

    /**
     * Returns without launching when beans is null or index is past the end. The previous static
     * list is cleared, then replaced by a fresh copy of beans, and the delete listener is stored
     * statically too, so only the index travels in the intent.
     */
    public static void launch(Activity activity, ArrayList<WpBean> beans, int index, LocalPage.SingleDeleteListener deleteListener) {
        if (beans == null || index >= beans.size())
            return;
        if (mBeans != null) {
            mBeans.clear();
        }
        mBeans = new ArrayList<WpBean>(beans);
        setDeleteListener(deleteListener);
        Bundle bundle = new Bundle();
        bundle.putInt(DATAS_INDEX, index);
        Intent intent = new Intent(activity, WpDetailLocalActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, RESULT);
    }

    private ViewPager mViewPager;
    private WpLocalPagerAdapter mAdapter;
    private View mBackView;
    private Button mEditView;
    private PopupWindow editPopupWindow;

    private PopupWindow popupImageOpWindow;

    private View mDeleteView;

    private View mSetWallpaperView;
    private View mSetLockWallpaperView;
    private View mShareWallpaperView;
    private WpLockScreenWallpaper mLockScreenWallpaper;

    private View mBackDetailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_detail_local_activity);

        // mBeans is set only by launch. If the activity starts in a process where launch never
        // ran, it is null and the screen closes straight away.
        if (mBeans == null) {
            finish();
        } else {

            mIndex = getIntent().getExtras().getInt(DATAS_INDEX);
            mAdapter = new WpLocalPagerAdapter(this, mBeans);
            initView();
        }
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        mBackView = findViewById(R.id.back_layout);
        mEditView = (Button) findViewById(R.id.button_wp_detail);
        mBackDetailView = findViewById(R.id.back_online_view);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mDeleteView = findViewById(R.id.deleteWallpaperBtn);

        mSetWallpaperView = findViewById(R.id.setWallpaperBtn);
        mSetLockWallpaperView = findViewById(R.id.setLockWallpaperBtn);
        mShareWallpaperView = findViewById(R.id.shareWallpaperBtn);
        ImageView shareImage = (ImageView) findViewById(R.id.shareWallpaperBtn_image);
        try {
            shareImage.setImageDrawable(getResources().getDrawable(R.drawable.local_share));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        mEditView.setVisibility(View.VISIBLE);
        mBackDetailView.setVisibility(View.VISIBLE);

        mLockScreenWallpaper = new WpLockScreenWallpaper(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mIndex);
        // Any touch on the pager first closes an open popup; returning false lets the pager still
        // handle the swipe.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closePopupWindow();
                return false;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private boolean hasMore = false;
            private float oldPageX = 0;

            @Override
            public void onPageSelected(int arg0) {

            }

            // hasMore ends true only when two consecutive callbacks both report an offset of 0, as
            // when a drag does not move off the current page. Any nonzero offset clears it.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if (arg1 == 0 && oldPageX == 0) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                oldPageX = arg1;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // When the scroll settles with hasMore still true, the no-more toast is shown.
                if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    if (hasMore) {
                        ToastUtil.showToast(WpDetailLocalActivity.this, R.string.no_more);
                    }
                }
            }
        });

        mBackView.setOnClickListener(this);
        mEditView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mSetWallpaperView.setOnClickListener(this);
        mSetLockWallpaperView.setOnClickListener(this);
        mShareWallpaperView.setOnClickListener(this);

        mBackDetailView.setOnClickListener(this);
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.top_bar).setOnClickListener(this);

        // A tap on a page opens the full preview of that bean. If a popup is open the tap only
        // closes it, and with an empty list it only shows a toast.
        mAdapter.setOnItemClickListener(new WpLocalPagerAdapter.OnItemClickListener() {

            @Override
            public void onClick(View v, int position) {
                if (havePopView) {
                    closePopupWindow();
                } else if (mBeans.isEmpty()) {
                    ToastUtil.showToast(WpDetailLocalActivity.this, R.string.wp_data_is_empty);
                } else {
                    Intent intent = new Intent(WpDetailLocalActivity.this, WpPreviewImgActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("key", (Serializable) mBeans.get(position));
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }
        });
    }

    private int getPosition() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Leaves the result untouched when nothing was deleted, so the caller gets the platform's
     * default canceled result. Otherwise it returns RESULT_OK with the deleted positions.
     */
    private void setResultInfo() {
        LogUtil.i(TAG, "setResultInfo mDeleteIndexs = " + mDeleteIndexs + " size = " + mDeleteIndexs.size());
        if (mDeleteIndexs == null || mDeleteIndexs.isEmpty()) {
            return;
        }

        Bundle resultBundle = new Bundle();
        resultBundle.putIntegerArrayList(KEY_DELETE_INDEXS, mDeleteIndexs);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(resultBundle);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * Back first closes an open popup; only a later press records the result and leaves.
     */
    @Override
    public void onBackPressed() {
        LogUtil.e("WpDetailFragment", "on back pressed + have = " + havePopView);
        if (havePopView) {
            closePopupWindow();
            LogUtil.e("WpDetailFragment", "on back pressed");
        } else {
            setResultInfo();
            super.onBackPressed();
        }
    }

    /**
     * Builds the info dialog from the current item's file path; with an empty list only a toast
     * appears.
     */
    public void showDetailDialog() {
        if (mBeans.isEmpty()) {
            ToastUtil.showToast(this, R.string.wp_data_is_empty);
        } else {
            int position = mViewPager.getCurrentItem();
            WpInfoDialog dialog = new WpInfoDialog(this, this.getString(R.string.image_info));
            dialog.setWpFilePath(mBeans.get(position).filePath);
        }
    }

    @Override
    public void onClick(View v) {
        // With an empty list every button except back_layout just shows the empty toast. After
        // that check, an open popup swallows the click and is closed.
        if (mBeans.isEmpty() && v.getId() != R.id.back_layout) {
            ToastUtil.showToast(this, R.string.wp_data_is_empty);
            return;
        }
        if (havePopView) {
            closePopupWindow();
            return;
        }

        switch (v.getId()) {
            case R.id.back_layout:
                setResultInfo();
                finish();
                break;
            case R.id.deleteWallpaperBtn:
                deleteWallpaper(getPosition());
                break;

            case R.id.shareWallpaperBtn:
                showImageOPPopupWindow(mShareWallpaperView);
                break;
            case R.id.button_wp_detail:
                showDetailDialog();
                break;
            case R.id.back_online_view:
                backToDetail();
                break;
            case R.id.setWallpaperBtn:
                setWallpaperWithFileExists(mBeans.get(getPosition()));
                try {
                    // The analytics call is wrapped, so any exception from the bean lookup or the
                    // event is only printed and never undoes the action above.
                    AnalysisUtil.event("set_local_wallpaper", mBeans.get(getPosition()).metaInfo().module//
                            , AnalysisKey.URL_DETAIL, mBeans.get(getPosition()).id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.setLockWallpaperBtn:
                setLockWallapper();
                try {
                    AnalysisUtil.event("set_local_wallpaper_lock", mBeans.get(getPosition()).metaInfo().module//
                            , AnalysisKey.URL_DETAIL, mBeans.get(getPosition()).id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void backToDetail() {
        if (mBeans == null || mBeans.isEmpty()) {
            ToastUtil.showToast(WpDetailLocalActivity.this, R.string.wp_data_is_empty);
            return;
        }
        String id = null;
        int position = mViewPager.getCurrentItem();
        String filename = null;
       // A failed lookup only shows a toast. filename stays null, so the empty check below then
       // returns with the file-not-exist toast as well.
       try {
           filename = mBeans.get(position).filePath;
       }catch (Exception e){
           ToastUtil.showToast(WpDetailLocalActivity.this, R.string.wp_data_is_empty);
           e.printStackTrace();
       }
        if (TextUtils.isEmpty(filename)) {
            ToastUtil.showToast(WpDetailLocalActivity.this, R.string.file_not_exist);
            return;
        } else {
            // the file name without extension is the wallpaper id
            try{
                id = filename.substring(filename.lastIndexOf('/') + 1, filename.lastIndexOf('.'));
            }catch (Exception e){
                ToastUtil.showToast(WpDetailLocalActivity.this, R.string.wp_data_is_empty);
                e.printStackTrace();
            }
            // Example: "/sdcard/wp/5a1b2c3d4e5f60718293a4b5.jpg" gives the 24-character id
            // 5a1b2c3d4e5f60718293a4b5, which passes and opens the in-app detail URI for that id.
            // A name with no dot makes substring throw, so id stays null and both toasts appear.
            // Uppercase letters, or any length other than 24, also fail.
            if (TextUtils.isEmpty(id) || !id.matches("([0-9a-z]{24})")) {
                ToastUtil.showToast(WpDetailLocalActivity.this, R.string.back_to_detail_fail);
                return;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("inneropen://detail/wp/" + id));
                startActivity(intent);
            }
        }
    }

    /**
     * In vertical wallpaper mode this hands off to the crop preview and skips the task. Otherwise
     * WpSetWallpaperTask sets the file directly, started with executeOnExecutor on
     * THREAD_POOL_EXECUTOR.
     */
    private void setWallpaperWithFileExists(WpBean item) {
        if (!setVerticalWallpaper(item)) {
            new WpSetWallpaperTask(this, item.filePath).executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Returns true only when the display util reports vertical mode. In that case it has already
     * shown a toast and opened WpPreviewImgActivity with the bean under "key".
     */
    private boolean setVerticalWallpaper(WpBean item) {
        boolean rs = false;
        if (WpDisplayUtil.getInstance(this).isVerticalWallpaper(this)) {
            LogUtil.i(this, "mActivity = " + this);
            ToastUtil.showToast(this, "当前为竖屏壁纸模式，请剪裁图片然后设置");
            Intent intent = new Intent(this, WpPreviewImgActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("key", item);
            intent.putExtras(mBundle);
            startActivity(intent);
            rs = true;
        }
        return rs;
    }

    private void setLockWallapper() {
        setLockWallpaperForCustom();
    }

    /**
     * Lock-screen setting always goes through WpCustomLockPreviewActivity, given the current bean
     * under "key".
     */
    private void setLockWallpaperForCustom() {
        Intent intent = new Intent(this, WpCustomLockPreviewActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("key", mBeans.get(getPosition()));
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * One brand, matched by name ignoring case, gets the file set directly by
     * WpLockScreenWallpaper. Every other device opens WpLockPreviewActivity with the current bean.
     */
    private void setLockWallpaper(String filePath) {
        AnalysisUtil.event("sl_set_click", WpBean.getMetaInfo().module
                , TAG, mBeans.get(mViewPager.getCurrentItem()).id);
        if (mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")) {
            mLockScreenWallpaper.setLockWallaper(filePath);
        } else {
            Intent intent = new Intent(this, WpLockPreviewActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("key", mBeans.get(getPosition()));
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    }

    /**
     * Static so launch can set it before the activity exists; it is told each deleted position
     * right after the page is removed.
     */
    private static LocalPage.SingleDeleteListener mDeleteListener;

    public static void setDeleteListener(LocalPage.SingleDeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    /**
     * position is checked here and again on confirmation, because it is captured when the dialog
     * opens. Confirm runs in order: delete the file if present, remove the page from the adapter,
     * record the position, notify the listener, then remove the album database entry. Cancel only
     * dismisses the dialog.
     */
    private void deleteWallpaper(final int position) {
        if (position >= mBeans.size()) {
            return;
        }
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(WpDetailLocalActivity.this);
        builder.setTitle(getString(R.string.tip));
        builder.setMessage(getString(R.string.delete_from_mobile));
        builder.setNegativeButtonSelected(true);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (position >= mBeans.size()) {
                    return;
                }
                WpBean bean = mBeans.get(position);
                String filePath = bean.filePath;
                File file = new File(filePath);
                if (file.exists())
                    file.delete();
                mAdapter.deleteItem(position);

                // Positions are recorded as they stood at each deletion. For example, deleting
                // page 2 and then the page that has moved into slot 2 records [2, 2].
                mDeleteIndexs.add(position);
                if (mDeleteListener != null) {
                    mDeleteListener.deleteFinish(position);
                }

                // Runs last and only prints its failure, so the file deletion and page removal
                // above stand even if the database update throws.
                try {
                    SystemAlbumDb.deleteAlbumByPathDb(WpDetailLocalActivity.this, filePath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showImageOPPopupWindow(View v) {
        initShareMenu();
    }

    public void closePopupWindow() {
        closeEditPopupWindow();
    }

    enum PopupWindowState {
        HavePopupWindow, NotHavePopupWindow
    }

    /**
     * Returns HavePopupWindow only when the edit popup was showing. In that case the popup is
     * dismissed, the reference is dropped and havePopView is cleared.
     */
    public PopupWindowState closeEditPopupWindow() {
        if (editPopupWindow != null && editPopupWindow.isShowing()) {
            editPopupWindow.dismiss();
            editPopupWindow = null;
            havePopView = false;
            return PopupWindowState.HavePopupWindow;
        }
        return PopupWindowState.NotHavePopupWindow;
    }

    /**
     * The menu is shown first and the listener attached afterwards. Each share target reads the
     * bean at the pager's current item when it is chosen, and onClickFinish dismisses the popup
     * returned by show.
     */
    private void initShareMenu() {
        ShareMenuLayout shareMenuLayout = ShareMenuLayout.createMenuLayout(this);
        final PopupWindow mShareMenu = shareMenuLayout.show();
        shareMenuLayout.setonShareListener(new ShareMenuLayout.ShareListener() {
            // Fills a share model with a fixed title and description plus the current bean's file
            // path, module and id, then hands it to Share.shareImage for the chosen target.
            private void initShareImage(ShareType shareType, String desc) {
                ShareContentModel imgModel = new ShareContentModel();
                imgModel.setShowTartgUrl("http://www.share-home.example");
                imgModel.setTitle("安卓壁纸");
                imgModel.setDesc("安卓壁纸，美化你的手机");
                imgModel.setImgFile(mBeans.get(getPosition()).filePath);
                imgModel.model = mBeans.get(getPosition()).metaInfo().module;
                imgModel.id = mBeans.get(getPosition()).id;
                Share.shareImage(WpDetailLocalActivity.this, shareType, imgModel);
            }

            private void initShareImage(ShareType shareType) {
                initShareImage(shareType, null);

            }

            @Override
            public void onWxTimeline() {
                initShareImage(ShareType.WX_Timeline);
            }

            @Override
            public void onWxSession() {
                initShareImage(ShareType.WX_Session);
            }

            @Override
            public void onSinaWb() {
                initShareImage(ShareType.Sina_weibo, "我在@示例图库 #发现美图#");
            }

            @Override
            public void onQQ() {
                initShareImage(ShareType.QQ);
            }

            @Override
            public void onQzone() {
                initShareImage(ShareType.QZONE);
            }

            @Override
            public void onOther() {
                initShareImage(ShareType.Other);
            }

            @Override
            public void onClickFinish() {
                mShareMenu.dismiss();

            }
        });
    }

    @Override
    public String[] getURLs() {
        // Identifies this screen by the wallpaper module and this class's simple name.
        return new String[]{WpBean.getMetaInfo().module, getClass().getSimpleName()};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
