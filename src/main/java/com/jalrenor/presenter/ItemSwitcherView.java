/*
 * Shows a row of menu items inside a two-page ViewSwitcher. Each update fills the off-screen page
 * with the new items and flips to it, cross-fading only when asked.
 */
package com.jalrenor.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import java.util.List;

public class ItemSwitcherView extends ViewSwitcher {

	/**
	 * These are loaded once and reused on every animated switch.
	 */
	private Animation
			fadeInAnimation,
			fadeOutAnimation;

	public ItemSwitcherView(Context context) {
		this(context, null);
	}

	public ItemSwitcherView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		final Resources r = context.getResources();
		// The platform's short animation time is applied to both fades, so the outgoing and
		// incoming pages run for the same time.
		int animationDuration = r.getInteger(android.R.integer.config_shortAnimTime);
		fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeInAnimation.setDuration(animationDuration);

		fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		fadeOutAnimation.setDuration(animationDuration);

		// ViewSwitcher builds its two pages from this factory, which is why setItemsWithAnimation
		// can cast getNextView to MenuItemList.
		setFactory(new ViewFactory() {
			@Override
			public View makeView() {
				return new MenuItemList(context);
			}
		});
	}

	public void setItemsWithAnimation(List<MenuItem> items, boolean animated) {
		// The next view is the off-screen page, created by the factory above as a MenuItemList.
		MenuItemList list = (MenuItemList) getNextView();
		list.setItems(items);
		if (animated) {
			setInAnimation(fadeInAnimation);
			setOutAnimation(fadeOutAnimation);
		} else {
			// Nulls clear any animations left from an earlier animated call, which would otherwise
			// replay here.
			setInAnimation(null);
			setOutAnimation(null);
		}
		// The old page keeps its items until a later call refills it.
		showNext();
	}

	public void setItems(List<MenuItem> items) {
		setItemsWithAnimation(items, false);
	}

}
