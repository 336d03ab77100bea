/*
 * A view group that holds a stack of presenter controllers and runs push and pop transitions
 * between them. The controllers list keeps the whole stack from bottom to top, while only those on
 * screen are child views, each laid out over the full bounds with the top one last. Push and pop
 * change the children, wait through LayoutWaiter for the incoming controllers to lay out and draw,
 * call the appear and disappear hooks in order, and drive a TransitionAnimator.
 * transitionInProgress rejects any other push or pop until the end listener runs. System bar
 * visibility follows the top controller's reservesSystemBars.
 */
package com.jalrenor.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.ListIterator;

public class PresenterStackView extends ViewGroup {

    public interface DismissListener {
        void onDismissed();
    }

    public interface PresentListener {
        void onPresented();
    }

    /**
     * One-shot helper: onBegin runs after the controller's next layout, and onFinish after its
     * next draw, or at once if it has nothing to redraw.
     */
    private static class LayoutWaiter implements View.OnLayoutChangeListener, ViewTreeObserver.OnDrawListener {
        public interface LayoutListener {
            void onBegin(PresenterController view);
            void onFinish(PresenterController view);
        }

        private final PresenterController view;
        private final LayoutListener listener;
        private boolean drawn;

        private LayoutWaiter(PresenterController view, LayoutListener listener) {
            this.view = view;
            this.listener = listener;
        }

        public static void waitForLayout(PresenterController view, LayoutListener listener) {
            view.addOnLayoutChangeListener(new LayoutWaiter(view, listener));
            // Forcing layout makes the next pass lay this view out, so the listener fires even if
            // its bounds do not change.
            view.forceLayout();
        }

        @Override
        public void onDraw() {
            // The draw listener can fire again before it is removed, so drawn makes onFinish run
            // once. Removal is posted because a ViewTreeObserver may not drop an OnDrawListener
            // while it is dispatching draws.
            if (!this.drawn) {
                this.drawn = true;
                this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.getViewTreeObserver().removeOnDrawListener(LayoutWaiter.this);
                    }
                });
                this.listener.onFinish(this.view);
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            this.listener.onBegin(this.view);

            // Nothing is waiting to be drawn, so the draw step is skipped and onFinish runs at
            // once.
            if (!this.view.isDirty()) {
                this.listener.onFinish(this.view);
            } else {
                this.view.getViewTreeObserver().addOnDrawListener(this);
                // Invalidating makes sure a draw follows, so onDraw is reached.
                this.view.invalidate();
            }
        }
    }

    /**
     * Whole stack, bottom first; covered controllers stay here after their views are removed, so
     * pop can add them back.
     */
    private final LinkedList<PresenterController> controllers;
    private Activity activity;
    private PresenterStackView parentStack;
    /**
     * Handed to every transition; null for the nested stacks built by DialogPresenter.
     */
    private ScreenView animationView;
    private TransitionAnimator transition;
    private boolean transitionInProgress;
    /**
     * Set when the size changes while a transition is waiting to start; the transition is then
     * finished as soon as it starts.
     */
    private boolean layoutPending;
    /**
     * Used only by a pop that waits on several restored controllers: the transition is set up when
     * the last onBegin arrives, and started when the last onFinish arrives.
     */
    private int pendingStartCount;
    private int pendingEndCount;
    private RootPresentedListener rootPresentedListener;

    /**
     * The root is both the first stack entry and the first child. Only a stack with no parent
     * waits for the root's first layout to send its appear hooks and the one-shot root listener.
     */
    public PresenterStackView(Context context, PresenterController rootPresenter, ScreenView screenView, PresenterStackView parentStack) {
        super(context);

        this.animationView = screenView;

        this.controllers = new LinkedList<>();
        this.controllers.add(rootPresenter);
        this.addView(rootPresenter);
        rootPresenter.setPresenterStackView(this);

        this.parentStack = parentStack;

        if (this.parentStack == null) {
            LayoutWaiter.waitForLayout(rootPresenter, new LayoutWaiter.LayoutListener() {
                @Override
                public void onBegin(PresenterController ctrl) {
                    ctrl.onWillAppear();
                }

                @Override
                public void onFinish(PresenterController ctrl) {
                    ctrl.onDidAppear();


                    if (rootPresentedListener != null) {
                        rootPresentedListener.onRootPresented();
                        rootPresentedListener = null;
                    }
                }
            });
        }
    }

    private void setSystemUiVisible(boolean visible) {
        // Immersive-sticky and the layout flags are always set; hiding adds the flags that hide
        // the navigation and status bars. Uses the activity given to setActivity.
        int uiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        if (!visible) {
            uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * Makes curCtrl the top of the stack and dismisses everything above it. If curCtrl is still a
     * child, no layout wait is needed; if not, it is added back and waited on.
     */
    public void popController(PresenterController curCtrl, TransitionAnimator animator, final DismissListener listener) {
        if (this.transitionInProgress) {
            Log.e("PresenterStackView", "popController while transition in progress");
            return;
        }

        this.transitionInProgress = true;
        this.layoutPending = false;

        boolean needsLayout;
        final LinkedList<PresenterController> visible = new LinkedList<>();
        final LinkedList<PresenterController> dismissed = new LinkedList<>();
        int i;

        // curCtrl is on screen: children up to and including it stay visible, and all above it are
        // dismissed.
        if (curCtrl.getParent() != null) {
            needsLayout = false;

            for (i = 0; i < getChildCount(); i++) {
                PresenterController ctrl = (PresenterController) getChildAt(i);
                visible.add(ctrl);

                if (ctrl.equals(curCtrl)) {
                    // Steps past curCtrl so the second loop starts with the first child above it.
                    i++;
                    break;
                }
            }

            for (; i < getChildCount(); i++) {
                dismissed.add((PresenterController) getChildAt(i));
            }
        } else {
            // curCtrl was removed earlier: every current child is dismissed and curCtrl is added
            // back below them.
            needsLayout = true;

            for (i = 0; i < getChildCount(); i++) {
                dismissed.add((PresenterController) getChildAt(i));
            }

            ListIterator<PresenterController> iter = this.controllers.listIterator();
            find: while (iter.hasNext()){
                if (iter.next().equals(curCtrl)) {
                    PresenterController ctrl;
                    // CompositeFlag: keep adding controllers while the one in front lets them show through
                    do  {
                        // The first previous() returns curCtrl itself, because next() just
                        // returned it. Each step inserts at index 0, so restored views sit below
                        // the dismissed ones in stack order. The walk stops at the root or at the
                        // first controller without CompositeFlag.
                        if (!iter.hasPrevious()) break find;

                        ctrl = iter.previous();
                        visible.add(ctrl);
                        this.addView(ctrl, 0);
                    } while ((ctrl.getFlags() & PresenterController.CompositeFlag) != 0);

                    needsLayout = true;
                    break find;
                }
            }
        }


        // Read before the list is cut, so prev is the old top and next is curCtrl.
        final boolean prevShowsSystemUi = this.controllers.getLast().reservesSystemBars();
        final boolean nextShowsSystemUi = curCtrl.reservesSystemBars();

        int idx = this.controllers.indexOf(curCtrl);
        // Everything above curCtrl leaves the stack list.
        this.controllers.subList(idx + 1, this.controllers.size()).clear();

        this.transition = animator;
        TransitionAnimator.OnTransitionEndListener endListener = new TransitionAnimator.OnTransitionEndListener() {
            @Override
            public void onTransitionFinished(TransitionAnimator transition, boolean finishing) {
                // Bars are shown only after the animation ends, while hiding them happens before
                // the animation starts.
                if (!prevShowsSystemUi && nextShowsSystemUi) {
                    setSystemUiVisible(true);
                }

                // For each dismissed controller the order is onDidDisappear, then view removal, then
                // detaching from this stack. onRemoved runs only after the listener has been told.
                for (PresenterController controller: dismissed) {
                    controller.onDidDisappear();

                    removeView(controller);

                    controller.setPresenterStackView(null);
                }

                // Cleared before the listener runs, so the listener can start another push or pop.
                PresenterStackView.this.transition = null;
                PresenterStackView.this.transitionInProgress = false;

                if (listener != null) {
                    listener.onDismissed();
                }

                for (PresenterController controller: dismissed) {
                    controller.onRemoved();
                }
            }
        };

        // Every dismissed controller hears onWillDisappear before any layout wait or animation.
        for (PresenterController controller: dismissed) {
            controller.onWillDisappear();
        }

        if (needsLayout) {
            // One count per restored controller, for example 2 for [B, A] above.
            this.pendingStartCount = visible.size();
            this.pendingEndCount = this.pendingStartCount;

            for (PresenterController controller: visible) {
                LayoutWaiter.waitForLayout(controller, new LayoutWaiter.LayoutListener() {
                    @Override
                    public void onBegin(PresenterController ctrl) {
                        ctrl.onWillAppear();

                        if (--pendingStartCount == 0) {
                            transition.startTransition(visible, dismissed, animationView, TransitionAnimator.Direction.Dismiss, endListener);
                        }
                    }

                    @Override
                    public void onFinish(PresenterController ctrl) {
                        ctrl.onDidAppear();

                        if (--pendingEndCount == 0) {
                            if (prevShowsSystemUi && !nextShowsSystemUi) {
                                setSystemUiVisible(false);
                            }

                            // Starts only after every restored controller has drawn.
                            transition.start();

                            if (layoutPending) {
                                // A size change came while waiting, so the transition goes
                                // straight to its end.
                                transition.finish();
                            }
                        }
                    }
                });
            }
        } else {
            // Visible controllers are already laid out, so the transition is set up and started at
            // once.
            this.transition.startTransition(visible, dismissed, this.animationView, TransitionAnimator.Direction.Dismiss, endListener);

            if (prevShowsSystemUi && !nextShowsSystemUi) {
                setSystemUiVisible(false);
            }

            transition.start();
        }
    }

    /**
     * Adds curCtrl on top of the stack and as the last child, and waits for its layout and draw
     * before animating.
     */
    public void pushController(PresenterController curCtrl, TransitionAnimator animator, final PresentListener listener) {
        if (this.transitionInProgress) {
            Log.e("PresenterStackView", "pushController while transition in progress");
            return;
        }

        this.transitionInProgress = true;
        this.layoutPending = false;

        curCtrl.setPresenterStackView(this);

        // Snapshot of the controllers shown before curCtrl is added; they form the outgoing side
        // of the transition.
        final LinkedList<PresenterController> visible = getVisibleControllers();
        final LinkedList<PresenterController> list = new LinkedList<>();
        list.add(curCtrl);

        boolean prevShowsSystemUi = this.controllers.getLast().reservesSystemBars();

        this.controllers.add(curCtrl);
        this.addView(curCtrl);

        this.transition = animator;

        final boolean nextShowsSystemUi = curCtrl.reservesSystemBars();

        final TransitionAnimator.OnTransitionEndListener endListener = new TransitionAnimator.OnTransitionEndListener() {
            @Override
            public void onTransitionFinished(TransitionAnimator transition, boolean finishing) {
                if (!prevShowsSystemUi && nextShowsSystemUi) {
                    setSystemUiVisible(true);
                }

                // without CompositeFlag the controllers below are no longer shown and get removed
                if ((curCtrl.getFlags() & PresenterController.CompositeFlag) == 0) {
                    for (PresenterController controller: visible) {
                        controller.onDidDisappear();
                    }

                    // Removes every child but the last, curCtrl; the covered controllers stay in
                    // the controllers list.
                    for (int i = getChildCount() - 2; i >= 0; i--) {
                        removeViewAt(i);
                    }
                }

                PresenterStackView.this.transition = null;
                PresenterStackView.this.transitionInProgress = false;

                // Runs after the transition state is cleared and before the listener.
                curCtrl.onAttachedToStack();

                if (listener != null) {
                    listener.onPresented();
                }
            }
        };

        LayoutWaiter.waitForLayout(curCtrl, new LayoutWaiter.LayoutListener() {
            @Override
            public void onBegin(PresenterController ctrl) {
                // Lower controllers get onWillDisappear only when they are about to be covered and
                // removed.
                if ((ctrl.getFlags() & PresenterController.CompositeFlag) == 0) {
                    for (PresenterController controller: visible) {
                        controller.onWillDisappear();
                    }
                }

                ctrl.onWillAppear();

                // The transition is set up once curCtrl has laid out and is started once it has
                // drawn.
                PresenterStackView.this.transition.startTransition(visible, list, PresenterStackView.this.animationView, TransitionAnimator.Direction.Present, endListener);
            }

            @Override
            public void onFinish(PresenterController ctrl) {
                ctrl.onDidAppear();

                if (prevShowsSystemUi && !nextShowsSystemUi) {
                    setSystemUiVisible(false);
                }

                PresenterStackView.this.transition.start();

                if (layoutPending) {
                    transition.finish();
                }
            }
        });
    }

    public boolean isRootStack() {
        return this.parentStack == null;
    }

    /**
     * During a transition back is swallowed; otherwise the top controller decides.
     */
    public boolean canHandleBack() {
        if (this.transition != null) {
            return true;
        } else {
            return this.controllers.getLast().onBackPressed();
        }
    }

    protected void updateSystemUi() {
        boolean showSystemUi = this.controllers.getLast().reservesSystemBars();
        setSystemUiVisible(showSystemUi);
    }

    public Activity getActivity() {
        return activity;
    }

    public ScreenView getAnimationView() {
        return animationView;
    }

    /**
     * The stack's own list, not a copy, so changes to it change the stack.
     */
    public LinkedList<PresenterController> getControllers() {
        return controllers;
    }

    public PresenterStackView getParentPresenterStackView() {
        return this.parentStack;
    }

    public PresenterController getTopController() {
        return this.controllers.getLast();
    }

    /**
     * New list of the children in drawing order, bottom first, as opposed to the full stack.
     */
    public final LinkedList<PresenterController> getVisibleControllers() {
        LinkedList<PresenterController> visible = new LinkedList<>();

        for (int i = 0; i < getChildCount(); i++) {
            visible.add((PresenterController) getChildAt(i));
        }

        return visible;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!controllers.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                // Every child fills the whole bounds, e.g. bounds 0..1080 wide give each child 0,
                // 0, 1080, height.
                getChildAt(i).layout(0, 0, right - left, bottom - top);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with this view's own specs, and the result is the largest width
        // and height; with no children the size is 0 x 0.
        int maxWidth = 0;
        int maxHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            if (height > maxHeight) {
                maxHeight = height;
            }

            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A running transition jumps to its end; one still waiting for layout is marked so it
        // finishes once it starts.
        if (this.transitionInProgress) {
            if (this.transition.isRunning()) {
                this.transition.finish();
            } else {
                this.layoutPending = true;
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public interface RootPresentedListener {
        void onRootPresented();
    }

    /**
     * Called at most once, by the root stack only, and dropped after it runs.
     */
    public void setOnRootControllerPresentedListener(RootPresentedListener listener) {
        this.rootPresentedListener = listener;
    }
}
