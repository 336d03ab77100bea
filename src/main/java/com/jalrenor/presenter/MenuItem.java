/*
 * Holds one menu entry's title and icon resource ids, its click callback and an enabled flag. Each
 * change to the flag is pushed to a single registered StateListener.
 */
package com.jalrenor.presenter;

public class MenuItem {

	private int
			titleRes,
			iconRes;

	private ClickListener clickListener;

	/**
	 * Holds only one listener, so setStateListener replaces any earlier one.
	 */
	private StateListener stateListener;
	private boolean enabled;

	public MenuItem(int titleRes, int iconRes, ClickListener clickListener) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.clickListener = clickListener;
		enabled = true;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * The listener is notified even when the value does not change, so receivers compare the old
	 * and new state themselves.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (stateListener != null) {
			stateListener.onStateChanged();
		}
	}

	public int getIconRes() {
		return iconRes;
	}

	public ClickListener getClickListener() {
		return clickListener;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public static interface ClickListener {
		void onSelected();
	}

	public static interface StateListener {
		void onStateChanged();
	}

}
