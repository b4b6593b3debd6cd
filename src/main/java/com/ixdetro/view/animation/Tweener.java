package com.ixdetro.view.animation;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Builds an ObjectAnimator from name/value pairs, Tweener style. The keys "ease" (Interpolator),
 * "delay" (milliseconds), "onUpdate" (AnimatorUpdateListener) and "onComplete" (AnimatorListener)
 * configure the animator; every other key is a float property of the target animated from its
 * current value to the given one. The caller starts {@link #animator}.
 */
public class Tweener {

	public ObjectAnimator animator;

	private Tweener(ObjectAnimator animator) {
		this.animator = animator;
	}

	public static Tweener to(Object target, long duration, Object... vars) {
		if (vars.length % 2 != 0) {
			throw new IllegalArgumentException("Tweener.to needs name/value pairs");
		}
		long delay = 0;
		Interpolator interpolator = null;
		ValueAnimator.AnimatorUpdateListener updateListener = null;
		Animator.AnimatorListener listener = null;
		ArrayList<PropertyValuesHolder> props = new ArrayList<PropertyValuesHolder>();
		for (int i = 0; i < vars.length; i += 2) {
			String key = (String) vars[i];
			Object value = vars[i + 1];
			if ("ease".equals(key)) {
				interpolator = (Interpolator) value;
			} else if ("delay".equals(key)) {
				delay = ((Number) value).longValue();
			} else if ("onUpdate".equals(key)) {
				updateListener = (ValueAnimator.AnimatorUpdateListener) value;
			} else if ("onComplete".equals(key)) {
				listener = (Animator.AnimatorListener) value;
			} else if (value instanceof float[]) {
				props.add(PropertyValuesHolder.ofFloat(key, (float[]) value));
			} else {
				props.add(PropertyValuesHolder.ofFloat(key, ((Number) value).floatValue()));
			}
		}
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(target,
				props.toArray(new PropertyValuesHolder[props.size()]));
		anim.setDuration(duration);
		anim.setStartDelay(delay);
		if (interpolator != null) {
			anim.setInterpolator(interpolator);
		}
		if (updateListener != null) {
			anim.addUpdateListener(updateListener);
		}
		if (listener != null) {
			anim.addListener(listener);
		}
		return new Tweener(anim);
	}
}
