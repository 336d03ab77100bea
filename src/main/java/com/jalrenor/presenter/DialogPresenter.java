/*
 * Shows another controller as a modal dialog over the controllers below it, on a half-transparent
 * backdrop. The wrapped controller runs in its own nested PresenterStackView, whose parent is the
 * stack this dialog is pushed onto, so the dialog content can push and pop on its own.
 * DialogLayout sizes that stack to 80% of the width and height, centres it, and slides it when the
 * keyboard changes the space. A touch that reaches the backdrop, or a back press the content does
 * not handle, pops the dialog unless user dismissal is turned off. Flag bits 0x10000 and 0x20000
 * change how the content height is measured and placed.
 */
package com.jalrenor.presenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.utils.AdvancedGestureDetector;

public class DialogPresenter extends CompositeController {
    /**
     * Root of the nested stack built in onCreated.
     */
    private final PresenterController controller;
    /**
     * True from the constructor; when false, both backdrop touches and back presses leave the
     * dialog open.
     */
    private boolean userDismissEnabled;
    private PresenterStackView presenterStack;

    public DialogPresenter(PresenterController controller) {
        // By default the dialog runs with NoAdsFlag, and CompositeFlag is added in the other
        // constructor.
        this(controller, NoAdsFlag);
    }

    public DialogPresenter(PresenterController dialogContent, int flags) {
        // CompositeFlag is always added, so the controllers under the dialog stay on screen when it
        // is pushed.
        super(flags | CompositeFlag);

        this.controller = dialogContent;
        // Half-transparent black. DialogTransition casts this background to ColorDrawable, so it
        // must stay a plain color.
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));

        this.userDismissEnabled = true;
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        // No ScreenView is passed, so the nested stack has no animation view. Its parent is the
        // stack this dialog sits in, so it skips the root-only first-layout wait.
        this.presenterStack = new PresenterStackView(getContext(), this.controller, null, getPresenterStackView());

        this.setView(new DialogLayout(this.presenterStack));
    }

    @Override
    public boolean onBackPressed() {
        // Traced: with dismissal on and the content not handling back, the dialog pops, or returns
        // false when it has nothing below it. With dismissal off, the method returns true and the
        // press is swallowed.
        if (this.userDismissEnabled && !super.onBackPressed()) {
            if (hasParentControllers()) {
                this.popToPrevious();
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    protected final PresenterStackView getContainerPresenterStackView() {
        // Controllers inside the dialog see the nested stack as their container, not the outer
        // one.
        return this.presenterStack;
    }

    public PresenterController getController() {
        return controller;
    }

    @Override
    protected TransitionAnimator getDefaultAnimator() {
        return new DialogTransition();
    }

    public void setUserDismissEnabled(boolean userDismissEnabled) {
        this.userDismissEnabled = userDismissEnabled;
    }

    /**
     * Full-size backdrop that holds the nested stack as its only child. It measures the child,
     * centres it, and turns touches on the backdrop into dismissals.
     */
    private class DialogLayout extends ViewGroup {
        private final View contentView;
        private ValueAnimator animator;
        /**
         * Keyboard offset used at the last layout, so only a change starts an animation.
         */
        private int lastOffset;
        private AdvancedGestureDetector gestureDetector;

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int offset;
            int contentOffset;
            int width = r - l;
            int height = b - t;
            int contentWidth = contentView.getMeasuredWidth();
            int contentHeight = contentView.getMeasuredHeight();

            // flag 0x20000: keep the content above the area hidden by the soft keyboard
            if ((DialogPresenter.this.getFlags() & 0x20000) != 0) {
                Rect rect = new Rect();
                getWindowVisibleDisplayFrame(rect);
                // Height hidden by the keyboard, e.g. layout height 1000 with a visible frame 600
                // high gives 400.
                offset = height - rect.height();
            } else {
                offset = 0;
            }

            // Centres the content in the space above the keyboard, e.g. height 1000, content 400
            // and offset 400 give top = (1000 - 400 - 400) / 2 = 100.
            contentOffset = (height - contentHeight - offset) / 2;

            this.contentView.layout(
                    (width - contentWidth) / 2,
                    contentOffset,
                    (width - contentWidth) / 2 + contentWidth,
                    contentOffset + contentHeight
            );

            // The content has already been laid out at its new spot. Translating it by half the
            // change, then animating to 0, makes it slide rather than jump, e.g. a change of 400
            // starts at +200.
            if (lastOffset != offset) {
                int diff = offset - lastOffset;
                lastOffset = offset;

                if (animator != null) {
                    // A running slide is cut off; the new animator sets the translation again
                    // straight away.
                    animator.cancel();
                }

                contentView.setTranslationY(diff / 2);
                animator = ValueAnimator.ofInt(diff / 2, 0);
                int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                animator.setDuration(duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (int) animation.getAnimatedValue();
                        contentView.setTranslationY(val);
                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Ends exactly at 0 whatever the last update value was.
                        contentView.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

                animator.start();
            }
        }

        public DialogLayout(View view) {
            super(view.getContext());

            this.contentView = view;
            addView(view);

            AdvancedGestureDetector.TapListenerAdapter listener = new AdvancedGestureDetector.TapListenerAdapter() {
                @Override
                public boolean onDown(Point position) {
                    // Any down event that reaches the backdrop dismisses, and true is always
                    // returned so the rest of the gesture is taken too.
                    if (userDismissEnabled) {
                        popToPrevious();
                    }

                    return true;
                }
            };
            this.gestureDetector = new AdvancedGestureDetector(getContext(), listener, null, null);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Content gets 80% of each dimension, e.g. 1080 x 1920 gives 864 x 1536.
            int contentWidth = (int) (width * 0.8f);
            int contentHeight = (int) (height * 0.8f);

            // flag 0x10000: the content height is not fixed to the available space
            boolean wrapContentHeight = (DialogPresenter.this.getFlags() & 0x10000) != 0;

            if ((DialogPresenter.this.getFlags() & 0x20000) != 0) {
                Rect rect = new Rect();
                getWindowVisibleDisplayFrame(rect);
                // The keyboard-covered height is taken off, e.g. 800 - (1000 - 600) = 400, to
                // match the offset used in onLayout.
                contentHeight -= height - rect.height();
            }

            this.contentView.measure(
                    MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, wrapContentHeight ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY)
            );

            // The backdrop itself always takes all the space offered.
            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Every touch goes to the detector, whose onDown above does the dismissing.
            return gestureDetector.dispatchTouchEvent(ev);
        }
    }
}
