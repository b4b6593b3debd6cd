/*
 * Runs a background service that keeps a custom lock screen in step with the device. It turns off
 * the system keyguard, watches screen, home-key and recent-apps events, and relaunches the lock
 * activity when the user leaves it. Callers use static helpers that either pass a command number
 * to the running instance or start the service with that number in an intent, which onStartCommand
 * sends through the same switch. The locker state (unlocked, locked, halted) is set by commands
 * and decides whether key presses start a Handler-driven relock loop. Once initDirector has run,
 * Director surface callbacks choose the lock screen content and load it on the GL thread.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.ixdetro.analysis.AnalysisVisit;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.Native;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.wiyun.engine.nodes.Director;

import java.io.File;

import org.litepal.R;

public class SlService extends Service implements Director.IDirectorLifecycleListener {

	/**
	 * Set in onCreate and cleared at the end of onDestroy; the static helpers treat null as
	 * "service not running" and otherwise call the instance directly.
	 */
	private static SlService sInstance;

	private static final String ACTION_EXECUTE_COMMAND = "com.ixdetro.picasso.action.EXECUTE_COMMAND";
	private static final String ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED = "android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED";
	private static final String EXTRA_KEY_COMMAND = "command";

	/**
	 * Overwritten by the static block when the class loads, so engineLoad reports the result of
	 * Native.loadLibraries rather than this initial true.
	 */
	private static boolean FLAG_LIBLOAD = true;
	static {
		FLAG_LIBLOAD = Native.loadLibraries();
	}

	/**
	 * Command codes travel as the int extra EXTRA_KEY_COMMAND; 0 matches no case in
	 * executeCommand(int), so sending it only starts the service.
	 */
	private static final int CMD_UNKNOWN = 0;
	private static final int CMD_ON_LOCKER_UNLOCKED = 1;
	private static final int CMD_ON_LOCKER_LOCKED = 2;
	private static final int CMD_ON_LOCKER_HALTED = 3;
	private static final int CMD_ON_LOCKER_ENABLED = 4;
	private static final int CMD_ON_LOCKER_DISABLED = 5;
	private static final int CMD_ON_HOME_PRESSED = 6;
	private static final int CMD_ON_RECENT_APPS_PRESSED = 7;
	private static final int CMD_ON_USER_PRESENT = 8;
	private static final int CMD_ON_CALL_STATE_CHANGED = 9;
	private static final int CMD_ON_BOOT_COMPLETED = 10;
	private static final int CMD_ON_MEDIA_MOUNTED = 11;
	private static final int CMD_START_RELOCKING = 12;
	private static final int CMD_STOP_RELOCKING = 13;
	private static final int CMD_ENABLE_STATUS_BAR = 14;
	private static final int CMD_DISABLE_STATUS_BAR = 15;
	private static final int CMD_NEED_CHECK_TEXTURE = 16;
	private static final int CMD_FIRST_SURFACE_CHANGED = 17;
	private static final int CMD_REFRESH_AUTO_CHANGE_DATA = 18;

	/**
	 * Public values of mLockerStatus, also returned by getLockerStatus.
	 */
	public static final int LOCKER_UNLOCKED = 0;
	public static final int LOCKER_LOCKED = 1;
	public static final int LOCKER_HALTED = 2;

	/**
	 * MSG_RELOCK_SCREEN repeats every RELOCK_INTERVAL while relocking is active; MSG_LOCK_SCREEN
	 * is a single lock posted after the screen turns off.
	 */
	private static final int MSG_RELOCK_SCREEN = 1;
	private static final int MSG_LOCK_SCREEN = 2;

	private static final String TAG = SlService.class.getSimpleName();

	/**
	 * Five seconds, in milliseconds, between relock attempts.
	 */
	private static final long RELOCK_INTERVAL = 5 * 1000;

	private Director mDirector;
	private KeyguardManager mKM;
	private KeyguardManager.KeyguardLock mLock;
	private int mLockerStatus = LOCKER_UNLOCKED;
	/**
	 * Only read in onLockerDisabled, and nothing in this class assigns it again, so disabling the
	 * locker always re-enables the system keyguard.
	 */
	private boolean mReenableOnDestory = true;
	/**
	 * Guards startRelocking so only one relock loop is scheduled; the MSG_RELOCK_SCREEN handler
	 * ends the loop once it is false.
	 */
	private boolean mRelocking = false;
	/**
	 * Passed to the Director on the next onSurfaceChanged and then cleared, so each request
	 * applies to one surface change.
	 */
	private boolean mNeedCheckTexture = false;
	private SlStatusBarHelper mStatusBarHelper;
	/**
	 * Screen on/off timestamps are compared in onScreenOn to tell whether the screen came back
	 * within the lock delay.
	 */
	private long mScreenOnTime = 0;
	private long mScreenOffTime = 0;
	/**
	 * While true, the next onSurfaceChanged re-reads the content path and may reload it.
	 */
	private boolean mFirstSurfaceChanged = true;
	/**
	 * Directory of the content currently loaded; compared with getCurAslPath so unchanged content
	 * is not loaded again.
	 */
	private String mAslPath = Const.Dir.SL_DEFAULT_FILE;
	private KeyValueDbAdapter mKvDb;

	public static SlService getInstance() {
		return sInstance;
	}

	public static boolean engineLoad() {
		return FLAG_LIBLOAD;
	}

	/**
	 * Starts the service only if it is not running, sending CMD_UNKNOWN so no command runs.
	 */
	public static void initSlService(Context ctx) {
		if (sInstance == null) {
			Intent intent = new Intent(ctx, SlService.class);
			intent.setAction(ACTION_EXECUTE_COMMAND);
			intent.putExtra(EXTRA_KEY_COMMAND, CMD_UNKNOWN);
			ctx.startService(intent);
		}
	}

	public static void start(Context ctx) {

		ctx.startService(new Intent(ctx, SlService.class));
	}

	public static void stop(Context ctx) {

		ctx.stopService(new Intent(ctx, SlService.class));
	}

	/**
	 * Returns true without binding when the service already runs; because onBind returns null,
	 * Android will not deliver a binder to the connection.
	 */
	public static boolean bind(Context ctx, ServiceConnection conn) {
		boolean res = true;
		if (sInstance == null) {
			Intent intent = new Intent(ctx, SlService.class);
			res = ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}

		return res;
	}

	public static int getLockerStatus() {
		return (sInstance == null) ? LOCKER_UNLOCKED : sInstance.mLockerStatus;
	}

	/**
	 * When the service runs, the command executes at once on the caller's thread; otherwise it is
	 * carried in the start intent and runs later in onStartCommand, after onCreate.
	 */
	public static void executeCommand(Context ctx, int cmd) {
		if (sInstance == null) {
			Intent intent = new Intent(ctx, SlService.class);
			intent.setAction(ACTION_EXECUTE_COMMAND);
			intent.putExtra(EXTRA_KEY_COMMAND, cmd);
			ctx.startService(intent);
			LogUtil.i( "SlService","start sl service");
		} else {

			sInstance.executeCommand(cmd);
		}
	}

	public static void onLockerUnlocked(Context ctx) {
		executeCommand(ctx, CMD_ON_LOCKER_UNLOCKED);
	}

	public static void onLockerLocked(Context ctx) {
		executeCommand(ctx, CMD_ON_LOCKER_LOCKED);
	}

	public static void onLockerHalted(Context ctx) {
		executeCommand(ctx, CMD_ON_LOCKER_HALTED);
	}

	public static void onLockerEnabled(Context ctx) {
		executeCommand(ctx, CMD_ON_LOCKER_ENABLED);
	}

	public static void onLockerDisabled(Context ctx) {
		executeCommand(ctx, CMD_ON_LOCKER_DISABLED);
	}

	public static void onHomePressed(Context ctx) {
		executeCommand(ctx, CMD_ON_HOME_PRESSED);
	}

	public static void onRecentAppsPressed(Context ctx) {
		executeCommand(ctx, CMD_ON_RECENT_APPS_PRESSED);
	}

	public static void onUserPresent(Context ctx) {
		executeCommand(ctx, CMD_ON_USER_PRESENT);
	}

	/**
	 * The state argument is not forwarded; only the command code is sent.
	 */
	public static void onCallStateChanged(Context ctx, int state) {
		executeCommand(ctx, CMD_ON_CALL_STATE_CHANGED);
	}

	public static void onBootCompleted(Context ctx) {
		executeCommand(ctx, CMD_ON_BOOT_COMPLETED);
	}

	public static void onMediaMounted(Context ctx) {
		executeCommand(ctx, CMD_ON_MEDIA_MOUNTED);
	}

	public static void startRelocking(Context ctx) {
		executeCommand(ctx, CMD_START_RELOCKING);
	}

	public static void stopRelocking(Context ctx) {
		executeCommand(ctx, CMD_STOP_RELOCKING);
	}

	public static void enableStatusBar(Context ctx) {
		executeCommand(ctx, CMD_ENABLE_STATUS_BAR);
	}

	public static void disableStatusBar(Context ctx) {
		executeCommand(ctx, CMD_DISABLE_STATUS_BAR);
	}

	public static void needCheckTexture(Context ctx) {
		executeCommand(ctx, CMD_NEED_CHECK_TEXTURE);
	}

	public static void setFirstSurfaceChanged(Context ctx) {
		executeCommand(ctx, CMD_FIRST_SURFACE_CHANGED);
	}

	/**
	 * Does nothing while the service is not running.
	 */
	public static void setNotificationState(boolean notificationState) {
		if (null != sInstance)
			sInstance.setForegroundNotification(notificationState);
	}

	public SlService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Assigned first so static helpers called during creation reach this instance instead of
		// starting the service again.
		sInstance = this;
		LogUtil.i( "SlService", "start sl service end");
		super.onCreate();

		LogUtil.i(this, "onCreate");

		// Must come before any surface callback, because getCurAslPath reads mKvDb.
		initDb();
		mStatusBarHelper = new SlStatusBarHelper(this);

		// Shows the foreground notification only if the preferences allow it; see
		// setForegroundNotification.
		setForegroundNotification(SlPrefs.isNotificationEnabled(this));

		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
		filter.setPriority(1000);
		// Registered here and unregistered in onDestroy, so the two must stay paired.
		registerReceiver(mReceiver, filter);

		// Needed by the keyguard methods; commands arrive through onStartCommand, which Android
		// calls only after onCreate returns.
		mKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

	}

	/**
	 * Sets up the shared Director once, with a 480x800 base size, and registers this service as
	 * its lifecycle listener so the surface callbacks below are delivered; returns whether a
	 * Director is held.
	 */
	public boolean initDirector() {
		if (null == mDirector) {
			mDirector = Director.getInstance();
			mDirector.attachContext(this);
			mDirector.setScaleMode(1);
			mDirector.setBaseSize(480, 800);
			mDirector.setDisplayFPS(Const.PARAMS.DEBUG);
			mDirector.setDisplayVersion(Const.PARAMS.DEBUG);
			mDirector.addLifecycleListener(this);
		}
		return mDirector == null ? false : true;
	}

	public Director getDirector() {
		return mDirector;
	}

	/**
	 * Ends the engine and drops the reference, so updateLwp and onLockerLocked/onLockerHalted skip
	 * it afterwards.
	 */
	public void destoryDirector() {
		if (mDirector != null) {
			mDirector.end();
			mDirector = null;
		}
	}

	/**
	 * Finishes whichever of the two lock activities currently has an instance.
	 */
	public void destoryLockActivity() {
		if (SlActivity.getInstance() != null) {
			SlActivity.getInstance().finish();
		}
		if (SlStaticActivity.getInstance() != null) {
			SlStaticActivity.getInstance().finish();
		}
	}

	public void initDb() {
		mKvDb = KeyValueDbAdapter.getInstance();
	}

	@Override
	public void onDestroy() {
		LogUtil.i(this, "onDestroy");

		// Teardown removes the notification and receiver first, then ends the Director, closes
		// lock activities, and clears sInstance last so later static calls start a new service.
		stopForeground(true);

		unregisterReceiver(mReceiver);

		super.onDestroy();

		destoryDirector();
		destoryLockActivity();

		sInstance = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when Android restarts the sticky service after killing it, so the
		// command is read only when present.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && ACTION_EXECUTE_COMMAND.equals(action)) {
				int cmd = intent.getIntExtra(EXTRA_KEY_COMMAND, CMD_UNKNOWN);
				executeCommand(cmd);
			}
		}

		LogUtil.i(TAG, "onStartCommand");
		if (sInstance == null) {
			sInstance = this;
		}

		// Each start re-applies the notification preference.
		setForegroundNotification(SlPrefs.isNotificationEnabled(this));

		// Asks Android to recreate the service after it is killed.
		return START_STICKY;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setForegroundNotification(boolean foreground) {
		LogUtil.i(TAG, "setForeground flag = " + foreground + " lockerEnable = " + SlPrefs.isLockerEnabled(this)
				+ " NotificationEnabled = " + SlPrefs.isNotificationEnabled(this));

		try {
			if (foreground) {
				if (SlPrefs.isLockerEnabled(this) && SlPrefs.isNotificationEnabled(this)) {
					startForeground(0x7b, getForegroundNotification(this));
				}
			} else {
				stopForeground(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}

	/**
	 * The icon, title, text and tap intent are set only on Jelly Bean MR2 and later, so older
	 * releases get a notification with only minimum priority. FLAG_UPDATE_CURRENT makes the
	 * settings intent keep the extra from=notification.
	 */
	public static Notification getForegroundNotification(Context ctx) {
		String ticker = ctx.getResources().getString(R.string.app_name);
		String title = ctx.getResources().getString(com.ij.tuwwu.R.string.sl_notification_title);
        String content = ctx.getResources().getString(com.ij.tuwwu.R.string.sl_notification_content);
		Intent slSettingIntent = new Intent(ctx, SlSettingActivity.class);

		slSettingIntent.putExtra("from", "notification");
        PendingIntent slSettingPendingIntent = PendingIntent.getActivity(ctx, 101, slSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		if (VerUtil.sdkSupport(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
			builder.setSmallIcon(com.ij.tuwwu.R.drawable.ic_launcher);
			builder.setContentIntent(slSettingPendingIntent);
			builder.setTicker(ticker);
			builder.setContentTitle(title);
			builder.setContentText(content);
		}
		builder.setPriority(Notification.PRIORITY_MIN);
		Notification notify = builder.build();
		// Plain assignment replaces every flag the builder set with FLAG_FOREGROUND_SERVICE alone.
		notify.flags = Notification.FLAG_FOREGROUND_SERVICE;
		return notify;
	}

	private void disableStatusBar() {
		mStatusBarHelper.disableStatusBar();
	}

	private void enableStatusBar() {
		mStatusBarHelper.enableStatusBar();
	}

	/**
	 * Codes with no case, such as CMD_UNKNOWN, are ignored.
	 */
	private void executeCommand(int cmd) {
		switch (cmd) {
		case CMD_ON_LOCKER_UNLOCKED:
			onLockerUnlocked();
			break;
		case CMD_ON_LOCKER_LOCKED:
			onLockerLocked();
			break;
		case CMD_ON_LOCKER_HALTED:
			onLockerHalted();
			break;
		case CMD_ON_LOCKER_ENABLED:
			onLockerEnabled();
			break;
		case CMD_ON_LOCKER_DISABLED:
			onLockerDisabled();
			break;
		case CMD_ON_HOME_PRESSED:
			onHomePressed();
			break;
		case CMD_ON_RECENT_APPS_PRESSED:
			onRecentAppsPressed();
			break;
		case CMD_ON_USER_PRESENT:
			onUserPresent();
			break;
		case CMD_ON_CALL_STATE_CHANGED:
			onCallStateChanged();
			break;
		case CMD_ON_BOOT_COMPLETED:
			onBootCompleted();
			break;
		case CMD_ON_MEDIA_MOUNTED:
			onMediaMounted();
			break;
		case CMD_START_RELOCKING:
			startRelocking();
			break;
		case CMD_STOP_RELOCKING:
			stopRelocking();
			break;
		case CMD_ENABLE_STATUS_BAR:
			enableStatusBar();
			break;
		case CMD_DISABLE_STATUS_BAR:
			disableStatusBar();
			break;
		case CMD_NEED_CHECK_TEXTURE:
			needCheckTexture();
			break;
		case CMD_FIRST_SURFACE_CHANGED:
			setFirstSurfaceChanged();
			break;
		}
	}

	private void initKeyguardLock() {
		try {
            // The previous lock is re-enabled before it is replaced; if creating the new one
            // fails, the exception is swallowed and the keyguard stays enabled.
            if(null != mLock){
                mLock.reenableKeyguard();
            }
			mLock = mKM.newKeyguardLock(TAG);
			mLock.disableKeyguard();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void redisableSystemKeyguard() {
		// Re-enables and then disables, so the disable is applied again from a fresh state.
		reenableSystemKeyguard();
		disableSystemKeyguard();
	}

	private void disableSystemKeyguard() {
		try {
			// Skipped until initKeyguardLock has created mLock, and while the keyguard is in
			// restricted input mode.
			if (mLock != null && !mKM.inKeyguardRestrictedInputMode()) {
                mLock.disableKeyguard();
				LogUtil.e(this, "disableSystemKeyguard", "mLock="+mLock);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}

	private void reenableSystemKeyguard() {
		try {
			if (mLock != null && !mKM.inKeyguardRestrictedInputMode()) {
                mLock.reenableKeyguard();
				LogUtil.e(this, "reenableSystemKeyguard", "mLock="+mLock);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}

	private void onLockerUnlocked() {
		mLockerStatus = LOCKER_UNLOCKED;
		// Once the locker is unlocked, no relock loop should keep running.
		stopRelocking();
	}

	private void onLockerLocked() {
		mLockerStatus = LOCKER_LOCKED;
		// The lock screen is showing, so relocking stops and rendering resumes.
		stopRelocking();
		if (mDirector != null) {
			mDirector.resume();
		}
	}

	private void onLockerHalted() {
		// Only a locked locker becomes halted; an unlocked one stays unlocked, so later key
		// presses do not relock it.
		if (mLockerStatus == LOCKER_LOCKED) {
			mLockerStatus = LOCKER_HALTED;
		}

		if (mDirector != null) {
			mDirector.pause();
		}
	}

	private void onLockerEnabled() {
		// Enabling the locker creates a new keyguard lock and disables the system keyguard.
		initKeyguardLock();
	}

	private void onLockerDisabled() {
		if (mReenableOnDestory) {
			reenableSystemKeyguard();
		}
	}

	/**
	 * 按下Home按钮
	 */
	private void onHomePressed() {
		LogUtil.e(this, "onHomePressed", "mLockerStatus=" + mLockerStatus+" isMyDefaultLauncher = "+CtxUtil.isMyDefaultLauncher(this));
		// Relocks while the locker is locked or halted, but not when this app is the default
		// launcher.
		if (mLockerStatus != LOCKER_UNLOCKED&&!CtxUtil.isMyDefaultLauncher(this)) {
			startRelocking();
		}
	}

	/**
	 * 按下历史记录按钮
	 */
	private void onRecentAppsPressed() {

		LogUtil.d(this, "onRecentAppsPressed", "mLockerStatus=" + mLockerStatus);
		// Recent-apps presses relock only from the halted state, unlike the home key, which also
		// acts while locked.
		if (mLockerStatus == LOCKER_HALTED) {
			startRelocking();
		}
	}

	private void onUserPresent() {

		LogUtil.d(this, "onUserPresent", "mLockerStatus=" + mLockerStatus);

	}

	private void onCallStateChanged() {

		LogUtil.d(this, "onCallStateChanged", "mLockerStatus=" + mLockerStatus);

	}

	private void onBootCompleted() {
		LogUtil.d(this, "onBootCompleted", "mLockerStatus=" + mLockerStatus);

		// Starts relocking whatever the status is; the first relock happens at once, but the loop
		// continues only if the state is halted.
		startRelocking();
	}

	private void onMediaMounted() {
		LogUtil.d(this, "onMediaMounted", "mLockerStatus=" + mLockerStatus);
	}

	/**
	 * 按下电源，屏幕重新点亮
	 */
	private void onScreenOn() {
		LogUtil.d(this, "onScreenOn", "mLockerStatus=" + mLockerStatus);
		// Example: with a 5000 ms delay, screen off at t=0 and on at t=3000 gives 3000 < 5000, so
		// the pending lock is cancelled; at t=6000 the delayed lock has already fired.
		mScreenOnTime = System.currentTimeMillis();
		if (mScreenOnTime - mScreenOffTime < SlPrefs.getDelayLock(this)) {
			LogUtil.i(this, "onScreenOn", "do not lock screen in lock delay");
			mHandler.removeMessages(MSG_LOCK_SCREEN);
		} else {
			LogUtil.i(this, "onScreenOn", "will lock screen immediately");
		}
	}

	/**
	 * 按下电源，屏幕关闭
	 */
	private void onScreenOff() {
		LogUtil.e(this, "onScreenOff", "mLockerStatus=" + mLockerStatus);
		mScreenOffTime = System.currentTimeMillis();

		// No delayed lock is queued while already locked.
		if (mLockerStatus != LOCKER_LOCKED) {
			mHandler.sendEmptyMessageDelayed(MSG_LOCK_SCREEN, SlPrefs.getDelayLock(this));

		}
		// Plain assignment, so a false result also clears a reload requested earlier by
		// onSurfaceCreated or CMD_FIRST_SURFACE_CHANGED.
		mFirstSurfaceChanged=autoChange();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RELOCK_SCREEN:
				// The loop ends without re-posting when relocking was stopped or the state is no
				// longer halted, and also when the locker has been disabled.
				if (!mRelocking) {
					return;
				}
				if (mLockerStatus != LOCKER_HALTED) {
					return;
				}
				if (SlPrefs.isLockerEnabled(SlService.this)) {
					SlLockActivity.relock(SlService.this);
					mHandler.sendEmptyMessageDelayed(MSG_RELOCK_SCREEN, RELOCK_INTERVAL);
				}
				break;
			case MSG_LOCK_SCREEN:
				LogUtil.i(this, "handleMessage", "MSG_LOCK_SCREEN");
				if (SlPrefs.isLockerEnabled(SlService.this)) {
					// A single lock after the screen-off delay; it does not repeat.
					SlLockActivity.relock(SlService.this);
				}
				break;
			}
		}
	};

	private void startRelocking() {
		LogUtil.d(this, "startRelocking", "mRelocking=" + mRelocking);
		// Repeated calls while a loop is active do nothing. The first call closes system dialogs,
		// relaunches the lock screen right away and schedules the first check.
		if (!mRelocking) {
			CtxUtil.closeSystemDialog(this);
			SlLockActivity.relock(this);
			mRelocking = true;
			mHandler.sendEmptyMessageDelayed(MSG_RELOCK_SCREEN, RELOCK_INTERVAL);
		}
	}

	private void stopRelocking() {
		LogUtil.d(this, "stopRelocking");
		// Always clears the flag and removes any queued relock, even if no loop was running.
		mRelocking = false;
		mHandler.removeMessages(MSG_RELOCK_SCREEN);
	}

	private void needCheckTexture() {
		mNeedCheckTexture = true;
	}

	private void setFirstSurfaceChanged() {
		mFirstSurfaceChanged = true;
	}

	public String getCurAslPath() {
        LogUtil.i(TAG, "getCurAslPath type = "+SlPrefs.getApplyType(SlService.this));
		// Apply type 1 selects the fixed static-background path; any other type reads the dynamic
		// path from the key-value store, which may be null.
		return SlPrefs.getApplyType(SlService.this)== 1?
				Const.Dir.SL_STATIC_BG_DIR+File.separator+"sl_static":
				mKvDb.getString(this, "sl_dynamic_path");
	}

	/**
	 * Returns true when auto-change is on and either frequency 0 is set or the interval since the
	 * stored time has passed. Frequencies 1, 2 and 3 mean 12 hours (43,200,000 ms), 24 hours and 7
	 * days (604,800,000 ms, still within int range). Any other value leaves the interval at 0.
	 * Example: frequency 1, stored time T, now T+13h gives true.
	 */
	private boolean autoChange() {
		if (SlPrefs.getAutoChange(this)) {
			long curTime = System.currentTimeMillis();
			long autoChangeTime= SlPrefs.getAutoChangeTime(this);
			int autoChangeFrequency= SlPrefs.getAutoChangeFrequency(this);
			long refreshTime = 0;
			switch (autoChangeFrequency) {
			case 0:
				return true;
			case 1:
				refreshTime = 1000 * 60 * 60 * 12;
				break;
			case 2:
				refreshTime = 1000 * 60 * 60 * 24;
				break;
			case 3:
				refreshTime = 1000 * 60 * 60 * 24 * 7;
				break;

			}
			 if (curTime > autoChangeTime+ refreshTime) {
				return true;

			}
		}
		return false;
	}

	private void runLwp(String path) {

		LogUtil.i(this, "runLwp", "current=" + mAslPath + ", target=" + path);

		// Without mounted external storage, the default content is loaded with a true final flag,
		// which only the default loads pass.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			LogUtil.w(this, "runLwp", "sdcard has not mounted!");
			showDefaultToast();
			mAslPath = Const.Dir.SL_DEFAULT_FILE;
			Native.runLwp(mAslPath, "main", true);
			return;
		}

		File res = null;
		if (path != null && path.length() > 0) {
			// A content directory must contain adklwp.lwp; an empty or null path skips the file
			// check and falls back to the default.
			res = new File(path, "adklwp.lwp");
		}

		if (res != null && res.exists()) {

			// Stores the directory, not the file, because that is the form getCurAslPath returns
			// and onSurfaceChanged compares.
			mAslPath = path;
            LogUtil.i(this, "runLwp", "lwpFile=" + res.getAbsolutePath());
            Native.runLwp(res.getAbsolutePath(), "main", false);
		} else {
			LogUtil.w(this, "runLwp",
					(res != null ? res.getAbsolutePath() + " not exists!" : "has not set any screen locker!"));
			showDefaultToast();
			mAslPath = Const.Dir.SL_DEFAULT_FILE;
			Native.runLwp(mAslPath, "main", true);
		}
	}

	private void showDefaultToast() {
		// Posted to the main looper because runLwp runs on the GL thread, where a toast cannot be
		// shown.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				ToastUtil.showLongTimeToast(getApplicationContext(), com.ij.tuwwu.R.string.sl_res_notfound);

			}
		});
	}

	/**
	 * Queues runLwp on the GL thread, so mAslPath changes later, not on return; nothing happens
	 * without a Director.
	 */
	public void updateLwp(final String path) {
		if (mDirector != null) {
			mDirector.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					runLwp(path);
				}
			});
		}
	}

	@Override
	public void onSurfaceCreated() {
		LogUtil.d(this, "onSurfaceCreated");

		// A new surface asks for a texture check and a content re-check on the next size change.
		mNeedCheckTexture = true;
		mFirstSurfaceChanged = true;
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		LogUtil.e(this, "onSurfaceChanged", "mFirstSurfaceChanged=" + mFirstSurfaceChanged);
		if (mDirector != null) {
			// The texture flag is passed and then cleared only when a Director exists; otherwise
			// the request waits for a later change.
			mDirector.setNeedCheckTexture(mNeedCheckTexture);
			mNeedCheckTexture = false;
		}
		if (mFirstSurfaceChanged) {
			String path = getCurAslPath();
			// Content reloads only when the path differs from the loaded one; a null path always
			// leads to runLwp(null), which loads the default.
			if (path != null) {
				if (!path.equals(mAslPath)) {
					updateLwp(path);
				}
			} else {

				updateLwp(null);
			}
			mFirstSurfaceChanged = false;
		}
	}

	/**
	 * Applies the same path check as onSurfaceChanged but ignores mFirstSurfaceChanged, so it can
	 * be called at any time; all failures are logged.
	 */
	public void updateSl() {
		LogUtil.i(TAG, "updateSl mFirstSurfaceChanged ＝ " + mFirstSurfaceChanged);
		try {
			String path = getCurAslPath();
			if (path != null) {
				if (!path.equals(mAslPath)) {
					updateLwp(path);
				}
			} else {

				updateLwp(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}

	@Override
	public void onSurfaceDestroyed() {
		LogUtil.d(this, "onSurfaceDestroyed");
	}

	@Override
	public void onDirectorResumed() {
		LogUtil.d(this, "onDirectorResumed");

        // The heartbeat is sent only when the dynamic (non-static) apply type is active.
        if (SlPrefs.getApplyType(this)!=1){
            AnalysisUtil.sendHeartVisit(this, AnalysisVisit.HeartType.ScreenLockerDynamic,"sl_key_heart_day");
        }
	}

	@Override
	public void onDirectorPaused() {
		LogUtil.d(this, "onDirectorPaused");

	}

	@Override
	public void onDirectorEnded() {
		LogUtil.d(this, "onDirectorEnded");
	}

	@Override
	public void onDirectorScreenCaptured(String path) {
		LogUtil.d(this, "onDirectorScreenCaptured", "path=" + path);

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			// All events are ignored while the locker is disabled in the preferences.
			if (!SlPrefs.isLockerEnabled(ctx)) {
				LogUtil.i(ctx, "onReceive",
						"do nothing when locker disabled: action=" + action);
			}else{

                LogUtil.i(ctx, "onReceive", "action=" + action);

                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    // The "reason" extra separates home-key presses from recent-apps presses;
                    // other reasons and a missing extra are ignored.
                    String reason = intent.getStringExtra("reason");
                    if (reason != null) {
                        LogUtil.d(this, "onReceive", "CLOSE_SYSTEM_DIALOGS: reason=" + reason);
                        if ("homekey".equals(reason)) {
                            onHomePressed();
                        } else if ("recentapps".equals(reason)) {
                            onRecentAppsPressed();
                        }
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    onScreenOff();

                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    onScreenOn();
                }else if (ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED.equals(action)) {//禁用和启用设备管理器程序时
					// Device admin changes cycle the keyguard lock so the system keyguard is
					// disabled again.
					redisableSystemKeyguard();
				}

            }
		}
	};
}
