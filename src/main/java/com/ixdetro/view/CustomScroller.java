package com.ixdetro.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose interpolator can be switched on or off for each scroll: startScroll with
 * useInterpolator false moves at constant speed, true uses the interpolator given at construction.
 */
public class CustomScroller extends Scroller {

	private final SwitchInterpolator mSwitch;

	public CustomScroller(Context context, Interpolator interpolator) {
		this(context, new SwitchInterpolator(interpolator));
	}

	private CustomScroller(Context context, SwitchInterpolator interpolator) {
		super(context, interpolator);
		mSwitch = interpolator;
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration,
			boolean useInterpolator) {
		mSwitch.enabled = useInterpolator;
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		startScroll(startX, startY, dx, dy, duration, true);
	}

	private static class SwitchInterpolator implements Interpolator {
		private final Interpolator mInterpolator;
		boolean enabled = true;

		SwitchInterpolator(Interpolator interpolator) {
			mInterpolator = interpolator;
		}

		@Override
		public float getInterpolation(float input) {
			if (enabled && mInterpolator != null) {
				return mInterpolator.getInterpolation(input);
			}
			return input;
		}
	}
}
