/*
 * Shows a scrolling list of selectable rows backed by a RecyclerView, with a message view that
 * shows a text when the list is empty. A listener supplies the row count, creates and binds rows,
 * and hears about selections. The adapter is attached only once a listener is set and the view has
 * a non-zero size; subclasses supply the layout manager, the decoration and size handling.
 * Selection is kept as a list of adapter positions that is shifted on inserts and removals and
 * reapplied whenever a row is bound, because row views are recycled between positions.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.theme.Theme;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class SelectionList<T extends SelectionList.SelectableItem> extends BaseFrameLayout {
    public static interface SelectionListener<T extends SelectableItem> {
        int getItemCount(SelectionList<T> list);

        T createItem(SelectionList<T> list);

        void bindItem(SelectionList<T> list, T item, int index);

        void onItemSelected(SelectionList<T> list, T item, int index);

        void onItemDeselected(SelectionList<T> list, T item, int index);
    }

    public static enum SelectionMode {
        None,
        SingleSelection,
        MultiSelection,
    }

    public static class SelectableItem extends BaseFrameLayout {
        private boolean selected;

        public SelectableItem(Context context) {
            this(context, null);
        }

        public SelectableItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            setBackgroundColor(Color.WHITE);
        }

        public void reset() {}

        public void setSelected(boolean selected, boolean animate) {
            this.selected = selected;
        }

        public final boolean getSelected() {
            return selected;
        }
    }

    private final class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHolderClicked(ItemHolder.this);
                }
            });
        }
    }

    private final boolean showDividers;
    private final MessageView emptyView;
    private final RecyclerView recyclerView;
    private final RecyclerView.ItemAnimator itemAnimator;
    /**
     * Holders currently bound: added in bindHolder, removed in onViewRecycled, so it covers only
     * rows that have views.
     */
    private final HashSet<ItemHolder> holders;
    private final RecyclerView.Adapter<ItemHolder> adapter;
    private SelectionMode selectionMode;
    private SelectionListener<T> listener;
    private String emptyMessage;
    /**
     * Adapter positions of selected rows; SingleSelection keeps at most one entry and None never
     * stores any.
     */
    private LinkedList<Integer> selectedIndices;
    /**
     * True once setupAdapter has attached the adapter; resetAdapter clears it, and most public
     * methods do nothing while it is false.
     */
    private boolean ready;
    /**
     * Last size passed on from onMeasure, so repeated measures at the same size skip setupAdapter.
     */
    private int measuredWidth, measuredHeight;

    @SuppressWarnings("unchecked")
    private T getHolderItem(ItemHolder holder) {
        // The item is child 0 because createHolder adds it to the container before the optional
        // divider.
        BaseFrameLayout container = (BaseFrameLayout) holder.itemView;
        return (T) container.getChildAt(0);
    }

    private void updateEmptyMessage() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        String message;
        // The message is shown only when an adapter is attached and reports zero rows; with no
        // adapter or any rows it is hidden by passing null.
        if (adapter == null || adapter.getItemCount() != 0) {
            message = null;
        } else {
            message = emptyMessage;
        }
        emptyView.setMessage(message);
    }

    private void setupAdapter(int w, int h) {
        // Either size being zero or no listener defers setup to a later onMeasure or setListener
        // call.
        if (w != 0 && h != 0 && listener != null) {
            if (!ready) {
                setAnimationEnabled(false);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(getLayoutManager());
                recyclerView.setAdapter(adapter);
                // All existing decorations are removed first so exactly one, the subclass's, stays
                // attached.
                while (recyclerView.getItemDecorationCount() != 0) {
                    recyclerView.removeItemDecorationAt(0);
                }
                recyclerView.addItemDecoration(getItemDecoration());
            }
            // initialized is the old ready flag: for example the first 1080x1920 measure passes
            // false after wiring the adapter, and a later 1080x1000 measure passes true with
            // nothing rewired.
            onSizeChanged(w, h, ready);
            recyclerView.requestLayout();
            ready = true;
            updateEmptyMessage();
        }
    }

    /**
     * Updates selection state (selected->not_selected or not_selected->selected)
     * of the holder and inner item. Also handles the multi/single selection mode
     * and callbacks
     *
     * @param holder the holder whose item changes state
     * @param selected set to true to select the item, false to deselect
     * @param animate whether the item animates the change
     * @param shouldInvoke whether the listener is notified
     */
    private void updateSelection(ItemHolder holder, boolean selected, boolean animate, boolean shouldInvoke) {
        T itemView = getHolderItem(holder);
        int i = holder.getAdapterPosition();
        // Only a change of state does anything; the check uses the stored indices, so in None
        // mode, which stores none, every select request passes and is reported.
        if (selected != selectedIndices.contains(i)) {
            if (selectionMode == SelectionMode.None) {
                if (selected && shouldInvoke) {
                    listener.onItemSelected(this, itemView, i);
                }
            } else if (selectionMode == SelectionMode.SingleSelection) {
                if (selected) {
                    if (!selectedIndices.isEmpty()) {
                        // poll removes the single stored entry; if that row has no bound view,
                        // getItemAt gives null and only its index is dropped, e.g. with [3]
                        // selected, clicking row 5 yields [5].
                        Integer index = selectedIndices.poll();
                        T anotherItem = getItemAt(index);
                        if (anotherItem != null) {
                            anotherItem.setSelected(false, animate);
                        }
                    }
                    selectedIndices.add(i);
                    itemView.setSelected(true, animate);
                    if (shouldInvoke) {
                        listener.onItemSelected(this, itemView, i);
                    }
                } else {
                    // Deselecting in single mode sends no onItemDeselected callback.
                    selectedIndices.clear();
                    itemView.setSelected(false, animate);
                }
            } else if (selectionMode == SelectionMode.MultiSelection) {
                if (selected) {
                    selectedIndices.add(i);
                    itemView.setSelected(true, animate);
                    if (shouldInvoke) {
                        listener.onItemSelected(this, itemView, i);
                    }
                } else {
                    // The Integer cast makes remove drop the value i instead of the element at
                    // position i.
                    selectedIndices.remove((Integer) i);
                    itemView.setSelected(false, animate);
                    if (shouldInvoke) {
                        listener.onItemDeselected(this, itemView, i);
                    }
                }
            }
        }
    }

    private void resetAdapter() {
        ready = false;
        recyclerView.setAdapter(null);
        while (recyclerView.getItemDecorationCount() != 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.setLayoutManager(null);
        holders.clear();
        // The listener is cleared only after the adapter is detached, since the adapter calls the
        // listener for counts and binding.
        listener = null;
    }

    private void removeSelectedIndex(int index) {
        // Removes by value; later indices then move down by one, e.g. [1,4,6] after removing 4
        // becomes [1,5].
        selectedIndices.remove((Integer) index);
        ListIterator<Integer> iterator = selectedIndices.listIterator();
        while (iterator.hasNext()) {
            int oldIndex = iterator.next();
            if (oldIndex > index) {
                iterator.set(oldIndex - 1);
            }
        }
    }

    private void onHolderClicked(ItemHolder holder) {
        // In single mode a click on the already selected row fails the state check in
        // updateSelection and does nothing, so rows cannot be unselected by clicking.
        if (selectionMode == SelectionMode.None || selectionMode == SelectionMode.SingleSelection) {
            updateSelection(holder, true, true, true);
        } else if (selectionMode == SelectionMode.MultiSelection) {
            int i = holder.getAdapterPosition();
            boolean contains = selectedIndices.contains(i);
            updateSelection(holder, !contains, true, true);
        }
    }

    private void shiftSelectionAfterInsert(int insertedIndex) {
        ListIterator<Integer> iterator = selectedIndices.listIterator();
        while (iterator.hasNext()) {
            int index = iterator.next();
            // Indices at or after the inserted position move up by one, e.g. [2,5] with an insert
            // at 2 becomes [3,6].
            if (index >= insertedIndex) {
                iterator.set(index + 1);
            }
        }
    }

    private void setAnimationEnabled(boolean enabled) {
        if (enabled) {
            recyclerView.setItemAnimator(itemAnimator);
        } else {
            // Running animations are finished before the animator is detached; the animator kept
            // from construction is what enabling restores.
            itemAnimator.endAnimations();
            recyclerView.setItemAnimator(null);
        }
    }

    public SelectionList(Context context, AttributeSet attrs, boolean showDividers) {
        super(context, attrs);
        setBackgroundColor(Theme.getInstance().getBackgroundColor());
        this.showDividers = showDividers;
        selectionMode = SelectionMode.None;
        recyclerView = new RecyclerView(context);
        addView(recyclerView);
        // The RecyclerView's default animator is kept so setAnimationEnabled can put it back after
        // removing it.
        itemAnimator = recyclerView.getItemAnimator();
        selectedIndices = new LinkedList<>();
        emptyView = new MessageView(context);
        addView(emptyView);
        holders = new HashSet<>();
        adapter = new RecyclerView.Adapter<ItemHolder>() {
            @Override
            public int getItemCount() {
                return listener.getItemCount(SelectionList.this);
            }

            @Override
            public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onViewRecycled(ItemHolder holder) {
                recycleHolder(holder);
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position) {
                bindHolder(holder, position);
            }

            private void recycleHolder(ItemHolder holder) {
                holders.remove(holder);
                // Clears per-row state before the view is reused for another position.
                getHolderItem(holder).reset();
            }

            private void bindHolder(ItemHolder holder, int position) {
                holders.add(holder);
                T item = getHolderItem(holder);
                listener.bindItem(SelectionList.this, item, position);
                // Selection is applied from selectedIndices without animation, so a recycled view
                // shows the stored state of its new position.
                item.setSelected(selectedIndices.contains(position), false);
            }

            private ItemHolder createHolder(ViewGroup parent, int viewType) {
                T item = listener.createItem(SelectionList.this);

                BaseFrameLayout container = new BaseFrameLayout(getContext());
                container.addView(item);

                if (SelectionList.this.showDividers) {
                    // Added after the item, so the item stays at child 0 for getHolderItem.
                    container.addView(new DividerView(getContext(), DividerView.DividerStyle.None, DividerView.DividerStyle.Full));
                }

                ItemHolder holder = new ItemHolder(container);
                // Subclass hook runs before RecyclerView uses the holder, so it can size the row
                // first.
                onHolderCreated(holder);
                return holder;
            }
        };
    }

    protected abstract void onSizeChanged(int w, int h, boolean initialized);

    protected abstract void onHolderCreated(RecyclerView.ViewHolder holder);

    protected abstract RecyclerView.ItemDecoration getItemDecoration();

    protected abstract LinearLayoutManager getLayoutManager();

    public final T getItemAt(int index) {
        if (ready) {
            // Linear search over bound holders; a position with no bound view, or any call before
            // setup, gives null.
            for (ItemHolder holder : holders) {
                if (holder.getAdapterPosition() == index) {
                    return getHolderItem(holder);
                }
            }
        }
        return null;
    }

    public final void insertItem(int index, boolean animate) {
        if (ready) {
            setAnimationEnabled(animate);
            // Stored indices are shifted before notifying, so rebinding after the insert reads the
            // updated positions.
            shiftSelectionAfterInsert(index);
            recyclerView.getAdapter().notifyItemInserted(index);
            updateEmptyMessage();
        }
    }

    public final void refreshItems(boolean animate) {
        if (ready) {
            setAnimationEnabled(animate);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // The range covers every row the listener currently reports, starting at 0.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            updateEmptyMessage();
        }
    }

    public final void removeItem(int index, boolean animate) {
        if (ready) {
            setAnimationEnabled(animate);
            // Stored indices are adjusted before notifying, for the same reason as in insertItem.
            removeSelectedIndex(index);
            recyclerView.getAdapter().notifyItemRemoved(index);
            updateEmptyMessage();
        }
    }

    public final void refreshVisibleItems(boolean animate) {
        // Bounds come from bound holders, which can include rows the RecyclerView keeps bound but
        // off screen.
        int firstVisible = getFirstVisibleIndex();
        int lastVisible = getLastVisibleIndex();
        for (int i = firstVisible; i <= lastVisible; ++i) {
            updateItem(i, animate);
        }
    }

    public final void updateItem(int index, boolean animate) {
        if (ready) {
            setAnimationEnabled(animate);
            recyclerView.getAdapter().notifyItemChanged(index);
        }
    }

    /**
     * Programmatic selection never notifies the listener. Nothing happens if recyclerView.findViewHolderForAdapterPosition
     * returns no holder for the index.
     */
    public final void selectItem(int index, boolean animate) {
        if (ready) {
            ItemHolder holder = (ItemHolder) recyclerView.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                updateSelection(holder, true, animate, false);
            }
        }
    }

    public final void deselectItem(int index, boolean animate) {
        if (ready) {
            // In SingleSelection this clears the whole stored selection; in None nothing is
            // stored, so nothing changes.
            ItemHolder holder = (ItemHolder) recyclerView.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                updateSelection(holder, false, animate, false);
            }
        }
    }

    public final int getFirstVisibleIndex() {
        if (ready && !holders.isEmpty()) {
            // Smallest adapter position among bound holders; Integer.MIN_VALUE when not ready or
            // nothing is bound.
            int result = Integer.MAX_VALUE;
            for (ItemHolder holder : holders) {
                int value = holder.getAdapterPosition();
                result = result > value ? value : result;
            }
            return result;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    public final int getLastVisibleIndex() {
        if (ready && !holders.isEmpty()) {
            // Largest adapter position among bound holders, with the same Integer.MIN_VALUE result
            // as getFirstVisibleIndex when empty or not ready.
            int result = Integer.MIN_VALUE;
            for (ItemHolder holder : holders) {
                int value = holder.getAdapterPosition();
                result = result < value ? value : result;
            }
            return result;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    public final List<Integer> getSelectedIndices() {
        // Returns a copy so callers cannot change the stored selection, or null before setup.
        return ready ? (List<Integer>) selectedIndices.clone() : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int givenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int givenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // MeasureSpec.getSize ignores the mode, so only a change in the given numbers triggers
        // setupAdapter; both branches then measure normally.
        if (givenWidth != measuredWidth || givenHeight != measuredHeight) {
            measuredWidth = givenWidth;
            measuredHeight = givenHeight;
            setupAdapter(givenWidth, givenHeight);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void setEmptyMessage(int messageId) {
        emptyMessage = getResources().getString(messageId);
        updateEmptyMessage();
    }

    public final void setEmptyMessage(String message) {
        emptyMessage = message;
        updateEmptyMessage();
    }

    public void setListener(SelectionListener<T> listener) {
        // The old adapter is detached before the listener is replaced; if the view has no size
        // yet, setup waits for onMeasure.
        resetAdapter();
        this.listener = listener;
        setupAdapter(getWidth(), getHeight());
    }

    /**
     * Switching mode drops the whole stored selection without deselect callbacks, and clears the
     * selected state of rows in the range from layoutManager.findFirstVisibleItemPosition() to layoutManager.findLastVisibleItemPosition().
     */
    public final void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;

        // The new mode is stored even before setup; the stored selection is only cleared once
        // ready.
        if (ready) {
            LinkedList<Integer> oldSelectedIndices = selectedIndices;
            selectedIndices = new LinkedList<>();

            // Rows outside the visible range are not touched here, but bindHolder later shows them
            // as unselected because the new list is empty.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            // NO_POSITION for either bound skips the visual reset.
            if (firstIndex != RecyclerView.NO_POSITION && lastIndex != RecyclerView.NO_POSITION) {
                for (int i = firstIndex; i <= lastIndex; ++i) {
                    if (oldSelectedIndices.contains(i)) {
                        T item = getItemAt(i);
                        if (item != null) {
                            item.setSelected(false, false);
                        }
                    }
                }
            }
        }
    }
}
