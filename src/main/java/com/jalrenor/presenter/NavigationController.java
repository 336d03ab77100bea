/*
 * Manages a stack of BasePresenters inside a PresenterStackView and moves between them with
 * transition animators. A push stores its animator on the controller it covers, so popping back to
 * that controller plays the same transition in reverse. A pop that skips several levels uses
 * BarsTransition. onCreated builds the stack view, so navigation calls need onCreated to have run
 * first. Back presses go to the superclass first, then step back one level, and then dismiss this
 * controller from its parent.
 */
package com.jalrenor.presenter;

import android.content.Context;
import android.widget.FrameLayout;

import com.jalrenor.theme.Theme;

import java.util.Iterator;
import java.util.LinkedList;

public class NavigationController extends CompositeController {
    /**
     * The host presenter registers this navigator in the constructor and is handed to the stack
     * view.
     */
    private BasePresenter navigationHost;
    private FrameLayout container;
    private PresenterStackView stackView;
    private ScreenView animationView;
    
    public interface TransitionCallback {
        void onCompleted();
    }
    
    public interface NavigationCallback {
        void onFinished();
    }

    /**
     * Goes through popToPresenterWithAnimator, which calls popController with the given presenter.
     */
    public void popToPresenter(BasePresenter presenter) {
        popToPresenter(presenter, true, null);
    }
    
    /**
     * Before the pop starts, every presenter above the target loses its navigation controller. If
     * the target is not in the stack, the loop ends without clearing any of them. The match uses
     * equals.
     */
    public void popToPresenterWithAnimator(BasePresenter presenter, TransitionAnimator animator, final NavigationCallback callback) {
        // Detach every controller stacked above the target
        Iterator<PresenterController> iterator = stackView.getControllers().iterator();
        while(iterator.hasNext()) {
            if(!iterator.next().equals(presenter)) {
                continue;
            }
            while(iterator.hasNext()) {
                ((BasePresenter)iterator.next()).setNavigationController(null);
            }
            break;
        }
        
        stackView.popController(presenter, animator, new PresenterStackView.DismissListener() {
            @Override
            public void onDismissed() {
                if(callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    public void pushPresenterWithAnimator(BasePresenter presenter, TransitionAnimator transitionAnimator, final TransitionCallback callback) {
        presenter.setNavigationController(this);

        // Throws NoSuchElementException on an empty stack. The animator is stored on the
        // controller being covered so that popToPresenter can reuse it when navigating back to it.
        final PresenterController topController = stackView.getControllers().getLast();
        topController.animator = transitionAnimator;

        stackView.pushController(presenter, transitionAnimator, new PresenterStackView.PresentListener() {
            @Override
            public void onPresented() {
                if(callback != null) {
                    callback.onCompleted();
                }
            }
        });
    }

    /**
     * The stack must hold at least two controllers, because size() - 2 is read; with one
     * controller, get(-1) throws IndexOutOfBoundsException. When not animated, the pop uses
     * NoAnimator. When popping to the controller directly below the top, it reuses the animator
     * stored at push time. When popping deeper, it uses BarsTransition.
     */
    public void popToPresenter(BasePresenter presenter, boolean animated, NavigationCallback callback) {
        LinkedList<PresenterController> controllers = stackView.getControllers();
        PresenterController previousController = controllers.get(controllers.size() - 2);

        TransitionAnimator animator;
        if(!animated) {
            animator = new NoAnimator();
        } else if(presenter == previousController) {
            animator = presenter.animator;
            if(animator instanceof NoAnimator) {
                // Example: a presenter pushed with animated=false covers the one below it with a
                // stored NoAnimator, so an animated pop back plays the top controller's default
                // animator, not nothing.
                animator = controllers.getLast().getDefaultAnimator();
            }
        } else {
            animator = new BarsTransition();
        }
    
        popToPresenterWithAnimator(presenter, animator, callback);
    }

    public void pushPresenter(BasePresenter presenter, boolean animated, TransitionCallback callback) {
        // An animated push uses the default animator of the presenter being pushed.
        pushPresenterWithAnimator(presenter, animated ? presenter.getDefaultAnimator() : new NoAnimator(), callback);
    }

    public void popWithFinish(boolean animated, NavigationCallback finish) {
        LinkedList<PresenterController> controllers = stackView.getControllers();
        // Pops one level, to the controller just below the top.
        popToPresenter((BasePresenter)controllers.get(controllers.size() - 2), animated, finish);
    }

    public void goBack() {
        LinkedList<PresenterController> controllers = stackView.getControllers();
        // This is animated and passes no callback.
        popToPresenter((BasePresenter)controllers.get(controllers.size() - 2));
    }

    @Override
    protected void onCreated() {
	    super.onCreated();

        // The status bar colour is set before the view hierarchy is built.
        setStatusBarColor(Theme.getInstance().getPrimaryColor());

        Context context = getContext();
        container = new FrameLayout(context);

        animationView = new ScreenView(context);
        stackView = new PresenterStackView(context, navigationHost, animationView, getPresenterStackView());
        container.addView(stackView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the stack view, so the animation view is drawn above it.
        container.addView(animationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setView(container);
    }

    public NavigationController(BasePresenter navigationHost, int flags) {
        super(flags);
        this.navigationHost = navigationHost;

        // The host is linked back to this navigator as soon as it is constructed. The flags are
        // passed straight to CompositeController.
        navigationHost.setNavigationController(this);
    }

    public NavigationController(BasePresenter navigationHost) {
        // The one-argument form uses NoAdsFlag.
        this(navigationHost, NoAdsFlag);
    }

    @Override
    protected final PresenterStackView getContainerPresenterStackView() {
        return stackView;
    }

    @Override
    public boolean onBackPressed() {
        // The superclass handles back first. If it doesn't, this goes back one level when more
        // than one controller is stacked, otherwise calls popToPrevious when hasParentControllers allows, and
        // otherwise reports the press as unhandled.
        boolean result = super.onBackPressed();
        if(!result) {
            if(canGoBack()) {
                goBack();
            } else if(hasParentControllers()) {
                popToPrevious();
            } else {
                return false;
            }
        }
        return true;
    }
    
    public boolean canGoBack() {
        // True when more than one controller is stacked, which is the condition goBack
        // needs.
        return stackView.getControllers().size() > 1;
    }
}
