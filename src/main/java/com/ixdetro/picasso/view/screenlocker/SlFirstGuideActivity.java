/*
 * Shows a first-run checklist for setting up the unlock flow: hide Home by making this app the
 * default launcher, turn off the system lock, and, on MIUI only, allow auto-launch. Clicking an
 * item stores its index in mGuideSelectedIndex and hands off to static helpers in
 * SlinitSettingActivity. When the user comes back, onResume turns that index into a ticked icon
 * and a flag, then resets it. onResume also continues an unfinished disable-home flow that
 * SlinitSettingActivity tracks in static fields. The finish button is enabled once the required
 * flags are set, which means two flags, or three on MIUI.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

public class SlFirstGuideActivity extends Activity {

    private ImageView mGuideDisableHomeIcon;
    private ImageView mGuideCloseDefaultSlIcon;
    private ImageView mGuideMiuiAutoLuanchIcon;
    private TextView guideMiuiAutoLuanchTitle;
    private Button mGuideFinishBtn;

    /**
     * 0 means nothing pending, 1 disable Home, 2 close the system lock, 3 MIUI auto-launch.
     * onResume reads it once and resets it; index 1 is not read there, because that tick depends
     * on the real default launcher.
     */
    private int mGuideSelectedIndex = 0;

    /**
     * These flags are only ever set to true, so a ticked item stays ticked for the life of this
     * instance.
     */
    private boolean disableHome = false;
    private boolean closeDefaultSl = false;
    private boolean miuiAutoLuanch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_first_init_setting);
        View rootV = findViewById(R.id.sl_first_init_root_layout);
        // Loading the large background can throw either an Exception or an Error, such as running
        // out of memory, so both are caught. The fallback is a semi-transparent black colour, and
        // the failure is logged.
        try {
            Drawable bitmapDrawable = getResources().getDrawable(R.drawable.sl_first_guide_bg);
            rootV.setBackgroundDrawable(bitmapDrawable);
        } catch (Exception e) {
            e.getStackTrace();
            rootV.setBackgroundColor(getResources().getColor(R.color.black_60_transparent));
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            e.getStackTrace();
            rootV.setBackgroundColor(getResources().getColor(R.color.black_60_transparent));
            CrashlyticsUtil.logException(e);
        }
        initGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (SlinitSettingActivity.isOnDisableHomeUnlockSettingProgress) { // isOnDisableHomeUnlockSettingProgress还是true，
            // 表示还在【解锁】功能的设置流程中，没有完成
            if (CtxUtil.isMyDefaultLauncher(this)) { // 表示已经将爱壁纸设置为默认桌面
                SlinitSettingActivity.showLauncherLists(this); // 弹出可选隐藏桌面的列表
            } else { // 表示用户没有将爱壁纸设置为默认桌面
                if (SlinitSettingActivity.systemHomeChooserCount < 2) { // 跳出的是系统桌面选择框，也就是系统的锁屏未被清除
                    SlPrefs.setSlLauncherNotJumpToSystemLauncher(SlFirstGuideActivity.this, true); // 用户不选择
                    // 爱壁纸
                    // 时不需要再次跳回系统默认（未被清除前）桌面
                    SlinitSettingActivity.showHomeChooser(SlFirstGuideActivity.this); // 用户要是不选择“爱壁纸”就弹出让用户选择的框
                } else { // 即：跳出的既不是爱壁纸的选择框，也不是系统桌面的选择框，就是可选择隐藏桌面的列表，
                    // 也就是说：这台手机的系统锁屏是已经被清除过了的，例如小米手机
                    SlinitSettingActivity.systemHomeChooserCount = 0;
                    if(!CtxUtil.isMIUI()){
                        SlinitSettingActivity.showClearDialog(SlFirstGuideActivity.this); // 提示用户去清除系统默认设置，
                        // 解除系统锁屏的Home键应用定向
                    }
                }
            }
        }

        // Checked on every resume, so the tick appears even if the default launcher was changed
        // outside this screen.
        if(CtxUtil.isMyDefaultLauncher(this)){
            mGuideDisableHomeIcon.setImageResource(R.drawable.sl_guide_selected);
            AnalysisUtil.event("cl_fg_dh");
            disableHome = true;
        }

        // Items 2 and 3 are ticked as soon as the user returns from the matching helper; the
        // system setting itself is not checked.
        if (mGuideSelectedIndex == 2) {
            mGuideCloseDefaultSlIcon.setImageResource(R.drawable.sl_guide_selected);
            closeDefaultSl = true;
            AnalysisUtil.event("cl_fg_cs");
        } else if (mGuideSelectedIndex == 3) {
            mGuideMiuiAutoLuanchIcon.setImageResource(R.drawable.sl_guide_selected);
            AnalysisUtil.event("cl_fg_ma");
            miuiAutoLuanch = true;
        }
        // Resetting the index stops a later resume, such as after the screen turns off, from
        // ticking the same item again.
        mGuideSelectedIndex =0;

        // This only ever enables the finish button; nothing here disables it again.
        if (CtxUtil.isMIUI()) {
            if (disableHome && closeDefaultSl && miuiAutoLuanch) {
                mGuideFinishBtn.setBackgroundResource(R.drawable.selector_btn_bg_home);
                mGuideFinishBtn.setTextColor(getResources().getColor(R.color.WHITE));
                mGuideFinishBtn.setEnabled(true);
            }
        } else {

            if (disableHome && closeDefaultSl) {
                mGuideFinishBtn.setBackgroundResource(R.drawable.selector_btn_bg_home);
                mGuideFinishBtn.setTextColor(getResources().getColor(R.color.WHITE));
                mGuideFinishBtn.setEnabled(true);
            }
        }
    }

    protected void initGuide() {
        // SlLauncher reads this preference on MIUI, and while it is true Home brings the user back
        // to this guide instead of SlinitSettingActivity.
        SlPrefs.setSlDisableHomeAtFirstUnlockGuide(this, true);

        View.OnClickListener guideOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the finish button uses this listener. It sets the "is_first_apply_lock"
                // preference to false, logs an analytics event, and closes the guide.
                PrefUtil.putBoolean(SlFirstGuideActivity.this, "is_first_apply_lock",
                        false);
                if (v.getId() == R.id.sl_guide_finish) {
                    AnalysisUtil.event("cl_fg_finish");
                }
                finish();
            }
        };
        // All buttons and icons are looked up and wired only when the layout contains the finish
        // button.
        if (findViewById(R.id.sl_guide_finish) != null) {
            mGuideFinishBtn = (Button) findViewById(R.id.sl_guide_finish);
            mGuideFinishBtn.setOnClickListener(guideOnClickListener);
            mGuideFinishBtn.setEnabled(false);

            mGuideDisableHomeIcon = (ImageView) findViewById(R.id.guide_disable_home_icon);
            mGuideCloseDefaultSlIcon = (ImageView) findViewById(R.id.guide_close_default_sl_icon);
            mGuideMiuiAutoLuanchIcon = (ImageView) findViewById(R.id.guide_miui_auto_luanch_icon);
            guideMiuiAutoLuanchTitle = (TextView) findViewById(R.id.guide_miui_auto_luanch_title);
            if (CtxUtil.isMIUIV6()) {
                guideMiuiAutoLuanchTitle.setText(R.string.miui_v6_auto_launch_swither);
            }

            if(CtxUtil.isMIUIV9()){

                // On MIUI V9 the disable-home row is hidden, but the finish button still waits for
                // the disableHome flag.
                findViewById(R.id.guide_disable_home).setVisibility(View.GONE);

            }
            findViewById(R.id.guide_disable_home).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mGuideSelectedIndex = 1;
                    // If this app is already the default launcher, the desktop list opens
                    // directly; otherwise the user is first asked to choose a Home app.
                    if (CtxUtil.isMyDefaultLauncher(SlFirstGuideActivity.this)) {
                        SlinitSettingActivity.showLauncherLists(SlFirstGuideActivity.this);
                    } else {
                        SlinitSettingActivity.showChooseHomeDialog(SlFirstGuideActivity.this);
                    }
                }
            });

            findViewById(R.id.guide_close_default_sl).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGuideSelectedIndex = 2;
                    SlinitSettingActivity.showClearSysLock(SlFirstGuideActivity.this);
                }
            });

            LinearLayout miuiAutoBtn = (LinearLayout) findViewById(R.id.guide_miui_auto_luanch);
            // The auto-launch row is shown and wired only on MIUI; on other systems it stays
            // hidden and index 3 is never set.
            if (CtxUtil.isMIUI()) {
                miuiAutoBtn.setVisibility(View.VISIBLE);
                miuiAutoBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mGuideSelectedIndex = 3;
                        SlinitSettingActivity.setMiuiAutoLaunch(SlFirstGuideActivity.this);
                    }
                });
            } else {
                miuiAutoBtn.setVisibility(View.GONE);
            }
        }

    }

}
