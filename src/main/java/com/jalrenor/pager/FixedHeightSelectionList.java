/*
 * Lays out a selection list whose rows all share one height, which the listener supplies through
 * getItemHeight. setListener casts the listener before the base class sets up the adapter, so the
 * height is known when onSizeChanged first runs. Each created row container gets full width and
 * that height and is remembered, so that later size changes can resize every remembered row to the
 * newly queried height.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class FixedHeightSelectionList<T extends SelectionList.SelectableItem> extends SelectionList<T> {
    public static interface ItemHeightListener<T extends SelectableItem> extends SelectionListener<T> {
        int getItemHeight(SelectionList<T> list);
    }

    private final RecyclerView.ItemDecoration itemDecoration;
    private final LinearLayoutManager layoutManager;
    private final LinkedList<View> itemViews;
    /**
     * Same object as the base listener, cast once in setListener; a listener that does not
     * implement ItemHeightListener makes that cast throw ClassCastException.
     */
    private FixedHeightSelectionList.ItemHeightListener<T> heightListener;
    private int itemHeight;

    /**
     * Calls setLayoutParams only when width or height differ, since that call requests a new
     * layout.
     */
    private void setItemViewLayoutParams(View itemView) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams == null) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        } else if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT ||
                layoutParams.height != itemHeight) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, boolean initialized) {
        // Queried on every size change, including the first one (initialized false), so rows
        // created afterwards in onHolderCreated already get the current height.
        itemHeight = heightListener.getItemHeight(this);

        if (initialized) {
            for (View itemView : itemViews) {
                setItemViewLayoutParams(itemView);
            }
        }
    }

    @Override
    protected final void onHolderCreated(RecyclerView.ViewHolder holder) {
        setItemViewLayoutParams(holder.itemView);
        itemViews.add(holder.itemView);
    }

    @Override
    protected final RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    @Override
    protected final LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public FixedHeightSelectionList(Context context) {
        this(context, null);
    }

    public FixedHeightSelectionList(Context context, AttributeSet attrs) {
        super(context, attrs, true);
        layoutManager = new LinearLayoutManager(context);
        // getItemOffsets leaves the rect unchanged, so rows get no extra spacing.
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            }
        };
        itemViews = new LinkedList<>();
    }

    @Override
    public final void setListener(SelectionListener<T> listener) {
        heightListener = (ItemHeightListener<T>) listener;
        super.setListener(listener);
    }
}
