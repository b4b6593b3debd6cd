/*
 * Drives the bottom action bar of a screen-locker detail page, switching between four states:
 * download/preview buttons, a downloading bar with a pause button, a paused bar with a continue
 * button, and a preview/set bar once the resources exist locally. initUI binds the views after
 * inflation, and setItem must then be called before any click or download callback, because every
 * handler reads mItem. Clicks start, pause, delete or resume downloads through DownloadCommonUtils
 * and keep the SlDbAdapter row in step. DownloadReceiver callbacks, filtered by item id and type
 * 3, move the bar between states and may launch the preview once a preview-triggered download
 * ends.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.picasso.model.database.SlDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SlDetailBottomBar extends FrameLayout implements DownloadListener,View.OnClickListener, DetailPage.LifeCycleListener{
    private static final String tag = SlDetailBottomBar.class.getSimpleName();
    /**
     * Values stored in clickTag. They only choose which analytics key the pause, continue and
     * delete actions report.
     */
    public static final int CLICK_PREVIEW = 1;
    public static final int CLICK_DOWNLOAD = 2;
    private TextView setBtn;
    private FrameLayout notPreviewLayout;
    private FrameLayout previewLayout;
    private LinearLayout pauseLayout;
    private LinearLayout downloadLayout1;
    private ProgressBar downloadBar;
    private SlBean mItem;
    /**
     * Set when the user pauses. While it is true, progress callbacks neither move the bar nor
     * switch the layout back to the downloading state.
     */
    private boolean isDownloadPause = false;
    private ImageButton mSlSettingButton;
    private ImageButton mSlPreviewSettingButton;

    private ImageView mShare;
    private ImageView mPreviewShare;
    private DownLoadFinishListener mFinishListener;
    /**
     * True only when the current download came from the download button, which inserts the
     * database row. downloadCompleted notifies mFinishListener only in that case.
     */
    private boolean mInsertedDB;
    /**
     * Holds the source of the last start, CLICK_PREVIEW or CLICK_DOWNLOAD. The value 0 means no
     * start yet, and it then gets the preview analytics keys.
     */
    public int clickTag = 0;
    /**
     * True only while a download started by the preview button is running. At the end of the
     * completion animation the preview activity is launched if it is still true; onPause and a
     * hidden page clear it.
     */
    private boolean mIsPreview;
    private boolean mIsSet;
    
    private View mStopPauseDownload;
    private View mPauseDownload;
    public SlDetailBottomBar(Context context) {
        super(context);
    }

    public SlDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlDetailBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFinishListener(DownLoadFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * Must come after inflation, since setBtnVisible touches the views bound in initUI. It also
     * registers this bar for page lifecycle events and for DownloadReceiver callbacks.
     */
    public void setItem(SlBean item,DetailPage<SlBean> page) {
        page.addLifeCycleListener(this);
        mItem = item;
        setBtnVisible();
        DownloadReceiver.addDownloadListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    /**
     * Finds every child view by id and routes all their clicks to onClick. The progress bar is set
     * to a 0 to 100 range, starting empty.
     */
    private void initUI() {
        notPreviewLayout =(FrameLayout)findViewById(R.id.notPreviewLayout);
        previewLayout =(FrameLayout)findViewById(R.id.previewLayout);
        downloadLayout1 =(LinearLayout)findViewById(R.id.downloadLayout1);
        pauseLayout = (LinearLayout)findViewById(R.id.pauseLayout);
        mStopPauseDownload = findViewById(R.id.pauseDeleteTextView);
        mPauseDownload = findViewById(R.id.pauseTextView);
        
        setBtn = (TextView)findViewById(R.id.setBtn);
        mSlSettingButton = (ImageButton) findViewById(R.id.sl_setting);
        mSlPreviewSettingButton = (ImageButton) findViewById(R.id.sl_preview_setting);
        mShare = (ImageView)findViewById(R.id.detail_bottom_share_iv);
        mPreviewShare = (ImageView)findViewById(R.id.detail_bottom_preview_share_iv);

        // Both buttons are looked up inside downloadLayout1 rather than the whole bar, so they
        // must be children of that layout.
        downloadLayout1.findViewById(R.id.sl_down).setOnClickListener(this);
        downloadLayout1.findViewById(R.id.sl_preview).setOnClickListener(this);
        previewLayout.findViewById(R.id.previewBtn).setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSlSettingButton.setOnClickListener(this);
        mSlPreviewSettingButton.setOnClickListener(this);
        setBtn.setOnClickListener(this);
        mPreviewShare.setOnClickListener(this);
        mStopPauseDownload.setOnClickListener(this);
        mPauseDownload.setOnClickListener(this);

        downloadBar = (ProgressBar)findViewById(R.id.downloadBar);
        downloadBar.setMax(100);
        downloadBar.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_bottom_share_iv:
                initShareMenu();
                break;
            // Despite its id, this view deletes the download. It removes the task, returns the bar
            // to the download buttons and drops the database row.
            case R.id.pauseTextView:
                LogUtil.i(tag, "delete download");
                String key;
                if(clickTag == CLICK_DOWNLOAD) {
                    key = "sl_download_stop";
                }else {
                    key = "sl_preview_download_stop";
                }
                AnalysisUtil.event(key,mItem.metaInfo().module,AnalysisKey.URL_DETAIL, ((SlBean)mItem).id);
                DownloadCommonUtils.delete(getContext(), ((SlBean)mItem).id, mItem.metaInfo().type);
                setDownloadVisible();
                deleteSlInfoFromDB(((SlBean)mItem).id);
                break;
            // This view pauses the download in its default state. setContinueVisible later
            // replaces its listener with a resume handler, and setPauseVisible puts this listener
            // back.
            case R.id.pauseDeleteTextView:
                String key1;
                if(clickTag == CLICK_DOWNLOAD) {
                    key1 = "sl_download_pause";
                }else {
                    key1 = "sl_preview_download_pause";
                }
                AnalysisUtil.event(key1,mItem.metaInfo().module,AnalysisKey.URL_DETAIL, ((SlBean)mItem).id);
                isDownloadPause = true;
                DownloadCommonUtils.pause(getContext(),mItem);
                setContinueVisible();
                break;
            // When the resource directory already exists, the preview opens at once, unless the
            // engine needs an update. Otherwise a preview-only download starts, and mIsPreview
            // makes completion open the preview.
            case R.id.sl_preview:
            case R.id.previewBtn:
                clickTag = CLICK_PREVIEW;
                if(hasSlFile()) {
                    mIsPreview = false;
                    AnalysisUtil.event("sl_preview_download",mItem.metaInfo().module,AnalysisKey.URL_DETAIL, ((SlBean)mItem).id);
                    if (CtxUtil.checkEngineNeedUpdate(getContext(), getResDirPath())) {
                        ToastUtil.showToast(getContext(), R.string.sl_upload_engine_for_preview);
                        return;
                    }
                    SlPreviewAcivity.launch(getContext(), (SlBean)mItem);
                }else {
                    mIsPreview = true;
                    AnalysisUtil.event("sl_preview_not_download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, ((SlBean) mItem).id);
                    download(true);
                }
                break;
            case R.id.sl_down:
                clickTag = CLICK_DOWNLOAD;
                AnalysisUtil.event("sl_download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, ((SlBean) mItem).id);
                download(false);
                break;
            // SlBean.getMetaInfo() is used here for the analytics module, where the other branches
            // use mItem.metaInfo().
            case R.id.sl_setting:
            case R.id.sl_preview_setting:
                Intent intent =  new Intent(getContext(),SlSettingActivity.class);
                getContext().startActivity(intent);
                AnalysisUtil.event("sl_detail_setting",SlBean.getMetaInfo().module,AnalysisKey.URL_DETAIL, ((SlBean)mItem).id);
                break;
            case R.id.detail_bottom_preview_share_iv:
                initShareMenu();
                break;
            case R.id.setBtn:
                setScreenLocker();
                break;

            default:
                break;
        }
    }
    
    /**
     * The resource directory for this item is LOCAL_SL followed by the separator and the item id,
     * for example LOCAL_SL/42 for id "42". The same path is used for existence checks, engine
     * checks and the currently-set comparison.
     */
    private String getResDirPath() {
        return Const.Dir.LOCAL_SL + File.separator + ((SlBean)mItem).id;
    }

    /**
     * Only checks that the directory path exists. It does not check the files inside it.
     */
    private boolean hasSlFile() {
        String lwpPath = getResDirPath();
        File file = new File(lwpPath);
        return file.exists();
    }

    /**
     * Any exception from the adapter is swallowed and reported as false. Callers then treat the
     * item as absent and try to insert it.
     */
    private boolean hasSlDB() {
        boolean hasSl = false;
        try {
            hasSl = SlDbAdapter.getInstance().hasContent(getContext(), ((SlBean)mItem).id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasSl;
    }
    
    private void deleteSlInfoFromDB(String id) {
        try {
            SlDbAdapter sl = SlDbAdapter.getInstance();
            sl.deleteContent(getContext(), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the locker only after the SD card check and after making sure a database row exists.
     * The finish listener fires only when the row is newly inserted here. If the insert throws,
     * the user sees a retry toast and nothing is applied.
     */
    private void setScreenLocker() {
        AnalysisUtil.event("sl_dynamic_set_click", SlBean.getMetaInfo().module, AnalysisKey.URL_DETAIL, ((SlBean)mItem).id);
        if(!DeviceUtil.isSDCardMounted()) {
            ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
        }else{
            if(!hasSlDB()) {
                try {
                    insertSlDB();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
                    return;
                }
                if(mFinishListener != null) {
                    mFinishListener.onFinish();
                }
            }
            String slSavePath = getResDirPath();
            // If this item's path is already the stored current path and the locker is enabled,
            // only a toast is shown. This avoids re-applying the same locker.
            if (slSavePath.equals(KeyValueDbAdapter.getInstance().getString(getContext(), "sl_current_path")) && SlPrefs.isLockerEnabled(getContext())) {
                ToastUtil.showToast(getContext(), R.string.has_set_sl);
            } else if (CtxUtil.checkEngineNeedUpdate(getContext(), getResDirPath())) {
                ToastUtil.showToast(getContext(), R.string.sl_upload_engine);
            } else {
                SlUtil.applyDynamic(getContext(), ((SlBean)mItem).id);
            }
        }   
    }

    /**
     * Preview downloads skip the database insert, so mInsertedDB stays false for them. Both flags
     * are reset first so that a new start does not inherit state from an earlier pause or
     * download.
     */
    private void download(boolean isPreview) {
        if(!DeviceUtil.isSDCardMounted()) {
            ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
        }else {
            isDownloadPause = false;
            mInsertedDB = false;
             if(!isPreview) {
                 mInsertedDB = true;
                try {
                    insertSlDB();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
                    return;
                }
             }
             //判断lwp resoure是否已存在
             File folder = new File(getResDirPath());
             // If the resources are already present, no download is queued. The bar goes straight
             // to the completed path, with the animation and the finish notification.
             if(folder.exists()) {
                     setPreviewVisible();
                     downloadCompleted(((SlBean)mItem).id, 3);
             }else {
                 // The id is recorded in the shared downingList. A later setBtnVisible, for
                 // example after the page is rebuilt, then shows the downloading state for this
                 // item.
                 DownloadReceiver.downingList.add(((SlBean)mItem).id);
                 DownloadCommonUtils.add(getContext(), (SlBean)mItem);
                 setPauseVisible();
             }
        }
    }

    private void insertSlDB() throws Exception {
        SlDbAdapter  db = SlDbAdapter.getInstance();
        db.safeInsertScreenLock(getContext(), ((SlBean)mItem).id, ((SlBean)mItem).name, ((SlBean)mItem).thumbURL, ((SlBean)mItem).zipURL, ((SlBean)mItem).flag);
    }

    /**
     * The share title falls back to a fixed string when the item has no name. The item name is
     * wrapped as a hashtag in the message only when it is non-empty.
     */
    private void initShareMenu(){
        String title = mItem.name;
        if(TextUtils.isEmpty(title)){
            title = "安卓壁纸";
        }
        String content = "我在@安卓壁纸 发现了一款#精美动态锁屏# "+ (TextUtils.isEmpty(mItem.name) ? "" : "#" + mItem.name + "#")
                + "，还有海量动态锁屏等你来拿。快来看看，点我点我！";
        ShareUtil.initShareWeb(getContext(),mItem.metaInfo(),mItem, mItem.thumbURL,title,content);
    }

    /**
     * Picks the initial state in this order. An id in downingList means downloading. With the SD
     * card mounted, a database row plus an existing directory means preview, and anything else is
     * decided by prepareDownload. With the card unmounted, a toast is shown and the download
     * buttons appear. An exception falls back to prepareDownload.
     */
    private void setBtnVisible() {
        if(DownloadReceiver.downingList.contains(((SlBean)mItem).id)) {
            setPauseVisible();
        }else {
            try {
                if(DeviceUtil.isSDCardMounted()){
                    SlDbAdapter adapter = SlDbAdapter.getInstance();
                    //判断lwp resoure是否已存在
                    File folder = new File(getResDirPath());
                    if(adapter.hasContent(getContext(),((SlBean)mItem).id) && folder.exists()) {
                        setPreviewVisible();
                    }else {
                        prepareDownload();
                    }
                }else {
                    ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
                    setDownloadVisible();
                }
            } catch (Exception e) {
                e.printStackTrace();
                prepareDownload();
            }
        }
    }
    
    /**
     * Public entry point for re-evaluating the bar, for example after outside changes to the
     * database or the files.
     */
    public void refreshBtn() {
       setBtnVisible();
    }
    
    /**
     * Looks for a partial download in TEMP_SL, creating the folder if needed. Any entry whose name
     * contains the item id as a substring shows the continue state. With no match, or an
     * unreadable listing, the download buttons are shown.
     */
    private void prepareDownload() {
        File zipFolder = new File(Const.Dir.TEMP_SL);
        if(!zipFolder.exists()) {
            zipFolder.mkdirs();
        }
        String[] zipPathes = zipFolder.list();
        if(zipPathes != null) {
            for(int i = 0; i < zipPathes.length; i++) {
                String name = zipPathes[i];
                int index = name.indexOf(((SlBean)mItem).id);
                LogUtil.i(this, "setBtnVisible", "name = "+name+", mId = "+((SlBean)mItem).id+", index = "+index);
                if(index != -1) {
                    setContinueVisible();
                    return;
                }
            }
            setDownloadVisible();
        }else {
            setDownloadVisible();
        }
    }

    private void setPreviewVisible() {
        notPreviewLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        downloadLayout1.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.GONE);
        downloadBar.setVisibility(View.GONE);
    }


    private void setDownloadVisible() {
        notPreviewLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        downloadLayout1.setVisibility(View.VISIBLE);
        pauseLayout.setVisibility(View.GONE);
        downloadBar.setVisibility(View.GONE);
    }

    /**
     * Downloading state with the pause image. The listener is reset to this because
     * setContinueVisible may have replaced it with the resume handler.
     */
    private void setPauseVisible() {
        notPreviewLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        downloadLayout1.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.VISIBLE);
        downloadBar.setVisibility(View.VISIBLE);
        mStopPauseDownload.setBackgroundResource(R.drawable.pause_img_btn);

        mStopPauseDownload.setOnClickListener(SlDetailBottomBar.this);
    }

    /**
     * Paused state with the start image. Its resume handler re-inserts the database row, re-adds
     * the task and returns to the downloading state. It keeps the SD card and insert-failure
     * guards that download uses, but does not reset mInsertedDB.
     */
    private void setContinueVisible() {
        notPreviewLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        downloadLayout1.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.VISIBLE);
        downloadBar.setVisibility(View.VISIBLE);
        mStopPauseDownload.setBackgroundResource(R.drawable.start_img_btn);

        mStopPauseDownload.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!DeviceUtil.isSDCardMounted()) {
                    ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
                }else {
                    isDownloadPause = false;
                    try {
                        insertSlDB();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
                        return;
                    }
                    String key;
                    if(clickTag == CLICK_DOWNLOAD) {
                        key = "sl_download_continue";
                    }else {
                        key = "sl_preview_download_continue";
                    }
                    AnalysisUtil.event(key,mItem.metaInfo().module,AnalysisKey.URL_DETAIL, ((SlBean)mItem).id);
                    DownloadCommonUtils.add(getContext(), mItem);
                    setPauseVisible();
                }
            }
        });
    }
    
    /**
     * Same layout as setPreviewVisible, but the preview bar slides in. The caller's listener runs
     * when the animation ends.
     */
    private void setPreviewVisibleWithAnim(Animation.AnimationListener listener) {
        notPreviewLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.detail_bottom_translate);
        anim.setAnimationListener(listener);
        previewLayout.startAnimation(anim);
        downloadLayout1.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.GONE);
        downloadBar.setVisibility(View.GONE);
    }

    /**
     * Events for other items, and for any type other than 3, are ignored. Each progress update
     * also re-applies the downloading layout, unless the user has paused.
     */
    @Override
    public void downloadProgressUpdate(String itemId, int mdlType, int downProgress, int totalSize) {
        if (((SlBean)mItem).id.equals(itemId) && mdlType == 3) {
            if (!isDownloadPause) {
                downloadBar.setProgress(downProgress);
                setPauseVisible();
            }
        }
    }

    /**
     * Shows the preview bar with its animation. The preview launches only at the end of that
     * animation, and only if mIsPreview is still set. The bar is reset to 0 so that a later
     * download starts empty.
     */
    @Override
    public void downloadCompleted(String itemId, int mdlType) {
        if (((SlBean)mItem).id.equals(itemId)
                && mdlType == 3) {
            try {
                setPreviewVisibleWithAnim(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(mIsPreview) {
                            if (CtxUtil.checkEngineNeedUpdate(getContext(), getResDirPath())) {
                                ToastUtil.showToast(getContext(), R.string.sl_upload_engine_for_preview);
                            }else {
                                SlPreviewAcivity.launch(getContext(), (SlBean)mItem);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadBar.setProgress(0);
            if(mFinishListener != null && mInsertedDB ) {
                mFinishListener.onFinish();
            }
        }
    }

    @Override
    public void downloadStoped(String itemId, int mdlType) {
    }

    /**
     * The continue state appears only while the resource directory is still missing. A pause
     * arriving after the files already exist leaves the current layout alone.
     */
    @Override
    public void downloadPaused(final String itemId, final int mdlType) {
        if ( ((SlBean)mItem).id.equals(itemId) && mdlType == 3) {
            File file = new File(getResDirPath());
            if(!file.exists()) {
            setContinueVisible();
            }
        }   
    }

    /**
     * Mirrors downloadPaused: the bar returns to the downloading state only if the resources are
     * not already present.
     */
    @Override
    public void downloadContinued(String itemId, int mdlType) {
        if ( ((SlBean)mItem).id.equals(itemId)
                && mdlType == 3) {
            File file = new File(getResDirPath());
            if(!file.exists()) {
                setPauseVisible();
            }
        }
    }

    /**
     * Step counter for the error animation. It is shared across error callbacks and reset inside
     * the timer task.
     */
    private int errorProgress = 0;
    @Override
    public void downloadError(String itemId, int mdlType) {
        if ( ((SlBean)mItem).id.equals(itemId)
                && mdlType == 3) {
            // A timer fires every 20 ms from time zero, setting the progress to 0, 1, … 10. On the
            // step that reaches 10 it cancels itself, so the sweep lasts about 200 ms, and a
            // failure toast is shown right away.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    downloadBar.setProgress(errorProgress);
                    if (errorProgress == 10) {
                        timer.cancel();
                        errorProgress = 0;
                    }
                    errorProgress++;
                }
            }, 0, 20);
            Toast.makeText(getContext(), R.string.down_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the page is hidden, the pending preview-launch flag is cleared. A download that
     * finishes in the background then does not open the preview.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.i(tag, "setUserVisibleHint userVisibleHint = "+isVisibleToUser);
        if(!isVisibleToUser) {
            mIsPreview = false;
            mIsSet = false;
        }
    }

    @Override
    public void onResume() {
        LogUtil.i(tag, "onResume");
    }

    /**
     * Clears the same flags as a hidden page, so returning to the app after a completed download
     * does not launch the preview unexpectedly.
     */
    @Override
    public void onPause() {
        mIsPreview = false;
        mIsSet = false;
        LogUtil.i(tag, "onPause");
    }
}
