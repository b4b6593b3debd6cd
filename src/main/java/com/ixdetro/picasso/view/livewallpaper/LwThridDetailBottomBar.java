/*
 * Drives the bottom action bar of a live wallpaper detail screen, showing one of four buttons
 * (download, stop, install, set) plus a progress bar. setItem must be called after inflation. It
 * registers the bar with DownloadReceiver and picks the starting button from the shared
 * downingList, the local database and the cached APK file. Clicks start or stop downloads through
 * DownloadCommonUtils, install the APK, or open the system live wallpaper picker. DownloadReceiver
 * callbacks for meta type 21 then move the bar between the stop and set states and report
 * completion to the finish listener.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.picasso.view.common.FavImageButton;
import com.ixdetro.picasso.view.common.FavUpdateListener;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LwThridDetailBottomBar extends FrameLayout implements DownloadListener, View.OnClickListener, FavUpdateListener{

    /**
     * Null until setItem; every click handler and download callback reads it.
     */
    private LwThirdBean mItem;
    private LinearLayout mDown;
    private TextView mDownStop, mInstall, mSet;
    private FavImageButton mfavButton;
    private ProgressBar downloadBar;
    /**
     * Notified from downloadCompleted when this item's download finishes, so it must be set before
     * such a completion arrives.
     */
    private DownLoadFinishListener mFinishListener;
    /**
     * Set when the user stops a download and cleared on the next download click; while set,
     * progress callbacks are dropped so a late update cannot switch the bar back to the stop
     * state.
     */
    private boolean isDownloadPause = false;//是否是下载暂停
    public LwThridDetailBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LwThridDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LwThridDetailBottomBar(Context context) {
        super(context);
    }
    public void setFinishListener(DownLoadFinishListener mListener){
        mFinishListener = mListener;
    }
    /**
     * Requires initUI to have run, since setBtnVisible changes the button views; registering here
     * means download callbacks only start once an item exists.
     */
    public void setItem(LwThirdBean item){
        this.mItem = item;
        DownloadReceiver.addDownloadListener(this);//设置下载监听器
        setBtnVisible();
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        initUI();
    }
    private void initUI(){
        mDown = (LinearLayout)findViewById(R.id.thrid_down);
        mDownStop = (TextView)findViewById(R.id.thrid_stop);
        mInstall = (TextView)findViewById(R.id.thrid_install);
        mSet = (TextView)findViewById(R.id.thrid_set);
        mfavButton = (FavImageButton) findViewById(R.id.fav_lw_third_btn);
        downloadBar = (ProgressBar) findViewById(R.id.downloadBar);
        mDown.setOnClickListener(this);
        mDownStop.setOnClickListener(this);
        mInstall.setOnClickListener(this);
        mSet.setOnClickListener(this);
        mfavButton.setOnClickListener(this);
        // Progress is treated as a percentage, so callbacks are expected to pass values from 0 to
        // 100.
        downloadBar.setMax(100);
        downloadBar.setProgress(0);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If the APK is already on disk, the set button is shown instead of downloading again.
            case R.id.thrid_down:
                isDownloadPause = false;
                File folder = new File(Const.Dir.LOCAL_LWT,mItem.id+".apk");
                if(folder.exists()){
                    setPreviewVisible();
                }else{
                    // Marks the item as downloading with a key made of the id followed by 21, e.g.
                    // id "88" gives "8821"; setBtnVisible checks the same key to restore the stop
                    // state when the bar is rebuilt.
                    DownloadReceiver.downingList.add(mItem.id+21+"");
                    DownloadCommonUtils.add(getContext(), mItem);
                    setStopVisible();
                }
                break;
            case R.id.fav_lw_third_btn:
                AnalysisUtil.eventLike(mItem.isFav, mItem.metaInfo().module,
                        AnalysisKey.URL_DETAIL,
                        mItem.id);
                // The anonymous listener only updates mItem.isFav; unlike this class's updateFav,
                // it does not refresh the button icon itself.
                mfavButton.updateData(mItem.isFav, mItem.id, mItem.metaInfo().module, mItem.metaInfo().module,new FavUpdateListener() {
                    @Override
                    public void updateFav(boolean isFav){
                        mItem.isFav = isFav;
                    }
                });
                break;
            // The pause flag is set before stopping so that progress callbacks still in flight are
            // ignored.
            case R.id.thrid_stop:
                isDownloadPause = true;
                DownloadCommonUtils.stopApk(getContext(), mItem.id);
                setDownloadVisible();
                break;
            case R.id.thrid_install:
               // Resolves to the same file that is checked in the download branch and deleted in
               // downloadStoped.
               String lwpPath = (Const.Dir.LOCAL_LWT + File.separator + mItem.id  + ".apk");
                AppInstallUtil.appInstall(getContext(), lwpPath);
                break;
            case R.id.thrid_set:
                set(mItem.packageName);
                break;
            default:
                break;
        }

    }

    /**
     * Finds the installed live wallpaper whose application label equals pName and opens the system
     * picker for it. The match is on the label, not on the package name. Parse or lookup failures
     * for one entry are logged and the loop moves on; if nothing matches, nothing is started.
     */
    private void set(String pName){
        List<ResolveInfo> resolveInfos = CtxUtil.getLiveWallpaper(getContext());
        PackageManager pm = getContext().getPackageManager();
        
        for (ResolveInfo resolveInfo : resolveInfos) {
            try {
                WallpaperInfo wi = new WallpaperInfo(getContext(), resolveInfo);
                String packageName = wi.getPackageName();
                PackageInfo pi = getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                String name = (String) pi.applicationInfo.loadLabel(pm);
                if(name.equals(pName)){
                    startSysLiveWallpaperActivity(getContext(), wi);
                    break;
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
           
        }

    }
    
    
    /**
     * 打开动态壁纸设置
     *
     * @param context
     * @param info
     */
    public void startSysLiveWallpaperActivity(Context context, WallpaperInfo info) {
        // A null info or an SDK below Jelly Bean throws InterruptedException only to jump to the
        // catch block, which runs the fallback chooser chain.
        try {
            if (info==null){
                throw new InterruptedException();
            }
            if ((!VerUtil.sdkSupport(Build.VERSION_CODES.JELLY_BEAN))){
                throw new InterruptedException();
            }
            ComponentName componentName=info.getComponent();
            Intent preview = new Intent();
            preview.setClassName("com.android.wallpaper.livepicker",
                    "com.android.wallpaper.livepicker.LiveWallpaperChange");
            // Passing the wallpaper component lets the livepicker change screen open directly on
            // this wallpaper.
            preview.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,componentName);
            context.startActivity(preview);
        } catch (Exception e) {
            // Fallback order: the system live wallpaper chooser action, then the livepicker's
            // newer activity, then its older list activity, and last a generic set-wallpaper
            // chooser.
            try {
                Intent in = new Intent();
                in.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                context.startActivity(in);
            } catch (NullPointerException ex) {
                // 忽略
            } catch (ActivityNotFoundException e1) {
                // 依次尝试动态壁纸列表页面，最后退回到系统壁纸选择
                Intent intentOld = new Intent();
                intentOld.setClassName("com.android.wallpaper.livepicker",
                        "com.android.wallpaper.livepicker.LiveWallpaperListActivity");
                Intent intentNew = new Intent();
                intentNew.setClassName("com.android.wallpaper.livepicker",
                        "com.android.wallpaper.livepicker.LiveWallpaperActivity");
                // Each explicit intent is resolved before it is started, so only an existing
                // activity is launched; these branches cast context to Activity, so this path
                // needs an Activity context.
                if (context.getPackageManager().resolveActivity(intentNew, 0) != null) {
                    ((Activity)context).startActivityForResult(intentNew, 0);
                } else if (context.getPackageManager().resolveActivity(intentOld, 0) != null) {
                    try {
                        ((Activity)context).startActivityForResult(intentOld, 0);
                    } catch (SecurityException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    Intent intentSelect = new Intent(Intent.ACTION_SET_WALLPAPER);
                    Intent chooser = Intent.createChooser(intentSelect,
                            context.getResources().getString(R.string.prompt_text));
                    ((Activity)context).startActivityForResult(chooser, 0);
                }
            }
        }
    }
    /**
     * Chooses the starting state. It shows stop if the download key is in downingList, set if the
     * database has the item and its APK exists, and download otherwise. Any exception falls back
     * to the download state.
     */
    private void setBtnVisible(){
        try{
            if(DownloadReceiver.downingList.contains(mItem.id+21+"")){
                setStopVisible();
            }else{
                LwDbAdapter adapter = LwDbAdapter.getInstance();
                File folder = new File(Const.Dir.LOCAL_LWT, mItem.id+".apk");
                if(adapter.hasContent(getContext(), mItem.id)&&folder.exists()){
                    setPreviewVisible();
                }else{
                    prepareDownload();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            prepareDownload();
        }
    }
	/**
	 * Creates the local folder when it is missing and logs each file name against the item id;
	 * both the match and the no-match paths end in the download state.
	 */
	private void prepareDownload() {
		File zipFolder = new File(Const.Dir.LOCAL_LWT);
		if (!zipFolder.exists()) {
		    zipFolder.mkdirs();
		}
		//查找本地目录中是否有该壁纸的文件
		String[] names = zipFolder.list();
		for (int i = 0; i < names.length; i++) {
		    String name = names[i];
		    int index = name.indexOf(mItem.id);
		    LogUtil.i(this, "setBtnVisible", "name = " + name + ", mId = " + mItem.id + ", index = " + index);
		    if (index != -1) {
		        setDownloadVisible();
		        return;
		    }
		}
		//设置按钮
		setDownloadVisible();
	}
    private void setPreviewVisible(){//打开壁纸
        updateView(mSet);
        downloadBar.setVisibility(View.GONE);
    }
    private void setDownloadVisible(){//下载
        updateView(mDown);
        downloadBar.setVisibility(View.GONE);
    }
    private void setStopVisible(){//暂停
        updateView(mDownStop);
        downloadBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the buttons other than view and shows view, so only one of the four is visible after
     * each call; passing any other view hides all four.
     */
    private void updateView(View view){
        if(view != mDown){
            mDown.setVisibility(View.GONE);
        }
        if(view != mDownStop){
            mDownStop.setVisibility(View.GONE);
        }
        if(view != mInstall){
            mInstall.setVisibility(View.GONE);
        }
        if(view != mSet){
            mSet.setVisibility(View.GONE);
        }
        if(view == mDown){
            mDown.setVisibility(View.VISIBLE);
        }
        if(view == mDownStop){
            mDownStop.setVisibility(View.VISIBLE);
        }
        if(view == mInstall){
            mInstall.setVisibility(View.VISIBLE);
        }
        if(view == mSet){
            mSet.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void downloadProgressUpdate(String id, int metaType, int progress, int totalCount) {
        // Listeners are registered on the receiver as a whole, so events for other items or other
        // meta types must be filtered out here.
        if(mItem.id.equals(id)&&metaType==21){
            if (isDownloadPause) {
                return;
            }
            downloadBar.setProgress(progress);
            // Re-showing the stop state on each update keeps the progress bar visible even if
            // another state was set in the meantime.
            setStopVisible();
        }
    }

    @Override
    public void downloadCompleted(String id, int metaType) {
        // Completion switches the bar to the set button before notifying the finish listener.
        if(mItem.id.equals(id)&&metaType==21){
            setPreviewVisible();
            mFinishListener.onFinish();
        }
    }

    @Override
    public void downloadPaused(String id, int metaType) {
        
    }

    @Override
    public void downloadContinued(String id, int metaType) {
        
    }

    @Override
    public void downloadStoped(String id, int metaType) {
        // Deleting the partial APK matters because the download click treats any existing file as
        // complete and would show the set button.
        if(mItem.id.equals(id)&&metaType==21){
            File file = new File(Const.Dir.LOCAL_LWT, id + ".apk");
            if (file.exists()) {
                file.delete();
            }
            
        }
    }

    /**
     * Unlike the click-time listener, this callback also refreshes the fav button's icon.
     */
    @Override
    public void updateFav(boolean isFav) {
        mItem.isFav = isFav;
        mfavButton.updateFavUI(isFav);
    }

    @Override
    public void downloadError(String wallpaperId, int metaType) {
        // Shown for any failed download, with no check of id or meta type.
        Toast.makeText(getContext(), R.string.down_fail, Toast.LENGTH_SHORT).show();
    }

}
