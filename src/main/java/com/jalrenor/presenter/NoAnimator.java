/*
 * A transition that does nothing visible and finishes as soon as its animation starts.
 */
package com.jalrenor.presenter;

public class NoAnimator extends TransitionAnimator {
	@Override
	protected final void onStart() {
		//Ignore
	}
	
	@Override
	protected final void onAnimationStart() {
		finishIfNotFinishing();
	}
	
	@Override
	protected final void onAnimationCancel() {
		//Ignore
	}
}
