/*
 * Previews a downloaded live wallpaper by running its package in an OpenGL engine surface. From
 * the preview the user can apply it as the system live wallpaper, set it as a dynamic screen
 * locker, share a screenshot, or open DIY editing in an external app. onCreate reads the folder
 * path and bean from the launch intent, initView wires the buttons, and showView either shows the
 * upgrade panel or creates the engine director; the wallpaper starts only once the surface matches
 * the requested orientation. Engine scripts call public methods through named selectors, and
 * shareLwp and fullscreen post their work to a main-thread Handler. Finishing the activity exits
 * the whole process.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.Native;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.task.common.ApkDownloadDialogNoticeTask;
import com.ixdetro.picasso.task.common.VersionCheckTask;
import com.ixdetro.picasso.task.livewallpaper.ResponseVideoUrlTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.picasso.util.livewallpaper.LwHelpUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.livewallpaper.LwViewUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;
import com.umeng.analytics.MobclickAgent;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.WYGLSurfaceView;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.engine.utils.SelectorManager;
import com.wiyun.engine.utils.TargetSelector;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LwPreviewActivity extends FragmentActivity implements View.OnClickListener, Director.IDirectorLifecycleListener {
    /**
     * Intent extra keys shared by launch and onCreate: the wallpaper folder path, the serialized
     * bean and the debug flag.
     */
    public static final String KEY_FOLDER_PATH = "folderPath";
    public static final String KEY_LWBEAN = "lwbean";
    public static final String KEY_DEBUGMODE = "debugMode";
    /**
     * Minimum versionCode of the external live-wallpaper app, checked both for the installed app
     * and for an already downloaded APK before it is reused.
     */
    public static final int SUPPORT_LIVEWALLPAPER_VERSION = 53;
    public static final String TAG = LwPreviewActivity.class.getSimpleName();

    /**
     * Message codes for handleShowToast; they live on a separate Handler, so they do not clash
     * with the 1002-1007 codes used by handler.
     */
    private static final int LOW_TOAST = 1;
    private static final int HIGH_TOAST = 2;

    /**
     * Each tick of a hint chain creates a new Timer and stores it here, so onResume cancels only
     * the pending one, which is the only one still scheduled.
     */
    private Timer lowTimer;
    private Timer highTimer;
    /**
     * Countdown for the repeating hint; execLowToast decrements before it shows, so onResume's
     * value of 5 gives four toasts three seconds apart.
     */
    private int lowToastCount; // 低API提示toast次数统计
    /**
     * onResume sets this to 2, which yields a single toast because the first decrement leaves 1
     * and the next leaves 0.
     */
    private int highToastCount; // 高API提示toast次数统计

    private Toast lowToast;
    private Toast highToast;

    private ImageButton shareBtn;
    private Button applyBtn;
    private Button setslBtn;
    private Button upgradeBtn;
    private Button upgradeBtnCancel;
    private RelativeLayout bottomLayout;
    private RelativeLayout functionLayout;
    private ImageButton helpBtn;
    private RelativeLayout helpLayout;
    private ImageButton helpCloseBtn;
    private FrameLayout upgradeLayout;
    private ImageView previewImg;
    private ImageView mBackBtn;

    private List<String> folderList;
    private int currIndex = 0;
    private LwDbAdapter myWallpaperDb;
    /**
     * Set the first time onSurfaceChanged starts the wallpaper, so later surface changes do not
     * restart it.
     */
    private boolean started;
    private String lwpPath;
    private String lwpId;
    private int lwpVer;
    protected Context ctx;
    private LwBean mLwBean;
    /**
     * True while the user has been sent to the system live-wallpaper picker; onResume shows the
     * success toast once and then clears it.
     */
    private boolean mSetRs = false;

    private Director director;
    /**
     * Result of loading the native engine libraries in the static initializer below; onCreate
     * finishes the activity when it is false.
     */
    private static boolean FLAG_LIBLOAD = true;
    static {
        FLAG_LIBLOAD = Native.loadLibraries();
    }

    public static void launch(Context ctx, String lwid) {
        launch(ctx, lwid, null);
    }

    /**
     * The folder is always Const.Dir.LOCAL_LW plus the separator plus lwid, so lwid "123" opens
     * the "123" subfolder. A null bean is only logged and is still put as the extra, so onCreate
     * reads back null and the DB, DIY and screen-locker paths treat the wallpaper as having no
     * bean.
     */
    public static void launch(Context ctx, String lwid, LwBean lwBean) {
        if (lwBean == null) {
            LogUtil.w(TAG, " bean is null");
        }
        ToastUtil.showToast(ctx, R.string.notice_lw_preview_loading);
        Intent intent = new Intent(ctx, LwPreviewActivity.class);
        intent.putExtra(KEY_FOLDER_PATH, Const.Dir.LOCAL_LW + File.separator + lwid);
        intent.putExtra(KEY_DEBUGMODE, Const.PARAMS.DEBUG_MODE);
        intent.putExtra(KEY_LWBEAN, (Serializable) lwBean);
        ctx.startActivity(intent);
    }

    /**
     * Self-rescheduling chain: the Timer thread calls this again after three seconds, and the
     * toast itself is shown by posting to handleShowToast so Toast.show runs on the main thread.
     * The chain stops when the count reaches zero or when onResume cancels the timer.
     */
    private void execLowToast() {
        lowToastCount--;
        if (lowToastCount > 0) {
            handleShowToast.sendEmptyMessage(LOW_TOAST);
            lowTimer = new Timer();
            lowTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    execLowToast();
                }
            }, 3 * 1000);
        }
    }

    /**
     * Same chain as execLowToast for the hint used with the direct live-wallpaper change intent.
     */
    private void execHighToast() {
        highToastCount--;
        if (highToastCount > 0) {
            handleShowToast.sendEmptyMessage(HIGH_TOAST);
            highTimer = new Timer();
            highTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    execHighToast();
                }
            }, 3 * 1000);
        }
    }

    /**
     * Created on the main thread, so the Timer callbacks' messages are handled there; the matching
     * toast must already be built by initLowToast or initHighToast.
     */
    private Handler handleShowToast = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case LOW_TOAST:
                lowToast.show();
                break;
            case HIGH_TOAST:
                highToast.show();
                break;
            }
        };
    };

    /**
     * Applies the previewed wallpaper. The bean is first recorded in the database, and a failed
     * insert aborts with a toast. The path is then saved to preferences and, unless the live
     * wallpaper is already running, the user is sent to the system picker. The picker is tried in
     * order: the direct change intent naming LwService (API 16, hence TargetApi), the generic
     * chooser, and finally LwHelpUtil.chooseIntent. Each fallback runs only when the previous one
     * throws ActivityNotFoundException.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void gotoPreview() {
        if (mLwBean != null) {
            boolean succ = false;
            try {
                succ = myWallpaperDb.safeInsertLiveWallpaper(this,
                        mLwBean.id, mLwBean.name, mLwBean.imageURL,
                        mLwBean.zipURL, mLwBean.diy);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(this,
                        R.string.error_unknow_please_tryagain);
                return;
            }
            // Writes the download count preference as 1 whenever the insert reports success.
            if (succ) {
                PrefUtil.putInt(this, "key_lw_download_count", 1);
            }
        }

        // The id is the last path segment: ".../123" gives "123", and because split drops trailing
        // empty strings ".../123/" also gives "123". A null path leaves it empty.
        String id = "";
        if (lwpPath != null) {
            String[] splits = lwpPath.split(File.separator);
            if (splits != null && splits.length > 0) {
                id = splits[splits.length - 1];
            }
        }
        AnalysisUtil.event("lw_set_click", LwBean.getMetaInfo().module, LwPreviewActivity.TAG, id);
        AnalysisUtil.onBackPressed(this);
        LogUtil.i(this, "gotoPreview", "lwpPath = " + lwpPath + " id = " + id);
        // After a recorded engine exception the system wallpaper is replaced by a 2x2 fully
        // transparent bitmap. The flag is cleared only when setWallpaper succeeds, so a failed
        // reset is retried on the next apply.
        boolean isException = PrefUtil.getBoolean(this, "isEngineException", false);
        if (isException) {
            // after an engine exception, reset the wallpaper with a transparent bitmap
            int w = 2;
            int h = 2;
            Bitmap bitmap = Bitmap
                    .createBitmap(w, h, Bitmap.Config.ARGB_4444);
            Canvas canvasTemp = new Canvas(bitmap);
            canvasTemp.drawColor(Color.argb(0, 0, 0, 0));
            try {
                setWallpaper(bitmap);
                PrefUtil.putBoolean(this, "isEngineException", false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path and the changed flag are stored before any picker is launched, so they are
        // already in place when the user confirms there.
        LwPrefUtil.setLwpPath(this, lwpPath);
        LwPrefUtil.setLwpChanged(this, true);

        // Help is forced on each apply unless the user has chosen to close it; the helpLayout
        // click turns it off again.
        Boolean showHelpClose = PrefUtil.getBoolean(ctx, "ShowHelpClose", false);
        if (!showHelpClose) {
            PrefUtil.putBoolean(ctx, "isShowHelp", true);
        }
        // When the live wallpaper is already running, no picker is needed: the new path is already
        // saved, and only the toast and optional help are shown.
        if (LwPrefUtil.isLwpStarted(this)) {
            Toast.makeText(ctx, R.string.set_lwp_done, Toast.LENGTH_SHORT)
                    .show();
            Boolean is = PrefUtil.getBoolean(ctx, "isShowHelp", false);
            if (is) {
                helpLayout.setVisibility(View.VISIBLE);
            } else {
                helpLayout.setVisibility(View.GONE);
            }
        } else {
            // Set before startActivity so that onResume, when the user returns from the picker,
            // can confirm success.
            mSetRs = true;
            try {
                Intent intent = new Intent();
                ComponentName com = new ComponentName(
                        this.getPackageName(), LwService.class.getName());
                LogUtil.i("lw_servie_name", com.toString());
                intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        com);
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                startActivity(intent);

                // The high hint is rebuilt and its chain started here; onResume resets the count
                // and cancels the chain when the user comes back.
                initHighToast();
                execHighToast();
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
                try {
                    Intent intent = new Intent();
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    startActivity(intent);

                    initLowToast();
                    execLowToast();
                } catch (ActivityNotFoundException e2) {
                    // Last fallback, started with request code 0, which onActivityResult ignores.
                    // A SecurityException leaves mSetRs true, while the other failures reset it so
                    // no false success toast appears.
                    try {
                        Intent intent = LwHelpUtil.chooseIntent(ctx);
                        startActivityForResult(intent, 0);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        ToastUtil.showToast(this, R.string.op_failed_security);
                        CrashlyticsUtil.logException(ex);
                    } catch (ActivityNotFoundException ex) {
                        mSetRs = false;
                        CrashlyticsUtil.logException(ex);
                        ToastUtil.showToast(this, R.string.start_activity_not_found);
                    } catch (Exception ex) {
                        mSetRs = false;
                        ex.printStackTrace();
                        ToastUtil.showToast(this, R.string.op_failed);
                        CrashlyticsUtil.logException(ex);
                    }
                }
            }
        }
    }

    /**
     * Crash reporting start is guarded against both Exception and Error, so a failure there does
     * not stop the preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            CrashlyticsUtil.startCrashlytic(this);
        } catch (Exception e) {
            LogUtil.i(this, e != null ? e.getMessage() : "");
        } catch (Error e) {
            LogUtil.i(this, e != null ? e.getMessage() : "");
        }
        getWindow().setBackgroundDrawable(null);
        ctx = this;
        // Without the native engine the preview cannot run; finish here also ends the process
        // because finish is overridden.
        if (!FLAG_LIBLOAD) {
            ToastUtil.showToast(this, R.string.not_support_engine);
            this.finish();
        } else {
            myWallpaperDb = LwDbAdapter.getInstance();

            Intent intent = getIntent();
            String action = intent.getAction();

            // Path and bean must be set before initView, because initView reads mLwBean for the
            // apply and DIY buttons and showView reads lwpPath.
            String path = intent.getStringExtra(KEY_FOLDER_PATH);
            setLwpPath(path);
            mLwBean = (LwBean) intent.getSerializableExtra(KEY_LWBEAN);

            LogUtil.i(this, "onCreate", "lwpPath = " + lwpPath);
            LogUtil.i(this, "onCreate", "mLwBean = " + mLwBean);
            setContentView(R.layout.lw_preview);
            initView(path);

            // The "fullScreenPreview" action starts with all controls hidden; onKeyDown then lets
            // Back use default handling instead of restoring them.
            if (action != null && action.equals("fullScreenPreview")) {
                cleanView();
                isFullScreen = true;
            }
            AnalysisUtil.init(this);
            AnalysisUtil.initVisit(this);
            AnalysisUtil.initApp(this);
            AnalysisUtil.eventPage(this, LwBean.getMetaInfo().module, LwPreviewActivity.TAG, lwpId);
            AnalysisUtil.onBackPressed(this);
        }
    }

    /**
     * Binds views and listeners, prebuilds the hint toast for this API level, and finally calls
     * showView, which needs the function and upgrade layouts already bound.
     */
    private void initView(final String path) {
        mBackBtn = (ImageView) this.findViewById(R.id.back);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.bottomLayout);
        functionLayout = (RelativeLayout) this.findViewById(R.id.functionLayout);
        helpBtn = (ImageButton) this.findViewById(R.id.helpBtn);
        shareBtn = (ImageButton) this.findViewById(R.id.shareBtn);
        applyBtn = (Button) this.findViewById(R.id.applyBtn);
        setslBtn = (Button) this.findViewById(R.id.setsl_bt);

        // Apply is hidden only when a bean exists, has no database row and has a nonzero score; a
        // database error falls back to showing it.
        try {
            if (mLwBean != null
                    && !myWallpaperDb.hasContent(this,
                            mLwBean.id)
                    && mLwBean.score != 0) {
                applyBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            applyBtn.setVisibility(View.VISIBLE);
        }

        initDiyView(path);

        helpLayout = (RelativeLayout) this.findViewById(R.id.helpLayout);
        helpLayout.setVisibility(View.GONE);
        helpCloseBtn = (ImageButton) this.findViewById(R.id.helpCloseBtn);

        upgradeLayout = (FrameLayout) this.findViewById(R.id.upgradeLayout);
        upgradeBtn = (Button) this.findViewById(R.id.upgradeBtn);
        upgradeBtnCancel = (Button) this.findViewById(R.id.upgradeBtnCancel);

        mBackBtn.setOnClickListener(this);
        applyBtn.setOnClickListener(this);
        setslBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        helpCloseBtn.setOnClickListener(this);
        upgradeBtn.setOnClickListener(this);
        upgradeBtnCancel.setOnClickListener(this);

        // Prebuilds the hint for this API level so a toast exists before any chain can post to
        // handleShowToast.
        if (!VerUtil.sdkSupport(Build.VERSION_CODES.JELLY_BEAN)) {
            initLowToast();
        } else {
            initHighToast();
        }

        showView();
    }


    /**
     * Outcome of checking the external live-wallpaper app: usable, too old, or missing.
     */
    enum AdkLiveAppType {
        Success,
        Update,
        Install
    }

    /**
     * An installed package with versionCode at least 53 gives Success and an older one gives
     * Update, so 52 gives Update. A missing package, or a package-info lookup that throws
     * NameNotFoundException, gives Install.
     */
    private AdkLiveAppType checkoutAdkLiveApp() {
        boolean isInstalled = CtxUtil.isAppInstalled(this,
                "com.androidesk.livewallpaper");
        if (isInstalled) {
            try {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo("com.androidesk.livewallpaper", 0);
                if (packageInfo.versionCode >= SUPPORT_LIVEWALLPAPER_VERSION) {
                    return AdkLiveAppType.Success;
                } else {
                    return AdkLiveAppType.Update;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return AdkLiveAppType.Install;
    }

    /**
     * The DIY button is hidden unless the bean is marked DIY, but the listener is attached either
     * way. The external editor is started with an explicit component, a custom action and lwpPath
     * as an extra. It returns through onActivityResult with REQUEST_DIY_EDIT_CODE, and a launch
     * exception is only printed.
     */
    private void initDiyView(final String path) {
        if (mLwBean == null || !mLwBean.isDiy()) {
            this.findViewById(R.id.diybtn).setVisibility(View.GONE);
        }
        this.findViewById(R.id.diybtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkoutAdkLiveApp() == AdkLiveAppType.Success) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(
                                "com.androidesk.livewallpaper",
                                "com.androidesk.livewallpaper.preview.ConfigActivity"));
                        intent.setAction("com.androidesk.livewallpaper.ACTION_FROM_THIRD");
                        intent.putExtra("lwpPath", lwpPath);
                        LwPreviewActivity.this.startActivityForResult(intent,
                                REQUEST_DIY_EDIT_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (checkoutAdkLiveApp() == AdkLiveAppType.Update) {
                    showDownloadAdkAppDialog(R.string.notice_livewallpaper_version_low);
                } else {
                    showDownloadAdkAppDialog(R.string.notice_install_livewallpaper);
                }
                LogUtil.i(TAG, "onClick diy path = " + path);
            }


        });
    }

    /**
     * Confirm dialog offering the external app. On OK, a suitable APK already on disk is installed
     * directly; otherwise a download task fetches it. Cancel only dismisses.
     */
    private void showDownloadAdkAppDialog(int messageId) {
        CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(LwPreviewActivity.this);
        dialog.setTitle(R.string.notice);
        dialog.setMessage(messageId);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!checkAdkLiveWallpaperFile()) {
                    ApkDownloadDialogNoticeTask task = new ApkDownloadDialogNoticeTask(
                            LwPreviewActivity.this, "http://apk.downloads.example/liveapk/LiveWallpaper.apk", true,
                            false, false, null);
                    task.execute();
                }

            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The local file name is the last path segment of the download URL, looked up in
     * Const.Dir.LOCAL_APK. It returns true only after starting installation of an existing archive
     * whose versionCode is at least 53. A missing file, an unparseable archive (null package info)
     * or an older version returns false, so the caller downloads again.
     */
    private boolean checkAdkLiveWallpaperFile() {
        String[] tempSplits = "http://apk.downloads.example/liveapk/LiveWallpaper.apk".split("/");
        String apkName = "";
        if (tempSplits.length > 0) {
            apkName = tempSplits[tempSplits.length - 1];
        }
        String apkPath = Const.Dir.LOCAL_APK + File.separator + apkName;

        File file = new File(apkPath);
        if (file != null && file.exists()) {
            PackageManager pm = this.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info != null && info.versionCode >= SUPPORT_LIVEWALLPAPER_VERSION) {
                AppInstallUtil.appInstall(this, file);
                return true;
            }
        }
        return false;
    }

    /**
     * CtxUtil.checkEngineNeedUpdate decides from the wallpaper folder whether this engine can run
     * it; if not, only the upgrade panel is shown and no director is created.
     */
    private void showView() {
        if (CtxUtil.checkEngineNeedUpdate(this, lwpPath)) {
            upgrade();
        } else {
            preview();
        }
    }

    /**
     * Hides the engine view when a director exists and swaps the function panel for the upgrade
     * panel, whose buttons run a version check or finish the process.
     */
    private void upgrade() {
        if (director != null) {
            WYGLSurfaceView view = director.getOpenGLView();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        functionLayout.setVisibility(View.GONE);
        upgradeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The director is created lazily on the first preview call only. Registering this activity as
     * lifecycle listener is what starts the wallpaper, through onSurfaceChanged, and the selectors
     * let engine scripts call back into the activity.
     */
    private void preview() {
        if (director != null) {
            WYGLSurfaceView view = director.getOpenGLView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
        functionLayout.setVisibility(View.VISIBLE);
        upgradeLayout.setVisibility(View.GONE);
        if (director == null) {
            FrameLayout mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
            mainFrame.setOnClickListener(this);
            WYGLSurfaceView surfaceView = (WYGLSurfaceView) findViewById(R.id.surface);
            surfaceView.enableSystemHandleBackKey();
            director = surfaceView.getDirector();

            // force the base screen size in landscape/portrait mode
            director.setScaleMode(1);
            // The 480x800 base size matches the crop size used in onDirectorScreenCaptured.
            director.setBaseSize(480, 800);
            // FPS and version overlays follow the same debug flag that launch passes in the
            // intent.
            director.setDisplayFPS(Const.PARAMS.DEBUG_MODE);
            director.setDisplayVersion(Const.PARAMS.DEBUG_MODE);

            director.addLifecycleListener(this);
            setupSelectors();
        }
    }

    /**
     * Builds the low-API hint with a view from LwViewUtil; only the field is set, and display
     * happens in handleShowToast.
     */
    public void initLowToast() {
        lowToast = new Toast(this);
        lowToast.setView(LwViewUtil.createPromptView(this));
        lowToast.setGravity(21, 0, 0);
        lowToast.setDuration(1);
    }

    /**
     * Builds the high-API hint from its own layout, inflated without a parent.
     */
    public void initHighToast() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lw_high_prompt, null);
        highToast = new Toast(this);
        highToast.setView(view);
        highToast.setDuration(0);
    }

    /**
     * REQUEST_DIY_EDIT_CODE is the request sent to the DIY editor, and RESULT_EDIT_FINISH is the
     * result code that triggers a reload. The handler codes 1002-1007 are distinct from each
     * other.
     */
    public static final int REQUEST_DIY_EDIT_CODE = 9999;
    public static final int HANDLER_SCREENSHOT_SUCC = 1006;
    public static final int HANDLER_SHARE_LWP = 1005;
    public static final int HANDLER_FULLSCREEN = 1007;
    public static final int RESULT_EDIT_FINISH = 1001;
    public static final int PREVIEW_HANDLER_SCREENSHOT_SUCC = 1004;
    public static final int PREVIEW_HANDLER_FINISH = 1003;
    public static final int PREVIEW_HANDLER_VIDEOURL_CALLBACK = 1002;

    /**
     * The methods are named by strings, so renaming shareLwp, getVersion, vibrate or fullscreen
     * breaks these engine mappings without a compile error; vibrate is looked up with its int
     * signature.
     */
    public void setupSelectors() {
        SelectorManager selMgr = SelectorManager.getInstance();
        selMgr.setSelector("share", new TargetSelector(this, "shareLwp"));
        selMgr.setSelector("version", new TargetSelector(this, "getVersion", 1));
        selMgr.setSelector("vibrate", new TargetSelector(this, "vibrate(int)"));
        selMgr.setSelector("fullscreen", new TargetSelector(this, "fullscreen"));
    }

    /**
     * Lists wallpaper folders that exist on disk, taken from the database rows from last to first;
     * rows whose folder is missing are skipped. A null cursor or a query exception returns an
     * empty list.
     */
    private List<String> getFolderList() {
        List<String> folderList = new ArrayList<String>();
        File folder = new File(Const.Dir.LOCAL_LW);
        if (!folder.mkdirs()) {
            folder.mkdirs();
        }
        String[] files = folder.list();
        List<String> fileList = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            fileList.add(files[i]);
        }

        Cursor cursor;
        try {
            cursor = myWallpaperDb.findAll(this);
            if (cursor == null)
                return folderList;
        } catch (Exception e) {
            e.printStackTrace();
            return folderList;
        }
        LogUtil.i(this, "syncLocalData", "cursor.getCount() = "
                + cursor.getCount());
        // moveToLast handles the last row, then moveToPrevious walks back to the first; the cursor
        // is closed only on this path.
        if (cursor.moveToLast()) {
            String id = cursor.getString(cursor
                    .getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
            if (new File(Const.Dir.LOCAL_LW + File.separator + id).exists()) {
                folderList.add(Const.Dir.LOCAL_LW + File.separator + id);
            }
        }

        while (cursor.moveToPrevious()) {
            String id = cursor.getString(cursor
                    .getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
            if (new File(Const.Dir.LOCAL_LW + File.separator + id).exists()) {
                folderList.add(Const.Dir.LOCAL_LW + File.separator + id);
            }
        }
        CtxUtil.closeDBCursor(cursor);

        return folderList;
    }

    /**
     * Queues runLwp on the engine's GL thread; it does nothing when no director exists, as in the
     * upgrade panel.
     */
    private void updateLwp() {
        if (director != null) {
            director.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    runLwp();
                }
            });
        }
    }

    /**
     * An empty path does nothing. The folder must contain adklwp.lwp, which the native engine runs
     * in the scene chosen by getScene.
     */
    private void runLwp() {
        if (lwpPath.length() > 0) {
            LogUtil.i(this, "runLwp", "lwpPath=" + lwpPath);
            File file = new File(lwpPath, "adklwp.lwp");
            if (file.exists()) {
                String scene = getScene();
                LogUtil.i(this, "runLwp", "scene = " + scene);
                Native.runLwp(file.getAbsolutePath(), scene, false);
            } else {
                LogUtil.w(this, "runLwp", lwpPath + "not exists!");
            }
        }
    }

    /**
     * Applies the saved mute preference before resuming music, so a muted user hears nothing when
     * the surface appears.
     */
    @Override
    public void onSurfaceCreated() {
        LogUtil.i(this, "onSurfaceCreated");
        boolean mute = PrefUtil.getBoolean(ctx, "IsMuted", false);
        AudioManager.setMute(mute);
        AudioManager.resumeBackgroundMusic();
    }

    /**
     * Starts the wallpaper once, and only when the surface already matches the requested
     * orientation. With a non-landscape request, an 800x480 surface is ignored and a later 480x800
     * one starts it. Any requested orientation other than landscape is treated as portrait.
     */
    @Override
    public void onSurfaceChanged(int w, int h) {
        LogUtil.i(this, "onSurfaceChanged", "(" + w + "," + h + ")");
        boolean landscape = (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (!started && ((landscape && w >= h) || (!landscape && h >= w))) {
            LogUtil.i(this, "onSurfaceChanged", "lwpPath=" + lwpPath);
            updateLwp();
            started = true;
        }
    }

    /**
     * Pausing and muting here keeps engine audio silent while there is no surface.
     */
    @Override
    public void onSurfaceDestroyed() {
        LogUtil.i(this, "onSurfaceDestroyed");
        AudioManager.pauseBackgroundMusic();
        AudioManager.setMute(true);
    }

    @Override
    public void onDirectorPaused() {
        LogUtil.i(this, "onDirectorPaused");
    }

    @Override
    public void onDirectorResumed() {
        LogUtil.i(this, "onDirectorResumed");
    }

    @Override
    public void onDirectorEnded() {
        LogUtil.i(this, "onDirectorEnded");
    }

    /**
     * Turns the engine screenshot into a 480x800 share image. The larger of the two scale factors
     * makes the image cover 480x800: for 720x1280, zoomX is about 0.667 and zoomY 0.625, giving
     * 480x853. A centered crop then starts at y 26. Intermediate bitmaps are recycled only when
     * the helper returned a new object.
     */
    @Override
    public void onDirectorScreenCaptured(String filePath) {
        LogUtil.i(this, "onDirectorScreenCaptured" + filePath);
        Bitmap bitmap = ImgUtil.loadBitmapFromFile(filePath, 2);
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float zoomX = 480 / width;
            float zoomY = 800 / height;
            float zoom = Math.max(zoomX, zoomY);
            Bitmap sbitmap = ImgUtil.getScaledBitmap(bitmap, zoom, zoom, false);
            if (sbitmap != bitmap) {
                bitmap.recycle();
            }
            if (sbitmap != null) {
                width = sbitmap.getWidth();
                height = sbitmap.getHeight();
                int startX = (int) ((width - 480) / 2);
                int startY = (int) ((height - 800) / 2);
                Bitmap cbitmap = ImgUtil.getCroppedBitmap(sbitmap, startX,
                        startY, 480, 800, false);
                if (cbitmap != sbitmap) {
                    sbitmap.recycle();
                }
                if (cbitmap != null) {
                    width = cbitmap.getWidth();
                    height = cbitmap.getHeight();
                    // Any previous share.jpg is replaced and the result is saved as JPEG at
                    // quality 60.
                    File file = new File(Const.Dir.APP, "share.jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    ImgUtil.saveBitmap(cbitmap, file, Bitmap.CompressFormat.JPEG, 60);
                    cbitmap.recycle();
                    Message msg = Message.obtain();
                    // The message code tells the two share flows apart: the share button leaves
                    // mShareFromClien true, while the engine's shareLwp sets it false.
                    if (mShareFromClien) {
                        msg.what = PREVIEW_HANDLER_SCREENSHOT_SUCC;
                    } else {
                        msg.what = HANDLER_SCREENSHOT_SUCC;
                    }
                    msg.obj = file.getAbsolutePath();
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Set by fullscreen or by the "fullScreenPreview" action; Back in onKeyDown clears it when it
     * restores the controls.
     */
    private boolean isFullScreen;

    /**
     * Menu is always consumed. Back in engine-triggered full screen restores the controls and is
     * consumed; any other key, including Back in a "fullScreenPreview" launch, goes to default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        LogUtil.i("onKeyDown", "keyCode = " + keyCode);
        LogUtil.i("onKeyDown", "event.getAction() = " + event.getAction());
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // the menu key is consumed
            break;
        case KeyEvent.KEYCODE_BACK:
            if (isFullScreen) {
                if (getIntent().getAction() == null
                        || !getIntent().getAction().equals("fullScreenPreview")) {
                    addView();
                    isFullScreen = false;
                    break;
                }
            }
            // falls through
        default:
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Makes the controls hidden by doFullScreen visible again; it is reached from Back in
     * onKeyDown.
     */
    private void addView() {
        File configFile = new File(lwpPath, "preview.config");
        if (configFile.exists()) {
            bottomLayout.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
            applyBtn.setVisibility(View.VISIBLE);
            previewImg.setVisibility(View.VISIBLE);
            helpCloseBtn.setVisibility(View.VISIBLE);
            helpBtn.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
            applyBtn.setVisibility(View.VISIBLE);
            previewImg.setVisibility(View.VISIBLE);
            helpCloseBtn.setVisibility(View.VISIBLE);
            helpBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(this, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(this, "onStop");
    }

    /**
     * Each resume restarts the hint counts (5 and 2) and cancels any pending hint toasts and
     * timers, so a chain never outlives a trip to the picker. It also resumes the engine and shows
     * the success toast once if the user came back from the picker with the wallpaper running.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(TAG);
        super.onResume();
        MobclickAgent.onResume(this);

        LogUtil.i(this, "onResume");
        lowToastCount = 5;
        highToastCount = 2;
        if (highToast != null && highTimer != null) {
            highToast.cancel();
            highTimer.cancel();
        }
        if (lowToast != null && lowTimer != null) {
            lowToast.cancel();
            lowTimer.cancel();
        }

        if (screenShotTimer != null) {
            screenShotTimer.cancel();
            screenShotTimer = null;
        }

        if (director != null) {
            director.resume();
        }
        if (mSetRs && LwPrefUtil.isLwpStarted(this)) {
            ToastUtil.showToast(this, R.string.set_lwp_done);
        }
        mSetRs = false;
    }

    /**
     * Pausing the director here pairs with director.resume in onResume.
     */
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG); // 手动统计页面
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtil.i(this, "onPause");
        if (director != null) {
            director.pause();
        }
    }

    /**
     * Reports to the analytics agent and then ends the whole process with System.exit(0).
     */
    protected void killProcess() {
        LogUtil.i(TAG, "killProcess");
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }

    /**
     * Every finish kills the process, including Back, upgrade cancel and the native-load failure
     * in onCreate, so code after it and later lifecycle callbacks may not run.
     */
    @Override
    public void finish() {
        super.finish();
        killProcess();
    }

    /**
     * Recycles the held bitmap unless it is already recycled, and ends the engine director.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(this, "onDestroy");
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (director != null) {
            director.end();
        }
    }

    /**
     * Apply and share do nothing silently when external storage is not mounted. Share sets
     * mShareFromClien first so the capture callback picks the button flow. The help overlay opens
     * the help chooser and turns isShowHelp off, while the close button only hides help through
     * LwHelpUtil.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.helpLayout: {
                Intent intent = new Intent(this, LwHelpChooseActivity.class);
                startActivity(intent);
                helpLayout.setVisibility(View.GONE);
                PrefUtil.putBoolean(ctx, "isShowHelp", false);
                break;
            }
        case R.id.helpCloseBtn:
            LwHelpUtil.hideHelp(this);
            helpLayout.setVisibility(View.GONE);
            break;
        case R.id.applyBtn:
            if (DeviceUtil.isSDCardMounted()) {
                gotoPreview();
            }
            break;
        case R.id.setsl_bt:
            setScreenLocker();
            break;
        case R.id.helpBtn: {
                Intent intent = new Intent(this, LwHelpChooseActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.shareBtn:
            mShareFromClien = true;
            if (DeviceUtil.isSDCardMounted()) {
                shareBtn();
            }
            break;
        case R.id.upgradeBtn: {
            VersionCheckTask task = new VersionCheckTask(this, false);
            task.execute();
        }
            break;
        case R.id.upgradeBtnCancel:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Needs a bean and mounted storage. It ensures a database row exists, aborting with a toast if
     * the insert throws, and checks the engine version against the bean's folder rather than
     * lwpPath. Only then does it apply the wallpaper as a dynamic screen locker through SlUtil.
     */
    private void setScreenLocker() {
        if (mLwBean == null) {
            ToastUtil.showToast(this,
                    R.string.error_unknow_please_tryagain);
        } else {
            AnalysisUtil.event("sl_dynamic_set_click", SlBean.getMetaInfo().module, AnalysisKey.URL_DETAIL, mLwBean.id);
            boolean isMounted = DeviceUtil.isSDCardMounted();
            if (!isMounted) {
                ToastUtil.showToast(this, R.string.sdcard_no_mount);
            } else {
                if (!hasLwDB()) {
                    try {
                        insertLwDB();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(this,
                                R.string.error_unknow_please_tryagain);
                        return;
                    }
                }
                if (CtxUtil.checkEngineNeedUpdate(this, getResDirPath())) {
                    //engine need update
                    ToastUtil.showToast(this, R.string.sl_upload_engine);
                } else {
                    SlUtil.applyDynamic(this, mLwBean.id, true);
                }
            }
        }
    }

    /**
     * A query exception is treated as no row, so setScreenLocker then attempts the insert.
     */
    private boolean hasLwDB() {
        boolean hasC = false;
        try {
            hasC = LwDbAdapter.getInstance().hasContent(
                    this, mLwBean.id);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return hasC;
    }

    /**
     * The insert's boolean result is ignored; only a thrown exception stops setScreenLocker.
     */
    private void insertLwDB() throws Exception {
        LwDbAdapter.getInstance().safeInsertLiveWallpaper(this, mLwBean.id, mLwBean.name,
                mLwBean.imageURL, mLwBean.zipURL, mLwBean.diy);
    }

    /**
     * Builds the folder from the bean id with the same layout launch uses.
     */
    private String getResDirPath() {
        return Const.Dir.LOCAL_LW + File.separator + mLwBean.id;
    }

    /**
     * Hides every control for a "fullScreenPreview" launch.
     */
    private void cleanView() {
        bottomLayout.setVisibility(View.GONE);
        functionLayout.setVisibility(View.GONE);
        helpBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        applyBtn.setVisibility(View.GONE);
        previewImg.setVisibility(View.GONE);
        helpLayout.setVisibility(View.GONE);
        helpCloseBtn.setVisibility(View.GONE);
    }

    /**
     * Reads "user_scene" from the folder's user.data JSON. A missing file, invalid JSON, or an
     * absent or empty value gives "main", because optString returns an empty string for absent
     * keys. For example {"user_scene":"night"} gives "night" and {} gives "main".
     */
    private String getScene() {
        String scene = null;
        File configFile = new File(lwpPath, "user.data");
        if (configFile.exists()) {
            String configData = FileUtil.readFile(configFile, "UTF-8", false);
            try {
                JSONObject json = new JSONObject(configData);
                scene = json.optString("user_scene");
                LogUtil.i(this, "getScene", "scene = " + scene);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (scene == null || scene.length() == 0) {
            scene = "main";
        }
        return scene;
    }

    /**
     * lwpId is derived from the path by FileUtil and is used for analytics and for the video-URL
     * request.
     */
    public void setLwpPath(String path) {
        lwpPath = path;
        lwpId = FileUtil.getFileNameWithoutSuffix(path);
    }

    /**
     * True when sharing started from the share button and false when the engine called shareLwp;
     * onDirectorScreenCaptured reads it.
     */
    private boolean mShareFromClien = true;
    private String videoUrl;
    private Bitmap bitmap;

    /**
     * The share button only requests a screenshot; the flow continues in onDirectorScreenCaptured
     * and handler.
     */
    private void shareBtn() {
        screenShot();
    }

    private ResponseVideoUrlTask videoUrlTask;

    /**
     * The task is given handler; its PREVIEW_HANDLER_VIDEOURL_CALLBACK case reads a "videoUrl"
     * string from the message data.
     */
    private void getVideoUrl() {
        videoUrlTask = new ResponseVideoUrlTask(ctx, lwpId, handler);
        videoUrlTask.execute();
    }

    /**
     * The director writes the capture to SCREEN_SHOT_PATH and reports the file through
     * onDirectorScreenCaptured.
     */
    private void screenShot() {
        director.makeScreenshot(Const.SHARE.SCREEN_SHOT_PATH);
    }

    /**
     * Hides all controls; it runs on the main thread through HANDLER_FULLSCREEN.
     */
    public void doFullScreen() {
        bottomLayout.setVisibility(View.GONE);
        functionLayout.setVisibility(View.GONE);
        helpBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        applyBtn.setVisibility(View.GONE);
        previewImg.setVisibility(View.GONE);
        helpLayout.setVisibility(View.GONE);
        helpCloseBtn.setVisibility(View.GONE);
    }

    private void share(String videoUrl) {
    }

    /**
     * Called by the engine through the "share" selector. It clears mShareFromClien so the capture
     * is routed to HANDLER_SCREENSHOT_SUCC, and posts the work to handler instead of capturing
     * directly.
     */
    public void shareLwp() {
        LogUtil.d(this, "shareLwp");
        mShareFromClien = false;
        Message message = Message.obtain();
        message.what = HANDLER_SHARE_LWP;
        handler.sendMessage(message);
    }

    /**
     * Returns this app's versionCode to the engine through the "version" selector.
     */
    public int getVersion() {
        int version = CtxUtil.getVersionCode(getApplicationContext());
        LogUtil.d(this, "getVersion", "version=" + version);
        return version;
    }

    /**
     * Called by the engine through the "vibrate(int)" selector with a duration in milliseconds.
     */
    public void vibrate(int milliseconds) {
        LogUtil.d(this, "vibrate", "milliseconds=" + milliseconds);
        Vibrator vibrator = (Vibrator) this
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * isFullScreen is set at once, so Back restores the controls even before the posted
     * HANDLER_FULLSCREEN message is handled.
     */
    public void fullscreen() {
        LogUtil.d(this, "fullscreen");
        isFullScreen = true;
        Message message = Message.obtain();
        message.what = HANDLER_FULLSCREEN;
        handler.sendMessage(message);
    }

    private Timer screenShotTimer = null;

    /**
     * Main-thread dispatcher for the share and full-screen flows. Button share goes capture, then
     * PREVIEW_HANDLER_SCREENSHOT_SUCC, then getVideoUrl, then PREVIEW_HANDLER_VIDEOURL_CALLBACK.
     * Engine share goes HANDLER_SHARE_LWP, then doScreenShot, then HANDLER_SCREENSHOT_SUCC.
     * PREVIEW_HANDLER_FINISH ends the process.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case PREVIEW_HANDLER_VIDEOURL_CALLBACK:
                Bundle bundle = msg.getData();
                LwPreviewActivity.this.videoUrl = bundle.getString("videoUrl");

                share(videoUrl);
                break;
            case PREVIEW_HANDLER_FINISH:
                MobclickAgent.onKillProcess(LwPreviewActivity.this);
                System.exit(0);
                break;
            case PREVIEW_HANDLER_SCREENSHOT_SUCC:
                LogUtil.i(this, "handleMessage", "PREVIEW_HANDLER_SCREENSHOT_SUCC");
                getVideoUrl();
                break;
            case HANDLER_SHARE_LWP:
                doScreenShot();
                break;
            case HANDLER_SCREENSHOT_SUCC:
                doShareLwp();
                break;
            case HANDLER_FULLSCREEN:
                doFullScreen();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Engine-triggered capture; it is skipped when no director exists.
     */
    private void doScreenShot() {
        if (director != null) {
            director.makeScreenshot(Const.SHARE.SCREEN_SHOT_PATH);
        }
    }

    private void doShareLwp() {
    }


    /**
     * Only the DIY editor request is handled. On RESULT_EDIT_FINISH the wallpaper is rerun on the
     * GL thread, and getScene reads user.data again. The request code 0 from the last picker
     * fallback falls into default.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "requestCode = " + requestCode + " resultCode = "
                + resultCode);
        switch (requestCode) {
        case REQUEST_DIY_EDIT_CODE:
            if (resultCode == RESULT_EDIT_FINISH) {
                updateLwp();
            }
            break;
        default:
            break;
        }
    }
}
