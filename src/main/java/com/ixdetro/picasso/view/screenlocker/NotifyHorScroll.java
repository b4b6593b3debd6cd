/*
 * Horizontal scroll view for a notification row that rests with its child centered and reacts to
 * horizontal swipes. Layout computes TIP_WIDTH, half the amount by which the child is wider than
 * this view, and scrolls there. On finger up, a drag longer than a quarter of the measured width
 * calls the slide listener and starts a Scroller animation. Every release also posts reset.
 * computeScroll drives the animation frame by frame.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import com.ixdetro.util.LogUtil;

public class NotifyHorScroll extends HorizontalScrollView {
	
	private Context mContext;
	/**
	 * Horizontal distance from the last ACTION_DOWN, updated on each move and read as the swipe
	 * length on ACTION_UP.
	 */
	private int deltaX;  //坐标差值
	/**
	 * Static, so every row shares the value from the most recent layout; reset uses it as the
	 * resting scroll position.
	 */
	public static int TIP_WIDTH; //提示文字的宽度
	private int mLastX;
	private int mLastY;
	//滑动0.5s
	private Scroller mScroller;
	//水平位移与垂直位移的比例阈值
	private static final int TAN = 2;
	/**
	 * Width from this view's measure spec, not the device screen; the swipe threshold is a quarter
	 * of it.
	 */
	private int mScreenWidth;
	/**
	 * 滑动监听接口
	 */
	public interface onSlideListener {
		void onSlidRight(NotifyHorScroll horizontalScrollView);
		void onSlidLeft(NotifyHorScroll horizontalScrollView);
	}

	private onSlideListener mOnSlideListener;
	public void setOnSlideListener(onSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public NotifyHorScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mScroller = new Scroller(mContext);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogUtil.e(this, "onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		mScreenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LogUtil.e(this, "onLayout");
		super.onLayout(changed, l, t, r, b);
		// Example: a 1200px child in a 720px view gives (1200 - 720) / 2 = 240, leaving 240px of
		// child hidden on each side. Requires exactly one child to be present at layout.
		TIP_WIDTH = (getChildAt(0).getWidth() - mScreenWidth) / 2;
		scrollTo(TIP_WIDTH, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		
		LogUtil.e(this, "onTouchEvent", "ScrollX=" + scrollX);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// A move counts as horizontal only when its x distance is at least TAN (2) times its y
			// distance.
			if (Math.abs(deltaX) >= Math.abs(deltaY) * TAN) {
				if (deltaX < ViewConfiguration.get(mContext).getScaledTouchSlop()) {
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int newScrollX = deltaX;
			
			LogUtil.e(this, "ACTION_UP", "结果前 newScrollX=" + newScrollX + " mScreenWidth=" + mScreenWidth / 4);
			
			// 手指抬起水平方向移动大于一定值，则执行滑动
			if (Math.abs(newScrollX) > mScreenWidth / 4) {
				if (newScrollX > 0) {
					LogUtil.e(this, "ACTION_UP", "右滑");
					// 执行右滑
					if (null != mOnSlideListener) {
						mOnSlideListener.onSlidRight(this);
					}
					slideRight();
					reset();
				} else {
					LogUtil.e(this, "ACTION_UP", "左滑");
					// 执行左滑
					if (null != mOnSlideListener) {
						mOnSlideListener.onSlidLeft(this);
					}
					slideLeft();
					reset();
				}
			} else {
				// 否则恢复初始位置
				LogUtil.e(this, "ACTION_UP", "恢复原位 newScrollX=" + newScrollX);
				LogUtil.e(this, "ACTION_UP", "恢复原位 deltaX=" + deltaX);
				LogUtil.e(this, "ACTION_UP", "恢复原位 getScrollX=" + getScrollX());
				reset();
			}

			break;

		default:
			break;
		}
		
		// The base class still receives every event, so normal drag and fling scrolling run
		// alongside the swipe detection.
		return super.onTouchEvent(event);
	}

	private void slideLeft(){
		LogUtil.e(this, "slideLeft", "getScrollX=" + getScrollX());
		// Animates by +TIP_WIDTH over 500 ms, and only when the scroll position is 0 or less.
		if(getScrollX() <= 0){
			mScroller.startScroll(getScrollX(), 0, TIP_WIDTH, 0, 500);
			invalidate();
		}
	}
	
	private void slideRight(){
		LogUtil.e(this, "slideRight", "getScrollX=" + getScrollX());
		// Animates by -TIP_WIDTH over 500 ms, and only when the scroll position is 0 or more.
		if(getScrollX() >= 0){
			mScroller.startScroll(getScrollX(), 0, -TIP_WIDTH, 0, 500);
			invalidate();
		}
	}
	
	public void reset(){
		// Posting defers the jump to a later pass of the UI message loop, after the current touch
		// handling returns.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(TIP_WIDTH, 0);
				postInvalidate();
			}
		});
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the Scroller is running, each frame moves to its current position and requests
		// another frame, until computeScrollOffset reports that it has finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

}
