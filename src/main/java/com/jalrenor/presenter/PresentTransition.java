/*
 * Slides each controller in the transition vertically by its own height while x stays the same: on
 * Present it rises from one height below its place, and on Dismiss it sinks from its place to one
 * height below. One TranslationState is added for each controller that getControllers returns.
 */
package com.jalrenor.presenter;

import android.graphics.Point;

import java.util.LinkedList;

public class PresentTransition extends ViewTransition {
    @Override
    protected void onBegin() {
        LinkedList<PresenterController> controllers = getControllers();
        TransitionAnimator.Direction direction = getDirection();

        for (PresenterController controller: controllers) {
            TranslationState state = new TranslationState();
            state.view = controller;

            if (direction == TransitionAnimator.Direction.Present) {
                // e.g. top 0 and height 1920 start the controller at y = 1920 and end it at y = 0.
                state.fromPosition = new Point(controller.getLeft(), controller.getTop() + controller.getHeight());
                state.toPosition = new Point(controller.getLeft(), controller.getTop());
            }
            else if (direction == TransitionAnimator.Direction.Dismiss) {
                state.fromPosition = new Point(controller.getLeft(), controller.getTop());
                state.toPosition = new Point(controller.getLeft(), controller.getTop() + controller.getHeight());
            }

            addTranslationState(state);
        }
    }
}
