package com.jalrenor.presenter;

import android.os.ParcelFileDescriptor;

import java.util.LinkedList;

/**
 * Forwards lifecycle, back presses and file results to the visible controllers of its own stack.
 */
public abstract class CompositeController extends PresenterController {

	public CompositeController(int flags) {
		super(flags);
	}

	protected abstract PresenterStackView getContainerPresenterStackView();

	public final PresenterController getTopController() {
		return getContainerPresenterStackView().getTopController();
	}

	public final LinkedList<PresenterController> getControllers() {
		return getContainerPresenterStackView().getControllers();
	}

	@Override
	protected void onResume() {
		// In every lifecycle method this controller runs first and the children follow, also for
		// pause, stop and destroy.
		super.onResume();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onResume();
		}
	}

	@Override
	public boolean onFileResult(ParcelFileDescriptor descriptor, String type) {
		// The first visible child that accepts the result consumes it. Only if none does is it
		// offered to this controller.
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			if (c.onFileResult(descriptor, type)) {
				return true;
			}
		}
		return super.onFileResult(descriptor, type);
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onPause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			c.onDestroy();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back goes to visible children only; unlike the base class, this never pops its own
		// stack.
		for (PresenterController c : getContainerPresenterStackView().getVisibleControllers()) {
			if (c.onBackPressed()) {
				return true;
			}
		}
		return false;
	}

}
