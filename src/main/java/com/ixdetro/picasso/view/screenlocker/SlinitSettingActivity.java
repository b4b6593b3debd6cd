/*
 * Settings screen for the screen locker that walks the user through three system changes: making
 * this app the default home app so the Home key can't unlock, opening a ROM-specific auto-start
 * page, and opening the system screen-lock settings. Each row's click calls a static helper that
 * opens a system screen and usually layers an SlGuideTranActivity tip over it. The home-app flow
 * spans several resumes and is tracked in the static isOnDisableHomeUnlockSettingProgress and
 * systemHomeChooserCount. showHomeChooser sets both, and onResume reads them when the user comes
 * back to decide whether to retry the chooser, show the clear-default dialog, or let the user pick
 * which launcher to open.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.List;

/**
 * Most helpers are static so they can be called with any Context, sharing state through static
 * fields rather than through an activity instance.
 */
public class SlinitSettingActivity extends Activity{
    private static final String tag = SlinitSettingActivity.class.getSimpleName();
    private final Handler mHandler = new Handler();

    private View mBackLayout;
    private RelativeLayout mDisableHomeLayout, mAdapterMiuiLayout;
    private TextView mDisableHomeDescribe,mAdapterMiuiTitle, mAdapterMiuiDescribe,removeDLockDescrible,adapterMiuiTitle;
    private RelativeLayout removeDLockLayout;
    private PackageManager mPackageManager;

    /**墙纸设定为系统Home优先的设定开始,true表示正在处理,false表示处理完成*/
    public static boolean isOnDisableHomeUnlockSettingProgress = false;
    /**系统Home选择器的调用次数*/
    public static int systemHomeChooserCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the in-progress flag here means a fresh instance never resumes into a
        // half-finished home-app flow; systemHomeChooserCount is not reset, so earlier chooser
        // attempts still count.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_init_setting);
        isOnDisableHomeUnlockSettingProgress = false;
        mPackageManager = getPackageManager();
        initView();
    }



    /**
     * 根据每个可选项对应内容设定对应的UI效果
     * */
    private void initView() {

        // Resets the first-unlock guide preference to false on every creation of this screen.
        SlPrefs.setSlDisableHomeAtFirstUnlockGuide(this, false);

        // 初始化控件
        mBackLayout = findViewById(R.id.back_layout);
        mDisableHomeLayout = (RelativeLayout) findViewById(
                R.id.disableHome_layout);
        mDisableHomeDescribe = (TextView) findViewById(
                R.id.disableHome_describle);
        // Rows are hidden by ROM version: the home-key row is hidden when CtxUtil.isMIUIV9() is
        // true, and the auto-start row is shown only when CtxUtil.isMIUI() is true.
        if(CtxUtil.isMIUIV9()) {
            //miui v9  不支持
            mDisableHomeLayout.setVisibility(View.GONE);
        }


        mAdapterMiuiLayout = (RelativeLayout) findViewById(R.id.adapterMiuiLayout);
        mAdapterMiuiTitle = (TextView) findViewById(R.id.adapterMiuiTitle);
        mAdapterMiuiDescribe = (TextView) findViewById(R.id.adapterMiuiDescrible);
        removeDLockLayout = (RelativeLayout) findViewById(R.id.removeDLockLayout);
        // Looks up the same view id as mAdapterMiuiTitle, so both fields point at one TextView.
        adapterMiuiTitle = (TextView) findViewById(R.id.adapterMiuiTitle);
        // 注册点击事件
        mDisableHomeLayout.setOnClickListener(new MyOnClickListener());
        mAdapterMiuiLayout.setOnClickListener(new MyOnClickListener());
        removeDLockLayout.setOnClickListener(new MyOnClickListener());
        mBackLayout.setOnClickListener(new MyOnClickListener());
        if(CtxUtil.isMIUI()){
            mAdapterMiuiLayout.setVisibility(View.VISIBLE);
            // v6版使用单独的自启动标题
            if(CtxUtil.isMIUIV6()){
                adapterMiuiTitle.setText(R.string.miui_v6_auto_launch_swither);
            }
        }else{
            mAdapterMiuiLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the home-key row text on each resume, because the user may have changed the
        // default home app in a system screen opened from here.
        setDisableHomeState();

        if(!CtxUtil.isMIUIV6()){
            setMiuiState();
        }

        // Only acts after showHomeChooser has set the flag. For example, with the count at 0, the
        // first chooser raises it to 1. If the user returns without choosing this app, 1 < 2
        // retries the chooser, raising it to 2. Returning again without it resets the count to 0
        // and, off MIUI, shows the clear-default dialog instead of a third chooser.
        if (isOnDisableHomeUnlockSettingProgress) {
            if (CtxUtil.isMyDefaultLauncher(this)) {
                // 本应用已是默认桌面, 选择要进入的桌面
                showLauncherLists(this);
            }else{
                if(systemHomeChooserCount < 2){
                    // Sets the no-jump preference before reopening the chooser, matching the other
                    // paths that call showHomeChooser.
                    SlPrefs.setSlLauncherNotJumpToSystemLauncher(this, true);
                    showHomeChooser(this);
                }else{
                    systemHomeChooserCount = 0;
                    if(!CtxUtil.isMIUI()){
                        showClearDialog(this);
                    }
                }
                //屏蔽home设定尝试过2次
            }
        }
    }


    /** 屏蔽Home设定效果刷新 */
    private int setDisableHomeState = 0;
    private void setDisableHomeState() {
        //判断当前默认launcher是不是否为设置为本应用
        boolean flag = CtxUtil.isMyDefaultLauncher(this);
        // The "sl_first_sdh_done" event fires only on a 1 to 2 change. For example, a resume that
        // finds another home app sets 1, and the next resume that finds this app logs the event
        // and sets 2; later resumes stay at 2 and log nothing.
        if (flag) {
            mDisableHomeDescribe.setText(getString(R.string.settings));
            if(setDisableHomeState == 1){
                AnalysisUtil.event("sl_first_sdh_done");
            }
            setDisableHomeState = 2;
        } else {
            mDisableHomeDescribe.setText(getString(R.string.not_set));
            setDisableHomeState = 1;
        }
    }


    /** MIUI独有的一堆状态设定 */
    private void setMiuiState() {
        // 没有需要设定的状态
    }


    /**
     * Clears the home-app flow flag so that returning from the auto-start page does not trigger
     * the home-app handling in onResume. On ROM versions matching none of the branches, it does
     * nothing more.
     */
    public static void setMiuiAutoLaunch(Context context){
        // 需要清空Home setting过程状态
        isOnDisableHomeUnlockSettingProgress = false;

        // Each branch opens the system page first and then the guide activity, so the guide tip is
        // on top. guideTipType selects the tip: 2 here, 3 after the direct auto-start page on V6,
        // and 1 with explicit guideTipText in the fallbacks.
        if(CtxUtil.isMIUIV5()){
            //miui v5 启动应用自启动设置
            CtxUtil.launchAppAutoRunSetting(context);
            Intent autoLaunchIntent = new Intent(context,
                    SlGuideTranActivity.class);
            autoLaunchIntent.putExtra("guideTipType",
                    2);
            context.startActivity(autoLaunchIntent);
        }else if(CtxUtil.isMIUIV6()){
            Intent mIntent = new Intent();
            ComponentName comp = new ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
            mIntent.setComponent(comp);
            mIntent.setAction("android.intent.action.VIEW");

            try {
                context.startActivity(mIntent);
                Intent autoLaunchMiuiV6Intent = new Intent(context,
                        SlGuideTranActivity.class);
                autoLaunchMiuiV6Intent.putExtra("guideTipType",
                        3);
                context.startActivity(autoLaunchMiuiV6Intent);
            } catch (Exception e) {
                //自启动管理页启动失败, 改为打开安全中心主页
                Intent mIntentx = new Intent();
                ComponentName compx = new ComponentName(
                        "com.miui.securitycenter",
                        "com.miui.securitycenter.MainActivity");
                mIntentx.setComponent(compx);
                mIntentx.setAction("android.intent.action.VIEW");

                try {
                    context.startActivity(mIntentx);
                }catch (Exception e2){
                    return;
                }

                Intent autoLaunchMiuiV6Intent = new Intent(context,
                        SlGuideTranActivity.class);
                autoLaunchMiuiV6Intent.putExtra("guideTipType",
                        1);
                autoLaunchMiuiV6Intent.putExtra("guideTipText", context.getString(R.string.miui_v6_auto_start_setting_tip));
                context.startActivity(autoLaunchMiuiV6Intent);
            }

        }else if(CtxUtil.isMIUIV8()||CtxUtil.isMIUIV9()){
            // On V8 and V9, a failed launch of the auto-start page is only printed and no guide is
            // shown. The tip text passed afterward is a fixed literal rather than a string
            // resource.
            try {
                Intent intent = new Intent();
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return ;
            }

            Intent autoLaunchMiuiV6Intent = new Intent(context,
                    SlGuideTranActivity.class);
            autoLaunchMiuiV6Intent.putExtra("guideTipType",
                    1);
            autoLaunchMiuiV6Intent.putExtra("guideTipText", "打开“安卓壁纸”的开机自启动权限");
            context.startActivity(autoLaunchMiuiV6Intent);
        }
    }



    /**
     *
     * 点击了关闭系统密码锁UI提示
     */
    public static void showClearSysLock(Context context) {

        // 需要清空Home setting过程状态
        isOnDisableHomeUnlockSettingProgress = false;

        // The whole sequence is inside one try, so if the settings screen can't be opened, the
        // guide tip is not launched either and the exception is only printed.
        try {
            Intent clearSysLockIntent = new Intent(context,
                    SlGuideTranActivity.class);
            clearSysLockIntent.putExtra("guideTipType",
                    1);

            // When CtxUtil.isMIUI() is true, this opens developer settings with guide type 4.
            // Otherwise it opens the standard SET_NEW_PASSWORD action with guide type 1 and the
            // close_sys_lock_tip text.
            if(CtxUtil.isMIUI()){
                // miui跳转到开发者选项
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                context.startActivity(intent);

                Intent clearSysLockMiuiIntent = new Intent(context, SlGuideTranActivity.class);
                clearSysLockMiuiIntent.putExtra("guideTipType",
                        4);
                context.startActivity(clearSysLockMiuiIntent);
            }else{
                // 跳转到设置新密码界面
                Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                context.startActivity(intent);

                clearSysLockIntent.putExtra("guideTipText", context.getString(R.string.close_sys_lock_tip));
                context.startActivity(clearSysLockIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     *
     * 弹出home选择系统对话框
     */
    public static void showChooseHomeDialog(final Context context) {
        LogUtil.i(tag, "showChooseHomeDialog context = "+context);
        // Inflating into a LinearLayout with attachToRoot false gives the content LinearLayout
        // params without adding it to that container.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(context);
        layout.setVisibility(View.VISIBLE);
        layout.setLayoutParams(layoutParams);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_home_disable, layout, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.choise_default_home_image);

        // Catching Error as well as Exception means a failure to load the picture, such as an
        // OutOfMemoryError, only shows a toast, and the dialog is still built and shown.
        try {
            if(CtxUtil.isMIUI()){
                imageView.setImageResource(R.drawable.choise_default_home_miui);
            }else {
                imageView.setImageResource(R.drawable.choise_default_home);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, R.string.sl_choose_default_ixdetro);
        } catch (Error e) {
            e.printStackTrace();
            ToastUtil.showToast(context, R.string.sl_choose_default_ixdetro);
        }

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle("屏蔽Home键解锁");
        builder.setView(view);
        builder.setCancelable(true);
        // The negative button is the highlighted action that starts the flow, and the positive
        // button only cancels; the button roles are reversed from the usual layout.
        builder.setNegativeButtonSelected(true);
        //去设置，进入系统桌面选择器
        builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Goes into the chooser flow, which sets the in-progress flag, so when the user
                // comes back onResume checks whether this app became the default.
                SlPrefs.setSlLauncherNotJumpToSystemLauncher(context, true);
                showHomeChooser(context);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    public static void showClearDialog(final Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(context);
        layout.setVisibility(View.VISIBLE);
        layout.setLayoutParams(layoutParams);
        // Same construction as showChooseHomeDialog, except that an image failure is reported
        // through CrashlyticsUtil instead of a toast.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_clear_default_home, layout, false);
        try {
            ImageView imageView = (ImageView) view.findViewById(R.id.clear_default_imageview);
            imageView.setImageResource(R.drawable.clear_default_home);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
        }

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.sl_clear_default_launcher);
        builder.setView(view);
        builder.setCancelable(true);
        builder.setNegativeButtonSelected(true);
        builder.setNegativeButton(R.string.goto_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets the no-jump preference before handing off to CtxUtil.launchDefaultLauncher,
                // then logs "sl_first_sdh" after dismissing.
                SlPrefs.setSlLauncherNotJumpToSystemLauncher(context, true);
                CtxUtil.launchDefaultLauncher(context);
                dialog.dismiss();
                AnalysisUtil.event("sl_first_sdh");
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**去系统Launcher选择: 先启用本应用的Launcher组件, 再禁用SlLauncher, 然后调起Home选择 */
    public static void showHomeChooser(final Context context) {
        LogUtil.i(tag, "showHomeChooser");
        // Each getDefaultHomePackageName call only queries the current home resolution. Its result
        // is discarded and any exception is printed, so the component changes and the chooser
        // still go ahead.
        try {
            getDefaultHomePackageName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        ComponentName cm = new ComponentName(context.getApplicationContext(), SlLauncher.class);
        ComponentName cm2 = new ComponentName(context.getApplicationContext(), SlLauncher2.class);
        // Both launcher components are enabled and then SlLauncher alone is disabled, leaving
        // SlLauncher2 enabled. DONT_KILL_APP keeps this process running through the state changes.
        pm.setComponentEnabledSetting(cm, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(cm2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        try {
            getDefaultHomePackageName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pm.setComponentEnabledSetting(cm, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        try {
            getDefaultHomePackageName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        runDefaultHomeActivity(context);
        // The flag and count are updated even if runDefaultHomeActivity returned false, so a
        // failed launch still counts as one attempt for onResume.
        isOnDisableHomeUnlockSettingProgress = true;

        systemHomeChooserCount++;
    }


    /**
     * 启动系统默认Home选择界面, 成功返回true
     * */
    public static boolean runDefaultHomeActivity(Context c){
        LogUtil.i(tag, "runDefaultHomeActivity");
        boolean success = true;
        // On MIUI this tries the resolver activity first and falls back to the plain home intent.
        // It returns false only when the last attempt also throws, and the MIUI path shows an
        // op_failed toast in that case.
        if(CtxUtil.isMIUI()){
            try{
                runDefaultHomeActivityMIUI(c);
            }catch (Exception e){
                e.printStackTrace();
                CrashlyticsUtil.logException(e);

                try{
                    runDefaultHomeActivityOther(c);
                }catch (Exception e2){
                    e2.printStackTrace();
                    ToastUtil.showToast(c, R.string.op_failed);

                    CrashlyticsUtil.logException(e);
                    success = false;
                }
            }
        }else{
            try{
                runDefaultHomeActivityOther(c);
            }catch (Exception e2){
                e2.printStackTrace();
                CrashlyticsUtil.logException(e2);
                success = false;
            }
        }

        return success;
    }

    /**MIUI 启动Home: 直接打开系统的ResolverActivity*/
    private static void runDefaultHomeActivityMIUI(Context c){
        LogUtil.i(tag, "runDefaultHomeActivityMIUI");
        Intent gohomeIntent = new Intent(Intent.ACTION_MAIN);
        gohomeIntent.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The explicit class
        // targets the framework's own resolver activity in the "android" package rather than
        // whichever home app is the default.
        gohomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gohomeIntent.putExtra("extra_do_not_launch_home", true);
        gohomeIntent.setClassName("android", "com.android.internal.app.ResolverActivity");
        c.startActivity(gohomeIntent);
    }


    /**其他非MIUI Runtime启动Home策略*/
    private static void runDefaultHomeActivityOther(Context c){
        LogUtil.i(tag, "runDefaultHomeActivityOther");
        Intent gohomeIntent = new Intent(Intent.ACTION_MAIN);
        gohomeIntent.addCategory(Intent.CATEGORY_HOME);
        // A plain home intent with no explicit component, so the system either opens the current
        // default home or asks the user to choose one.
        c.startActivity(gohomeIntent);
    }


    /** 获得属于桌面的应用的应用包名称 */
    public static String getDefaultHomePackageName(Context context)throws Exception{
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // With MATCH_DEFAULT_ONLY and no default set among several home apps, the system returns
        // its resolver entry rather than one launcher. If nothing resolves, the dereference
        // throws, which every caller here catches.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        return currentHomePackage;
    }


    /**
     * Shared by all instances and filled once by the async task; later dialogs reuse it, so
     * launchers installed afterward are not listed until the process restarts.
     */
    private static List<ResolveInfo> mLauncherInfoList;

    /**  选择进入本应用哪一个Launcher界面 */
    public static void showLauncherLists(final Context context) {
        LogUtil.i(tag, "showLauncherLists context = "+context);
        View view = LayoutInflater.from(context).inflate(R.layout.sl_disable_launcher_listview, null);
        final SlLauncherListView launcherListView = (SlLauncherListView) view.findViewById(R.id.launcherlist);

        // 单次初始化需要的数据和事件
        launcherListView.initViews(context, launcherListView);

        // 列表数据只加载一次并缓存
        if (mLauncherInfoList == null) {
            GetAllLauncherTask task = new GetAllLauncherTask(context);
            // The task is filtered by this app's own package name, so the list offers launcher
            // entries other than ones from this package.
            task.setFitler(context.getPackageName());
            task.setOnTaskListener(new GetAllLauncherTask.OnTaskListener() {

                @Override
                public void onFinish(List<ResolveInfo> list) {
                    mLauncherInfoList = list;
                    launcherListView.initData(context, mLauncherInfoList);
                }
            });
            task.execute();
        } else {
            launcherListView.initData(context, mLauncherInfoList);
        }

        launcherListView.setOnItemClickListener(new SlLauncherListView.OnItemClickListener() {

            @Override
            public void onItemClick(View v, ResolveInfo appInfo, int position) {
                // Reads label, package and activity name from the cached list by position, so the
                // position must index mLauncherInfoList in the same order the list view was given.
                String pkgCName = mLauncherInfoList.get(position).activityInfo.loadLabel(context.getPackageManager()).toString();
                String pkgName = mLauncherInfoList.get(position).activityInfo.packageName;
                String activity = mLauncherInfoList.get(position).activityInfo.name;
                LogUtil.d(this, "onItemClick", "pkgName = " + pkgName + ", pkgCName = " + pkgCName + ", activity = "
                        + activity);
                SlPrefs.setChooseDesktopCName(context, pkgCName);
                SlPrefs.setChooseDesktopPkgName(context, pkgName);
                SlPrefs.setChooseDesktopActivityName(context, activity);

                // Storing the choice ends the home-app flow, so the next onResume won't reopen the
                // chooser or this list.
                isOnDisableHomeUnlockSettingProgress = false;

                mLauncherListDialog.dismiss();
            }

        });
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.disable_home_dialog2_title);
        builder.setView(view);
        // Keeps the newly shown dialog in a static field so the item listener, which has no dialog
        // reference, can dismiss it.
        mLauncherListDialog = builder.show();
    }


    /**
     * Holds only the most recently shown launcher-list dialog; a second call replaces it, and
     * dismissal then applies to the newer one.
     */
    private static CustomAlertDialog mLauncherListDialog;

    /**
     * An inner class so it can call finish() and pass the enclosing activity as the Context to the
     * static helpers.
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.disableHome_layout:
                    // 本应用还不是默认桌面时先引导设置
                    if (!CtxUtil.isMyDefaultLauncher(SlinitSettingActivity.this)) {
                        showChooseHomeDialog(SlinitSettingActivity.this);
                    } else {
                        showLauncherLists(SlinitSettingActivity.this);
                    }
                    break;
                case R.id.adapterMiuiLayout:
                    setMiuiAutoLaunch(SlinitSettingActivity.this);
                    break;
                case R.id.removeDLockLayout:
                    showClearSysLock(SlinitSettingActivity.this);
                    break;
                default:
                    break;
            }
        }

    }

}
