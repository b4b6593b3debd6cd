/*
 * Cubic easing curves as Interpolator constants: easeIn grows as the cube of its input, easeOut
 * mirrors it so it settles at 1, and easeInOut joins both halves.
 */
package com.ixdetro.view.animation;

import android.view.animation.Interpolator;

/**
 * Robert Penner's easing curves as interpolators, for use with Tweener's "ease" key.
 */
public class Ease {

	public static class Cubic {
		public static final Interpolator easeIn = new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input * input * input;
			}
		};

		public static final Interpolator easeOut = new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				float t = input - 1f;
				return t * t * t + 1f;
			}
		};

		public static final Interpolator easeInOut = new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				float t = input * 2f;
				if (t < 1f) {
					return 0.5f * t * t * t;
				}
				// Shifting by 2 mirrors the second half; input 0.75 gives t = -0.5 and 0.5 ×
				// (-0.125 + 2) = 0.9375.
				t -= 2f;
				return 0.5f * (t * t * t + 2f);
			}
		};
	}
}
