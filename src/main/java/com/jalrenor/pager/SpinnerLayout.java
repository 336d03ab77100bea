/*
 * Centers a 40 dp spinner, tinted with the theme primary color, inside a layout that keeps
 * theme-padding margins around it.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jalrenor.theme.Theme;
import com.jalrenor.utils.DimensionUtils;

public class SpinnerLayout extends RelativeLayout {

	public SpinnerLayout(final Context context) {
		super(context);

		// Used for both width and height, which keeps the spinner square.
		final int width = DimensionUtils.dpToPx(40);
		final LayoutParams layoutParams = new LayoutParams(width, width);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		final int margin = Theme.getInstance().getPadding();
		layoutParams.setMargins(margin, margin, margin, margin);

		final SpinnerView spinner = new SpinnerView(context);
		spinner.setColor(Theme.getInstance().getPrimaryColor());
		addView(spinner, layoutParams);
	}

}
