/*
 * A screen controller that is itself a ViewGroup. It lays out a status-bar strip, a navigation-bar
 * strip and a content frame, and the content frame holds the screen's view wrapped in an
 * AdContainer. Push and pop calls go to the root PresenterStackView, found by walking up through
 * parent stacks. The animator used for a push is stored on the controller beneath, so that popping
 * back to it can reuse the same animator. onCreated runs once, on the first measure, and the
 * system-bar insets are recomputed on every measure.
 */
package com.jalrenor.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrenor.ads.AdContainer;
import com.jalrenor.app.AppContext;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.IntPair;
import com.jalrenor.utils.WindowUtils;

import java.util.LinkedList;
import java.util.ListIterator;

public class PresenterController extends ViewGroup {

	/**
	 * This is set through setPresenterStackView and stays null until then. Most navigation and
	 * inset methods dereference it.
	 */
	private PresenterStackView presenterStackView;

	/**
	 * Holds the animator used when another controller was pushed on top of this one.
	 * popToWithAnimator clears it on the controller being returned to.
	 */
	protected TransitionAnimator animator;

	/**
	 * first is the navigation bar's width and second is its height, as onMeasure uses them. It is
	 * only assigned in onMeasure, so onLayout depends on a measure having run first.
	 */
	private IntPair navigationBarSize;

	private int statusBarHeight;

	private FrameLayout contentFrame;

	private View statusBarView;

	private View navigationBarView;

	private boolean
			created;

	/**
	 * The layout is inflated with no parent and then wrapped in an AdContainer by setView(View).
	 */
	protected void setView(int layoutRes) {
		setView(LayoutInflater.from(getContext()).inflate(layoutRes, null, false));
	}

	/**
	 * Bit 1 is the composite flag, bits 2 and 4 hold the insets mode, bit 8 turns ads off and bit
	 * 16 puts the banner at the top.
	 */
	private int flags;

	/**
	 * Only a controller that reserves system bars gets their real sizes; others lay
	 * out with zero insets.
	 */
	private void updateInsets() {
		if (reservesSystemBars()) {
			Context context = getContext();
			statusBarHeight = WindowUtils.getStatusBarHeight(context);
			navigationBarSize = WindowUtils.getNavigationBarSize(context);
		} else {
			statusBarHeight = 0;
			navigationBarSize = new IntPair(0, 0);
		}
	}

	protected void onWillDisappear() {

	}

	public static interface OnFinishListener {

		void onFinish();

	}

	public static interface OnPresentedListener {

		void onPresented();

	}

	public PresenterController() {
		this(0);
	}

	public PresenterController(int flags) {
		super(AppContext.getContext());
		this.flags = flags;

		Context context = getContext();

		// The children are added in this order: status strip, navigation strip, content frame.
		// Only the content frame holds the screen's view.
		statusBarView = new View(context);
		addView(statusBarView);

		navigationBarView = new View(context);
		addView(navigationBarView);

		// Composite controllers get no white background and no status-bar color.
		if ((this.flags & CompositeFlag) == 0) {
			setBackgroundColor(Color.WHITE);
			int primaryColor = Theme.getInstance().getPrimaryColor();
			statusBarView.setBackgroundColor(primaryColor);
		}

		navigationBarView.setBackgroundColor(Color.BLACK);

		// Being clickable makes this view consume touches, so they do not reach views stacked
		// beneath it.
		setClickable(true);

		contentFrame = new FrameLayout(context);
		addView(contentFrame);
	}

	public boolean onFileResult(ParcelFileDescriptor descriptor, String fileName) {
		return false;
	}

	protected void onRemoved() {

	}

	public void pushController(final PresenterController c) {
		pushController(c, true, null);
	}

	public void popToWithAnimator(
			final PresenterController controller, TransitionAnimator animator, final OnFinishListener onFinishListener
	) {
		// The target's stored animator is cleared so that a later popTo does not replay it.
		controller.animator = null;
		getRootPresenterStackView().popController(controller, animator, new PresenterStackView.DismissListener() {
			@Override
			public void onDismissed() {
				if (onFinishListener != null) {
					onFinishListener.onFinish();
				}
			}
		});
	}

	public void pushWithAnimator(
			final PresenterController controller,
			TransitionAnimator animator,
			final OnPresentedListener onPresentedListener) {
		// Saves the animator on the current top, so a later return to it can replay this
		// transition in popTo.
		getRootPresenterStackView().getControllers().getLast().animator = animator;
		// Pushes always go to the root stack, whichever stack this controller sits in.
		getRootPresenterStackView().pushController(controller, animator, new PresenterStackView.PresentListener() {
			@Override
			public void onPresented() {
				if (onPresentedListener != null) {
					onPresentedListener.onPresented();
				}
			}
		});
	}

	/**
	 * Given a stack A, B, C with C on top, popTo(B) counts as going back. B.animator was set when
	 * C was pushed, and if that push was unanimated, C's default animator is used instead.
	 * popTo(A) skips over B, so it gets a new PresentTransition.
	 */
	public void popTo(PresenterController controller, boolean animated, OnFinishListener listener) {
		LinkedList<PresenterController> controllers = getRootPresenterStackView().getControllers();
		// Going back means the target is the controller just under the top. The root stack needs at
		// least two controllers, or get(-1) throws.
		boolean goingBack = controller == controllers.get(controllers.size() - 2);
		TransitionAnimator animator;
		if (!animated) {
			animator = new NoAnimator();
		} else if (goingBack) {
			animator = controller.animator instanceof NoAnimator
					? controllers.getLast().getDefaultAnimator() : controller.animator;
		} else {
			animator = new PresentTransition();
		}
		popToWithAnimator(controller, animator, listener);
	}

	/**
	 * When animated, the pushed controller's own default animator is used.
	 */
	public void pushController(final PresenterController controller, boolean animated, OnPresentedListener listener) {
		pushWithAnimator(
				controller,
				animated ? controller.getDefaultAnimator() : new NoAnimator(),
				listener
		);
	}

	/**
	 * Same precondition as popTo: at least two controllers in the root stack.
	 */
	public void popWithFinish(boolean animated, OnFinishListener listener) {
		LinkedList<PresenterController> controllers = getRootPresenterStackView().getControllers();
		// This is the index of the controller just under the top of the root stack.
		int previousIndex = controllers.size() - 2;
		popTo(controllers.get(previousIndex), animated, listener);
	}

	protected void onCreated() {

	}

	protected void onWillAppear() {
		// With NoAdsFlag set the banner is never registered here, nor unregistered in onDidDisappear.
		if (currentBanner != null && (flags & NoAdsFlag) == 0) {
			currentBanner.register();
		}
	}

	protected void onDidAppear() {
	}

	protected void onDidDisappear() {
		if (currentBanner != null && (flags & NoAdsFlag) == 0) {
			currentBanner.unregister();
		}
	}

	/**
	 * The size check looks at this controller's own stack, while popToPrevious pops the root
	 * stack.
	 */
	public boolean onBackPressed() {
		if (presenterStackView.getControllers().size() == 1) {
			return false;
		}
		popToPrevious();
		return true;
	}

	public Activity getActivity() {
		return getRootPresenterStackView().getActivity();
	}

	public PresenterStackView getPresenterStackView() {
		return presenterStackView;
	}

	protected void setNavigationBarColor(int color) {
		navigationBarView.setBackgroundColor(color);
	}

	protected void setStatusBarColor(int color) {
		statusBarView.setBackgroundColor(color);
	}

	public View getStatusBarView() {
		return statusBarView;
	}

	public View getNavigationBarView() {
		return navigationBarView;
	}

	/**
	 * Follows parent links up to the topmost stack, and requires presenterStackView to be set.
	 */
	public PresenterStackView getRootPresenterStackView() {
		PresenterStackView returnValue = presenterStackView;
		while (returnValue.getParentPresenterStackView() != null) {
			returnValue = returnValue.getParentPresenterStackView();
		}
		return returnValue;
	}

	public void updateSystemUi() {
		getRootPresenterStackView().updateSystemUi();
	}

	protected TransitionAnimator getDefaultAnimator() {
		return new PresentTransition();
	}

	/**
	 * Mode 2 reserves the bars. Controllers in nested stacks always get mode 4 and so reserve
	 * nothing.
	 */
	public boolean reservesSystemBars() {
		PresenterStackView stack = presenterStackView;
		int insetsMode;
		if (stack.isRootStack()) {
			insetsMode = flags & 6;
			if (insetsMode == 0) {
				// Inherit the last explicit mode of the controllers below this one
				ListIterator<PresenterController> it = stack.getControllers().listIterator();
				// Mode 2 is the default when nothing below sets a mode. Each explicit mode further
				// down the stack overrides the running value. For example, a stack of [flags 4,
				// flags 0, this] ends with mode 4, so this returns false. If this controller is
				// not in the list, the whole list is scanned.
				insetsMode = 2;
				while (it.hasNext()) {
					PresenterController p = it.next();
					if (p.equals(this)) {
						break;
					}
					int mode = p.getFlags() & 6;
					if (mode == 0) {
						mode = insetsMode;
					}
					insetsMode = mode;
				}
			}
		} else {
			insetsMode = 4;
		}
		return insetsMode == 2;
	}

	protected void onAttachedToStack() {

	}

	public boolean hasParentControllers() {
		return presenterStackView.getControllers().size() > 1;
	}

	public final int getFlags() {
		return flags;
	}

	public void popToPrevious() {
		LinkedList<PresenterController> controllers = getRootPresenterStackView().getControllers();
		popTo(controllers.get(controllers.size() - 2));
	}

	public void popTo(PresenterController c) {
		popTo(c, true, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		// A navigation bar taller than it is wide sits on the right. The status strip and content
		// then lose its width, and the content still runs to the bottom.
		if (navigationBarSize.second > navigationBarSize.first) {
			statusBarView.layout(0, 0, width - navigationBarSize.first, statusBarHeight);
			contentFrame.layout(0, statusBarHeight, width - navigationBarSize.first, height);
			navigationBarView.layout(width - navigationBarSize.first, 0, width, height);
		} else {
			statusBarView.layout(0, 0, width, statusBarHeight);
			contentFrame.layout(0, statusBarHeight, width, height - navigationBarSize.second);
			navigationBarView.layout(0, height - navigationBarSize.second, width, height);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// onCreated runs before the first inset update, on the first measure pass rather than at
		// construction.
		if (!created) {
			created = true;
			onCreated();
		}

		// Insets are read again on every measure, so a change in bar sizes is picked up on the
		// next pass.
		updateInsets();

		int contentWidth, contentHeight;

		if (navigationBarSize.second > navigationBarSize.first) {
			// Navigation bar is on the right side
			statusBarView.measure(
					MeasureSpec.makeMeasureSpec(width - navigationBarSize.first, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY)
			);
			contentWidth = width - navigationBarSize.first;
			contentHeight = height - statusBarHeight;
		} else {
			// Navigation bar is at the bottom
			statusBarView.measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY)
			);
			contentWidth = width;
			contentHeight = height - statusBarHeight - navigationBarSize.second;
		}

		navigationBarView.measure(
				MeasureSpec.makeMeasureSpec(navigationBarSize.first, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(navigationBarSize.second, MeasureSpec.EXACTLY)
		);

		// The content frame keeps the parent's measure modes but is given only the space left
		// after the bars.
		contentFrame.measure(
				MeasureSpec.makeMeasureSpec(contentWidth, widthMode),
				MeasureSpec.makeMeasureSpec(contentHeight, heightMode)
		);

		// Measured height shrinks by whatever height the content leaves unused. For example,
		// height 1000, status 50 and nav 100 give contentHeight 850. If the content measures 600,
		// the result is 1000 - 250 = 750. Under EXACTLY the content measures 850, so the full 1000
		// is kept.
		setMeasuredDimension(width, height - (contentHeight - contentFrame.getMeasuredHeight()));

	}

	public void setPresenterStackView(PresenterStackView parent) {
		presenterStackView = parent;
	}

	/**
	 * This is set in showContent and stays null until then. The lifecycle hooks check it for null.
	 */
	private AdContainer currentBanner;

	public AdContainer.AdPosition getBannerPosition() {
		// The mask 0x12 also takes in bit 2, so Top results only when TopGravityFlag is set and
		// bit 2 is clear.
		return (flags & 0x12) == TopGravityFlag ? AdContainer.AdPosition.Top : AdContainer.AdPosition.Bottom;
	}

	protected void showContent(View view, AdContainer adContainer) {
		// Any earlier content is removed, so each call replaces the screen's view.
		contentFrame.removeAllViews();
		currentBanner = adContainer;
		FrameLayout.LayoutParams lp;
		lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
		);
		contentFrame.addView(view, lp);
	}

	protected void setView(View view) {
		// The same AdContainer serves as both the content view and the banner that the lifecycle
		// hooks register and unregister.
		AdContainer adContainer = new AdContainer(getContext(), view, getBannerPosition());
		showContent(adContainer, adContainer);
	}

	/**
	 * Bits 2 and 4 hold the insets mode read in reservesSystemBars.
	 */
	public static final int
			TopGravityFlag = 16,
			CompositeFlag = 1,
			NoAdsFlag = 8;

}
