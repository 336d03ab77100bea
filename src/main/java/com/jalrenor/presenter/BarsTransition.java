/*
 * Builds a transition for each controller it is given: visible toolbars and bottom bars fade in or
 * out, and the content container slides horizontally by its own width, entering from the right on
 * Present and leaving to the right on Dismiss. While it runs, onBegin takes each controller's
 * background colour off the controller and puts it on the sliding container, so the colour moves
 * with the content; on Lollipop and later it also raises the container's elevation. reset restores
 * the colours and clears the elevation, and it reads the list that onBegin filled, so onBegin must
 * run first.
 */
package com.jalrenor.presenter;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;

import com.jalrenor.utils.DimensionUtils;

import java.util.LinkedList;

public class BarsTransition extends ViewTransition {
    /**
     * Pairs a controller with the colour it had before the transition, so reset can give that
     * colour back.
     */
    private static class SavedBackground {
        public PresenterController controller;
        public int color;
    }

    /**
     * Holds one entry per controller seen in onBegin; it is null before onBegin and after reset.
     */
    private LinkedList<SavedBackground> savedBackgrounds;

    /**
     * A null view or one that is not VISIBLE gets no fade. On Present the alpha runs from 0 up to
     * the view's current alpha, and on Dismiss from the current alpha down to 0.
     */
    private void addFadeAnimation(View view) {
        if(view != null) {
            if(view.getVisibility() != View.VISIBLE) {
                return;
            }

            AlphaState alphaState = new AlphaState();
            alphaState.view = view;
            alphaState.originalAlpha = view.getAlpha();

            Direction direction = getDirection();

            if(direction == Direction.Present) {
                alphaState.fromAlpha = 0;
                alphaState.toAlpha = alphaState.originalAlpha;
            } else if(direction == Direction.Dismiss) {
                alphaState.fromAlpha = alphaState.originalAlpha;
                alphaState.toAlpha = 0;
            }

            addAlphaState(alphaState);
        }
    }

    /**
     * Example: for a view with left 0 and width 1080, Present slides it from x=1080 to x=0, and
     * Dismiss slides it from 0 to 1080. Unlike addFadeAnimation, this method has no null check.
     */
    private void addSlideAnimation(View view) {
        TranslationState translationState = new TranslationState();
        translationState.view = view;

        Direction direction = getDirection();

        if(direction == Direction.Present) {
            translationState.fromPosition = new Point(view.getLeft() + view.getWidth(), view.getTop());
            translationState.toPosition = new Point(view.getLeft(), view.getTop());
        } else if(direction == Direction.Dismiss) {
            translationState.fromPosition = new Point(view.getLeft(), view.getTop());
            translationState.toPosition = new Point(view.getLeft() + view.getWidth(), view.getTop());
        }

        addTranslationState(translationState);
    }

    @Override
    protected final void onBegin() {
	    savedBackgrounds = new LinkedList<>();
	    for(PresenterController controller : getControllers()) {
            // Every controller in the transition must be a BasePresenter, or this cast throws
            // ClassCastException.
            BasePresenter presenter = (BasePresenter)controller;
		    
		    addFadeAnimation(presenter.getToolbar());
		    addFadeAnimation(presenter.getBottomBar());

            View container = presenter.getContainer();
	        addSlideAnimation(container);

	        // Move the background onto the sliding container for the duration of the transition
	        int color = ((ColorDrawable)controller.getBackground()).getColor();
            controller.setBackgroundColor(Color.TRANSPARENT);

		    SavedBackground savedBackground = new SavedBackground();
		    savedBackground.controller = controller;
		    savedBackground.color = color;

            container.setBackgroundColor(color);
            savedBackgrounds.add(savedBackground);

	        // View elevation only exists from Lollipop on, so older versions skip it.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        container.setElevation(DimensionUtils.dpToPx(30));
	        }
        }
    }

    @Override
    protected final void reset() {
        // Runs the superclass reset before the backgrounds are restored.
        super.reset();

        for(SavedBackground savedBackground : savedBackgrounds) {
            BasePresenter presenter = (BasePresenter)savedBackground.controller;
	        // Puts the saved colour back on the controller and makes the container transparent
	        // again, which undoes onBegin step by step.
	        presenter.setBackgroundColor(savedBackground.color);

            View container = presenter.getContainer();
	        container.setBackgroundColor(Color.TRANSPARENT);

	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        container.setElevation(0);
	        }
        }
	    // Drops the controller references once every background is restored.
	    savedBackgrounds = null;
    }
}
