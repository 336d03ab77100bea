/*
 * Builds the start and end positions for showing or hiding the reader's control overlay, and hands
 * each one to the ViewTransition base class through addTranslationState. The toolbar and status
 * bar frame slide up off the top edge, and the bottom bar slides down by its own height. The
 * navigation bar frame is animated only in landscape, where it moves down by the full display
 * height. Each radial menu item moves straight outward from the menu's center onto a circle whose
 * radius is the menu center's distance to the farthest screen corner. Present runs these moves
 * toward the laid-out positions, and Dismiss runs them away.
 */
package com.jalrenor.djvureader;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;

import com.jalrenor.presenter.NavigationController;
import com.jalrenor.presenter.PresenterStackView;
import com.jalrenor.presenter.TransitionAnimator.Direction;
import com.jalrenor.presenter.ViewTransition;
import com.jalrenor.utils.IntPair;
import com.jalrenor.utils.WindowUtils;

import java.util.LinkedList;

public class CircularRevealAnimator extends ViewTransition {

	@Override
	protected final void onBegin() {
		// Assumes the last animated controller is a NavigationController whose top controller is a
		// DocumentController; otherwise a cast fails.
		NavigationController navigationController = (NavigationController) getControllers().getLast();
		DocumentController documentController = (DocumentController) navigationController.getTopController();
		View statusBarFrame = navigationController.getStatusBarView();
		View navigationBarFrame = navigationController.getNavigationBarView();
		View controlsToolbar = documentController.getControlsToolbar();
		View controlsBottomBar = documentController.getControlsBottomBar();
		RadialMenuView circularMenu = documentController.getCircularMenu();
		PresenterStackView presenterStackView = navigationController.getRootPresenterStackView();
		LinkedList<View> itemViews = circularMenu.getItemViews();
		// Clipping is turned off up to the root stack view only for the menu items and the top
		// toolbar, not for the bottom bar or the system bar frames.
		for (View v : itemViews) {
			disableClippingUpTo(v, presenterStackView);
		}
		disableClippingUpTo(controlsToolbar, presenterStackView);
		Direction dir = getDirection();
		int[] location = new int[2];
		circularMenu.getLocationOnScreen(location);
		// The menu center is taken in screen coordinates so that it can be measured against the
		// display corners below.
		double ownerAnchorX = location[0] + circularMenu.getWidth() * 0.5;
		double ownerAnchorY = location[1] + circularMenu.getHeight() * 0.5;
		Resources resources = documentController.getResources();
		int screenWidth = resources.getDisplayMetrics().widthPixels;
		int screenHeight = resources.getDisplayMetrics().heightPixels;
		// These are the distances from the menu center to the four screen corners; any point on
		// the screen is no farther than the largest of them. For example, a center of (540, 960)
		// on a 1080x1920 screen gives hypot(540, 960), about 1101 px, for every corner.
		double distance1 = Math.hypot(ownerAnchorX, ownerAnchorY);
		double distance2 = Math.hypot(ownerAnchorX - screenWidth, ownerAnchorY);
		double distance3 = Math.hypot(ownerAnchorX - screenWidth, ownerAnchorY - screenHeight);
		double distance4 = Math.hypot(ownerAnchorX, ownerAnchorY - screenHeight);
		double maxDistance = Math.max(Math.max(distance1, distance2), Math.max(distance3, distance4));
		// The same center is expressed in the menu's own coordinates, which is the frame that
		// positionOnCircle measures item left and top values against.
		double centerX = circularMenu.getWidth() * 0.5;
		double centerY = circularMenu.getHeight() * 0.5;
		TranslationState t1 = new TranslationState();
		t1.view = controlsToolbar;
		TranslationState t2 = new TranslationState();
		t2.view = controlsBottomBar;
		TranslationState t3 = new TranslationState();
		t3.view = statusBarFrame;
		TranslationState t4 = new TranslationState();
		t4.view = navigationBarFrame;
		IntPair displaySize = WindowUtils.getDisplaySize(documentController.getContext());
		boolean isLandscapeOrientation = displaySize.first > displaySize.second;
		// In landscape the bottom-side views drop by the whole display height, for example 1080 px
		// on a 1920x1080 display; in portrait they move only by the bottom bar height.
		int navDelta = isLandscapeOrientation ? displaySize.second : 0;
		// The top views are lifted by the status bar height plus the toolbar height. For example,
		// a status bar of 63 and a toolbar of 147 with top 0 give a hidden y of -210.
		int toolbarDelta = WindowUtils.getStatusBarHeight(documentController.getContext()) + controlsToolbar.getHeight();
		int bottomDelta = navDelta + controlsBottomBar.getHeight();
		// On Present, views start hidden and end at their current layout positions, and the menu
		// items start on the outer circle.
		if (dir == Direction.Present) {
			t1.fromPosition = new Point(controlsToolbar.getLeft(), -(controlsToolbar.getTop() + toolbarDelta));
			t1.toPosition = new Point(controlsToolbar.getLeft(), controlsToolbar.getTop());
			t2.fromPosition = new Point(controlsBottomBar.getLeft(), controlsBottomBar.getTop() + bottomDelta);
			t2.toPosition = new Point(controlsBottomBar.getLeft(), controlsBottomBar.getTop());
			t3.fromPosition = new Point(statusBarFrame.getLeft(), -(toolbarDelta + statusBarFrame.getTop()));
			t3.toPosition = new Point(statusBarFrame.getLeft(), statusBarFrame.getTop());
			t4.fromPosition = new Point(navigationBarFrame.getLeft(), bottomDelta + navigationBarFrame.getTop());
			t4.toPosition = new Point(navigationBarFrame.getLeft(), navigationBarFrame.getTop());
			for (View item : itemViews) {
				TranslationState tState = new TranslationState();
				tState.view = item;
				tState.fromPosition = positionOnCircle(item, centerX, centerY, maxDistance);
				tState.toPosition = new Point(item.getLeft(), item.getTop());
				addTranslationState(tState);
			}
		} else if (dir == Direction.Dismiss) {
			// On Dismiss, the same pairs are reversed: views start where they are laid out and end
			// hidden, and the items end on the outer circle.
			t1.fromPosition = new Point(controlsToolbar.getLeft(), controlsToolbar.getTop());
			t1.toPosition = new Point(controlsToolbar.getLeft(), -(controlsToolbar.getTop() + toolbarDelta));
			t2.fromPosition = new Point(controlsBottomBar.getLeft(), controlsBottomBar.getTop());
			t2.toPosition = new Point(controlsBottomBar.getLeft(), controlsBottomBar.getTop() + bottomDelta);
			t3.fromPosition = new Point(statusBarFrame.getLeft(), statusBarFrame.getTop());
			t3.toPosition = new Point(statusBarFrame.getLeft(), -(toolbarDelta + statusBarFrame.getTop()));
			t4.fromPosition = new Point(navigationBarFrame.getLeft(), navigationBarFrame.getTop());
			t4.toPosition = new Point(navigationBarFrame.getLeft(), bottomDelta + navigationBarFrame.getTop());
			for (View item : itemViews) {
				TranslationState tState = new TranslationState();
				tState.view = item;
				tState.fromPosition = new Point(item.getLeft(), item.getTop());
				tState.toPosition = positionOnCircle(item, centerX, centerY, maxDistance);
				addTranslationState(tState);
			}
		}
		// The bar states are added after the item states. The navigation bar state t4 has its
		// positions set in both branches but is added only in landscape.
		addTranslationState(t1);
		addTranslationState(t2);
		addTranslationState(t3);
		if (isLandscapeOrientation) {
			addTranslationState(t4);
		}
	}

	// Moves the view's center along the line from (centerX, centerY) through it
	// onto a circle of the given radius and returns the resulting top-left corner.
	private Point positionOnCircle(
            View v, double centerX, double centerY, double radius) {
		double width = v.getWidth();
		double height = v.getHeight();
		double dx = v.getLeft() + width * 0.5 - centerX;
		double dy = v.getTop() + height * 0.5 - centerY;
		// Only the direction from the center is kept, so the item's original distance does not
		// matter. For example, center (500, 500), a 100x100 item at left 550, top 450 and radius
		// 1000 give angle 0 and a result of (1450, 450). An item centered exactly on the center
		// gets atan2(0, 0) = 0 and goes to the right.
		double angle = Math.atan2(dy, dx);
		double posX = (Math.cos(angle) * radius - width * 0.5 + centerX);
		double posY = (Math.sin(angle) * radius - height * 0.5 + centerY);
		return new Point((int) Math.round(posX), (int) Math.round(posY));
	}

}
