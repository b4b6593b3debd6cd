/*
 * Runs the screen locker's settings screen, where each row shows one stored preference and tapping
 * it changes that preference. onResume reads the values from SlPrefs and draws every row, and one
 * shared click listener writes the new value and redraws the row. Choosing a lock background takes
 * two activity results in turn: the system image picker returns to cropImage, then the crop result
 * is passed to SlUtil.applyStatic. The one-key lock row works through a separate plugin app: its
 * flag is read from the plugin's content provider, it is switched by an explicit intent, and the
 * plugin APK is installed from assets when it is missing. initView must run in onCreate before
 * onResume touches any view field.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.picasso.util.screenlocker.SlScreenDensity;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Every view field below is filled once in initView and then redrawn by the set*State helpers from
 * SlPrefs values.
 */
public class SlSettingActivity extends SlBaseActivity {

    private TextView mSmsReviewDescrible;

    private static final String tag = SlSettingActivity.class.getSimpleName();
    
    private boolean mTopVisible = false;
    
    /**
     * Set to true when the launching or redelivered intent carries from=notification. It only
     * decides whether switching off the notification panel logs an analysis event.
     */
    private boolean fromNotification = false;
      
    private RelativeLayout lockerLayout;
    private ImageView lockerImg;
    private TextView lockerDescrible;
    
    private RelativeLayout unlockModeLayout;
    private TextView unlockModeDescrible;
    
    // layout init setting
    private RelativeLayout slInitSettingLayout;
    
    // layout album push setting
    private RelativeLayout slAlbumPushLayout;
    private CheckBox slAlbumPushMN;
    private ImageView slAlbumPushImg;
    private TextView slAlbumPushTitleTextview;
    
    private RelativeLayout oneKeyLayout;
    private ImageView oneKeyImg;
    
    private RelativeLayout notificationLayout;
    private TextView notificationDescrible;
    private static final int REQUEST_CODE_PATTERN = 101;
    private static final int REQUEST_CODE_DIGIT = 102;
    
    private RelativeLayout mSmsReviewLayout;
    private ImageView mSmsReviewImg;
    private RelativeLayout vibrateLayout;
    private ImageView vibrateImg;
    private ImageView notificationTipDot;
    private TextView vibrateDescrible;
    
    // NotificationPanelView
    private RelativeLayout slNotificationLayout;
    private ImageView slNotificationImg;
    private TextView slNotificationDescrible;

    
    /**
     * Public static flag read by isAccessNotification(). It must be true, and the notification
     * listener service must be running, for the notification row to read as set.
     */
    public static boolean isAccessNotification = false;
    /**
     * Message code for the delayed refresh of the one-key row, handled by handler.
     */
    private static final int HANDLER_DELAY_CHECK_SCREEN = 2001;
    
    /**
     * onCreate compares the intent action with these two values, and only the locker action starts
     * a visit record.
     */
    public static final String ACTION_LAUNCH_BY_CLIENT = "action_launch_by_client";
    public static final String ACTION_LAUNCH_BY_LOCKER = "action_launch_by_locker";
    
    /**
     * Launch used from inside the app. The action is set so onCreate can tell this launch apart
     * from launchByLocker.
     */
    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, SlSettingActivity.class);
        intent.setAction(ACTION_LAUNCH_BY_CLIENT);
        ctx.startActivity(intent);
    }
    
    /**
     * Launch used from the locker. onCreate sees ACTION_LAUNCH_BY_LOCKER and calls
     * AnalysisUtil.initVisit.
     */
    public static void launchByLocker(Context ctx) {
        CtxUtil.launchActivity(ctx, SlSettingActivity.class.getName(), ACTION_LAUNCH_BY_LOCKER);
    }
    
    private View mBackLayout;
    private View mPhotoSetSlView;
    
    /**
     * Request codes for the two steps of picking a background: pick an image, then crop it.
     */
    public static final int GET_ALBUM_IMAGE_RESULT = 1001; 
    public static final int CROP_IMAGE_RESULT = 1002;
    
    /**
     * Only RESULT_OK results are handled, so a cancelled pick, crop or unlock check does nothing.
     * The pattern request code comes back after the current unlock secret has been checked, and
     * the mode chooser opens only then.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(this, "onActivityResult", "requestCode = " + requestCode + ", resultCode = " + resultCode);
        if(resultCode == RESULT_OK) {
            if (requestCode == GET_ALBUM_IMAGE_RESULT) {
                // The picked image's Uri goes to the crop step, which comes back here as
                // CROP_IMAGE_RESULT.
                cropImage(data);
            } else if (requestCode == REQUEST_CODE_PATTERN) {
                Intent i = new Intent(SlSettingActivity.this, SlUnlockModeActivity.class);
                startActivity(i);
            } else if (requestCode == CROP_IMAGE_RESULT) {
                LogUtil.i(tag, "CROP_IMAGE_RESULT");
                // The cropped image was written to the locker album file through EXTRA_OUTPUT, so
                // a null file here means there is nothing to apply.
                File file = FileUtil.getLockerAlbumFile();
                if(file == null) {
                    ToastUtil.showToast(this, R.string.image_crop_failed);
                } else {
                    String filePath = FileUtil.getLockerAlbumFile().getAbsolutePath();
                    SlUtil.applyStatic(this, filePath);
                }
            }
        }
    }
    
    /**
     * Builds the system crop intent for the picked image. The crop writes to the locker album Uri
     * instead of returning a bitmap (return-data false). The aspect values are the display width
     * and real height, so the crop frame has the screen's shape: a 1080x1920 display gives a 9:16
     * frame.
     */
    private void cropImage(Intent data) {
        try {
            Uri saveUri = FileUtil.getLockerAlbumUri();
            // Without a place to save the crop there is nothing to apply, so the user is told and
            // the crop never starts.
            if(saveUri == null) {
                ToastUtil.showToast(this, R.string.image_crop_failed);
                return;
            }
            Uri uri = data.getData();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", DeviceUtil.getDisplayW(this));
            intent.putExtra("aspectY", DeviceUtil.getRealDisplayH(this));
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, CROP_IMAGE_RESULT);
            // Returns once the crop has started, so the failure toast at the end is reached only
            // when an Exception or Error was caught.
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        ToastUtil.showToast(this, R.string.image_crop_failed);
    }
    
    
    /**
     * Sets the layout, reads the launch intent's action and extras, then binds the views. initView
     * must come after setContentView because it looks views up by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(this, "onCreate");
        setContentView(R.layout.sl_setting);
        
        Intent intent = getIntent();
        if(intent != null) {
            String action = intent.getAction();
            if(action != null && action.equals(ACTION_LAUNCH_BY_LOCKER)) {
                AnalysisUtil.initVisit(this);
            }
        }
        
        // Same check as onNewIntent, for the first delivery of the intent.
        if(intent != null && "notification".equals(intent.getStringExtra("from"))) {
            fromNotification = true;
        }
        initView();
    }
    

    /**
     * A redelivered intent only raises fromNotification. The flag is never cleared, and getIntent
     * is not replaced.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.i(this, "onNewIntent");
        super.onNewIntent(intent);
        if(intent != null && "notification".equals(intent.getStringExtra("from"))) {
            fromNotification = true;
        }
    }

    /**
     * Every row is redrawn from SlPrefs on each resume, so changes made in child screens, such as
     * the unlock mode or the app list, show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // The one-key row is not drawn here. The handler draws it 2000 ms later from the plugin's
        // flag.
        handler.sendEmptyMessageDelayed(HANDLER_DELAY_CHECK_SCREEN, 2000);
        // The tip dot shows on API 18+ until the notification row has been opened, which stores
        // the tip preference as true.
        boolean flag = SlPrefs.getNotificationSettingTip(this);
        if(VerUtil.sdkSupport(18) && flag == false) {
            notificationTipDot.setVisibility(View.VISIBLE);
        } else {
            notificationTipDot.setVisibility(View.GONE);
        }
        setLockerState(SlPrefs.isLockerEnabled(SlSettingActivity.this));
        setUnlockMode();
        setVibrateState(SlPrefs.isVibrationEnabled(SlSettingActivity.this));
        setSmsReviewState(SlPrefs.isSmsReviewEnabled(SlSettingActivity.this));
        setNotificationState(SlPrefs.isNotificationEnabled(SlSettingActivity.this));
        // The notification access row exists only on API 18+, matching its visibility in initView.
        if(VerUtil.sdkSupport(18)) {
            setNotificationState();
        }
        
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up and keeps every row view, sets each row's first state, and attaches the listeners.
     * Sizes are scaled by device density: at density 2.0, size is 160 px and padding is 16 px.
     */
    private void initView() {
        mBackLayout = findViewById(R.id.back_layout);
        
        float density = SlScreenDensity.getDeviceDensity(this);
        int size = (int)(80L * density);
        int padding = (int)(8L * density);
        Drawable moreImg = getResources().getDrawable(R.drawable.sl_select_button_more);
        moreImg.setBounds(0, 0, size, size);
        Drawable albumImg = getResources().getDrawable(R.drawable.sl_select_button_album);
        albumImg.setBounds(0, 0, size, size);
        
        mPhotoSetSlView = findViewById(R.id.photo_set_sl_layout);
        
        lockerLayout = (RelativeLayout)findViewById(R.id.lockerLayout);
        lockerImg = (ImageView)findViewById(R.id.lockerImg);
        lockerDescrible = (TextView)findViewById(R.id.lockerDescrible);
        
        unlockModeLayout = (RelativeLayout)findViewById(R.id.unlockModeLayout);
        unlockModeDescrible = (TextView)findViewById(R.id.unlockModeDescrible);
        
        // layout init setting
        slInitSettingLayout = (RelativeLayout)findViewById(R.id.sl_init_setting);
        
        // layout album push setting
        slAlbumPushLayout = (RelativeLayout)findViewById(R.id.sl_album_push);
        slAlbumPushMN = (CheckBox)findViewById(R.id.sl_album_push_net);
        // The checkbox's stored state is applied before its listener is attached below, so this
        // setChecked does not fire that listener.
        slAlbumPushMN.setChecked(SlPrefs.getSlAlbumPushMN(SlSettingActivity.this));
        slAlbumPushImg = (ImageView)findViewById(R.id.sl_album_push_img);
        setAlbumPushState(SlPrefs.getSlAlbumPush(SlSettingActivity.this));
        // The network checkbox can only be changed while album push is on.
        if(!SlPrefs.getSlAlbumPush(SlSettingActivity.this)) {
            slAlbumPushMN.setEnabled(false);
        }

        oneKeyLayout = (RelativeLayout)findViewById(R.id.oneKeyLayout);
        oneKeyImg = (ImageView)findViewById(R.id.oneKeyImg);
        
        notificationLayout = (RelativeLayout)findViewById(R.id.notificationLayout);
        notificationDescrible = (TextView)findViewById(R.id.notificationDescrible);
        notificationTipDot = (ImageView)findViewById(R.id.tipDot);
        
        // Shown and clickable only on API 18+. Otherwise it stays hidden and gets no listener.
        if(VerUtil.sdkSupport(18)) {
            notificationLayout.setVisibility(View.VISIBLE);
            notificationLayout.setOnClickListener(new MyOnClickListener());
        } else {
            notificationLayout.setVisibility(View.GONE);
        }
        
        mSmsReviewLayout = (RelativeLayout) findViewById(R.id.smsReviewLayout);
        mSmsReviewImg = (ImageView) findViewById(R.id.smsReviewImg);
        mSmsReviewDescrible = (TextView) findViewById(R.id.smsReviewDescrible);
        vibrateLayout = (RelativeLayout)findViewById(R.id.vibrateLayout);
        vibrateImg = (ImageView)findViewById(R.id.vibrateImg);
        vibrateDescrible = (TextView)findViewById(R.id.vibrateDescrible);
        
        // NotificationPanelView
        slNotificationLayout = (RelativeLayout)findViewById(R.id.sl_notification_Layout);
        slNotificationImg = (ImageView)findViewById(R.id.sl_notification_Img);
        slNotificationDescrible = (TextView)findViewById(R.id.sl_notification_Describle);
        
        slAlbumPushTitleTextview = (TextView)findViewById(R.id.sl_album_push_title_textview);
        
        
        // One listener instance serves all rows and dispatches on the view id.
        MyOnClickListener onClickListener = new MyOnClickListener();
        mBackLayout.setOnClickListener(onClickListener);
        lockerLayout.setOnClickListener(onClickListener);
        unlockModeLayout.setOnClickListener(onClickListener);
        // Screen Locker One Key
        oneKeyLayout.setOnClickListener(onClickListener);
        vibrateLayout.setOnClickListener(onClickListener);
        mSmsReviewLayout.setOnClickListener(onClickListener);
        // NotificationPanel
        slNotificationLayout.setOnClickListener(onClickListener);
        mPhotoSetSlView.setOnClickListener(onClickListener);
        slInitSettingLayout.setOnClickListener(onClickListener);
        slAlbumPushLayout.setOnClickListener(onClickListener);
        
        // Stores the checkbox state and logs an on or off event. This also fires when code calls
        // setChecked and the state changes, as in setLockerState and the album push branch.
        slAlbumPushMN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SlPrefs.setSlAlbumPushMN(SlSettingActivity.this, isChecked);
                
                if (isChecked) {
                    AnalysisUtil.event("cl_wifipush_on");
                } else {
                    AnalysisUtil.event("cl_wifipush_off");
                }
            }
        });
        
        // The notification panel row is hidden below API 18, but its listener stays attached.
        if(!VerUtil.sdkSupport(18)) {
            slNotificationLayout.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Switching off asks for confirmation, and only OK stores false and redraws the row. Switching
     * on is immediate and has no dialog.
     */
    public void closeSlNotification() {
        if(SlPrefs.isNotificationEnabled(SlSettingActivity.this)) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setTitle(R.string.notice);
            builder.setMessage(R.string.sl_notification_dialog_content);
            builder.setNegativeButtonSelected(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SlPrefs.setNotificationEnabled(SlSettingActivity.this, false);
                    setNotificationState(false);
                    // The event is logged only when the screen was reached from a notification.
                    if(fromNotification) {
                        LogUtil.i(this, "SlSettingActivityAnalysis", "n_close_sln");
                        AnalysisUtil.event("n_close_sln");
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }else{
            SlPrefs.setNotificationEnabled(SlSettingActivity.this, true);
            setNotificationState(true);
        }
    }
    
    /**
     * Opens the system picker on external images. The result comes back as GET_ALBUM_IMAGE_RESULT.
     * If no app can handle the intent, the exception ends in a toast.
     */
    private void openAlbum() {
        try {
            Intent intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, GET_ALBUM_IMAGE_RESULT);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.cannot_open_photos);
        }
    }
    
    /**
     * Turning the locker off also unchecks the album-push-over-network box and stores false for
     * it. Because the listener is attached, setChecked(false) also logs the off event when the box
     * was checked. Turning it on re-enables the box but leaves it unchecked.
     */
    private void setLockerState(boolean flag) {
        if(flag) {
            lockerImg.setImageResource(R.drawable.sm_sl_checked);
            lockerDescrible.setText(R.string.sl_open);
            
            slAlbumPushMN.setTextColor(getResources().getColor(R.color.text_main));
            slAlbumPushTitleTextview.setTextColor(getResources().getColor(R.color.text_main));
            slAlbumPushMN.setEnabled(true);
        } else {
            lockerImg.setImageResource(R.drawable.sm_sl_unchecked);
            lockerDescrible.setText(R.string.sl_close);
            
            slAlbumPushMN.setChecked(false);
            SlPrefs.setSlAlbumPushMN(SlSettingActivity.this, false);
            
            slAlbumPushMN.setEnabled(false);
            slAlbumPushMN.setTextColor(getResources().getColor(R.color.text_desc));
            slAlbumPushTitleTextview.setTextColor(getResources().getColor(R.color.text_desc));
        }
    }
    
    private void setAlbumPushState(boolean flag) {
        if(flag) {
            slAlbumPushImg.setImageResource(R.drawable.sm_sl_checked);
        } else {
            slAlbumPushImg.setImageResource(R.drawable.sm_sl_unchecked);
        }
    }
    
    /**
     * Stored locker type 0, 1 or 2 picks the label. Any other value leaves the label unchanged.
     */
    private void setUnlockMode() {
        int type = SlPrefs.getLockerType(SlSettingActivity.this);
        // 0: slide, 1: pattern, 2: digit
        switch (type) {
        case 0:
            unlockModeDescrible.setText(getResources().getString(R.string.sl_setting_unlock_mode_slide));
            break;
        case 1:
            unlockModeDescrible.setText(getResources().getString(R.string.sl_setting_unlock_mode_pattern));
            break;
        case 2:
            unlockModeDescrible.setText(getResources().getString(R.string.sl_setting_unlock_mode_digit));
            break;
        
        }
    }
    
    /**
     * Draws the one-key row only. The state itself lives in the plugin.
     */
    private void setOneKeyImg(boolean flag) {
        if(flag) {
            oneKeyImg.setImageResource(R.drawable.sm_sl_checked);
        } else {
            oneKeyImg.setImageResource(R.drawable.sm_sl_unchecked);
        }
    }
    
    private void setVibrateState(boolean flag) {
        if(flag) {
            vibrateImg.setImageResource(R.drawable.sm_sl_checked);
            vibrateDescrible.setText(getString(R.string.open));
        } else {
            vibrateImg.setImageResource(R.drawable.sm_sl_unchecked);
            vibrateDescrible.setText(getString(R.string.close));
        }
    }

    private void setSmsReviewState(boolean flag) {
        if (flag) {
            mSmsReviewImg.setImageResource(R.drawable.sm_sl_checked);
            mSmsReviewDescrible.setText(getString(R.string.sl_setting_sms_review_open));
        } else {
            mSmsReviewImg.setImageResource(R.drawable.sm_sl_unchecked);
            mSmsReviewDescrible.setText(getString(R.string.sl_setting_sms_review_close));
        }
    }
    
    
    /**
     * Each toggle case reads the current preference, stores its opposite and redraws that row, so
     * the row always shows what was just stored.
     */
    class MyOnClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            
            case R.id.back_layout:
                SlSettingActivity.this.finish();
                break;
                
            case R.id.lockerLayout:
                if(SlPrefs.isLockerEnabled(SlSettingActivity.this)) {
                    SlPrefs.setLockerEnabled(SlSettingActivity.this, false);
                    setLockerState(false);
                    // Disabling also calls SlUtil.resetSl, and nothing is reset on enable.
                    SlUtil.resetSl(SlSettingActivity.this); 
                } else {
                    SlPrefs.setLockerEnabled(SlSettingActivity.this, true);
                    setLockerState(true);
                }
                break;
                
            case R.id.sl_init_setting:
                Intent intent = new Intent(SlSettingActivity.this, SlinitSettingActivity.class);
                startActivity(intent);
                break;
                
            case R.id.sl_album_push:
                // Turning album push off also clears, disables and unchecks the network option.
                // setChecked fires the checkbox listener, which stores false again. Turning it on
                // only enables the option, which stays unchecked.
                if (SlPrefs.getSlAlbumPush(SlSettingActivity.this)) {
                    SlPrefs.setSlAlbumPush(SlSettingActivity.this, false);
                    setAlbumPushState(false);
                    SlPrefs.setSlAlbumPushMN(SlSettingActivity.this, false);
                    slAlbumPushMN.setEnabled(false);
                    slAlbumPushMN.setChecked(false);
                    AnalysisUtil.event("cl_albumpush_off");
                } else {
                    slAlbumPushMN.setEnabled(true);
                    SlPrefs.setSlAlbumPush(SlSettingActivity.this, true);
                    setAlbumPushState(true);
                    AnalysisUtil.event("cl_albumpush_on");
                }
                break;
                
            case R.id.unlockModeLayout:
            	// Pattern and digit modes first check the current secret. Both pass 101, the value
            	// of REQUEST_CODE_PATTERN, so a successful check in either mode reaches the same
            	// branch of onActivityResult and opens SlUnlockModeActivity. Slide mode opens it
            	// directly.
            	int type = SlPrefs.getLockerType(SlSettingActivity.this);
                if (type == 1) {
                    SlLockPatternSettings.checkPattern(SlSettingActivity.this, 101);
                } else if (type == 2) {
                    SlLockDigitSettings.checkDigit(SlSettingActivity.this, 101);
                } else if(type == 0) {
                    Intent i = new Intent(SlSettingActivity.this, SlUnlockModeActivity.class);
                    startActivity(i);
                }
                break;
                
            case R.id.notificationLayout:
                Intent intentNotification = new Intent(SlSettingActivity.this, SlAppActivity.class);
                startActivity(intentNotification);
                // Opening this row stores the tip as seen, so the dot is gone on the next
                // onResume.
                SlPrefs.setNotificationSettingTip(SlSettingActivity.this, true);
                break;  
                
            case R.id.smsReviewLayout:
                if (SlPrefs.isSmsReviewEnabled(SlSettingActivity.this)) {
                    SlPrefs.setSmsReviewEnabled(SlSettingActivity.this, false);
                    setSmsReviewState(false);
                } else {
                    SlPrefs.setSmsReviewEnabled(SlSettingActivity.this, true);
                    setSmsReviewState(true);
                }
                break;
            case R.id.vibrateLayout:
                if(SlPrefs.isVibrationEnabled(SlSettingActivity.this)) {
                    SlPrefs.setVibrationEnabled(SlSettingActivity.this, false);
                    setVibrateState(false);
                } else {
                    SlPrefs.setVibrationEnabled(SlSettingActivity.this, true);
                    setVibrateState(true);
                }
                break;
            case R.id.oneKeyLayout:
                // The current flag is read from the plugin and the opposite value is requested.
                // When the plugin is absent the flag reads false, and oneKeySwitch offers to
                // install it.
                boolean forceScreenFlag = getForceScreenFlag(SlSettingActivity.this);
                oneKeySwitch(!forceScreenFlag);
                break;
            
            // NotificationPanel
            case R.id.sl_notification_Layout:
                closeSlNotification();
                break;
                
            case R.id.photo_set_sl_layout:
                openAlbum();
                break;
            }
        }
    }
    
    /**
     * True only when the listener service is running and the static flag is set. Any Exception or
     * Error during the check leaves the result false.
     */
    private boolean isAccessNotification() {
        boolean result = false;
          
        try {
            if(NotificationListener.isServiceRunning(this) && isAccessNotification) {
                result = true;
            } else {
                result = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Created with no looper argument while the activity is built, so it runs on the main thread
     * and can touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            // Redraws the one-key row 2 seconds after each onResume, using the plugin's current
            // flag.
            case HANDLER_DELAY_CHECK_SCREEN:
                boolean forceScreenFlag = getForceScreenFlag(SlSettingActivity.this);
                LogUtil.i(this, "onResume", "forceScreenFlag = " + forceScreenFlag);
                setOneKeyImg(forceScreenFlag);
            }
        }
    };
    
    /**
     * Redraws the notification panel row and passes the same flag to SlService. Every caller
     * stores the preference before calling this.
     */
    private void setNotificationState(boolean flag) {
        if(flag) {
            slNotificationImg.setImageResource(R.drawable.sm_sl_checked);
            slNotificationDescrible.setText(getString(R.string.open));
        } else {
            slNotificationImg.setImageResource(R.drawable.sm_sl_unchecked);
            slNotificationDescrible.setText(getString(R.string.close));
        }
        SlService.setNotificationState(flag);
    }
    
    /**
     * Shows only whether notification access is in place, using isAccessNotification().
     */
    private void setNotificationState() {
        if(isAccessNotification()) {
            notificationDescrible.setText(getString(R.string.settings));
        } else {
            notificationDescrible.setText(getString(R.string.not_set));
        }
    }
    
    /**
     * If the plugin is not installed, an install prompt is shown. Enabling sends the intent at
     * once. Disabling asks first, and only OK sends the intent with false.
     */
    private void oneKeySwitch(boolean forceScreenFlag) {
        if(!CtxUtil.isAppInstalled(this, "com.androidesk.onekeyscreenlocker")) {
            needInstall("\u5b89\u88c5\u4e00\u952e\u9501\u5c4f\u63d2\u4ef6");
        } else {
            if(forceScreenFlag) {
                sendScreenIntent(true);
            } else {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                builder.setTitle(R.string.notice);
                builder.setMessage("\u53d6\u6d88\u4e00\u952e\u9501\u5c4f\u540e\uff0c\u4e0b\u6b21\u4f7f\u7528\u9700\u8981\u518d\u6b21\u6fc0\u6d3b\uff0c\u662f\u5426\u786e\u5b9a\u53d6\u6d88");
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendScreenIntent(false);
                    }
                }); 
                
                builder.setNegativeButton(R.string.disable_home_dialog_button_next, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                
                builder.show();
                
            }
        }
    }
    
    /**
     * Reads forceScreenFlag from the plugin's key/value provider and gives false when the plugin
     * is not installed. Only the first matching row is read. A missing row or a null cursor leaves
     * the default "false", and only the exact string "true" gives true.
     */
    public static boolean getForceScreenFlag(Context context) {
        boolean result = false;
        if(CtxUtil.isAppInstalled(context, "com.androidesk.onekeyscreenlocker")) {
            Uri uri = Uri.parse("content://com.androidesk.onekeyscreenlocker/key_value_table");  
            String tempResult = "false";
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, new String[]{"key", "value"}, "key=?", new String[]{"forceScreenFlag"}, null);
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                tempResult = cursor.getString(cursor.getColumnIndex("value"));
                cursor.close();
            }
            
            if(tempResult.equals("true")) {
                result = true;
            } else if(tempResult.equals("false")) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Starts the plugin's main activity by explicit component, with the requested state in the
     * isForceScreen extra. What the plugin does with it is up to the plugin.
     */
    private void sendScreenIntent(boolean flag) {
        ComponentName comp = new ComponentName("com.androidesk.onekeyscreenlocker", "com.androidesk.onekeyscreenlocker.MainActivity");
        Intent intent = new Intent();
        intent.setComponent(comp);  
        intent.putExtra("isForceScreen", flag);
        startActivity(intent);
    }
    
    /**
     * Shows the install prompt. OK copies and installs the bundled APK. The other button redraws
     * the one-key row as off.
     */
    private void needInstall(String describe) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle(R.string.notice);
        builder.setMessage(describe);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                installOnKeyScreenLocker();
            }
        });
        
        builder.setNegativeButton(R.string.disable_home_dialog_button_next, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setOneKeyImg(false);
            }
        });
        
        builder.show();
    }
    
    /**
     * Copies the APK from assets into PLUG_FOLDER and hands it to AppInstallUtil with
     * FLAG_ACTIVITY_NEW_TASK. PLUG_DB_FOLDER is deleted first, and any existing APK file is
     * replaced.
     */
    private void installOnKeyScreenLocker() {
        String plugPath = "OneKeyScreenLocker.apk";
        InputStream is = null;
        try {
            is = getAssets().open(plugPath);
            File plugDbFolder = new File(Const.Dir.PLUG_DB_FOLDER);
            if(plugDbFolder.exists()) {
                FileUtil.deleteDir(plugDbFolder);
            }   
            File plugFolder = new File(Const.Dir.PLUG_FOLDER);
            if(!plugFolder.exists()) {
                plugFolder.mkdirs();
            }
            File plugFile = new File(Const.Dir.PLUG_FOLDER, "OneKeyScreenLocker.apk");
            if(plugFile.exists()) {
                plugFile.delete();
            }
            plugFile.createNewFile();
            FileUtil.saveFileFromInputStream(is, plugFile);
            AppInstallUtil.appInstall(SlSettingActivity.this, plugFile, Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
