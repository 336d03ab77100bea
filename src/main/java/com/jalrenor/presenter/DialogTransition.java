/*
 * Builds the two animated states of a dialog's present or dismiss transition when it begins: a
 * color fade on the dialog's own background and a vertical slide of its controller. The dialog is
 * read as the last controller, clipping is turned off from the controller up to the stack, start
 * and end values are chosen by direction, and both states are handed to ViewTransition through
 * addColorState and addTranslationState.
 */
package com.jalrenor.presenter;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;

/**
 * The last controller of the transition must be a DialogPresenter with a ColorDrawable background.
 * The dim fades between fully transparent (0) and that color, and the content slides by the
 * dialog's full height.
 */
public class DialogTransition extends ViewTransition {
    private PresenterController controller;

    @Override
    protected final void onBegin() {
        DialogPresenter dialog = (DialogPresenter) getControllers().getLast();

        TransitionAnimator.Direction direction = getDirection();

        this.controller = dialog.getController();

        PresenterStackView stack = dialog.getPresenterStackView();

        disableClippingUpTo(this.controller, stack);

        ColorDrawable background = (ColorDrawable) dialog.getBackground();
        // The color read here is both the full dim and originalColor, so a dismissal fades from
        // whatever the background holds when it begins.
        int color = background.getColor();

        BackgroundColorState bgState = new BackgroundColorState();
        bgState.view = dialog;
        bgState.originalColor = color;
        TranslationState state = new TranslationState();
        state.view = this.controller;

        if (direction == TransitionAnimator.Direction.Present) {
            bgState.fromColor = 0;
            bgState.toColor = color;
            // Example: a controller at (0, 100) in a dialog 600 tall starts at (0, 700), one
            // dialog height lower, and ends at (0, 100). Dismiss runs the same points in reverse.
            state.fromPosition = new Point(this.controller.getLeft(), this.controller.getTop() + dialog.getHeight());
            state.toPosition = new Point(this.controller.getLeft(), this.controller.getTop());
        } else if (direction == TransitionAnimator.Direction.Dismiss) {
            bgState.fromColor = color;
            bgState.toColor = 0;
            state.fromPosition = new Point(this.controller.getLeft(), this.controller.getTop());
            state.toPosition = new Point(this.controller.getLeft(), this.controller.getTop() + dialog.getHeight());
        }

        addColorState(bgState);
        addTranslationState(state);
    }
}
