/*
 * Shows the about screen: a version label, buttons for the version check, rating and social links,
 * and hidden tap counters used for testing. The activity is the click listener for most buttons
 * and routes them by view id. Web links open in WebActivity. The QQ and Weixin buttons show a
 * CustomAlertDialog, copy an id to the clipboard and try to launch that app. Rating opens a market
 * intent. Two anonymous listeners keep their own tap counts: the description toggles a stored
 * time-display preference, and the icon shows build details or opens a dialog that rewrites the
 * shared Const.URL host fields and restarts HomeActivity with a refresh action.
 */
package com.ixdetro.picasso.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.task.common.VersionCheckTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.WpPrefUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class AboutActivity extends GeneralActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private ImageView mAppIcon;
    private Button mCheckBtn;
    private Button mRateBtn;
    private TextView mDesc;
    private TextView mAppVersion;
    private Button mWeiBoLink;
    private Button mQQLink;
    private Button mWeixinLink;
    private Button mTencentWeiboLink;

    /**
     * No new-task flag is added, so callers pass an Activity; the platform refuses this start from
     * a non-Activity context.
     */
    public static void lanunch(Context content) {
        Intent intent = new Intent(content, AboutActivity.class);
        content.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_new);
        initView();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.back_layout);
        mAppIcon = (ImageView) findViewById(R.id.app_icon);
        mCheckBtn = (Button) findViewById(R.id.check_btn);
        mRateBtn = (Button) findViewById(R.id.rate_btn);
        mDesc = (TextView) findViewById(R.id.app_desc);

        mAppVersion = (TextView) findViewById(R.id.app_version);

        mWeiBoLink = (Button) findViewById(R.id.app_sina_weibo_link);
        mQQLink = (Button) findViewById(R.id.app_qq_link);
        mWeixinLink = (Button) findViewById(R.id.app_weixin_link);
        mTencentWeiboLink = (Button) findViewById(R.id.app_tencent_weibo_link);

        String version = CtxUtil.getVersionName(this);
        // Adds the "V" prefix only when a name came back, so "2.3" shows "V2.3" and an empty or
        // null name leaves the label blank.
        version = TextUtils.isEmpty(version) ? "" : "V" + version;
        mAppVersion.setText(version);

        mBackLayout.setOnClickListener(this);
        mCheckBtn.setOnClickListener(this);
        mRateBtn.setOnClickListener(this);
        mWeiBoLink.setOnClickListener(this);
        mQQLink.setOnClickListener(this);
        mWeixinLink.setOnClickListener(this);
        mTencentWeiboLink.setOnClickListener(this);

        /**
         * 测试用 隐藏
         */

        mDesc.setOnClickListener(new View.OnClickListener() {
            // The count lives in this listener instance, so it starts from zero again each time
            // the activity is created.
            private int clickCount = 0;

            @Override
            public void onClick(final View v) {
                // The check runs before the increment, so the first toggle comes on the 12th tap.
                // Taps 1 to 11 raise the count to 11. The 12th tap sees 11, resets it to 0 and
                // increments it to 1, so each later toggle comes 11 taps after the last.
                if (clickCount == 11) {
                    // Reads the stored flag and writes its opposite; the toast wording follows the
                    // old value, so it announces that times are hidden when the flag had been on.
                    boolean isShow = WpPrefUtil.showTimeRank(v.getContext(), false);
                    WpPrefUtil.setShowTimeRank(v.getContext(), !isShow);
                    ToastUtil.showToast(v.getContext(), isShow ? "隐藏壁纸日期时间" : "显示壁纸日期跟时间");
                    clickCount = 0;
                }
                clickCount++;
            }
        });

        mAppIcon.setOnClickListener(new View.OnClickListener() {
            private int clickCount = 0;
            private int clickLogCount = 0;

            @Override
            public void onClick(View v) {
                // Uses the same check-then-increment pattern: the build details appear on the 6th
                // tap and then every 5 taps. They show the channel, the version name, the engine
                // version name and code, and a fixed crash marker.
                if (clickCount == 5) {
                    String version = "channel = "
                            + CtxUtil.getUmengChannel(AboutActivity.this)
                            + " "
                            + CtxUtil.getVersionName(AboutActivity.this);
                    String engine = " engine = "
                            + CtxUtil.getEngineVersionName(AboutActivity.this)
                            + " " + CtxUtil.getEngineVersionCode(AboutActivity.this);
                    String crash = " crash = false test";
                    ToastUtil.showToast(AboutActivity.this, version + engine
                            + crash);
                    clickCount = 0;
                }
                clickCount++;
                // Every tap clears the debug flag first, so the log path below leaves it on only
                // until the next tap on the icon.
                Const.PARAMS.DEBUG = false;

                // Counted apart from clickCount: tap 12, and then every 11th tap after it, turns
                // debugging on and opens the server dialog.
                if (clickLogCount == 11) {
                    ToastUtil.showToast(AboutActivity.this, "show log");
                    clickLogCount = 0;
                    Const.PARAMS.DEBUG = true;
                    showEditShow();
                }
                clickLogCount++;

            }
        });
    }

    private void showEditShow() {

        // Lets a tester point the app at another server by overwriting the static Const.URL host
        // fields, then starts HomeActivity again with a refresh action. It is not cancelable, so
        // only its three buttons close it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);

        alert.setTitle(R.string.notice);

        alert.setMessage("请在输入框内写服务器地址");

        final EditText input = new EditText(this);
        input.setHint("请输入服务器地址");
        alert.setView(input);

        alert.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        String value = input.getText().toString();

                        // The typed text is used exactly as entered: h gives h/v1 and h/v2.
                        if (!TextUtils.isEmpty(value)) {
                            Const.URL.HOST_MAIN = value + "/v1";
                            Const.URL.HOST_MAIN_V2 = value + "/v2";
                        } else {
                            // Empty input falls back to the built-in main hosts instead of keeping
                            // whatever values were set before.
                            ToastUtil.showToast(AboutActivity.this, "输入内容为空，将使用正式地址");
                            Const.URL.HOST_MAIN = "http://service.wallpaper-app.example/v1";
                            Const.URL.HOST_MAIN_V2 = "http://service.wallpaper-app.example/v2";
                        }

                        // Started only after both host fields have been written.
                        Intent intent = new Intent(AboutActivity.this, HomeActivity.class);
                        intent.setAction("com.androidesk._action_refresh");
                        AboutActivity.this.startActivity(intent);
                    }
                });
        // Cancel closes the dialog and leaves the hosts unchanged; the debug flag set just before
        // the dialog opened stays on.
        alert.setNeutralButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        // Writes the built-in test hosts and restarts the home screen the same way as the confirm
        // button.
        alert.setNegativeButton("测试地址", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Const.URL.HOST_MAIN = "http://test.service.wallpaper-app.example/v1";
                Const.URL.HOST_MAIN_V2 = "http://test.service.wallpaper-app.example/v2";

                Intent intent = new Intent(AboutActivity.this, HomeActivity.class);
                intent.setAction("com.androidesk._action_refresh");
                AboutActivity.this.startActivity(intent);
            }
        });

        alert.show();
    }

    /**
     * Pages that the two web-link buttons open in WebActivity.
     */
    private static final String WB_LINK = "http://weibo.com/example_account?topnav=1&wvr=5&topsug=1";
    private static final String TX_WB_LINK = "http://t.qq.com/example_account";

    /**
     * Packages whose launch intents the QQ and Weixin buttons request from the package manager.
     */
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    private static final String WX_PACKAGE_NAME = "com.tencent.mm";

    /**
     * Used as the label of the rating analytics event.
     */
    private static final String tag = AboutActivity.class.getSimpleName();

    @Override
    public void onClick(View v) {
        // Handles the view ids registered in initView; the description and the icon have their own
        // listeners, so their clicks never reach this method.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;

            case R.id.app_sina_weibo_link:
                WebActivity.launch(AboutActivity.this, WB_LINK);
                break;

            case R.id.app_qq_link:
                // Two entries, a user group number and a submission contact. setSingleChoiceItems
                // preselects index 0, and its width is 120 dp converted to pixels.
                final String[] about_us_qq = new String[]{"用户QQ群:123456789", "投稿QQ:987654321"};
                CustomAlertDialog.Builder qqBuilder = new CustomAlertDialog.Builder(AboutActivity.this);
                qqBuilder.setTitle(R.string.notice);
                qqBuilder.setMessage(R.string.about_us_goto_qq_tip);
                qqBuilder.setCancelable(true);
                qqBuilder.setPositiveButtonSelected(true);

                qqBuilder.setSingleChoiceItems(about_us_qq, 0, DeviceUtil.dip2px(this, 120.0f));
                qqBuilder.setPositiveButton(R.string.cpoy_tip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the clipboard and launch steps, so any failure
                        // shows only the toast in the catch block.
                        dialog.dismiss();
                        try {
                            ClipboardManager cmb = (ClipboardManager) AboutActivity.this
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the first number when which is 0 and the second number for
                            // any other value.
                            cmb.setText(which == 0 ? "123456789" : "987654321");

                            ToastUtil.showToast(AboutActivity.this,
                                    R.string.qq_copyed_tip);
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher entry; the intent is passed to CtxUtil.launchApp either
                            // way.
                            Intent intent = AboutActivity.this
                                    .getPackageManager()
                                    .getLaunchIntentForPackage(QQ_PACKAGE_NAME);
                            CtxUtil.launchApp(AboutActivity.this, intent);
                        } catch (Exception e) {
                            // Any exception from the clipboard service, the toast or the launch
                            // ends in the failure toast.
                            e.printStackTrace();
                            ToastUtil.showToast(AboutActivity.this,
                                    R.string.goto_qq_fail_tip);
                        }
                    }
                });

                qqBuilder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                qqBuilder.show();
                break;

            case R.id.app_weixin_link:
                CustomAlertDialog.Builder weixinBuilder = new CustomAlertDialog.Builder(AboutActivity.this);
                weixinBuilder.setTitle(R.string.notice);
                weixinBuilder.setMessage(R.string.about_us_goto_wx_tip);
                weixinBuilder.setCancelable(true);
                weixinBuilder.setPositiveButtonSelected(true);
                weixinBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            ClipboardManager cmb = (ClipboardManager) AboutActivity.this
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            // The account name goes onto the clipboard before the launch, and no
                            // toast confirms the copy.
                            cmb.setText("示例账号");

                            Intent intent = AboutActivity.this
                                    .getPackageManager()
                                    .getLaunchIntentForPackage(WX_PACKAGE_NAME);
                            CtxUtil.launchApp(AboutActivity.this, intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(AboutActivity.this,
                                    R.string.goto_wx_fail_tip);
                        }
                    }
                });

                weixinBuilder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                weixinBuilder.show();
                break;

            case R.id.app_tencent_weibo_link:
                WebActivity.launch(AboutActivity.this, TX_WB_LINK);
                break;

            case R.id.check_btn:

                AnalysisUtil.event("version_check");
                // Starts the version check task; the click handler returns without waiting for its
                // result.
                VersionCheckTask task = new VersionCheckTask(AboutActivity.this, false);
                task.execute();
                break;

            case R.id.rate_btn:
                AnalysisUtil.event("comment_app", tag);
                try {

                    // One distribution channel gets a store web page in WebActivity instead of the
                    // market intent. The break inside the try leaves the switch, so the market
                    // intent is skipped.
                    if (CtxUtil.getUmengChannel(this).equalsIgnoreCase("amazon")) {
                        String url = "http://www.amazon.com/gp/mas/dl/android?p=com.androidesk";
                        WebActivity.launch(AboutActivity.this, url);
                        break;
                    }

                    // startActivity throws when no app handles market links, and the catch turns
                    // that into the no-market toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.androidesk"));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.system_no_found_market,
                            Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;

        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
