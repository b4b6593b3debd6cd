/*
 * Runs the local settings screen, a set of on/off rows plus links to other screens and a flow that
 * sets a picked photo as the wallpaper. initView binds the views and click handlers once. onResume
 * calls getSwitchState to redraw every row from stored preferences and wallpaper helpers. onClick
 * toggles a row by reading the stored value, writing its inverse and repainting through
 * setSwitchState or getSwitchState. The wallpaper scroll mode is held in two fields while the
 * screen is open and written out only in onPause, while the photo flow chains two activity
 * results: PHOTO_PICTURE starts the crop, and PHOTO_CROP applies the cropped temp file.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.task.common.ClearCacheTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpPrefUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.livewallpaper.LwHelpChooseActivity;
import com.ixdetro.picasso.view.wallpaper.WpOnekeyChangeSetActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;

/**
 * Serves as the single click listener for every row registered in initView, dispatching on the
 * tapped view's id.
 */
public class LocalSetActivity extends GeneralActivity implements View.OnClickListener {

    private static final String tag             = LocalSetActivity.class
                                                        .getSimpleName();

    private LinearLayout        mBackLayout;
    private RelativeLayout      mFavourLayout;
    private RelativeLayout      mDownloadFavourLayout;
    private RelativeLayout      mLwSoundLayout;
    private RelativeLayout      mWpModleLayout;
    private RelativeLayout      mLwFailureLayout;
    private RelativeLayout      mPortraitHelpLayout;
    private TextView            mLwSoundDes;
    private TextView            mFavourDes;
    private TextView            mDownloadFavourDes;
    private TextView            mWpModleDes;
    private TextView            mWpDownloadPathTv;
    private TextView            mWpDownloadDes;

    private ImageView           mWpDownloadSwitch;
    private ImageView           mFavourSwitch;
    private ImageView           mDownloadFavourSwitch;
    private ImageView           mLwSoundSwitch;
    private ImageView           mWpModleSwitch;

    private View                mSamsungSet;
    private View                mOneKeyWpView;
    private View                mAutoWpView;
    private View                mPhotoWpView;
    private View                mWpDownloadSetView;

    /**
     * Flipped on every tap of the scroll-mode row and cleared in onPause; since it flips rather
     * than being set, an even number of taps leaves it false and onPause then writes nothing.
     */
    private boolean             isWpModleChange;
    /**
     * Scroll mode shown on the row while the screen is open; getSwitchState only ever sets it to
     * true (when the wallpaper is not vertical) and never back to false, so only taps turn it off.
     */
    private boolean             isWallpaperRoll;
    private CustomAlertDialog   mImageloadWayDialog;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, LocalSetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in initView, since each result is used
        // without a null check.
        setContentView(R.layout.setting_loacl_activity);

        // Switch states are not drawn here; onResume, which always follows onCreate, fills them
        // through getSwitchState.
        initView();

    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.back_layout);
        mWpDownloadSetView = findViewById(R.id.wp_download_set_layout);
        mFavourLayout = (RelativeLayout) findViewById(R.id.favour_layout);
        mDownloadFavourLayout = (RelativeLayout) findViewById(R.id.favour_with_download_layout);
        mLwSoundLayout = (RelativeLayout) findViewById(R.id.lw_sound_layout);
        mLwFailureLayout = (RelativeLayout) findViewById(R.id.lw_failure_layout);
        mPortraitHelpLayout = (RelativeLayout) findViewById(R.id.portrait_help_layout);
        mWpModleLayout = (RelativeLayout) findViewById(R.id.wp_modle_set_layout);
        mOneKeyWpView = findViewById(R.id.onekey_change_ll);
        mAutoWpView = findViewById(R.id.auto_change_ll);
        mPhotoWpView = findViewById(R.id.photo_setwp_ll);

        mWpDownloadPathTv = (TextView) findViewById(R.id.wp_download_path_tv);
        mWpDownloadDes = (TextView) findViewById(R.id.wp_download_set_desc_tv);
        mFavourDes = (TextView) findViewById(R.id.favour_describle);
        mDownloadFavourDes = (TextView) findViewById(R.id.favour_statu);
        mLwSoundDes = (TextView) findViewById(R.id.lw_sound_describle);
        mWpModleDes = (TextView) findViewById(R.id.wp_modle_set_desc_tv);

        mWpDownloadSwitch = (ImageView) findViewById(R.id.wp_download_set_switch);
        mFavourSwitch = (ImageView) findViewById(R.id.favour_switch);
        mDownloadFavourSwitch = (ImageView) findViewById(R.id.favour_with_download_switch);
        mWpModleSwitch = (ImageView) findViewById(R.id.wp_modle_set_switch);
        mLwSoundSwitch = (ImageView) findViewById(R.id.lw_sound_switch);
        mSamsungSet = findViewById(R.id.samsung_set);
        // The scroll-mode row is shown only when the remote config value parses as "true" ignoring
        // case; Boolean.parseBoolean returns false for null or any other text, so a missing param
        // hides the row.
        boolean isSetWpModelOpen = Boolean.parseBoolean(UmengOnlineUtil.
                getConfigParam(this, "set_wp_model_switch"));
        if (isSetWpModelOpen) {
            mWpModleLayout.setVisibility(View.VISIBLE);
        } else {
            mWpModleLayout.setVisibility(View.GONE);
        }
        // When PretendScreen reports true, the extra device row opens SetSamsungActivity;
        // otherwise that row is hidden and gets no listener.
        if (WpDisplayUtil.getInstance(this).PretendScreen(this)) {
            mSamsungSet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(LocalSetActivity.this,
                            SetSamsungActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            mSamsungSet.setVisibility(View.GONE);
        }
        // The download-location row is hidden without external storage; getSwitchState shows the
        // internal path in that case as well.
        mWpDownloadSetView.setVisibility(
                DeviceUtil.hasExternalStorage(this) ? View.VISIBLE : View.GONE
                );
        // All of these rows route to onClick below; rows not registered here never reach it.
        mBackLayout.setOnClickListener(this);
        mWpDownloadSetView.setOnClickListener(this);
        mFavourLayout.setOnClickListener(this);
        mDownloadFavourLayout.setOnClickListener(this);
        mLwSoundLayout.setOnClickListener(this);
        mLwFailureLayout.setOnClickListener(this);
        mPortraitHelpLayout.setOnClickListener(this);
        mWpModleLayout.setOnClickListener(this);
        mOneKeyWpView.setOnClickListener(this);
        mAutoWpView.setOnClickListener(this);
        mPhotoWpView.setOnClickListener(this);
    }

    /**
     * Asks for confirmation before the external-storage flag is flipped; only the OK button calls
     * toggleDownloadSet, while Cancel just closes the dialog. The tapped view supplies the context
     * for the dialog and is passed through to the toggle.
     */
    public void wpDownloadSetDialog(final View v) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(v.getContext());
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.transfer_msg_44);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                toggleDownloadSet(v);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Flips the stored external-storage flag and redraws all rows through getSwitchState, which
     * updates both the path text and the switch image; the view argument is not read.
     */
    private void toggleDownloadSet(View v) {
        boolean isDownloadEx = WpPrefUtil.isDownloadToExStorage(this);
        WpPrefUtil.setDownloadToExStorage(this, !isDownloadEx);
        getSwitchState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.clean_layout:
                AnalysisUtil.event("set_clear_cache");
                new ClearCacheTask(this).execute();
                break;
            case R.id.about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.onekey_change_ll:
                WpOnekeyChangeSetActivity.launch(this);
                break;
            case R.id.auto_change_ll:
                FunChangeActivity.launch(this);
                break;
            case R.id.photo_setwp_ll:
                openPhotosForSetWallpaper();
                break;
            case R.id.wp_download_set_layout:
                // Turning the option off happens at once; turning it on asks first on KITKAT and
                // later (per VerUtil.sdkSupport) and toggles directly on older versions.
                boolean isDownloadEx = WpPrefUtil.isDownloadToExStorage(this);
                if (isDownloadEx) {
                    toggleDownloadSet(v);
                } else if (VerUtil.sdkSupport(Build.VERSION_CODES.KITKAT)) {
                    wpDownloadSetDialog(v);
                } else {
                    toggleDownloadSet(v);
                }
                break;
            case R.id.favour_layout:
                // The stored value is the old state: analytics records the transition, then
                // setSwitchState stores the inverse and paints the new state. Example: stored
                // false logs set_fav_down_open, stores true and shows the open text.
                boolean mFavour = PrefUtil.getBoolean(getApplicationContext(),
                        "FAVOUR_DOWNLOAD", false);
                if (!mFavour) {
                    AnalysisUtil.event("set_fav_down_open");
                } else {
                    AnalysisUtil.event("set_fav_down_close");
                }
                setSwitchState(mFavour, mFavourDes);
                break;
            case R.id.favour_with_download_layout:
                // This flag belongs to the logged-in user, because the preference key is the uid
                // itself, so each account keeps its own value. With an empty uid, checkIsLogin is
                // asked and the tap is dropped when it returns false.
                String uid = UserUtil.getLoginUid(this, "");
                if (TextUtils.isEmpty(uid) && !UserUtil.checkIsLogin(
                        v.getContext(), R.string.use_with_login)) {
                    return;
                }

                // When the flag is off and checkIsLogin returns false nothing changes; otherwise
                // the inverted flag is stored, but only under a non-empty uid.
                boolean mDownloadFavour = PrefUtil.getBoolean(this, uid, false);
                if (!mDownloadFavour && !UserUtil.checkIsLogin(
                        v.getContext(), R.string.use_with_login)) {
                    return;
                } else {
                    if (!TextUtils.isEmpty(uid)) {
                        PrefUtil.putBoolean(this, uid, !mDownloadFavour);
                    }
                }
                // mDownloadFavour still holds the old value here, which setSwitchState uses to
                // paint the new state without storing it again.
                if (!mDownloadFavour) {
                    AnalysisUtil.event("set_down_fav_open");
                } else {
                    AnalysisUtil.event("set_down_fav_close");
                }

                setSwitchState(mDownloadFavour, mDownloadFavourDes);
                break;
            case R.id.lw_sound_layout:
                // The key is IsMuted, so its meaning is the reverse of the row: an old muted value
                // of true is logged as opening the sound, and setSwitchState flips the stored
                // value and then paints the row as open.
                boolean mLwSound = PrefUtil.getBoolean(getApplicationContext(),
                        "IsMuted", false);
                if (mLwSound) {
                    AnalysisUtil.event("set_livewallpaper_music_open");
                } else {
                    AnalysisUtil.event("set_livewallpaper_music_close");
                }
                setSwitchState(mLwSound, mLwSoundDes);
                break;
            case R.id.wp_modle_set_layout:
                // Devices for which PretendScreen is true cannot use scroll mode; a toast is shown
                // and the tap changes nothing.
                if (WpDisplayUtil.getInstance(this).PretendScreen(this)) {
                    ToastUtil.showToast(this, "你的三星手机不支持滚屏壁纸");
                    return;
                }
                // Only the in-memory fields change here; the new mode reaches WpDisplayUtil in
                // onPause, and only if isWpModleChange is still true then.
                isWpModleChange = !isWpModleChange;
                isWallpaperRoll = isWallpaperRoll ? false : true;
                setSwitchState(isWallpaperRoll, mWpModleDes);
                break;
            case R.id.portrait_help_layout:
                // Opens the help page address from UrlUtil in the in-app web screen.
                WebActivity.launch(this, UrlUtil.getPortraitHelpUrl());
                break;
            case R.id.lw_failure_layout:
                startActivity(new Intent(this, LwHelpChooseActivity.class));
                break;
        }
    }

    /**
     * First step of the photo wallpaper flow: asks a gallery app to pick an image, whose result
     * arrives in onActivityResult under PHOTO_PICTURE. A failure to start, such as no app handling
     * ACTION_PICK, is caught and shown as a toast.
     */
    private void openPhotosForSetWallpaper() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PHOTO_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.cannot_open_photos);
        }
    }

    /**
     * Receives the value the row had before the tap and paints the opposite state, except for
     * scroll mode, where the caller passes the new value and the branch shows isChecked directly.
     * The favourite and sound branches also store the inverse, whereas the caller has already
     * stored the download-favourite flag. The view is a row's description TextView whose id picks
     * the branch; any other id does nothing.
     */
    private void setSwitchState(boolean isChecked, View v) {
        switch (v.getId()) {
            case R.id.favour_describle:
                PrefUtil.putBoolean(getApplicationContext(),
                        "FAVOUR_DOWNLOAD", !isChecked);
                if (isChecked) {
                    ((TextView) v).setText(getString(R.string.close));
                    mFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
                } else {
                    ((TextView) v).setText(getString(R.string.open));
                    mFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
                }
                break;
            case R.id.favour_statu:
                if (isChecked) {
                    ((TextView) v).setText(getString(R.string.close));
                    mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
                } else {
                    ((TextView) v).setText(getString(R.string.open));
                    mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
                }
                break;
            // isChecked is the old muted value, so true means sound is now on and the row shows
            // open.
            case R.id.lw_sound_describle:
                PrefUtil.putBoolean(getApplicationContext(),
                        "IsMuted", !isChecked);
                if (isChecked) {
                    ((TextView) v).setText(getString(R.string.open));
                    mLwSoundSwitch.setImageResource(R.drawable.sm_sl_checked);
                } else {
                    ((TextView) v).setText(getString(R.string.close));
                    mLwSoundSwitch.setImageResource(R.drawable.sm_sl_unchecked);
                }
                break;
            case R.id.wp_modle_set_desc_tv:
                if (isChecked) {
                    ((TextView) v).setText(getString(R.string.open));
                    mWpModleSwitch.setImageResource(R.drawable.sm_sl_checked);
                } else {
                    ((TextView) v).setText(getString(R.string.close));
                    mWpModleSwitch.setImageResource(R.drawable.sm_sl_unchecked);
                }
                break;
        }
    }

    /**
     * Opens the questionnaire page at most once. It needs the remote flag equal to "true" ignoring
     * case, the local show_sl_questionnarie flag (default true) still set, and a non-empty URL.
     * The local flag is cleared before launching so later calls skip it.
     */
    private void checkShowQuestionnaire() {
        String umengShowStr = UmengOnlineUtil.getConfigParam(this,
                "open_sl_questionnaire");
        LogUtil.i(this, "checkShowQuestionnaire", "umengShowStr = " + umengShowStr);
        boolean umengShow = false;
        if (!TextUtils.isEmpty(umengShowStr) && umengShowStr.equalsIgnoreCase("true")) {
            umengShow = true;
        }
        LogUtil.i(this, "checkShowQuestionnaire", "umengShow = " + umengShow);
        boolean show = PrefUtil.getBoolean(this,
                "show_sl_questionnarie", true);
        if (!umengShow) {
            show = false;
        }
        LogUtil.i(this, "checkShowQuestionnaire", "show = " + show);
        String questionnaireURL = UmengOnlineUtil.getConfigParam(this,
                "sl_questionnaire_url");
        if (show && !TextUtils.isEmpty(questionnaireURL)) {
            PrefUtil.putBoolean(this,
                    "show_sl_questionnarie", false);
            WebActivity.launch(this, questionnaireURL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume so changes made in screens opened from here, such as a login,
        // appear when the user returns.
        getSwitchState();
    }

    public void getSwitchState() {
        // The external path is shown only when external storage exists and the option is on; if
        // either condition fails, the internal path is shown.
        if (!(DeviceUtil.hasExternalStorage(this) && WpPrefUtil
                .isDownloadToExStorage(this))) {
            mWpDownloadPathTv.setText(Const.Dir.getLocalWp());
        } else {
            mWpDownloadPathTv.setText(Const.Dir.getExteranlLocalWp(this));
        }
        if (PrefUtil.getBoolean(getApplicationContext(),
                "FAVOUR_DOWNLOAD", false)) {
            mFavourDes.setText(getString(R.string.open));
            mFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
        } else {
            mFavourDes.setText(getString(R.string.close));
            mFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
        }
        // The download-favourite row is on only for a logged-in user whose uid key is true; when
        // logged out it always reads as off.
        if (UserUtil.isLogin() && PrefUtil.getBoolean(this,
                UserUtil.getLoginUid(this, ""), false)) {
            mDownloadFavourDes.setText(getString(R.string.open));
            mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
        } else {
            mDownloadFavourDes.setText(getString(R.string.close));
            mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
        }
        // IsMuted true means sound off, so the row shows the close text.
        if (PrefUtil.getBoolean(getApplicationContext(), "IsMuted",
                false)) {
            mLwSoundDes.setText(getString(R.string.close));
            mLwSoundSwitch.setImageResource(R.drawable.sm_sl_unchecked);
        } else {
            mLwSoundDes.setText(getString(R.string.open));
            mLwSoundSwitch.setImageResource(R.drawable.sm_sl_checked);
        }
        // A vertical wallpaper means no scrolling, so the row is off; otherwise isWallpaperRoll is
        // set to true so the next tap flips from the state being shown.
        if (WpDisplayUtil.getInstance(this).isVerticalWallpaper(this)) {
            mWpModleDes.setText(getString(R.string.close));
            mWpModleSwitch.setImageResource(R.drawable.sm_sl_unchecked);
        } else {
            isWallpaperRoll = true;
            mWpModleDes.setText(getString(R.string.open));
            mWpModleSwitch.setImageResource(R.drawable.sm_sl_checked);
        }
        // Unlike the path text, this switch reflects only the stored flag, without the
        // external-storage check.
        if (WpPrefUtil.isDownloadToExStorage(this)) {
            String open = getString(R.string.open);
            mWpDownloadDes.setText(open);
            mWpDownloadSwitch.setImageResource(R.drawable.sm_sl_checked);
        } else {
            mWpDownloadDes.setText(getString(R.string.close));
            mWpDownloadSwitch.setImageResource(R.drawable.sm_sl_unchecked);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the scroll mode at most once per pause and only when the taps left the flag set;
        // the reset stops a later pause from writing the same value again.
        if (isWpModleChange) {
            WpDisplayUtil.getInstance(this).setWallpaperRoll(this, isWallpaperRoll);
        }
        isWpModleChange = false;
    }

    /**
     * Opens the system crop screen for the given image, writing the result to the crop temp file.
     *
     * @param uri The image's Uri
     */
    public void startPhotoZoom(Uri uri) {
        try {
            // The aspect extras take the wallpaper's pixel size, for example 1080 by 1920, so the
            // crop frame has the wallpaper's shape rather than a fixed ratio.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", WpDisplayUtil.getInstance(this).getWallpaperWidth());
            intent.putExtra("aspectY", WpDisplayUtil.getInstance(this).getWallpaperHeight());
            intent.putExtra("return-data", false);
            intent.putExtra("scale", true);
            File saveScalePicFile = FileUtil.getCropTempFile();
            // The parent folder is created and any old crop deleted, so the exists check in
            // onActivityResult passes only for a file this crop run wrote.
            if (!saveScalePicFile.getParentFile().exists()) {
                saveScalePicFile.getParentFile().mkdirs();
            }
            if (saveScalePicFile.exists()) {
                saveScalePicFile.delete();
            }
            Uri.fromFile(saveScalePicFile);
            // With return-data false and EXTRA_OUTPUT set, the crop app writes the image to the
            // temp file instead of returning a bitmap in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveScalePicFile));
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, PHOTO_CROP);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.cannot_open_photos);
        }
    }

    /**
     * Request codes that tell the pick result from the crop result in onActivityResult.
     */
    public static final int PHOTO_PICTURE = 100;
    public static final int PHOTO_CROP    = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick result with no intent is reported as a failure; otherwise the picked Uri goes
        // straight to the crop step. Results other than RESULT_OK, such as a cancel, fall through
        // silently.
        if (resultCode == RESULT_OK && requestCode == PHOTO_PICTURE) {
            if (data == null) {
                ToastUtil.showToast(this, R.string.op_failed);
            } else {
                startPhotoZoom(data.getData());
            }
        } else if (resultCode == RESULT_OK && requestCode == PHOTO_CROP) {
            // The crop result intent is not read; success is judged by whether the temp file
            // exists, then WpWallpaperUtil applies it and its boolean result picks the toast.
            File cropFile = FileUtil.getCropTempFile();
            if (cropFile.exists()) {
                boolean rs = WpWallpaperUtil.setWallpaper(this, cropFile.getAbsolutePath());
                if (rs) {
                    ToastUtil.showToast(this, R.string.set_wallpaper_success);
                } else {
                    ToastUtil.showToast(this, R.string.set_wallpaper_failed);
                }
            } else {
                ToastUtil.showToast(this, R.string.image_crop_failed);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
