package com.jalrenor.presenter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.List;

/**
 * Controller shown inside a NavigationController with a ScreenLayout. setNavigationController must
 * be called before onCreated, which reads it. The toolbar and bar helpers need onCreated to have
 * created layoutController.
 */
public class BasePresenter extends PresenterController {
    private NavigationController navigationController;
    private ScreenLayout layoutController;

    public BasePresenter() {
    }

    public BasePresenter(int flags) {
        super(flags);
    }

    protected void setToolbarLeftButton(int iconId, OnClickListener listener) {
        this.layoutController.getToolbar().setLeftButton(iconId, listener);
    }

    protected void setToolbarView(View view, boolean animated) {
        this.layoutController.getToolbar().setLeftViewAnimated(view, animated);
    }

    public void pushController(BasePresenter presenter) {
        pushController(presenter, true, (NavigationController.TransitionCallback) null);
    }

    public void pushController(BasePresenter presenter, boolean animated, NavigationController.TransitionCallback callback) {
        this.navigationController.pushPresenter(presenter, animated, callback);
    }

    protected void updateBottomBar(List<MenuItem> items, boolean animated) {
        ItemSwitcherView bar = layoutController.getBottomBar();

        // If the bar is already shown, the items swap in place. Otherwise they are set directly
        // and the bar is then expanded.
        if (layoutController.isExpanded()) {
            bar.setItemsWithAnimation(items, animated);
        } else {
            bar.setItems(items);
            setBottomBarVisibility(true, animated);
        }

    }

    public void popWithFinish(boolean animated, NavigationController.NavigationCallback callback) {
        this.navigationController.popWithFinish(animated, callback);
    }

    protected void setBottomBarVisibility(boolean visible, boolean animated) {
        this.layoutController.setExpanded(visible, animated);
    }

    protected void setToolbarRightButton(int iconId, OnClickListener listener) {
        layoutController.getToolbar().setRightButton(iconId, listener);
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        Context context = getContext();
        this.layoutController = new ScreenLayout(context, getBannerPosition());

        // A navigation stack of zero or one controllers counts as root and gets no back button.
        // The others get one that calls goBack, which pops.
        boolean isRoot = navigationController.getControllers().size() <= 1;

        if (!isRoot) {
            this.layoutController.getToolbar().setLeftButton(AppResources.Drawables.back, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        showContent(this.layoutController, this.layoutController.getBannerLayout());
    }

    @Override
    public boolean onBackPressed() {
        // Always false, so back is never consumed here.
        return false;
    }

    public final ItemSwitcherView getBottomBar() {
        return layoutController.getBottomBar();
    }

    public final View getContainer() {
        return layoutController.getBannerLayout();
    }

    @Override
    protected TransitionAnimator getDefaultAnimator() {
        return new BarsTransition();
    }

    public final NavigationController getNavigationController() {
        return this.navigationController;
    }

    public final ToolbarView getToolbar() {
        return this.layoutController.getToolbar();
    }

    protected View getToolbarLeftView() {
        return layoutController.getToolbar().getLeftView();
    }

    protected View getToolbarRightView() {
        return layoutController.getToolbar().getRightView();
    }

    // pops this controller from the navigation stack
    public void goBack() {
        this.popWithFinish(true, (NavigationController.NavigationCallback) null);
    }

    protected void setBottomBarItems(List<MenuItem> items) {
        // No animation for the items, but a hidden bar is still expanded.
        updateBottomBar(items, false);
    }

    protected void setBottomBarItems(MenuItem... items) {
        // Arrays.asList gives a fixed-size list backed by the array.
        updateBottomBar(Arrays.asList(items), false);
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    protected void setBottomBarVisible(boolean visible) {
        layoutController.setExpanded(visible, false);
    }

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
        layoutController.getToolbar().setTitle(resId);
    }

    protected void setTitle(String title) {
        layoutController.getToolbar().setTitle(title);
    }

    protected void setToolbarLeftButtonEnabled(boolean enabled) {
        layoutController.getToolbar().setLeftButtonEnabled(enabled);
    }

    protected void setToolbarLeftView(View view) {
        layoutController.getToolbar().setLeftView(view);
    }

    protected void setToolbarLogo(int resId) {
        layoutController.getToolbar().setLogo(resId);
    }

    protected void setToolbarRightButtonEnabled(boolean enabled) {
        layoutController.getToolbar().setRightButtonEnabled(enabled);
    }

    protected void setToolbarRightView(View view) {
        this.layoutController.getToolbar().setRightView(view);
    }

    @Override
    protected void setView(View view) {
        this.layoutController.setView(view);
    }
}
