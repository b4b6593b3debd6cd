/*
 * Implements a lock-screen tool panel that slides up over the screen and holds toggles for Wi-Fi,
 * mobile data, mute and the flashlight, plus buttons that hand GPS, clock, calculator and settings
 * off to a listener. The panel's vertical position is the scrollY of mToolLayout:
 * -mToolContentHeight means hidden and 0 means fully in. Touches on the arrow and on the content
 * area feed one listener, which drags the panel directly and then snaps it with a shared Scroller.
 * The scroll listener's onComputeScroll advances that Scroller and reports a cover alpha from 0 to
 * 1 through SlToolPannelListener. Layout must run before any animation, because every distance is
 * derived from the measured content height.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.screenlocker.SlToolFunctionUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.TouchableRelativeLayout;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.ij.tuwwu.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Inflated from XML; onFinishInflate wires every child, and the first onLayout hides the panel
 * once its height is known.
 */
public class SlToolPanelView extends ResizeRelativeLayout implements View.OnClickListener, SurfaceHolder.Callback
{
    /**
     * Log tag built from the simple class name.
     */
    private static final String tag = SlToolPanelView.class.getSimpleName();
    /**
     * Fraction of the content height a release drag must exceed to switch state; with a 600 px
     * panel the threshold is 240 px.
     */
    private static final float TOOL_PANEL_MOVE_HEIGHT = 0.4f;
    /**
     * Time in ms to cross one screen width; divides the screen width to give the slide speed in
     * pixels per ms.
     */
    private static final float MOVE_DURATION_MAX = 600;

    /**
     * Type codes for switchImg; only WIFI, NET, GPS, AUDIO and LIGHT have a case there.
     */
    private static final int WIFI = 1;
    private static final int NET = 2;
    private static final int GPS = 3;
    private static final int AUDIO = 4;
    private static final int LIGHT = 5;
    private static final int CLOCK = 6;
    private static final int CALCULATE = 7;
    private static final int SETTING = 8;

    private LinearLayout wifi;
    private LinearLayout net;
    private LinearLayout gps;
    private LinearLayout audio;
    private LinearLayout light;
    private LinearLayout clock;
    private LinearLayout calculate;
    private LinearLayout setting;
    private ImageView wifiImg, netImg, gpsImg, audioImg, lightImg, clockImg, calculateImg, settingImg;
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;

    /**
     * Set from the package manager's camera-flash feature; the light button does nothing but log
     * an event when it is false.
     */
    private boolean mHasFlashLight = false;
    private SurfaceView cameraSurface;
    private SurfaceHolder mCameraSurfaceHolder;
    /**
     * Static, so one camera handle is shared by every instance, and its presence alone is read as
     * the light being on.
     */
    private static Camera sCamera;

    private ResizeRelativeLayout mToolLayout;
    private ImageView mToolArrowImg;

    /**
     * Guards the one-time hide in onLayout so that later layouts do not move the panel.
     */
    private boolean mInitLayout;
    private TouchableRelativeLayout mToolContentLayout;
    /**
     * Raw screen Y at touch down, the latest Y, and their difference; positive means the finger
     * moved down.
     */
    private int mCurrentY, mLastY, mDelY;
    /**
     * mToolAnimating gates onComputeScroll; mCurrToolIn records whether the panel was fully in
     * when the finger went down.
     */
    private boolean mToolAnimating = false, mCurrToolIn;
    /**
     * Refreshed on every layout and used as the full travel distance of the panel.
     */
    private int mToolContentHeight;

    /**
     * mCurScroller always points at mToolLayoutScroller, so starting a new animation replaces any
     * one still running.
     */
    private Scroller mCurScroller, mToolLayoutScroller;
    /**
     * Pixels per ms; a 1080 px screen gives 1.8, so a 600 px slide takes about 333 ms.
     */
    private float mMoveSpeed;
    /**
     * Fraction of the panel that is visible: 0 when hidden, 1 when fully in.
     */
    private float mCoverAlpha;
    private SlToolPannelListener mListener;
    /**
     * Raw Y at touch down while the panel is out, used to cancel the pending hint toast once the
     * finger rises 30 px.
     */
    private float toolArrowOnTouchFirstPointRawY = 0;
    private float mTextOffAlpha = 0.2f;
    private float mTextOnAlpha = 1.0f;
    private TextView mWifiTv, mNetTv, mGpsTv, mAudioTv, mLightTv, mClockTv, mCalTv, mSetTv;
    private int mTextTime = 0;
    private Handler toolArrowToasthandler = new Handler();

    public SlToolPanelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Peek distance in pixels that startToolOnTouch raises a hidden panel by; the touch listener
     * uses the same value for its own delta.
     */
    private int DELTA = 40;

    public void setToolPanelListener(SlToolPannelListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        init();
    }

    /**
     * Order matters: initToolPanel and initView look up child views, initImg needs the image
     * views, and initManager then obtains the system services used by the state getters.
     */
    public void init()
    {
        initToolPanel();
        initView();
        initImg();
        initManager();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // ToolPanel init and ScrollTo
    //
    private void initToolPanel()
    {
        mToolLayout = (ResizeRelativeLayout)findViewById(R.id.tool_panel);
        mToolContentLayout = (TouchableRelativeLayout)findViewById(R.id.tool_content);
        mToolArrowImg = (ImageView)findViewById(R.id.tool_arrow);

        // A single scroller with ease-in and ease-out, shared by all four slide animations.
        mToolLayoutScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        int mScreenWidth = DeviceUtil.getDisplayW(getContext());
        // MOVE_DURATION_MAX is a float, so the division keeps its fraction.
        mMoveSpeed = mScreenWidth / MOVE_DURATION_MAX;

        mToolLayout.setOnScrollListener(new ToolLayoutScrollListener());

        // Arrow and content area share one touch listener, so dragging either one moves the panel.
        mToolArrowImg.setOnTouchListener(mToolArrowOnTouchListener);
        // 手指拖动ToolPanel的区域
        mToolContentLayout.setOnTouchListener(mToolArrowOnTouchListener);
    }

    public ImageView getArrowView()
    {
        return mToolArrowImg;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // The content height is zero before the first layout, so the panel can only be hidden
        // correctly here.
        mToolContentHeight = mToolContentLayout.getHeight();

        if (!mInitLayout)
        {
            mInitLayout = true;
            resetToolLayout();
        }
    }

    /**
     * Scrolls the panel fully out of view without animation and shows the pull-up arrow.
     */
    public void resetToolLayout()
    {
        LogUtil.i(this, "resetToolLayout", "mToolLayoutHeight=" + mToolContentHeight);
        // A negative scrollY moves the content down, so -height puts the whole panel below its
        // visible area.
        mToolLayout.scrollTo(0, -mToolContentHeight);
        mToolLayout.invalidate();
        mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_up);
    }

    // View重新更新
    public void refresh()
    {
        // Re-reads system state and redraws the four toggles; light, clock, calculator and
        // settings are not refreshed.
        switchImg(getWifiState(), WIFI);
        switchImg(getNetState(), NET);
        switchImg(getGpsState(), GPS);
        // AUDIO reads its flag inverted in switchImg, so the value from getMute is negated here.
        switchImg(!getAudioState(), AUDIO);
    }

    /**
     * 初始化view
     */
    private void initView()
    {
        wifi = (LinearLayout)findViewById(R.id.wifi);
        net = (LinearLayout)findViewById(R.id.net);
        gps = (LinearLayout)findViewById(R.id.gps);
        audio = (LinearLayout)findViewById(R.id.audio);
        light = (LinearLayout)findViewById(R.id.light);
        clock = (LinearLayout)findViewById(R.id.clock);
        calculate = (LinearLayout)findViewById(R.id.calculate);
        setting = (LinearLayout)findViewById(R.id.setting);

        wifiImg = (ImageView)wifi.findViewById(R.id.functionImg);
        netImg = (ImageView)net.findViewById(R.id.functionImg);
        gpsImg = (ImageView)gps.findViewById(R.id.functionImg);
        audioImg = (ImageView)audio.findViewById(R.id.functionImg);
        lightImg = (ImageView)light.findViewById(R.id.functionImg);
        clockImg = (ImageView)clock.findViewById(R.id.functionImg);
        calculateImg = (ImageView)calculate.findViewById(R.id.functionImg);
        settingImg = (ImageView)setting.findViewById(R.id.functionImg);

        mWifiTv = (TextView)wifi.findViewById(R.id.functionTv);
        mNetTv = (TextView)net.findViewById(R.id.functionTv);
        mGpsTv = (TextView)gps.findViewById(R.id.functionTv);
        mAudioTv = (TextView)audio.findViewById(R.id.functionTv);
        mLightTv = (TextView)light.findViewById(R.id.functionTv);
        mClockTv = (TextView)clock.findViewById(R.id.functionTv);
        mCalTv = (TextView)calculate.findViewById(R.id.functionTv);
        mSetTv = (TextView)setting.findViewById(R.id.functionTv);

        mWifiTv.setText("WLAN");
        mNetTv.setText(R.string.tl_net);
        mGpsTv.setText("GPS");
        mAudioTv.setText(R.string.tl_audio);
        mLightTv.setText(R.string.tl_light);
        mClockTv.setText(R.string.tl_alarm);
        mCalTv.setText(R.string.tl_cal);
        mSetTv.setText(R.string.tl_setting);
        offTextAlpha();

        wifi.setOnClickListener(this);
        net.setOnClickListener(this);
        gps.setOnClickListener(this);
        audio.setOnClickListener(this);
        light.setOnClickListener(this);
        clock.setOnClickListener(this);
        calculate.setOnClickListener(this);
        setting.setOnClickListener(this);

        initCameraSurface();

    }

    /**
     * Dims all eight labels, so every toggle starts in the off look until switchImg lights it.
     */
    private void offTextAlpha()
    {
        offTextAlpha(mWifiTv);
        offTextAlpha(mNetTv);
        offTextAlpha(mGpsTv);
        offTextAlpha(mAudioTv);
        offTextAlpha(mLightTv);
        offTextAlpha(mClockTv);
        offTextAlpha(mCalTv);
        offTextAlpha(mSetTv);

    }

    /**
     * Full alpha marks an active toggle; the off state below uses 125 of 255.
     */
    private void onTextAlpha(TextView view)
    {
        view.setTextColor(view.getTextColors().withAlpha(255));
    }

    private void offTextAlpha(TextView view)
    {
        view.setTextColor(view.getTextColors().withAlpha(125));
    }

    /**
     * Sets default drawables; the audio image is then overwritten by switchImg using the value
     * from getMute.
     */
    private void initImg()
    {
        wifiImg.setBackgroundResource(R.drawable.sl_tool_wlan_off);
        netImg.setBackgroundResource(R.drawable.sl_tool_net_off);
        gpsImg.setBackgroundResource(R.drawable.sl_tool_gps_off);
        audioImg.setBackgroundResource(R.drawable.sl_tool_audio_on);
        boolean audio_switch = getAudioState();
        switchImg(audio_switch, AUDIO);
        lightImg.setBackgroundResource(R.drawable.sl_tool_light_off);
        clockImg.setBackgroundResource(R.drawable.sl_tool_clock_off);
        calculateImg.setBackgroundResource(R.drawable.sl_tool_cal_off);
        settingImg.setBackgroundResource(R.drawable.sl_tool_setting_off);
    }

    /**
     * These managers must exist before any state getter or toggle runs, otherwise the Wi-Fi and
     * data calls receive null.
     */
    private void initManager()
    {
        mWifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without a flash never reach the camera code in onClick.
        mHasFlashLight = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Prepares a tiny transparent surface that the camera preview can draw into, since lightOn
     * starts a preview to keep the torch lit.
     */
    private void initCameraSurface()
    {
        cameraSurface = (SurfaceView)findViewById(R.id.sfPreview);
        ViewGroup.LayoutParams lp = cameraSurface.getLayoutParams();
        // 1x1 px keeps the preview effectively invisible on the lock screen.
        lp.width = 1;
        lp.height = 1;
        cameraSurface.setLayoutParams(lp);
        // Placing the surface on top with a transparent format stops it from punching a dark hole
        // through the views behind it.
        cameraSurface.setZOrderOnTop(true);
        mCameraSurfaceHolder = cameraSurface.getHolder();
        mCameraSurfaceHolder.addCallback(this);
        mCameraSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // Notify
    //

    private void notifyOpenGps()
    {
        if (mListener != null)
        {
            mListener.openGps();
        }
    }

    private void notifyOpenClock()
    {
        if (mListener != null)
        {
            mListener.openClock();
        }
    }

    private void notifyOpenCalculate()
    {
        if (mListener != null)
        {
            mListener.openCalculate();
        }
    }

    private void notifyOpenSetting()
    {
        if (mListener != null)
        {
            mListener.openSetting();
        }
    }

    private void notifyTouchArrow()
    {
        if (mListener != null)
        {
            mListener.onTouchArrow();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // Switch images
    //
    public void switchImg(boolean state, int type)
    {
        // Updates one toggle's drawable and label alpha; each case skips quietly if views are not
        // bound yet, and unknown types do nothing.
        switch (type)
        {
            case WIFI:
                if (wifiImg != null)
                {
                    if (state)
                    {
                        onTextAlpha(mWifiTv);
                        wifiImg.setBackgroundResource(R.drawable.sl_tool_wlan_on);
                    }
                    else
                    {
                        offTextAlpha(mWifiTv);
                        wifiImg.setBackgroundResource(R.drawable.sl_tool_wlan_off);
                    }
                }
                break;
            case NET:
                if (netImg != null)
                {
                    if (state)
                    {
                        onTextAlpha(mNetTv);
                        netImg.setBackgroundResource(R.drawable.sl_tool_net_on);
                    }
                    else
                    {
                        offTextAlpha(mNetTv);
                        netImg.setBackgroundResource(R.drawable.sl_tool_net_off);
                    }
                }
                break;
            case GPS:
                if (gpsImg != null)
                {
                    if (state)
                    {
                        onTextAlpha(mGpsTv);
                        gpsImg.setBackgroundResource(R.drawable.sl_tool_gps_on);
                    }
                    else
                    {
                        offTextAlpha(mGpsTv);
                        gpsImg.setBackgroundResource(R.drawable.sl_tool_gps_off);
                    }
                }
                break;
            // For AUDIO the flag is inverted: true dims the label and shows the audio_off
            // drawable, false lights it with audio_on.
            case AUDIO:
                if (audioImg != null)
                {
                    if (state)
                    {
                        offTextAlpha(mAudioTv);
                        audioImg.setBackgroundResource(R.drawable.sl_tool_audio_off);
                    }
                    else
                    {
                        onTextAlpha(mAudioTv);
                        audioImg.setBackgroundResource(R.drawable.sl_tool_audio_on);
                    }
                }
                break;
            // LIGHT is inverted the same way: onClick passes the state before toggling, so true,
            // meaning the camera is held, shows the off look before lightOff runs.
            case LIGHT:
                if (lightImg != null)
                {
                    LogUtil.i(tag, "switch light state = " + state);
                    if (state)
                    {
                        offTextAlpha(mLightTv);
                        lightImg.setBackgroundResource(R.drawable.sl_tool_light_off);
                    }
                    else
                    {
                        onTextAlpha(mLightTv);
                        lightImg.setBackgroundResource(R.drawable.sl_tool_light_on);
                    }
                }
                break;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // Toolpanel
    //

    private void setWifiState(boolean state)
    {
        try
        {
            mWifiManager.setWifiEnabled(state);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
            ToastUtil.showToast(getContext(), R.string.sl_set_wifi_error);
        }
    }

    private boolean getWifiState()
    {
        // If the Wi-Fi manager throws, the toggle reports on after logging the exception.
        boolean wifiEnabled = true;
        try
        {
            wifiEnabled = mWifiManager.isWifiEnabled();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
        return wifiEnabled;
    }

    private void setNetState(boolean state)
    {
        SlToolFunctionUtil.setMobileDataStatus(mConnectivityManager, state);
    }

    private boolean getNetState()
    {
        return SlToolFunctionUtil.getMobileDataStatus(mConnectivityManager);
    }

    private boolean getGpsState()
    {
        return SlToolFunctionUtil.isGpsOpen(getContext());
    }

    private void setAudioState(boolean state)
    {
        SlToolFunctionUtil.setMute(getContext(), state);
    }

    private boolean getAudioState()
    {
        return SlToolFunctionUtil.getMute(getContext());
    }

    /**
     * Lazily opens the default camera into the shared static field; returns null and prints the
     * stack trace if opening fails.
     */
    private static Camera getCameraInstance()
    {
        // Returns the already open camera, so repeated calls inside lightOn and lightOff act on
        // one handle.
        if (sCamera == null)
        {
            try
            {
                sCamera = Camera.open();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return sCamera;
    }

    // The light counts as on while the camera is held open
    private boolean getLightState()
    {
        return sCamera != null;
    }

    /**
     * Turns the flash on in torch mode and starts a preview on the 1x1 surface; a null camera or
     * any thrown exception shows a toast instead.
     */
    public void lightOn()
    {
        try
        {
            Camera camera = getCameraInstance();
            if (camera == null)
            {
                ToastUtil.showToast(getContext(), R.string.sl_cannot_no_light);
            }
            else
            {
                // Parameters must be read, changed and written back as a whole; setting the flash
                // mode on the copy alone changes nothing.
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCameraInstance().setParameters(p);
                // The preview needs a display target before startPreview, which is why
                // initCameraSurface created one.
                getCameraInstance().setPreviewDisplay(mCameraSurfaceHolder);
                getCameraInstance().startPreview();
            }
        }
        catch (Exception e)
        {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
            ToastUtil.showToast(getContext(), R.string.sl_cannot_open_light);
        }
    }

    /**
     * Switches the flash off and releases the camera so other apps can open it; clearing sCamera
     * then makes getLightState report off.
     */
    public void lightOff()
    {
        // getCameraInstance opens the camera when none is held, so this check passes whenever
        // opening succeeds, even if the light was never on.
        if (getCameraInstance() != null)
        {
            try
            {
                Camera.Parameters p = getCameraInstance().getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCameraInstance().setParameters(p);
                // Detaches this view from the surface holder before the preview stops.
                mCameraSurfaceHolder.removeCallback(this);
                getCameraInstance().setPreviewCallback(null);
                getCameraInstance().stopPreview();
                getCameraInstance().release();
                // Nulled only after release succeeds; if a step above throws, the handle stays and
                // the light still counts as on.
                sCamera = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                CrashlyticsUtil.logException(e);
            }
        }
    }

    public void changeWifiImg()
    {
        boolean wifi_switch = getWifiState();
        switchImg(wifi_switch, WIFI);
    }

    public void changeNetImg()
    {
        boolean net_switch = getNetState();
        LogUtil.i(this, "ToolPanelTest", "net_switch=" + net_switch);
        switchImg(net_switch, NET);
    }

    /**
     * The flag is passed straight through, so the caller must use the inverted AUDIO convention
     * described in switchImg.
     */
    public void changeRingerImg(boolean normal)
    {
        switchImg(normal, AUDIO);
    }

    @Override
    public void onClick(View v)
    {
        // value is always true, so each ternary below reduces to the negation of the current
        // state.
        boolean value = true;
        Map<String, String> eventMap = new HashMap<String, String>();
        switch (v.getId())
        {
            case R.id.wifi:
                boolean wifi_switch = getWifiState();
                // The image flips before the system call, so the UI changes even if setWifiState
                // fails and shows its error toast.
                switchImg(!wifi_switch, WIFI);
                setWifiState(wifi_switch ? false : value);
                AnalysisUtil.event("cl_panel_wlan");
                break;
            case R.id.net:
                boolean net_switch = getNetState();
                switchImg(!net_switch, NET);
                setNetState(net_switch ? false : value);
                AnalysisUtil.event("cl_panel_data");
                break;
            case R.id.gps:
                notifyOpenGps();
                AnalysisUtil.event("cl_panel_gps");
                break;
            case R.id.audio:
                // Passing the current value to the inverted AUDIO case shows the look for the
                // state after the toggle.
                boolean audio_switch = getAudioState();
                switchImg(audio_switch, AUDIO);
                setAudioState(audio_switch ? false : value);
                AnalysisUtil.event("cl_panel_silence");
                break;
            case R.id.light:
                // Light image and camera change only with a flash present; the analytics event is
                // sent either way.
                if (mHasFlashLight)
                {
                    boolean light_switch = getLightState();
                    switchImg(light_switch, LIGHT);
                    if (light_switch)
                    {
                        lightOff();
                    }
                    else
                    {
                        lightOn();
                    }
                }
                AnalysisUtil.event("cl_panel_flashlight");
                break;
            case R.id.clock:
                notifyOpenClock();
                AnalysisUtil.event("cl_panel_alarm");
                break;
            case R.id.calculate:
                notifyOpenCalculate();
                AnalysisUtil.event("cl_panel_counter");
                break;
            case R.id.setting:
                notifyOpenSetting();
                AnalysisUtil.event("cl_panel_lockset");
                break;
        }
    }

    private void hideTwoImage()
    {
        if (mListener != null)
        {
            mListener.hideTwoImage();
        }
    }

    private void showTwoImage()
    {
        if (mListener != null)
        {
            mListener.showTwoImage();
        }
    }

    public void onCoverFadeChanged(float alpha)
    {
        if (mListener != null)
        {
            mListener.onCoverFadeChanged(alpha);
        }
    }

    /**
     * Converts a pixel distance to a slide time at the constant speed; for example, 500 px at 1.8
     * px/ms gives 277 ms.
     */
    private int getMoveDuration(int distance)
    {
        // Integer cast truncates; zero distance gives zero duration.
        int duration = (int)(distance / mMoveSpeed);
        LogUtil.i(this, "getMoveDuration", "distance = " + distance + ", duration = " + duration + ", mMoveSpeed = " + mMoveSpeed);
        return duration;
    }

    /**
     * Animates the panel from its current position to fully hidden at -mToolContentHeight.
     */
    public void startToolOutAnim()
    {
        mCurScroller = mToolLayoutScroller;
        // Remaining distance to hidden; with height 600 and scrollY -100 it is -500, ending at
        // -600.
        final int dy = -Math.abs(mToolContentHeight - Math.abs(mToolLayout.getScrollY()));
        mToolAnimating = true;
        int duration = getMoveDuration(Math.abs(dy));
        // Floor of 200 ms keeps short slides from snapping instantly.
        if (duration < 200)
        {
            duration = 200;
        }
        mCurScroller.startScroll(0, mToolLayout.getScrollY(), 0, dy, duration);
        mToolLayout.invalidate();
        mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_up);
        showTwoImage();
    }

    /**
     * Hides the panel at once without animation, with the same arrow and listener effects as the
     * animated version.
     */
    public void toolOut()
    {
        mToolLayout.scrollTo(0, -mToolContentHeight);
        mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_up);
        showTwoImage();
    }

    /**
     * Animates from the current position back to 0, fully in; no minimum duration is applied,
     * unlike startToolOutAnim.
     */
    public void startToolInAnim()
    {
        mCurScroller = mToolLayoutScroller;
        // From scrollY -600, dy is 600 and the scroll ends at 0.
        int dy = Math.abs(mToolLayout.getScrollY());
        mToolAnimating = true;
        mCurScroller.startScroll(0, mToolLayout.getScrollY(), 0, dy, getMoveDuration(dy));
        mToolLayout.invalidate();
        hideTwoImage();
        AnalysisUtil.event("cl_toolpanel");
    }

    /**
     * Raises a hidden panel by DELTA px as a hint when it is touched; from -600 it ends at -560
     * over 200 ms.
     */
    private void startToolOnTouch()
    {
        mCurScroller = mToolLayoutScroller;
        final int dy = DELTA;
        mToolAnimating = true;
        mCurScroller.startScroll(0, mToolLayout.getScrollY(), 0, dy, 200);
        mToolLayout.invalidate();
        hideTwoImage();
    }

    /**
     * Returns a peeking panel to fully hidden in 200 ms.
     */
    private void startToolTouchCancel()
    {
        mCurScroller = mToolLayoutScroller;
        LogUtil.i(tag, "√ getScrollY = " + mToolLayout.getScrollY() + " contentH = " + mToolContentHeight);
        // Distance still showing above hidden; scrollY -560 with height 600 gives 40, so the
        // scroll by -40 ends at -600.
        final int dy = mToolLayout.getScrollY() +  mToolContentHeight;
        mToolAnimating = true;
        mCurScroller.startScroll(0, mToolLayout.getScrollY(), 0, -dy, 200);
        mToolLayout.invalidate();
    }

    /**
     * Steps the shared scroller from the tool layout's scroll callback and snaps the panel exactly
     * onto an end position when it finishes.
     */
    class ToolLayoutScrollListener implements OnScrollListener
    {

        @Override
        public void onComputeScroll()
        {
            // Nothing runs until one of the start methods has assigned the scroller.
            if (mCurScroller != null)
            {
                if (mCurScroller.computeScrollOffset())
                {
                    if (mToolAnimating)
                    {
                        int currX = mCurScroller.getCurrX();
                        int currY = mCurScroller.getCurrY();

                        mToolLayout.scrollTo(currX, currY);
                        // Visible fraction; with height 600 and currY -150, alpha is 0.75.
                        mCoverAlpha = (float)(mToolContentHeight - Math.abs(currY)) / mToolContentHeight;
                        onCoverFadeChanged(mCoverAlpha);
                        mToolLayout.invalidate();
                    }

                }
                else
                {
                    // Runs once per animation because the flag is cleared here; the end position
                    // is then snapped exactly.
                    if (mToolAnimating)
                    {
                        mToolAnimating = false;
                        // Ending at hidden restores the time and text; ending at 0 needs only the
                        // exact position.
                        if (mCurScroller.getCurrY() == -mToolContentHeight)
                        {
                            showTwoImage();
                            mToolLayout.scrollTo(0, -mToolContentHeight);
                            mToolLayout.invalidate();
                        }
                        else if (mCurScroller.getCurrY() == 0)
                        {
                            mToolLayout.scrollTo(0, 0);
                            mToolLayout.invalidate();
                        }
                    }
                }
            }
        }

    }

    /**
     * 判断工具面板是否完全进入
     */
    public boolean isToolIn()
    {
        // Only exactly 0 counts as in; any partly slid position reports false.
        boolean b = false;
        int toolLayoutScrollY = mToolLayout.getScrollY();
        if (toolLayoutScrollY == 0)
            b = true;
        LogUtil.i(this, "isToolIn", "b=" + b + ", mToolLayout.getScrollY() = " + mToolLayout.getScrollY());
        return b;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    /**
     * Callbacks through which the panel launches other screens and keeps the surrounding lock
     * screen in step with its position.
     */
    public interface SlToolPannelListener
    {
        /**
         * 启动定位
         */
        void openGps();

        /**
         * 启动时钟
         */
        void openClock();

        /**
         * 启动计算器
         */
        void openCalculate();

        /**
         * 启动设置
         */
        void openSetting();

        /**
         * 显示时间和文字
         */
        void showTwoImage();

        /**
         * 隐藏时间和文字
         */
        void hideTwoImage();

        /**
         * 面板滑入
         */
        void pannelIn();

        /**
         * 面板滑出
         */
        void pannelOut();

        /**
         * 按住箭头
         */
        void onTouchArrow();

        /**
         * 遮罩透明度变化
         */
        void onCoverFadeChanged(float f);
    }

    /**
     * Drives the panel from drag gestures: down records the start and may peek a hidden panel,
     * move tracks the finger, and up or cancel settles the panel via finishToolArrowOnTouch.
     */
    private View.OnTouchListener mToolArrowOnTouchListener = new View.OnTouchListener()
    {
        // Peek distance that a hidden panel holds until the upward drag exceeds it; reset to 40 on
        // every down.
        private int delta;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean result = false;
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Notified on each touch down, before any position change.
                    notifyTouchArrow();
                    LogUtil.i("SlToolPalelView", "ACTION_DOWN");
                    mLastY = (int)event.getRawY();
                    // Saved so the whole gesture is judged by the state at its start even as the
                    // panel moves.
                    mCurrToolIn = isToolIn();
                    result = true;
                    delta = 40;
                    // A hidden panel peeks up so the user sees it can be dragged.
                    if (!mCurrToolIn)
                    {
                      startToolOnTouch();
                    }
                    // The hint toast is posted after the long-press timeout; the handler calls the
                    // Runnable's run on its own looper thread, and the Thread object itself is not
                    // started.
                    if (!isToolIn()) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showSlCustomToast((Activity)getContext(), R.string.tool_arrow_on_touch_notice);
                            }
                        });
                        toolArrowOnTouchFirstPointRawY = event.getRawY();
                        // removeCallbacksAndMessages in ACTION_MOVE cancels this once the finger
                        // rises at least 30 px.
                        toolArrowToasthandler.postDelayed(thread, ViewConfiguration.getLongPressTimeout());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving up 30 px or more from the down point counts as a real drag, so the
                    // hint is dropped.
                    if (!isToolIn()) {
                        float nowPointRawY = event.getRawY();
                        if (nowPointRawY - toolArrowOnTouchFirstPointRawY <= -30) {
                            toolArrowToasthandler.removeCallbacksAndMessages(null);
                        }
                    }
                    LogUtil.i("SlToolPalelView", "ACTION_MOVE");
                    mCurrentY = (int)event.getRawY();

                    // Total drag since down in raw screen coordinates, not the step since the last
                    // move.
                    mDelY = mCurrentY - mLastY;
                    // Panel started fully in: only downward drags pull it out, and upward ones
                    // keep it pinned at 0.
                    if (mCurrToolIn)
                    {
                        if (mDelY >=0)
                        {
                            if (Math.abs(mDelY) < mToolContentHeight)
                            {
                                // The panel follows the finger; a 200 px drag down gives scrollY
                                // -200.
                                mToolLayout.scrollTo(0, -Math.abs(mDelY));
                                hideTwoImage();
                            }
                            else
                            {
                                // Dragged past the full height, the panel is clamped at hidden and
                                // the time and text return.
                                mToolLayout.scrollTo(0, -mToolContentHeight);

                                showTwoImage();
                                mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_up);
                            }
                            mCoverAlpha = (float)(mToolContentHeight - Math.abs(mToolLayout.getScrollY())) / mToolContentHeight;
                        }
                        else  //mDelY <0  未滑动前切换为进入的
                        {
                            // Upward drag from fully in holds the panel fully in with a fully
                            // opaque cover.
                            mToolLayout.scrollTo(0, 0);
                            mCoverAlpha = 1.0f;
                        }
                    }
                    else if (mDelY < 0)
                    {
                        // Panel started out and the finger moves up: it rises with the finger only
                        // after passing the peek delta.
                        LogUtil.i("SlToolPalelView", "ACTION_MOVE delta = " + delta + " mDelY = " + mDelY );
                        // With height 600 and a 300 px drag up, scrollY becomes -300; a drag of
                        // 600 or more clamps at 0 and flips the arrow.
                        if (delta < Math.abs(mDelY))
                        {
                            if (Math.abs(mDelY) < mToolContentHeight)
                            {
                                mToolLayout.scrollTo(0, -mToolContentHeight + Math.abs(mDelY));
                            }
                            else
                            {
                                mToolLayout.scrollTo(0, 0);
                                mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_down);
                            }
                        }
                        else  //|mDelY| <= delta
                        {
                            // Small drags hold the peek position of height minus 40.
                            mToolLayout.scrollTo(0, -mToolContentHeight + delta);
                        }
                        hideTwoImage();
                        mCoverAlpha = (float)(mToolContentHeight - Math.abs(mToolLayout.getScrollY())) / mToolContentHeight;
                    }
                    else
                    {  //未滑动前切换为滑出的
                        LogUtil.i("SlToolPalelView", "ACTION_MOVE delta = " + delta + " mDelY = " + mDelY );
                        // A downward drag of exactly delta px drops the peek back to hidden.
                        if (mDelY > 0 && mDelY == delta)
                        {
                            startToolTouchCancel();
                            showTwoImage();
                        }
                    }
                    onCoverFadeChanged(mCoverAlpha);
                    break;
                // Cancel is handled like a release, so an interrupted gesture still settles at an
                // end position.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    finishToolArrowOnTouch(event);
                    break;
            }
            return result;
        }
    };

    /**
     * Decides on release whether the panel ends in or out, using its position at release and the
     * total drag.
     */
    private void finishToolArrowOnTouch(MotionEvent event)
    {
        mCurrentY = (int)event.getRawY();
        mDelY = mCurrentY - mLastY;
        LogUtil.i("SlToolPalelView", "ACTION_UP mDelY = " + mDelY);
        LogUtil.i("SlToolPalelView", "ACTION_UP isToolIn() = " + isToolIn());
        // Uses the live position rather than mCurrToolIn, so a panel dragged all the way up during
        // the gesture is judged as in.
        if (isToolIn())
        {
            if (mDelY > 0)
            {
                // With height 600, a downward drag over 240 px slides the panel out; a shorter one
                // springs back in.
                if (Math.abs(mDelY) > mToolContentHeight * TOOL_PANEL_MOVE_HEIGHT)
                {
                        if (Math.abs(mDelY) < mToolContentHeight && Math.abs(mDelY) < mToolContentHeight)
                        {
                            startToolOutAnim();
                        }
                        mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_up);
                }
                else
                {
                    startToolInAnim();
                    mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_down);
                }
            }
            else
            {

                startToolInAnim();
                mCoverAlpha = 1.0f;
                mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_down);
            }
        }
        else
        {
            // Panel not fully in: an upward drag over 0.4 of the height slides it in, anything
            // shorter falls back out.
            if (mDelY < 0)
            {
                if (Math.abs(mDelY) > mToolContentHeight * TOOL_PANEL_MOVE_HEIGHT)
                {
                    if (Math.abs(mDelY) < mToolContentHeight)
                    {
                        startToolInAnim();
                    }
                    mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_down);
                }
                else
                {
                    startToolOutAnim();
                        mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_up);
                }
            }
            else 
            { 
                // Both calls restart the shared scroller toward hidden; the second sets a fixed
                // 200 ms and replaces the first animation.
                startToolOutAnim();
                if (!isToolIn())
                {
                  startToolTouchCancel();
                }
                mCoverAlpha = 0.0f;
                mToolArrowImg.setImageResource(R.drawable.sl_unlocker_pull_up);
            }
        }
        onCoverFadeChanged(mCoverAlpha);
    }

    /**
     * Reports pannelIn or pannelOut when this view's own scroll reaches 0 or -mToolContentHeight;
     * the slide code above scrolls mToolLayout, not this view.
     */
    @Override
    public void scrollTo(int x, int y)
    {
        super.scrollTo(x, y);
        // Only exact end positions notify the listener; intermediate scrolls only log.
        if (y == 0)
        {
            if (mListener != null)
            {
                mListener.pannelIn();
            }
        }
        else if (y == -mToolContentHeight)
        {
            if (mListener != null)
            {
                mListener.pannelOut();

            }

        }
        LogUtil.i(tag, "x = " + x + " y = " + y + " mToolContentHeight = " + mToolContentHeight);
    }

}
