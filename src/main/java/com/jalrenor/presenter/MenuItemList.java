/*
 * Lays out MenuItemView children in one horizontal row of fixed height. Every item gets the same
 * width, capped at a maximum, with equal gaps before, between and after the items.
 */
package com.jalrenor.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.theme.Theme;
import com.jalrenor.utils.DimensionUtils;

import java.util.List;

public class MenuItemList extends ViewGroup {

	private List<MenuItem> items;

	private int maxHeight;
	private int maxWidth;

	public MenuItemList(Context context) {
		super(context);

		// Row height is fixed at 56dp, and each item's width is capped at 96dp.
		maxHeight = DimensionUtils.dpToPx(56f);
		maxWidth = DimensionUtils.dpToPx(96f);

		Theme theme = Theme.getInstance();
		setBackgroundColor(theme.getPrimaryColor());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (items != null) {
			int currentWidth = r - l;
			// An empty item list divides by zero here, and the same division happens in onMeasure.
			int itemWidth = currentWidth / items.size();
			if (itemWidth > maxWidth) itemWidth = maxWidth;
			// For example, width 400 with 3 items and a 96px cap gives itemWidth 96, then spacing
			// (400-288)/4 = 28. The items land at 28, 152 and 276, and the last one ends at 372,
			// leaving 28 on the right.
			int spacing = (currentWidth - itemWidth * items.size()) / (items.size() + 1);
			int offset = spacing;
			for (int i = 0; i < getChildCount(); i++) {
				// Child coordinates are local, so every child starts at top 0 and fills the row's
				// height.
				getChildAt(i).layout(offset, 0, offset + itemWidth, b - t);
				offset += itemWidth + spacing;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (items != null) {
			int currentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int itemWidth = currentWidth / items.size();
			if (itemWidth > maxWidth) itemWidth = maxWidth;
			// Every child gets exactly maxHeight, whatever height the parent offers.
			int currentHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), currentHeightSpec);
			}
		}
		// The row takes whatever width it is given, but its height is always maxHeight.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
	}

	public void setItems(List<MenuItem> items) {
		// Clearing the old views first lets repeated calls replace the row instead of appending to
		// it.
		removeAllViews();
		this.items = items;
		for (MenuItem item : items) {
			addView(new MenuItemView(getContext(), item));
		}
	}

}
