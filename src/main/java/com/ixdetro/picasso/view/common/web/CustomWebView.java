/*
 * A web view that tracks whether it is scrolled to its top or bottom, passes vertical drags to the
 * home screen's main layout, and treats large height changes as the soft keyboard opening or
 * closing. dispatchTouchEvent records where each gesture starts, onTouchEvent forwards moves and
 * reads the top flag, and onScrollChanged keeps both edge flags current.
 */
package com.ixdetro.picasso.view.common.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.MainLayout;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;

public class CustomWebView extends BaseWebView {

	public interface InputChangedListener {
		public void openInput();

		public void closeInput();
	}

	private MainLayout mMainLayout;
	private int mDownY;
	private int mLastY;
	private int mTouchSlop;
	private InputChangedListener mInputChangedlistener;
	/**
	 * Starts true, so a page that has not scrolled yet counts as at the top.
	 */
	private boolean mAtTop = true;
	private boolean mAtBottom = false;

	@TargetApi(11)
	public CustomWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		initActivity(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initActivity(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initActivity(context);
	}

	public CustomWebView(Context context) {
		super(context);
		initActivity(context);
	}

	private void initActivity(Context context) {
		// Fetched once at construction; onTouchMove skips forwarding when it is null.
		mMainLayout = HomeActivity.getMainLayout();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (atTop()) {
			getParent().requestDisallowInterceptTouchEvent(false);
			requestDisallowInterceptTouchEvent(true);
		}
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			onTouchMove(ev);
			break;
		}
		boolean result = false;
		// Exceptions from the platform handler are logged and swallowed, and the event is then
		// reported as unhandled.
		try {
			result = super.onTouchEvent(ev);
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
			e.printStackTrace();
		}
		return result;
	}

	private void onTouchDown(MotionEvent ev) {
		mDownY = (int) ev.getRawY();
		// MIN_VALUE marks that no move past the touch slop has been forwarded yet in this gesture.
		mLastY = Integer.MIN_VALUE;
	}

	private void onTouchMove(MotionEvent ev) {
		float moveY = ev.getRawY();
		float rawDeltaY = moveY - mDownY;
		if (Math.abs(rawDeltaY) > mTouchSlop) {
			float motionCorrection = (rawDeltaY > 0) ? mTouchSlop
					: (-mTouchSlop);
			// The first forwarded step drops the slop distance. Example: slop 8, down at 500,
			// finger at 520 gives 8 - 20 = -12; then at 530 gives 520 - 530 = -10. Dragging down
			// yields a negative dy.
			float dy = (mLastY != Integer.MIN_VALUE) ? mLastY - moveY
					: motionCorrection - rawDeltaY;
			if (mMainLayout != null) {
				mMainLayout.onScroll(dy);
			}
			mLastY = (int) moveY;
		}

	}

	public void setOnInputListener(InputChangedListener listener) {
		this.mInputChangedlistener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mInputChangedlistener != null) {
			// A change of more than 100 px counts: growth is read as the keyboard hiding,
			// shrinking as it showing. For example, 1800 to 1000 calls openInput; smaller changes
			// call nothing.
			if (h - oldh > 100) {
				mInputChangedlistener.closeInput();
			} else if (oldh - h > 100) {
				mInputChangedlistener.openInput();
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public boolean atTop() {
		return mAtTop;
	}

	public boolean atBottom() {
		return mAtBottom;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Bottom is tested first, so content that exactly fills the view counts as bottom, not
		// top. Example: content 1000 at scale 2 is 2000; height 800 plus scrollY 1200 equals it.
		float webcontent = getContentHeight() * getScale();// 网页内容的总高度
		float webnow = getHeight() + getScrollY();// 当前可见区域底部的位置
		LogUtil.i(this, "webview.getScrollY()====>>" + getScrollY());
		if (Math.abs(webcontent - webnow) < 1) {
			LogUtil.i(this, "at bottom");
			mAtBottom = true;
			mAtTop = false;
		} else if (getScrollY() == 0) {
			mAtBottom = false;
			mAtTop = true;
			LogUtil.i(this, "at top");
		} else {
			mAtBottom = false;
			mAtTop = false;
		}
	}
}
