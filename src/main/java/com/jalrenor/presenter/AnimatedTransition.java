/*
 * Runs a subclass's transition on a ValueAnimator: onStart calls onBegin and shows progress 0 at
 * once, and onAnimationStart builds a new animator for each run. Updates are skipped once
 * isFinishing() is true. Both the natural end and a cancel call reset before finishing.
 */
package com.jalrenor.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Drives applyProgress from 0 to 1 over getDuration() milliseconds, then calls reset and
 * finishes.
 */
public abstract class AnimatedTransition extends TransitionAnimator {
	/**
	 * Fixed at 500 ms; subclasses change the length by overriding getDuration, not by this field.
	 */
	private final long duration = 500;
	private ValueAnimator animator;
	
	@Override
	final protected void onStart() {
		onBegin();
		applyProgress(0);
	}
	
	protected abstract void onBegin();
	
	protected abstract void reset();

	protected abstract void applyProgress(float progress);
	
	protected long getDuration() {
		return duration;
	}
	
	@Override
	final protected void onAnimationStart() {
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(getDuration());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		    	if (!isFinishing()) {
			        float value = (Float) animation.getAnimatedValue();
			        applyProgress(value);
		    	}
		    }
		});
		
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!isFinishing()) {
					reset();
					finishIfNotFinishing();
				}
			}
		});
		
		animator.start();
	}
	
	@Override
	final protected void onAnimationCancel() {
		// Stops the sweep before reset, so no later update can overwrite the restored state.
		animator.cancel();
		reset();
		
		finishIfNotFinishing();
	}
}
