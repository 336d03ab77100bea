/*
 * Base for screens that live inside a navigation stack. onCreated wraps each screen in a
 * ScreenLayout with a toolbar, a bottom bar and a banner container, and most helpers here forward
 * to that layout or its toolbar. Pushes, pops and status or navigation bar colours go through the
 * NavigationController set from outside. onBackPressed returns false, so the press is not consumed
 * at this level.
 */
package com.jalrenor.presenter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.List;

/**
 * Controller shown inside a NavigationController with a ScreenLayout. setNavigationController must
 * be called before onCreated, which reads it. The toolbar and bar helpers need onCreated to have
 * created screenLayout.
 */
public class BasePresenter extends PresenterController {
    /**
     * Read in onCreated and by every push, pop and bar-colour call; null until
     * setNavigationController.
     */
    private NavigationController navigationController;
    /**
     * Null until onCreated, so the toolbar, bar and setView helpers can only be used after it.
     */
    private ScreenLayout screenLayout;

    public BasePresenter() {
    }

    public BasePresenter(int flags) {
        super(flags);
    }

    protected void setToolbarLeftButton(int iconId, OnClickListener listener) {
        this.screenLayout.getToolbar().setLeftButton(iconId, listener);
    }

    protected void setToolbarLeftView(View view, boolean animated) {
        this.screenLayout.getToolbar().setLeftViewAnimated(view, animated);
    }

    /**
     * Animated push with no transition callback.
     */
    public void pushController(BasePresenter presenter) {
        pushController(presenter, true, (NavigationController.TransitionCallback) null);
    }

    public void pushController(BasePresenter presenter, boolean animated, NavigationController.TransitionCallback callback) {
        this.navigationController.pushPresenter(presenter, animated, callback);
    }

    /**
     * An expanded bar swaps its items with its own animation; a collapsed bar gets the items at
     * once and is then expanded, animated only if asked.
     */
    protected void updateBottomBar(List<MenuItem> items, boolean animated) {
        ItemSwitcherView bar = screenLayout.getBottomBar();

        if (screenLayout.isExpanded()) {
            bar.setItemsWithAnimation(items, animated);
        } else {
            bar.setItems(items);
            setBottomBarVisibility(true, animated);
        }

    }

    /**
     * The pop, and the finishing it implies, is carried out by the navigation controller.
     */
    public void popWithFinish(boolean animated, NavigationController.NavigationCallback callback) {
        this.navigationController.popWithFinish(animated, callback);
    }

    /**
     * Expanding the screen layout is what shows the bottom bar, and collapsing it hides the bar.
     */
    protected void setBottomBarVisibility(boolean visible, boolean animated) {
        this.screenLayout.setExpanded(visible, animated);
    }

    protected void setToolbarRightButton(int iconId, OnClickListener listener) {
        screenLayout.getToolbar().setRightButton(iconId, listener);
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        Context context = getContext();
        this.screenLayout = new ScreenLayout(context, getBannerPosition());

        // A navigation stack of zero or one controllers counts as root and gets no back button.
        // The others get one that calls goBack, which pops.
        boolean isRoot = navigationController.getControllers().size() <= 1;

        if (!isRoot) {
            this.screenLayout.getToolbar().setLeftButton(AppResources.Drawables.back, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        // The banner layout is passed along with the screen layout, and getContainer returns that
        // same banner layout.
        showContent(this.screenLayout, this.screenLayout.getBannerLayout());
    }

    @Override
    public boolean onBackPressed() {
        // Not consumed here; subclasses override this to handle back themselves.
        return false;
    }

    public final ItemSwitcherView getBottomBar() {
        return screenLayout.getBottomBar();
    }

    /**
     * Returns the banner layout, not the ScreenLayout itself.
     */
    public final View getContainer() {
        return screenLayout.getBannerLayout();
    }

    @Override
    protected TransitionAnimator getDefaultAnimator() {
        // BarsTransition is used whenever no other animator is given.
        return new BarsTransition();
    }

    public final NavigationController getNavigationController() {
        return this.navigationController;
    }

    public final ToolbarView getToolbar() {
        return this.screenLayout.getToolbar();
    }

    protected View getToolbarLeftView() {
        return screenLayout.getToolbar().getLeftView();
    }

    protected View getToolbarRightView() {
        return screenLayout.getToolbar().getRightView();
    }

    // pops this controller from the navigation stack
    public void goBack() {
        this.popWithFinish(true, (NavigationController.NavigationCallback) null);
    }

    protected void setBottomBarItems(List<MenuItem> items) {
        updateBottomBar(items, false);
    }

    /**
     * Both overloads change the items without animation; this one wraps the varargs array in a
     * fixed-size list.
     */
    protected void setBottomBarItems(MenuItem... items) {
        updateBottomBar(Arrays.asList(items), false);
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard with no extra conditions, using this controller's window
        // token.
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * The same as setBottomBarVisibility(visible, false).
     */
    protected void setBottomBarVisible(boolean visible) {
        screenLayout.setExpanded(visible, false);
    }

    /**
     * Final, so colour changes always go through the navigation controller instead of being
     * applied by this screen.
     */
    @Override
    protected final void setNavigationBarColor(int color) {
        navigationController.setNavigationBarColor(color);

    }

    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    protected final void setStatusBarColor(int color) {
        navigationController.setStatusBarColor(color);
    }

    protected void setTitle(int resId) {
        screenLayout.getToolbar().setTitle(resId);
    }

    protected void setTitle(String title) {
        screenLayout.getToolbar().setTitle(title);
    }

    protected void setToolbarLeftButtonEnabled(boolean enabled) {
        screenLayout.getToolbar().setLeftButtonEnabled(enabled);
    }

    protected void setToolbarLeftView(View view) {
        screenLayout.getToolbar().setLeftView(view);
    }

    protected void setToolbarLogo(int resId) {
        screenLayout.getToolbar().setLogo(resId);
    }

    protected void setToolbarRightButtonEnabled(boolean enabled) {
        screenLayout.getToolbar().setRightButtonEnabled(enabled);
    }

    protected void setToolbarRightView(View view) {
        this.screenLayout.getToolbar().setRightView(view);
    }

    @Override
    protected void setView(View view) {
        this.screenLayout.setView(view);
    }
}
