/*
 * Plays a GIF decoded into a Movie, drawing it scaled to the canvas width while a background
 * thread advances the playback time. initMovie reads the raw resource, keeps the listener and
 * starts a thread running mRunnable. That thread posts LOADING_START through mHandler, then steps
 * mProgress every millisecond while mLoading stays true. onDraw shows the frame at mProgress and
 * keeps invalidating while mLoading is true. The first draw fills in mMax, so progress stays at 0
 * until then, and finishLoading ends both the thread loop and the redraw cycle.
 */
package com.ixdetro.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoadingMovieGifView extends View {
	/**
	 * 载入一个GIF格式动画演示
	 */
	private static final int LOADING_START = 0x00001;
	/**
	 * Message codes sent in Message.what to mHandler, which maps each to one LoadingListener
	 * callback.
	 */
	private static final int LOADING_PAUSE = 0x00002;
	private static final int LOADING_CONTINUE = 0x00003;
	private static final int LOADING_FINISH = 0x00004;
	private LoadingListener mLoadingListener;
	private Movie mMovie;
	/**
	 * Shared by the UI thread and the progress thread; while true the thread advances mProgress
	 * and onDraw keeps requesting redraws.
	 */
	private Boolean mLoading = true;
	/**
	 * Playback time in milliseconds for Movie.setTime, written by the progress thread and read in
	 * onDraw.
	 */
	private int mProgress;
	/**
	 * Wrap point for mProgress (duration minus one), set on the first draw; 0 means not yet known.
	 */
	private int mMax;
	private AtomicBoolean isWait = new AtomicBoolean(false);
	private Thread mProgressThread;
	private int mIncrease = 1;
	/**
	 * 0 means not yet computed; onDraw sets it once and then keeps it.
	 */
	private float scale = 0;
	
	/**
	 * 加载GIF动画状态监听
	 * 
	 */
	public interface LoadingListener {
		public void continueLoading();
		public void pauseLoading();
		public void startLoading();
		public void finishLoading();
	}


	@TargetApi(11)
	public LoadingMovieGifView(Context context) {
		super(context);
		// Forces a software layer for this view; setLayerType exists only from API 11 (HONEYCOMB),
		// which this check guards.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}


	@TargetApi(11)
	public LoadingMovieGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	
	@TargetApi(11)
	public LoadingMovieGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	private void initMovie(Context context, int resID,
			LoadingListener loadingListener) {
		mLoadingListener = loadingListener;
		// 初始化载入动画
		mLoading = true;
		try {
			InputStream is = context.getResources()
					.openRawResource(resID);
			mMovie = Movie.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 开启动画载入
		mProgressThread = new Thread(mRunnable);
		mProgressThread.start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie != null) {
			if (mMax == 0) {
				// For example, a duration of 1000 ms gives mMax 999.
				mMax = mMovie.duration()-1;
			}
			mMovie.setTime(mProgress);
			if (scale==0) {
				// Fits the movie width to the canvas width, e.g. a 720 px canvas and a 240 px
				// movie give 3.0, applied to both axes so the aspect ratio holds.
				scale = (float) canvas.getWidth() / mMovie.width();
			}
			canvas.scale(scale, scale);
	        mMovie.draw(canvas, 0, 0);
			// Requesting the next draw from inside onDraw keeps frames coming until finishLoading
			// clears mLoading.
			if (mLoading) {
				invalidate();
			}
		}
	}

	/**
	 * 获取动画进度状态
	 */
	public boolean isProgressPause() {
		return isWait.get();
	}

	/**
	 * 停止
	 */
	public void finishLoading() {
		// Clears the flag that both the progress loop and onDraw check, so the thread exits after
		// its current step.
		mLoading = false;
	}

	/**
	 * 开始
	 */
	public void startLoading() {
		// Only sets the flag and starts no thread, so a progress thread that has already exited
		// stays ended.
		mLoading = true;
	}

	/**
	 * 添加监听
	 */
	public void setLoadingListener(LoadingListener loadingListener) {
		mLoadingListener = loadingListener;
	}

	/**
	 * 线程的消息代理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive while no listener is set are dropped.
			if (mLoadingListener != null) {
				switch (msg.what) {
				case LOADING_CONTINUE:
					mLoadingListener.continueLoading();
					break;
				case LOADING_FINISH:
					mLoadingListener.finishLoading();
					break;
				case LOADING_PAUSE:
					mLoadingListener.pauseLoading();
					break;
				case LOADING_START:
					mLoadingListener.startLoading();
					break;
				default:
					break;
				}
			}
		}

	};

	/**
	 * 实例化线程 来改变进度 进度会被用于Movie加载源回调
	 */

	private Runnable mRunnable = new Runnable() {
		public void run() {
			// Posted through mHandler so startLoading runs on the thread that created mHandler,
			// not on this background thread.
			sendMessage(LOADING_START);
			while (mLoading) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Holds progress at 0 until the first onDraw sets mMax, which also keeps the
				// modulo from dividing by zero.
				if (mMax == 0) {
					mProgress = 0;
				} else {
					// Wraps around, e.g. with mMax 999 and mIncrease 1, the value 998 becomes 999
					// % 999 = 0.
					mProgress = (int) ((mProgress + mIncrease) % mMax);
				}
			}
		}
	};

	
	/**
	 * 线程消息发送
	 */
	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		// Sets mHandler as the target so sendToTarget queues the message on that handler's thread.
		m.setTarget(mHandler);
		m.sendToTarget();
	}
}
