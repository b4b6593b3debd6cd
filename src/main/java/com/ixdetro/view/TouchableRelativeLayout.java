/*
 * Relative layout that intercepts touches falling outside its children and passes through touches
 * on a child. On down, move, up and cancel it looks for the first child whose screen rectangle
 * contains the raw touch point. A plain child receives the event, and a nested TouchableViewGroup
 * receives it only when its isOnViewTouchScope finds a hit deeper down. isOnViewTouchScope repeats
 * this test recursively, so an enclosing touchable group can query this layout the same way.
 */
package com.ixdetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TouchableRelativeLayout extends RelativeLayout implements TouchableViewGroup {

	public TouchableRelativeLayout(Context context) {
		super(context);
	}

	public TouchableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ok;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ok = judgeInterceptTouchOnMotionEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			ok = judgeInterceptTouchOnMotionEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			ok = judgeInterceptTouchOnMotionEvent(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			ok = judgeInterceptTouchOnMotionEvent(event);
			break;
		default:
			// Every other action value, including pointer actions with an index packed into
			// getAction, is intercepted.
			ok = true;
			break;
		}
		return ok;
	}
	
	@Override
	public boolean isOnViewTouchScope(MotionEvent event) {
		
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			int w = v.getWidth();
			int h = v.getHeight();
			
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int viewRealX = location[0];
			int viewRealY = location[1];
			
			float eventRawX = event.getRawX();
			float eventRawY = event.getRawY();
			
			// Raw screen coordinates on both sides keep the test valid at any nesting depth;
			// bounds are inclusive, and the first child hit in index order decides the answer.
			if (eventRawX >= viewRealX && eventRawX <= viewRealX+w && eventRawY >= viewRealY && eventRawY<=viewRealY+h) {
				//是在组件间touch
				
				if (v instanceof TouchableViewGroup) {
					return ((TouchableViewGroup)v).isOnViewTouchScope(event);
				}
				
				return true;
			}
		}
		
		// A point over no child is reported as outside, so an enclosing touchable group intercepts
		// it.
		return false;
	}

	private boolean judgeInterceptTouchOnMotionEvent(MotionEvent event) {
		// Defaults to intercepting, so touches on empty space, and touches a nested touchable
		// group reports as misses, stay with this layout.
		boolean ok = true;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof ViewGroup) {
				
			}
			int w = v.getWidth();
			int h = v.getHeight();
			
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int viewRealX = location[0];
			int viewRealY = location[1];
			
			float eventRawX = event.getRawX();
			float eventRawY = event.getRawY();
			
			if (eventRawX >= viewRealX && eventRawX <= viewRealX+w && eventRawY >= viewRealY && eventRawY<=viewRealY+h) {
				//是在组件间touch
				if (v instanceof TouchableViewGroup) {
					if (((TouchableViewGroup)v).isOnViewTouchScope(event)) {
						ok = false;//评测为有效触摸位置时，子组件处理事件
					}
				} else {
					ok = false;//普通子组件，不拦截，交由子组件处理事件
				}
				
				break;
			}
		}
		return ok;
	}
}
