/*
 * Lays selectable items out as a grid of equal-size cells. The column count, spacing and cell
 * height come from the listener, which must also implement ColumnCalculator. setListener stores
 * that calculator. Each size change then recomputes the cell size, pushes the span count and side
 * spacing to the layout manager, and resizes every item view created so far. The decoration adds
 * the same spacing above each item.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class GridListView<T extends SelectionList.SelectableItem> extends SelectionList<T> {

	private final GridManager gridManager;

	/**
	 * Holds each item view as its holder is created, so a later size change can resize all of
	 * them.
	 */
	private final LinkedList<View> itemViews;
	private final RecyclerView.ItemDecoration itemDecoration;
	private int columnCount;
	private int spacing;
	private int itemWidth;
	private int itemHeight;
	private ColumnCalculator<T> columnCalculator;

	public GridListView(final Context context) {
		this(context, null);
	}

	public GridListView(final Context context, final AttributeSet attrs) {
		super(context, attrs, false);

		gridManager = new GridManager(getContext());
		itemViews = new LinkedList<>();
		itemDecoration = new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
				// Reads the spacing field on each call, so a recomputed spacing takes effect at
				// the next layout.
				outRect.top = spacing;
			}
		};
	}

	private void computeItemSize(final int width, final int height) {
		columnCount = columnCalculator.computeColumnCount(this, width);
		spacing = columnCalculator.computeSpacing(this);
		// The width loses one spacing at each edge and one between each pair of columns, and the
		// rest is split evenly. Width 1000, spacing 20 and 3 columns give (1000 - 40 - 40) / 3 =
		// 306, with the remainder dropped. A column count of zero makes this division throw.
		itemWidth = (width - spacing * 2 - spacing * (columnCount - 1)) / columnCount;
		itemHeight = columnCalculator.computeItemHeight(this, itemWidth);
	}

	/**
	 * Touches the layout params only when they are missing or differ, so unchanged views are not
	 * asked to lay out again.
	 */
	private void setItemViewLayoutParams(final View view) {
		final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if(layoutParams == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
		}
		else if((layoutParams.width != itemWidth) || (layoutParams.height != itemHeight)) {
			layoutParams.width = itemWidth;
			layoutParams.height = itemHeight;
			view.setLayoutParams(layoutParams);
		}
	}

	@SuppressWarnings("FinalMethod")
	@Override
	protected final void onSizeChanged(final int width, final int height, final boolean initialized) {
		// Needs columnCalculator, so setListener must run before the first size change. Left and
		// right spacing match the two edge spacings subtracted in computeItemSize.
		computeItemSize(width, height);
		gridManager.setSpanCount(columnCount);
		gridManager.setLeftSpacing(spacing);
		gridManager.setRightSpacing(spacing);
		// When not initialized, existing views are not resized here; views created later get the
		// size in onHolderCreated.
		if(initialized) {
			for(final View itemView : itemViews) {
				setItemViewLayoutParams(itemView);
			}
		}
	}

	@SuppressWarnings("FinalMethod")
	@Override
	protected final void onHolderCreated(final RecyclerView.ViewHolder holder) {
		setItemViewLayoutParams(holder.itemView);
		itemViews.add(holder.itemView);
	}

	@SuppressWarnings("FinalMethod")
	@Override
	protected final RecyclerView.ItemDecoration getItemDecoration() {
		return itemDecoration;
	}

	@SuppressWarnings("FinalMethod")
	@Override
	protected final LinearLayoutManager getLayoutManager() {
		return gridManager;
	}

	@SuppressWarnings({"FinalMethod", "unchecked"})
	@Override
	public final void setListener(final SelectionListener<T> listener) {
		// The cast throws ClassCastException unless the listener also implements ColumnCalculator.
		columnCalculator = (ColumnCalculator<T>)listener;
		super.setListener(listener);
	}

	/**
	 * Grid layout manager that reports the list's spacings as its padding in place of the view's
	 * own padding. It starts with one span until the first size change sets the real count.
	 */
	private static class GridManager extends GridLayoutManager {
		private int bottomSpacing;
		private int topSpacing;
		private int rightSpacing;
		private int leftSpacing;

		GridManager(final Context context) {
			super(context, 1);
		}

		@Override
		public int getPaddingLeft() {
			return leftSpacing;
		}

		@Override
		public int getPaddingTop() {
			return topSpacing;
		}

		@Override
		public int getPaddingRight() {
			return bottomSpacing;
		}

		@Override
		public int getPaddingBottom() {
			return rightSpacing;
		}

		final void setLeftSpacing(final int leftSpacing) {
			this.leftSpacing = leftSpacing;
		}

		final void setRightSpacing(final int rightSpacing) {
			this.rightSpacing = rightSpacing;
		}
	}

	public interface ColumnCalculator<T extends SelectionList.SelectableItem> extends SelectionList.SelectionListener<T> {

		int computeColumnCount(final SelectionList<T> list, final int pixelWidth);

		int computeSpacing(final SelectionList<T> list);

		int computeItemHeight(final SelectionList<T> list, final int itemWidth);

	}

}
