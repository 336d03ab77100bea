/*
 * Builds one clickable row with an icon, a title and a tinted checkmark, laid out side by side
 * inside padding margins. SettingsView creates one for each choice and moves the checkmark between
 * rows through setChecked.
 */
package com.jalrenor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.Space;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrenor.pager.BaseFrameLayout;
import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.ResourceUtils;
import com.jalrenor.utils.RippleUtils;

public class CheckableItemView extends BaseFrameLayout {
	public ImageView iconView;
	public TextView titleView;
	public ImageView checkView;

	public CheckableItemView(Context context) {
		super(context);

		RippleUtils.applySelectableBackground(this);

		Theme theme = Theme.getInstance();
		final int padding = theme.getPadding();
		final int height = theme.getHeaderHeight();

		RelativeLayout box = new RelativeLayout(context);
		addView(box);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
				.LayoutParams.MATCH_PARENT);
		// The margins shrink the content to the row height minus two paddings, which the square
		// slots below rely on.
		contentParams.setMargins(padding, padding, padding, padding);

		box.addView(content, contentParams);

		iconView = new ImageView(context);

		// The icon slot is as wide as the content is high: with a header height of 56 and a
		// padding of 8 it is 40 wide.
		content.addView(iconView, new LinearLayout
				.LayoutParams(height - padding * 2, ViewGroup.LayoutParams
				.MATCH_PARENT));

		content.addView(new Space(context), new LinearLayout
				.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT));

		titleView = new BodyView(context);
		// Zero width with weight 1 gives the title all the width left after the icon, the
		// checkmark and the two spacers.
		content.addView(titleView, new LinearLayout
				.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

		content.addView(new Space(context), new LinearLayout
				.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT));

		checkView = new ImageView(context);
		checkView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The checkmark is tinted with the theme's faded primary color and scaled to fit its slot.
		Drawable drawable = ResourceUtils.getTintedDrawable(ResourceIds.DrawableIds.checkmark, theme.getPrimaryFadedColor());
		checkView.setImageDrawable(drawable);

		content.addView(checkView, new LinearLayout
				.LayoutParams(height - padding * 2, ViewGroup
				.LayoutParams.MATCH_PARENT));
	}

	public void setChecked(boolean value) {
		// INVISIBLE keeps the checkmark's slot in the layout, so the title width stays the same
		// when the check toggles.
		checkView.setVisibility(value ? VISIBLE : INVISIBLE);
	}

	public void setDrawable(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
