/*
 * Base class for screen transition animations. It holds the controllers, container and direction
 * for one run, and keeps the container clickable while the run is in progress. The listener is
 * told at the end whether the run was cancelled. startTransition first cancels any run still in
 * progress, so one instance can be reused.
 */
package com.jalrenor.presenter;

import android.util.Log;

import java.util.LinkedList;

/**
 * Order of use: startTransition, start, then finish() or finishIfNotFinishing() from the subclass. Each
 * run reports to its listener once.
 */
public abstract class TransitionAnimator {

	@SuppressWarnings("EmptyMethod")
	protected abstract void onStart();

	protected abstract void onAnimationStart();

	@SuppressWarnings("EmptyMethod")
	protected abstract void onAnimationCancel();

	public enum Direction {Present, Dismiss}

	private OnTransitionEndListener completionListener;

	private LinkedList<PresenterController> visibleControllers, animatedControllers;
	private ScreenView container;
	private Direction direction;
	/**
	 * Set by start and not by startTransition. It is cleared only in completeAnimation.
	 */
	private boolean running;

	public final LinkedList<PresenterController> getControllers() {
		return animatedControllers;
	}

	public final Direction getDirection() {
		return direction;
	}

	public final void startTransition(
			LinkedList<PresenterController> visibleControllers, LinkedList<PresenterController> animatedControllers,
			ScreenView container, Direction direction, OnTransitionEndListener completionListener
	) {
		// A run still in progress is cancelled first, and its listener receives finishing true.
		finish();
		this.visibleControllers = visibleControllers;
		this.animatedControllers = animatedControllers;
		this.container = container;
		this.direction = direction;
		this.completionListener = completionListener;
		finishing = false;
		onStart();
	}

	/**
	 * True only after finish cancels a run. It stays set until the next startTransition and is
	 * passed to the listener.
	 */
	private boolean finishing;

	public final boolean isFinishing() {
		return finishing;
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * finish sets finishing before it calls onAnimationCancel, so a subclass that calls this from
	 * its cancel hook cannot complete the run twice.
	 */
	protected final void finishIfNotFinishing() {
		if (!finishing) {
			completeAnimation();
		}
	}

	public final void start() {
		running = true;
		// A clickable container swallows touches while the animation runs. completeAnimation
		// undoes this.
		container.setClickable(true);
		onAnimationStart();
	}

	public final void finish() {
		if (running) {
			finishing = true;
			onAnimationCancel();
			completeAnimation();
		}
	}

	private void completeAnimation() {
		Log.d("Animator", "completeAnimation");
		// The running check makes repeated calls no-ops, and a call made before start does
		// nothing.
		if (running) {
			running = false;
			container.setClickable(false);
			// The listener is copied before the fields are cleared, so it can start a new
			// transition on this instance without those fields being wiped afterwards.
			OnTransitionEndListener completionListener = this.completionListener;
			visibleControllers = null;
			animatedControllers = null;
			container = null;
			direction = null;
			this.completionListener = null;
			completionListener.onTransitionFinished(this, finishing);
		}
	}

	public interface OnTransitionEndListener {

		void onTransitionFinished(TransitionAnimator animator, boolean finishing);

	}

}
