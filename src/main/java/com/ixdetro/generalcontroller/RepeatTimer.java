package com.ixdetro.generalcontroller;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 重复定时器, 例如 banner 自动翻页. 每隔 INTERVAL 在主线程回调一次 timeArrived.
 * All timers are registered so the home screen can stop and restart them together.
 */
public class RepeatTimer {

	public static final long INTERVAL = 5000;

	/** While true no timer calls its listener; set when the home screen is destroyed. */
	public static boolean STOP_ALLREPEATIMER = false;

	private static final List<WeakReference<RepeatTimer>> sTimers = new ArrayList<WeakReference<RepeatTimer>>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public interface TimeArrivedListener {
		public void timeArrived();
	}

	private TimeArrivedListener mListener;
	private boolean mRunning = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning || STOP_ALLREPEATIMER) {
				return;
			}
			if (mListener != null) {
				mListener.timeArrived();
			}
			sHandler.postDelayed(this, INTERVAL);
		}
	};

	public void setTimeArrivedListener(TimeArrivedListener listener) {
		mListener = listener;
	}

	public void startRepeating() {
		synchronized (sTimers) {
			if (!contains(this)) {
				sTimers.add(new WeakReference<RepeatTimer>(this));
			}
		}
		mRunning = true;
		sHandler.removeCallbacks(mTick);
		sHandler.postDelayed(mTick, INTERVAL);
	}

	/**
	 * Restarts the countdown, e.g. after the user changed the page by hand, so the next tick comes
	 * a full INTERVAL later. A stopped timer stays stopped.
	 */
	public void repeatHandle() {
		if (mRunning) {
			sHandler.removeCallbacks(mTick);
			sHandler.postDelayed(mTick, INTERVAL);
		}
	}

	private void stop() {
		mRunning = false;
		sHandler.removeCallbacks(mTick);
	}

	/**
	 * 恢复所有定时器 (页面回到前台)
	 */
	public static void resetAppRepeatTimer() {
		STOP_ALLREPEATIMER = false;
		for (RepeatTimer timer : timers()) {
			timer.startRepeating();
		}
	}

	/**
	 * 暂停所有定时器 (页面切到后台)
	 */
	public static void stopAllRepeatTimer() {
		for (RepeatTimer timer : timers()) {
			timer.stop();
		}
	}

	/**
	 * Stops every timer and forgets them all.
	 */
	public static void onDestory() {
		stopAllRepeatTimer();
		synchronized (sTimers) {
			sTimers.clear();
		}
	}

	private static List<RepeatTimer> timers() {
		List<RepeatTimer> list = new ArrayList<RepeatTimer>();
		synchronized (sTimers) {
			Iterator<WeakReference<RepeatTimer>> it = sTimers.iterator();
			while (it.hasNext()) {
				RepeatTimer timer = it.next().get();
				if (timer == null) {
					it.remove();
				} else {
					list.add(timer);
				}
			}
		}
		return list;
	}

	private static boolean contains(RepeatTimer timer) {
		for (WeakReference<RepeatTimer> ref : sTimers) {
			if (ref.get() == timer) {
				return true;
			}
		}
		return false;
	}
}
