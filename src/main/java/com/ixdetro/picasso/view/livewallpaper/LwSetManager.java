/*
 * Sends the user to the system screens for choosing this app's live wallpaper and guides them with
 * repeating toasts. gotoPreview saves the wallpaper path in preferences. It then either confirms
 * at once or tries, in turn, the direct preview intent, the chooser intent and a helper-built
 * intent; the first one that starts sets off its matching toast series. Each series counts down
 * its own counter, posts a message to the Handler and reschedules itself on a new Timer every
 * three seconds. Because of the Handler, the toasts are shown on the thread that first called
 * getInstance. resumeToastView cancels both series.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.livewallpaper.LwHelpUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.livewallpaper.LwViewUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置LW管理器
 *
 */
public class LwSetManager {
	private static final String TAG = "SetLiveWallpaperManager";
	/**
	 * Created lazily by getInstance and never reset, so the Handler field inside it stays bound to
	 * the looper of the thread that first asked for the instance.
	 */
	private static LwSetManager instance=null;

	// 显示lowToast的消息类型
	private static final int LOW_TOAST = 1;
	// 显示highToast的消息类型
	private static final int HIGH_TOAST = 2;

	/**
	 * Rebuilt by each init call; a series that is already running shows whichever toast is stored
	 * when its next message is handled.
	 */
	private Toast lowToast;
	private Toast highToast;
	// 剩余弹出次数,每3秒弹出一次
	private int lowToastCount;
	// 剩余弹出次数,每3秒弹出一次
	private int highToastCount;

	/**
	 * Each holds only the Timer from the latest rescheduling, which is the one resumeToastView
	 * must cancel to stop the series.
	 */
	private Timer lowTimer;
	private Timer highTimer;

	private LwSetManager() {
	}
	
	public static LwSetManager getInstance(){
		// The outer test skips the lock once the instance exists; the inner test stops a thread
		// that waited on the lock from building a second instance.
		if(null==instance){
			synchronized (LwSetManager.class) {
				if(null==instance){
					instance=new LwSetManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 初始化lowToast
	 * 
	 * @param mContext
	 */
	public void initLowToast(Context mContext) {
		lowToast = new Toast(mContext);
		lowToast.setView(LwViewUtil.createPromptView(mContext));
		lowToast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		lowToast.setDuration(Toast.LENGTH_SHORT);
	}

	/**
	 * 根据消息类型显示对应的提示
	 */
	private Handler handleShowToast = new Handler() {
		// Expects the matching init method to have run before a message of that type arrives,
		// since it dereferences the stored toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOW_TOAST:
				lowToast.show();
				break;
			case HIGH_TOAST:
				highToast.show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 执行显示lowToast, 并设置每隔3秒显示一次的延迟实现
	 */
	private void execLowToast() {
		// Worked example: gotoPreview sets the count to 5. The calls leave 4, 3, 2 and 1 and show
		// the toast each time, at about 0, 3, 6 and 9 seconds. The call at about 12 seconds
		// reaches 0 and stops without rescheduling.
		lowToastCount--;
		if (lowToastCount > 0) {
			handleShowToast.sendEmptyMessage(LOW_TOAST);
			lowTimer = new Timer();
			lowTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					execLowToast();
				}
			}, 3000);
		};
	}

	/**
	 * 初始化highToast
	 * 
	 * @param mContext
	 */
	public void initHighToast(Context mContext) {
		LogUtil.i(this,"initHighToast");
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.lw_high_prompt, null);
		highToast = new Toast(mContext);
		highToast.setView(layout);
		highToast.setDuration(Toast.LENGTH_SHORT);
	}

	/**
	 * 执行显示highToast, 并设置每隔3秒显示一次的延迟实现
	 */
	private void execHighToast() {
		LogUtil.i(this,"execHighToast");
		// With the count set to 2, the first call drops it to 1 and shows the toast once. The call
		// 3 seconds later reaches 0 and ends the series.
		highToastCount--;
		if (highToastCount > 0) {
			handleShowToast.sendEmptyMessage(HIGH_TOAST);
			highTimer = new Timer();
			highTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					execHighToast();
				}
			}, 3000);
		};
	}

	public void resumeToastView() {
		// A series is cancelled only if both its toast and its timer exist. Cancelling the latest
		// timer stops the next rescheduling, which ends that series.
		if (highToast != null && highTimer != null) {
			highToast.cancel();
			highTimer.cancel();
		}
		if (lowToast != null && lowTimer != null) {
			lowToast.cancel();
			lowTimer.cancel();
		}
	}

	/**
	 * 跳转到系统自带的Live Wallpaper Preference
	 * 
	 * @param mContext
	 *            (Context)
	 * @param lwpPath
	 *            (String)
	 * @param goSystemFlag
	 *            (boolean)
	 *            为true且动态壁纸已启动时只提示设置完成，否则跳转到系统预览界面
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void gotoPreview(Context mContext, String lwpPath, boolean goSystemFlag) {
		// The counters are reset on every call, so a new call restarts the countdown even if an
		// earlier series is still running.
		lowToastCount = 5;
		highToastCount = 2;
		LogUtil.i(mContext, "gotoPreview", "lwpPath = " + lwpPath);
		// 引擎之前出现异常时，先设置一张透明壁纸
		boolean isException = PrefUtil.getBoolean(mContext, "isEngineException", false);
		// A 2x2 fully transparent bitmap is set as the static wallpaper. The flag is cleared only
		// when setWallpaper succeeds, so an IOException leaves it set and the next call tries
		// again.
		if (isException) {
			int mW = 2;
			int mH = 2;
			Bitmap bitmap = Bitmap.createBitmap(mW, mH, Bitmap.Config.ARGB_4444);
			Canvas canvas_temp = new Canvas(bitmap);
			canvas_temp.drawColor(Color.argb(0, 0, 0, 0));
			try {
				mContext.setWallpaper(bitmap);
				PrefUtil.putBoolean(mContext, "isEngineException", false);// 新设置引擎后，清除异常
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 设置壁纸包的路径
		LwPrefUtil.setLwpPath(mContext, lwpPath);
		// 表示LwPath已经改变
		LwPrefUtil.setLwpChanged(mContext, true);

		// 动态壁纸已启动且goSystemFlag为true时，直接提示设置完成
		if (LwPrefUtil.isLwpStarted(mContext) && goSystemFlag) {
			// The path was already saved above, so a running wallpaper only needs a notice here.
			ToastUtil.showToast(mContext, R.string.set_lwp_done);
		} else {
			try {
				// 尝试直接打开本应用动态壁纸的预览界面
				Intent intent = new Intent();
				// Names this app's LwService as the component the system preview should show.
				ComponentName component = new ComponentName(
						mContext.getPackageName(), LwService.class.getName());
				intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", component);
				intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
				mContext.startActivity(intent);
				// Reached only if startActivity did not throw, so the toasts appear only after a
				// screen has actually opened.
				initHighToast(mContext);
				execHighToast();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				try {
					// 打开动态壁纸选择界面
					Intent intentVersion = new Intent();
					intentVersion.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
					mContext.startActivity(intentVersion);
					initLowToast(mContext);
					execLowToast();
				} catch (ActivityNotFoundException ex) {
					// 尝试其他兼容方式
					try {
						// If the helper returns null, nothing opens. If mContext is not an
						// Activity, the cast throws, which is caught below and shows op_failed.
						Intent intentOld = LwHelpUtil.chooseIntent(mContext);
						if (null != intentOld) {
							((Activity) mContext).startActivityForResult(intentOld, 0);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
						ToastUtil.showToast(mContext, R.string.op_failed);
						CrashlyticsUtil.logException(exception);
					}
				}
			} catch (Exception e) {
				// Other failures of the direct preview intent are only printed; the fallbacks run
				// only for ActivityNotFoundException.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断是否升级
	 * @param context(Context)
	 * @param filePath(String)
	 */
	private void isUpgrade(final Context context,final String filePath) {
		// 版本是否需要更新
		boolean isUpdate = CtxUtil.checkEngineNeedUpdate(context, filePath);
		// The dialog is shown only when CtxUtil reports that the engine at filePath needs an
		// update; otherwise nothing happens.
		if (isUpdate) {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.update);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.alert_option_version_update_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(!DeviceUtil.isSDCardMounted()){
							}
						}
					});
			builder.setNegativeButton(R.string.alert_option_version_update_no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

}
