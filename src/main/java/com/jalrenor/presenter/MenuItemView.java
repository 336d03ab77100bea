/*
 * Draws one menu item as a vertical column of spacer, icon, spacer, caption and spacer, with a
 * borderless ripple behind it. The view registers itself as the item's state listener, so later
 * changes to the item's enabled flag re-tint the icon and caption. Clicks are passed on to the
 * item's ClickListener.
 */
package com.jalrenor.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.Space;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrenor.theme.CaptionView;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.DimensionUtils;
import com.jalrenor.utils.ResourceUtils;
import com.jalrenor.utils.RippleUtils;

public class MenuItemView extends FrameLayout implements MenuItem.StateListener {

	private ImageView iconView;
	private TextView titleView;
	private MenuItem item;

	public MenuItemView(Context context, final MenuItem item) {
		super(context);

		this.item = item;

		// An item holds only one listener, so only the most recently built view for an item
		// receives its state changes.
		item.setStateListener(this);

		RippleUtils.applyBorderlessBackground(this);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// A single 4dp LayoutParams object is shared by all three spacers.
		int gutter = DimensionUtils.dpToPx(4f);
		LinearLayout.LayoutParams gutterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, gutter);
		layout.addView(new Space(getContext()), gutterLayoutParams);

		iconView = new ImageView(getContext());
		int iconSize = DimensionUtils.dpToPx(24f);
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(iconView, iconLayoutParams);

		layout.addView(new Space(getContext()), gutterLayoutParams);

		titleView = new CaptionView(getContext());
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		layout.addView(new Space(getContext()), gutterLayoutParams);

		// The view's enabled state must be set before updateColors, because updateColors reads the
		// view's isEnabled and not the item's.
		setEnabled(item.isEnabled());
		updateColors();
		Resources r = context.getResources();
		titleView.setText(r.getText(item.getTitleRes()));

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is looked up at click time. Because the view is disabled whenever
				// the item is, the platform delivers no clicks while the item is disabled.
				MenuItem.ClickListener listener = item.getClickListener();
				if (listener != null) {
					listener.onSelected();
				}
			}
		});
	}

	private void updateColors() {
		Theme theme = Theme.getInstance();
		// An enabled item uses the theme's title color and a disabled one uses its disabled color.
		// The icon drawable is rebuilt with the chosen tint on every call.
		int color = isEnabled() ? theme.getTitleColor() : theme.getDisabledColor();
		iconView.setImageDrawable(ResourceUtils.getTintedDrawable(item.getIconRes(), color));
		titleView.setTextColor(color);
	}

	@Override
	public void onStateChanged() {
		boolean newEnabled = item.isEnabled();
		boolean oldEnabled = isEnabled();
		// MenuItem notifies on every setEnabled call, so the view re-tints only when the state
		// actually flips.
		if (oldEnabled != newEnabled) {
			setEnabled(newEnabled);
			updateColors();
		}
	}

}
