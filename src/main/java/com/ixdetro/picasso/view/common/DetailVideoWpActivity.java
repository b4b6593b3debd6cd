/*
 * Shows one video wallpaper item passed in through the launching intent, and lets the user preview
 * it, download it and set it as the live wallpaper. onCreate reads the item and calls initView,
 * which binds the views, loads the cover and blurred background with Glide, and adds an ad when
 * Const.PARAMS.HAS_AD is set. A tap on the video area plays the full mp4 if it is on disk,
 * otherwise the preview mp4, downloading the preview first when needed. The set button downloads
 * the full mp4 if it is missing and then hands its path to LwVideoLiveWallpaper. FileDownloader
 * callbacks, onPause, onResume and the delayed runnables share the flag fields, so those fields
 * decide whether playback, download or wallpaper setup goes ahead.
 */
package com.ixdetro.picasso.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.umevent.AdAnaUtil;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.videowallpaper.AnaUtil;
import com.ixdetro.picasso.util.videowallpaper.DBUtil;
import com.ixdetro.picasso.util.videowallpaper.VideoWpTransferUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.VideoWpLocalSetActivity;
import com.ixdetro.picasso.view.livewallpaper.LwVideoLiveWallpaper;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ij.tuwwu.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.blurry.Blurry;

/**
 * 视频壁纸详情
 */
public class DetailVideoWpActivity extends BaseActivity implements View.OnClickListener {


    private static final String tag = DetailVideoWpActivity.class.getSimpleName();

    /**
     * Serves as both the intent extra name and the key inside the nested Bundle, so launch and
     * onCreate must use it the same way.
     */
    private static final String Detail_res_key = "Detail_res_key";

    /**
     * Preference key for the one-time notice; it is false once the notice has been shown.
     */
    private static final String Detail_res_key_IS_FIRST_OPEN = "Detail_res_key_is_first_open";

    /**
     * The item being shown, read once in onCreate; every click handler and download reads its
     * names, URLs and files.
     */
    private VwBean mItem;

    private TextView mTitleView;

    private View mBackView;
    private ImageView bgImgV;
    private RelativeLayout mVideoRelativeLayout;
    private ImageView videoCoverImgV;
    private ImageView videoPauseImg;
    private ProgressBar mProgressBar;
    private View mVideoProgress;
    private TextView mVideoProgressTv;
    public VideoView videoView;
    private Button mSetBtn;


    private View mVoiceView;
    private View mFavoriteView;
    private View mSetView;
    private View mShareView;

    /**
     * Captured in onPrepared, so it is null until the first video has been prepared; the voice
     * toggle checks for null before changing the volume.
     */
    private MediaPlayer mPlayer;


    /**
     * Set on the first playback error so the error toast and stop happen at most once per activity
     * instance.
     */
    private boolean isToast = false;


    /**
     * A null context does nothing at all, and a null item shows an error toast without starting
     * anything. The item is put into a Bundle, and that Bundle becomes the extra, both under
     * Detail_res_key, which is the nesting onCreate reads back with getBundleExtra.
     */
    public static void launch(Context context, VwBean item) {
        if (context != null) {
            if (item == null) {
                ToastUtil.showToast(context, "出错了，请重试");
                return;
            }
            Intent intent = new Intent(context, DetailVideoWpActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(Detail_res_key, item);
            intent.putExtra(Detail_res_key, bundle);
            context.startActivity(intent);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the layout can throw either an Exception or an Error; either one ends the
        // activity before any view lookup runs, because initView would fail without the layout.
        try {
            setContentView(R.layout.detail_video_activity);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.op_failed);
            finish();
            return;
        } catch (Error e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.op_failed);
            finish();
            return;
        }
        // Mirrors launch: it takes the Bundle extra first and then the serialized item inside it.
        mItem = (VwBean) getIntent().getBundleExtra(Detail_res_key).getSerializable(Detail_res_key);
        if (mItem == null) {
            ToastUtil.showToast(this, R.string.op_failed);
            finish();
        } else {
            initView();
            AnaUtil.anaClick(this, mItem);

            showNotice();
        }

    }

    /**
     * The flag defaults to true, so the centered long toast appears on the very first open. The
     * flag is then written as false every time, so later opens skip the toast.
     */
    private void showNotice() {
        boolean isFirstOpen = PrefUtil.getBoolean(this, Detail_res_key_IS_FIRST_OPEN, true);

        if (isFirstOpen) {
            Toast toast = Toast.makeText(this, R.string.notice_video_play_and_download, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        PrefUtil.putBoolean(this, Detail_res_key_IS_FIRST_OPEN, false);
    }

    /**
     * Must run after mItem is set, because the title, the button label and the cover URL all come
     * from it. It also registers this activity as the click listener for every interactive view
     * that onClick handles.
     */
    public void initView() {
        mTitleView = (TextView) findViewById(R.id.title_tv);
        mBackView = findViewById(R.id.back_imgv);
        mBackView.setOnClickListener(this);

        bgImgV = (ImageView) findViewById(R.id.background_imgv);

        mVideoRelativeLayout = (RelativeLayout) findViewById(R.id.videoFrameLayout);
        mVideoRelativeLayout.setOnClickListener(this);

        videoCoverImgV = (ImageView) findViewById(R.id.videoImg);
        // The cover stays visible and the VideoView stays hidden until play makes the video
        // visible; play checks that visibility to choose between resuming and loading a path.
        videoCoverImgV.setVisibility(View.VISIBLE);

        mProgressBar = (ProgressBar) findViewById(R.id.down_progress);
        mVideoProgress = findViewById(R.id.lw_progress);
        mVideoProgressTv = (TextView) findViewById(R.id.lw_progress_tv);
        // The preview download overlay starts hidden; showProgress and the download progress
        // callback turn it on.
        mVideoProgress.setVisibility(View.GONE);

        videoPauseImg = (ImageView) findViewById(R.id.videoPauseImg);

        videoView = (VideoView) findViewById(R.id.detail_videoview);
        videoView.setVisibility(View.GONE);

        mSetBtn = (Button) findViewById(R.id.set_wp_btn);
        mSetBtn.setOnClickListener(this);

        mTitleView.setText(mItem.getName());

        mVoiceView = findViewById(R.id.voice_imagev);
        mVoiceView.setOnClickListener(this);

        // The voice view's selected state means sound is on. It is restored from the stored
        // preference, and onPrepared and the voice toggle both read it.
        mVoiceView.setSelected(LwPrefUtil.getPreviewVoice(this));

        mFavoriteView = findViewById(R.id.favorite_imagev);
        mFavoriteView.setOnClickListener(this);


        mSetView = findViewById(R.id.setting_imgv);
        mSetView.setOnClickListener(this);


        mShareView = findViewById(R.id.share_imgv);
        mShareView.setOnClickListener(this);

        // The label reflects only whether the full mp4 already exists, not the preview file.
        File file = mItem.getMp4File();
        if (file.exists()) {
            mSetBtn.setText(R.string.set_live_wp);
        } else {
            mSetBtn.setText(R.string.set_live_wp_download);
        }

        // A single decoded bitmap fills both the cover and the blurred background. Any Exception
        // or Error during blurring is printed and ignored, so a failed blur leaves the page
        // usable.
        GlideUtil.loadImageViewTarget(this, mItem.getCoverURL(), new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                try {
                    videoCoverImgV.setImageBitmap(resource);

                    Blurry.with(DetailVideoWpActivity.this)
                            .from(resource)
                            .into(bgImgV);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        });

        // Each preparation stores the player so later voice toggles can reach it, and applies full
        // or zero volume from the current voice selection.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer = mp;

                if (mVoiceView.isSelected()) {
                    mp.setVolume(1, 1);
                } else {
                    mp.setVolume(0, 0);
                }
            }
        });
        videoView.setOnErrorListener(new MyOnErrorListener());
        videoView.setOnCompletionListener(new MyOnCompletionListener());

        if (Const.PARAMS.HAS_AD) {
            initAdView();

        }

    }

    /**
     * Created at most once by initAdView and then given either a banner or a native ad bean.
     */
    private DetailAdView mNativeAdView;

    /**
     * The context is cast to Activity, so callers must pass an Activity. The app key and position
     * id start from the literals declared here, and each is replaced by its online config
     * parameter when that value is non-empty. The banner is created, given a refresh setting and a
     * listener, and starts loading before it is returned.
     */
    public static BannerView createBannerView(Context context) {
        IxdetroOnlineConfig.getAppkey(IxdetroOnlineConfig.AppKeyType.AppKey_GDT);
        String appKey = "YOUR_GDT_APP_ID";
        HashMap<String, String> posMap = IxdetroOnlineConfig.getPosIdMap(IxdetroOnlineConfig.PosType.DetailRaw);
        String posId = "YOUR_GDT_BANNER_POS_ID";

        if (posMap != null && !TextUtils.isEmpty("gdt")) {
            String mapPosId = posMap.get("gdt");
        }

        // 友盟配置
        final String onlineAppKey = UmengOnlineUtil.getConfigParam(context, "gdt_ad_appkey");
        LogUtil.i(tag, "detailpage umeng appkey = ", onlineAppKey);
        if (!TextUtils.isEmpty(onlineAppKey)) {
            appKey = onlineAppKey;
        }

        final String onlinePosId = UmengOnlineUtil.getConfigParam(context, "gdt_ad_banner_posid");
        LogUtil.i(tag, "detailpage umeng posid banner = ", onlinePosId);
        if (!TextUtils.isEmpty(onlinePosId)) {
            posId = onlinePosId;
        }

        BannerView bv = new BannerView((Activity) context, ADSize.BANNER, appKey, posId);
        bv.setRefresh(30);
        // Only exposure and click are reported through AdAnaUtil, as "banner_show" and
        // "banner_click"; the other callbacks only log.
        bv.setADListener(new BannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.i(tag, "onNoAD adError = " + adError + " this = " + this);
                if (adError != null) {
                    LogUtil.i(tag, "onNoAd eCode = " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                }
            }

            @Override
            public void onADReceiv() {
                LogUtil.i(tag, "onADReceiv = " + this);
            }

            @Override
            public void onADExposure() {
                AdAnaUtil.anaAdGdt(context, "banner_show");
                LogUtil.i(tag, "onADExposure = " + this);
            }

            @Override
            public void onADClosed() {
                LogUtil.i(tag, "onADClosed = " + this);
            }

            @Override
            public void onADClicked() {
                AdAnaUtil.anaAdGdt(context, "banner_click");
                LogUtil.i(tag, "onADClicked = " + this);
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.i(tag, "onADLeftApplication = " + this);
            }

            @Override
            public void onADOpenOverlay() {
                LogUtil.i(tag, "onADOpenOverlay = " + this);
            }

            @Override
            public void onADCloseOverlay() {
                LogUtil.i(tag, "onADCloseOverlay = " + this);
            }
        });
        bv.loadAD();
        return bv;
    }

    /**
     * The platform is fixed to "gdt", so the banner path runs first, and the native ad from
     * AdManager is used as the fallback when no banner exists. When both exist, the banner wins.
     * The container only becomes visible if AdUtil returns an ad view.
     */
    private void initAdView() {
        ArrayList<String> sortList = IxdetroOnlineConfig.getSort(IxdetroOnlineConfig.PosType.DetailRaw);

        if (sortList != null && !sortList.isEmpty()) {
            String firstSort = sortList.get(0);
        }

        //渠道平台
        String adPlatform = "gdt";
        AdParseBean adParseBean = null;
        BannerView bv = null;

        if ("gdt".equalsIgnoreCase(adPlatform)) {
            bv = createBannerView(this);

            if (bv == null) {
                adParseBean = AdManager.getDetailNativeAd(this, AdManager.AdType.AdGDT);
            }
        } else {
            adParseBean = AdManager.getDetailNativeAd(this, AdManager.AdType.AdGDT);

            if (adParseBean == null) {
                bv = createBannerView(this);
            }
        }

        // An ad view is created and attached only when there is something to show in it.
        if (bv != null || adParseBean != null) {
            if (mNativeAdView == null) {
                mNativeAdView = AdUtil.createDetailAdViewVideo(this);
            }

            if (mNativeAdView != null) {
                RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.video_ad_container);
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.addView(mNativeAdView);

                if (bv == null) {
                    if (adParseBean != null) {
                        mNativeAdView.setAdParseBean(adParseBean);
                    }
                } else {
                    mNativeAdView.setBannerView(bv);
                }

                // Exposure is reported right after the view is attached, not when the ad itself
                // loads.
                mNativeAdView.onExposured();
            }
        }


    }


    /**
     * Appends the item's uuid as the id query parameter; for example, uuid "abc" gives the base
     * URL followed by "?id=abc". The uuid is concatenated as it is.
     */
    public static String createShareURL(VwBean item) {
        String params = "id=" + item.getUuid();
        String url = "http://videowallpaper.example/web/videowallpaper";
        return url + "?" + params;
    }

    public static String createShareDesc() {
        return "来自蓝星最美壁纸App\"安卓壁纸\"的分享";
    }

    /**
     * Clears the video frame's selected state so the next tap counts as play again, and restores
     * the cover and pause icon. Setting activityResume to false stops download callbacks from
     * starting playback or the wallpaper setup while the page is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseMp4();

        mVideoRelativeLayout.setSelected(false);
        videoPauseImg.setVisibility(View.VISIBLE);
        videoCoverImgV.setVisibility(View.VISIBLE);
        activityResume = false;
    }

    /**
     * Set by setVideoWp just before the system wallpaper chooser opens, so the next onResume can
     * tell that the user is returning from it.
     */
    private boolean mWillSetLw = false;


    /**
     * The 500 ms delayed check goes home only if a set was pending, the service check now reports
     * running, and the page is still resumed. mWillSetLw is cleared either way, so each set
     * attempt gets one check. A preview download that was flagged as in progress replays the frame
     * click.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activityResume = true;
        LogUtil.i(tag, "lw service is run will set lw = " + mWillSetLw);
        LogUtil.i(tag, "lw service is run = " + CtxUtil.isVideoWpServiceRun(this));
        LogUtil.i(tag, "lw service is run started = " + LwPrefUtil.isLwpStarted(this));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                Context context = DetailVideoWpActivity.this;
                LogUtil.i(tag, "--------------------------------------------------------------");
                LogUtil.i(tag, "lw service is run will set lw = " + mWillSetLw);
                LogUtil.i(tag, "lw service is run = " + CtxUtil.isVideoWpServiceRun(context));
                LogUtil.i(tag, "lw service is run started = " + LwPrefUtil.isLwpStarted(context));
                if (mWillSetLw && CtxUtil.isVideoWpServiceRun(context) && activityResume) {
                    CtxUtil.launchHome(context);
                }
                mWillSetLw = false;
            }
        }, 500);

        // onPause cleared the frame's selected state, so this replayed click toggles it back on
        // and reaches playMp4 again.
        if (mStartDownloadPreviewMp4) {
            onClick(mVideoRelativeLayout);
        }
    }

    /**
     * Sentinel meaning no download has been started; the pause helpers only call FileDownloader
     * when the id differs from it.
     */
    private int DefaultDownloadID = -1000;
    private int mPreviewdownloadId = DefaultDownloadID;
    /**
     * The two start flags block duplicate downloads. Each is cleared in its download's completed
     * and error callbacks and by its pause helper.
     */
    private boolean mStartDownloadPreviewMp4 = false;
    private boolean mStartDownloadLiveMp4 = false;
    private int mLiveMp4DownloadId = DefaultDownloadID;
    /**
     * Starts true because onResume may not have run yet when the first callbacks arrive.
     */
    private boolean activityResume = true;

    /**
     * Playing, sharing and setting are gated behind the user protocol. On accept, the same click
     * is replayed through this method, and by then the protocol check is expected to pass. On
     * reject, only a log line is written.
     */
    @Override
    public void onClick(final View v) {
        LogUtil.i(tag, "view selected = " + v.isSelected());
        if (v.getId() == R.id.videoFrameLayout
                || v.getId() == R.id.share_imgv
                || v.getId() == R.id.set_wp_btn) {
            if (AcceptUserProtocol.needShowUserProtocol(v.getContext())) {
                AcceptUserProtocol.showUserProtocol(v.getContext(), new AcceptUserProtocol.OperationListener() {

                    @Override
                    public void reject() {
                        LogUtil.i(tag, "rejected");
                    }

                    @Override
                    public void accept() {
                        LogUtil.i(tag, "accepted");
                        DetailVideoWpActivity.this.onClick(v);
                    }
                });
                return;
            }
        }

        switch (v.getId()) {
            case R.id.back_imgv:
                finish();
                break;
            case R.id.share_imgv:
                PageAnaUtil.handleCount(this, "videowpdetail_share");
                ShareUtil.initShareWeb(this, mItem.getCoverURL(),
                        mItem.getName(), createShareDesc(),
                        createShareURL(mItem));
                AnaUtil.anaShare(this, mItem);
                break;
            case R.id.setting_imgv:
                VideoWpLocalSetActivity.launch(this);
                break;
            case R.id.favorite_imagev:
                // Toggles the heart state first, so favoriteItem receives the new state;
                // favoriteItem only shows a toast with it.
                v.setSelected(!v.isSelected());
                favoriteItem(v.isSelected());
                break;
            case R.id.voice_imagev:
                // Saves the new voice state and applies it at once to the current player, if one
                // exists.
                mVoiceView.setSelected(!mVoiceView.isSelected());
                LwPrefUtil.setPreviewVoice(v.getContext(), mVoiceView.isSelected());
                PageAnaUtil.handleCount(this, "videowpdetail_sound");
                if (mVoiceView.isSelected()) {
                    if (mPlayer != null) {
                        mPlayer.setVolume(1, 1);
                    }
                } else {
                    if (mPlayer != null) {
                        mPlayer.setVolume(0, 0);
                    }
                }
                break;
            case R.id.videoFrameLayout:
                // The frame's selected state tracks whether the user wants playback. Turning it
                // off also pauses a running preview download, and onResume relies on that flag to
                // restart the download.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    AnaUtil.anaPlay(this, mItem);
                    videoPauseImg.setVisibility(View.GONE);
                    playMp4();
                } else {
                    videoPauseImg.setVisibility(View.VISIBLE);
                    pauseMp4();
                    pausePreviewMp4Download();

                }
                break;
            case R.id.set_wp_btn:
                setLw();
                break;
        }
    }

    private void favoriteItem(boolean favor) {
        ToastUtil.showToast(this, "favor == " + favor);
    }

    /**
     * Requires a mounted SD card. The stored "click_set_count" is only read and incremented when
     * the online config value is non-empty and all digits. For example, with a value of "3", the
     * first three clicks see counts 0, 1 and 2 and go straight on, while the fourth and every
     * later click sees 3 or more and shows the transfer dialog. In that case the download or set
     * only runs from the dialog's continue callback.
     */
    private void setLw() {
        if (!DeviceUtil.isSDCardMounted()) {
            ToastUtil.showToast(this, R.string.sdcard_no_mount);
        } else {
            String openVideoWpTransferCount = UmengOnlineUtil.getConfigParam(this, "open_transfer_videowp_count");
            LogUtil.i(tag, "get umeng online chonfig == " + UmengOnlineUtil.getConfigParam(this, "detail_op_ad_online_cfg"));
            LogUtil.i(tag, "openVideoWpTransferCount === " + openVideoWpTransferCount);
            File mp4 = mItem.getMp4File();

            boolean isNeedTransfer = false;
            // A missing full mp4 leads to a download. When the download completes it calls
            // onClick(mSetBtn) again, and that call takes the branch below.
            if (!mp4.exists()) {
                if (!TextUtils.isEmpty(openVideoWpTransferCount) && TextUtils.isDigitsOnly(openVideoWpTransferCount)) {
                    final int setCount = PrefUtil.getInt(this, "click_set_count", 0);
                    PrefUtil.putInt(this, "click_set_count", setCount + 1);
                    LogUtil.i(tag, "setCount === " + setCount);
                    isNeedTransfer = setCount >= Integer.parseInt(openVideoWpTransferCount);
                    if (isNeedTransfer) {
                        VideoWpTransferUtil.showTransferDialog(this, 0, new VideoWpTransferUtil.OnContinueListener() {

                            @Override
                            public void onContinue(int position) {
                                downloadLiveMp4();
                            }
                        });
                        return;
                    }
                }

                downloadLiveMp4();
            } else {
                // Makes sure the item is stored in the database before it is set as the wallpaper.
                if (!DBUtil.hasItem(mItem)) {
                    mItem.save();
                }

                if (!TextUtils.isEmpty(openVideoWpTransferCount) && TextUtils.isDigitsOnly(openVideoWpTransferCount)) {
                    final int setCount = PrefUtil.getInt(this, "click_set_count", 0);
                    PrefUtil.putInt(this, "click_set_count", setCount + 1);
                    LogUtil.i(tag, "setCount === " + setCount);
                    isNeedTransfer = setCount >= Integer.parseInt(openVideoWpTransferCount);
                    if (isNeedTransfer) {
                        VideoWpTransferUtil.showTransferDialog(this, 0, new VideoWpTransferUtil.OnContinueListener() {

                            @Override
                            public void onContinue(int position) {
                                setVideoWp();
                            }
                        });
                        return;
                    }
                }


                setVideoWp();
            }
        }

    }

    /**
     * Stores the full mp4 path under "live_mp4_key", and then either goes home or opens the system
     * chooser. When the service check reports not running, the started flag is reset first. With
     * the service running, the page shows a success toast and goes home; otherwise it marks
     * mWillSetLw and opens the wallpaper chooser. Both paths report the set.
     */
    private void setVideoWp() {
        PageAnaUtil.handleCount(this, "videowpdetail_set");
        String path = mItem.getMp4File().getAbsolutePath();
        LogUtil.i(tag, "mp4 file path = " + path);
        PrefUtil.putString(this, "live_mp4_key", path);

        if (!CtxUtil.isVideoWpServiceRun(this)) {
            LogUtil.i(tag, "lw service is not run");
            LwPrefUtil.setLwpStarted(this, false);
        } else {
            LogUtil.i(tag, "lw service is run");
        }

        if (CtxUtil.isVideoWpServiceRun(this)) {
            ToastUtil.showToast(this, "设置成功，回桌面看效果");
            CtxUtil.launchHome(this);
            AnaUtil.anaSet(this, mItem);
        } else {
            mWillSetLw = true;
            LwVideoLiveWallpaper.setToWallPaper(this);
            AnaUtil.anaSet(this, mItem);
        }
    }

    /**
     * The overlay is shown only while the preview file is missing, which is the case during its
     * download.
     */
    private void showProgress() {
        if (mVideoProgress != null) {
            File previewMp4File = mItem.getPreviewMp4File();

            if (previewMp4File != null && previewMp4File.exists()) {
                LogUtil.e(this, "mp4 file exit");
                mVideoProgress.setVisibility(View.GONE);
            } else{
                LogUtil.e(this, "mp4 file not exit");
                mVideoProgress.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Also hides the download overlay. The download itself keeps running unless
     * pausePreviewMp4Download is called.
     */
    private void pauseMp4() {
        if (videoView != null) {
            videoView.pause();
            mVideoProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the full mp4, falls back to a preview file already on disk, and downloads the
     * preview only when neither file exists.
     */
    private void playMp4() {
        File mp4File = mItem.getMp4File();
        if (mp4File.exists()) {
            play(mp4File);
        } else {
            mp4File = mItem.getPreviewMp4File();

            if (!mp4File.exists()) {
                LogUtil.i(this, "downloadPreviewMp4", "playMp4 file not exist url=" + mItem.getPreviewMp4());
                downloadPreviewMp4();
            } else {
                LogUtil.i(this, "playMp4", "playMp4 file exist url");
                play(mp4File);
            }
        }
    }

    private void pausePreviewMp4Download() {
        if (mPreviewdownloadId != DefaultDownloadID) {
            mStartDownloadPreviewMp4 = false;
            FileDownloader.getImpl().pause(mPreviewdownloadId);
        }
    }


    /**
     * The preview is written to a temp file and renamed to its final name only on completion, so
     * the final file existing means the download finished. The start flag turns a second call made
     * during a download into a log line only. The returned task id is kept so
     * pausePreviewMp4Download can pause it.
     */
    private void downloadPreviewMp4() {
        File previewMp4File = mItem.getPreviewMp4File();

        if (previewMp4File.exists()) {
            showProgress();
            playMp4();
        } else {
            if (mStartDownloadPreviewMp4) {
                LogUtil.i(tag, "preview mp4 is downloading");
            } else {
                mStartDownloadPreviewMp4 = true;
                showProgress();
                String previewMp4URL = mItem.getPreviewMp4();
                final File destFile = mItem.getPreviewMp4File();
                final File tempFile = mItem.getPreviewMp4TempFile();

                FileDownloadListener listener = new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.i(tag, "pending  = " + soFarBytes + "/" + totalBytes);
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        LogUtil.i(tag, "connected isContinue = " + isContinue + " etag = " + etag + soFarBytes + "/" + totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        mVideoProgress.setVisibility(View.VISIBLE);
                        LogUtil.i(tag, "progress  = " + soFarBytes + "/" + totalBytes);
                        // Percentage from the byte counts; for example, 2500000 of 10000000 bytes
                        // gives 0.25 × 100 = 25, shown as "25%".
                        int progress = (int) ((float) soFarBytes / totalBytes * 100.0f);
                        mVideoProgressTv.setText(progress + "%");
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        LogUtil.i(tag, "blockComplete");
                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        LogUtil.i(tag, "retry retryingTimes = " + retryingTimes + " soFarBytes = " + soFarBytes);
                    }

                    @Override
                    protected void completed(final BaseDownloadTask task) {
                        LogUtil.i(tag, "completed");
                        mStartDownloadPreviewMp4 = false;

                        // After the rename, playback starts only if the page is in front;
                        // showProgress then hides the overlay because the final file now exists.
                        if (tempFile.exists()) {
                            tempFile.renameTo(destFile);

                            if (activityResume) {
                                play(destFile);
                            }

                            showProgress();
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.i(tag, "paused  = " + soFarBytes + "/" + totalBytes);

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Clearing the flag lets the next tap on the video area start a fresh
                        // download.
                        mStartDownloadPreviewMp4 = false;
                        LogUtil.i(tag, "error  = " + ((e == null) ? "null" : e.getMessage()));
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        LogUtil.i(tag, "warn");
                    }
                };

                mPreviewdownloadId = FileDownloader.getImpl().create(previewMp4URL)
                        .setPath(tempFile.getAbsolutePath())
                        .setListener(listener).start();
            }
        }
    }

    private void pauseLiveMp4Download() {
        if (mLiveMp4DownloadId != DefaultDownloadID) {
            mStartDownloadLiveMp4 = false;
            FileDownloader.getImpl().pause(mLiveMp4DownloadId);
        }
    }


    /**
     * The button shows the downloading label straight away, even when the call ends in the
     * "already downloading" toast. The full mp4 is downloaded into its temp file and renamed on
     * completion, like the preview.
     */
    private void  downloadLiveMp4() {
        mSetBtn.setText(R.string.set_live_wp_downloading);
        PageAnaUtil.handleCount(this, "videowpdetail_download");
        File file = mItem.getMp4File();
        if (!file.exists()) {
            if (mStartDownloadLiveMp4) {
                ToastUtil.showToast(this, "下载中");
            } else {
                mStartDownloadLiveMp4 = true;
                AnaUtil.anaDownload(this, mItem);
                String mp4URL = mItem.getLinkMp4();
                final File destFile = mItem.getMp4File();
                final File tempFile = mItem.getMp4TempFile();
                FileDownloadListener listener = new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.i(tag, "pending  = " + soFarBytes + "/" + totalBytes);
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        LogUtil.i(tag, "connected isContinue = " + isContinue + " etag = " + etag + soFarBytes + "/" + totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.i(tag, "progress  = " + soFarBytes + "/" + totalBytes);
                        String suffix = getString(R.string.set_live_wp_downloading);
                        // The button text is the downloading label followed by the percentage; for
                        // example, 7 of 20 MB gives 35, and the progress bar is set to 35 as well.
                        int progress = (int) ((float) soFarBytes / totalBytes * 100.0f);
                        mSetBtn.setText(suffix + progress + "%");
                        mProgressBar.setProgress(progress);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        LogUtil.i(tag, "blockComplete");
                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        LogUtil.i(tag, "retry retryingTimes = " + retryingTimes + " soFarBytes = " + soFarBytes);
                    }

                    @Override
                    protected void completed(final BaseDownloadTask task) {
                        LogUtil.i(tag, "completed");
                        // The flag is cleared before the file checks, so the back key stops asking
                        // for confirmation once the download ends.
                        mStartDownloadLiveMp4 = false;
                        mProgressBar.setProgress(100);

                        // Only when the temp file exists is it renamed, the item saved and the
                        // finish toast shown. The page then sets the wallpaper by itself, through
                        // onClick(mSetBtn), if it is resumed and the service check reports not
                        // running. That click passes through the protocol check and the transfer
                        // counter again.
                        if (tempFile != null && tempFile.exists()) {
                            if (tempFile.exists()) {
                                tempFile.renameTo(destFile);
                            }
                            mSetBtn.setText(R.string.set_live_wp);
                            LogUtil.i(tag, "onCompleted = " + destFile.getAbsolutePath());

                            if (destFile.exists()) {
                                boolean result = mItem.save();
                                LogUtil.i(tag, "download mp4 result = " + result);
                            }

                            ToastUtil.showToast(DetailVideoWpActivity.this, R.string.donwloaded_finished);

                            if (activityResume && !CtxUtil.isVideoWpServiceRun(DetailVideoWpActivity.this)) {
                                onClick(mSetBtn);
                            }
                        } else {
                            // Without a temp file, the button goes back to the download label so
                            // the user can try again.
                            mSetBtn.setText(R.string.set_live_wp_download);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.i(tag, "paused  = " + soFarBytes + "/" + totalBytes);

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        mStartDownloadLiveMp4 = false;
                        LogUtil.i(tag, "error  = " + ((e == null) ? "null" : e.getMessage()));
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        LogUtil.i(tag, "warn");
                    }
                };

                LogUtil.e(tag, tempFile.getAbsolutePath());
                // The id is kept so pauseLiveMp4Download can pause this task.
                mLiveMp4DownloadId = FileDownloader.getImpl().create(mp4URL)
                        .setPath(tempFile.getAbsolutePath())
                        .setListener(listener).start();
            }
        }
    }

    /**
     * Returning true tells the player that the error is handled, so VideoView shows no error
     * dialog of its own. Only the first error shows the toast, stops the player and brings the
     * cover back.
     */
    class MyOnErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.e(this, "MyOnErrorListener", "what=" + what + ", extra=" + extra);

            if (videoView != null) {
                if (!isToast) {
                    isToast = true;
                    ToastUtil.showToast(DetailVideoWpActivity.this, R.string.video_not_play);

                    if (mp != null) {
                        mp.stop();
                    }
                    videoCoverImgV.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
    }

    /**
     * After the first completion the player restarts and is set to loop, so later plays repeat
     * without another completion callback.
     */
    class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != null) {
                mp.start();
                mp.setLooping(true);
            }
        }
    }

    /**
     * A VideoView that is already visible has a path loaded, so it is only resumed. Otherwise,
     * when the file exists and nothing is playing, the view is made visible, given the file path
     * and started, and the cover is hidden 200 ms later rather than at once. Exceptions are
     * printed and ignored.
     */
    private void play(final File url) {
        LogUtil.i(tag, "play");
        try {
            if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
                videoView.start();
                mVideoProgress.setVisibility(View.GONE);
                videoCoverImgV.setVisibility(View.GONE);

            } else {
                if (url.exists()) {
                    if (!videoView.isPlaying()) {
                        LogUtil.i(this, "play mp4");
                        mVideoProgress.setVisibility(View.GONE);

                        new Handler(getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                videoCoverImgV.setVisibility(View.GONE);
                            }
                        }, 200);

                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoPath(url.getAbsolutePath());

                        videoView.requestFocus();
                        videoView.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses every FileDownloader task, so both downloads stop when the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * The back key asks for confirmation only while the full mp4 download is running; at any other
     * time it behaves as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mStartDownloadLiveMp4) {
            exitConfirm();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The positive button, labelled as cancel, just closes the dialog and keeps the download
     * going. The negative button, labelled as ok, closes the dialog and finishes the activity, and
     * onDestroy then pauses the download.
     */
    private void exitConfirm() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.videowp_download_content);
        builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.show();
    }


}
