/*
 * Passes lifecycle, back-press and file-result events from this controller on to the visible
 * controllers of a stack view that each subclass supplies. The top controller and the full
 * controller list are read from that same stack. Each forwarded event fetches the stack again
 * through getContainerPresenterStackView.
 */
package com.jalrenor.presenter;

import android.os.ParcelFileDescriptor;

import java.util.LinkedList;

public abstract class CompositeController extends PresenterController {

	public CompositeController(int flags) {
		super(flags);
	}

	/**
	 * This is called again on every forwarded event, so a null result would throw on the first
	 * one.
	 */
	protected abstract PresenterStackView getContainerPresenterStackView();

	public final PresenterController getTopController() {
		return getContainerPresenterStackView().getTopController();
	}

	public final LinkedList<PresenterController> getControllers() {
		return getContainerPresenterStackView().getControllers();
	}

	@Override
	protected void onWillDisappear() {
		// In every lifecycle method this controller runs first and the children follow, also for
		// the other lifecycle methods.
		super.onWillDisappear();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onWillDisappear();
		}
	}

	@Override
	public boolean onFileResult(ParcelFileDescriptor descriptor, String fileName) {
		// Children see the file first, in visible-list order. The first child to return true ends
		// the loop, and the base handler is asked only when no child takes the file.
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			if (c.onFileResult(descriptor, fileName)) {
				return true;
			}
		}
		return super.onFileResult(descriptor, fileName);
	}

	@Override
	protected void onRemoved() {
		super.onRemoved();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onRemoved();
		}
	}

	@Override
	protected void onWillAppear() {
		super.onWillAppear();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onWillAppear();
		}
	}

	@Override
	protected void onDidAppear() {
		super.onDidAppear();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onDidAppear();
		}
	}

	@Override
	protected void onDidDisappear() {
		super.onDidDisappear();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onDidDisappear();
		}
	}

	@Override
	public boolean onBackPressed() {
		// There is no fallback to the base onBackPressed here, so false is returned whenever no
		// visible child handles the press.
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			if (c.onBackPressed()) {
				return true;
			}
		}
		return false;
	}

}
