/*
 * Lists the document's table of contents as fixed-height selectable rows and passes the page of
 * the chosen chapter to a Listener. The constructor copies the chapters stored under the document
 * signature. onCreated then sets up the toolbar, whose close button calls the Listener, and a list
 * whose callbacks count, bind and select rows from that copy.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.pager.FixedHeightSelectionList;
import com.jalrenor.pager.SelectionList;
import com.jalrenor.presenter.BasePresenter;
import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.Theme;

import java.util.ArrayList;

public class ContentsPanel extends BasePresenter {
    /**
     * A row: the chapter title fills the width left over after theme padding and the page number,
     * which is sized to its text.
     */
    private static class ContentsItemView extends SelectionList.SelectableItem {
        private TextView titleView;
        private TextView pageView;

        public ContentsItemView(Context context) {
            super(context);

            titleView = new BodyView(context);
            pageView = new BodyView(context);
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);

            int padding = Theme.getInstance().getPadding();

            addView(container);

            container.addView(new Space(context), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            container.addView(new Space(context), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(new Space(context), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        /**
         * Takes an OutlineEntry, so any entry type from getChapters works; the shown number is the
         * zero-based page plus one, so page 11 reads "12".
         */
        public final void bind(OutlineEntry entry) {
            titleView.setText(entry.getTitle());
            pageView.setText(String.valueOf(entry.getPage() + 1));
        }
    }

    /**
     * Fixed at construction; the list's item count and bindings all index into this copy.
     */
    private final ArrayList<OutlineEntry> items;
    private FixedHeightSelectionList<ContentsItemView> list;
    private final Listener listener;
    private final int itemHeight;

    public ContentsPanel(String signature, Listener listener) {
        DocumentDataManager dataManager = DocumentDataManager.getInstance();
        DocumentState documentState = dataManager.getDocumentState(signature);

        // The chapter list is copied into a new ArrayList, giving the panel its own
        // order-preserving, index-addressable list.
        this.items = new ArrayList<OutlineEntry>(documentState.getChapters());
        this.listener = listener;
        // Every row shares one height, the theme's header height, read once here and returned for
        // each getItemHeight call.
        this.itemHeight = Theme.getInstance().getHeaderHeight();
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        setTitle(R.string.contents);
        setToolbarLogo(R.drawable.contents);
        setToolbarRightButton(R.drawable.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose(ContentsPanel.this);
            }
        });

        list = new FixedHeightSelectionList<ContentsItemView>(getContext());
        list.setEmptyMessage(R.string.empty_contents_message);
        list.setListener(new FixedHeightSelectionList.ItemHeightListener<ContentsItemView>() {
            @Override
            public int getItemHeight(SelectionList selectionList) {
                return itemHeight;
            }

            @Override
            public void bindItem(SelectionList<ContentsItemView> selectionList, ContentsItemView contentsItemView, int i) {
                contentsItemView.bind(items.get(i));
            }

            // Deselection needs no action; selecting a row already hands its page to the listener.
            @Override
            public void onItemDeselected(SelectionList<ContentsItemView> selectionList, ContentsItemView contentsItemView, int i) {

            }

            @Override
            public void onItemSelected(SelectionList<ContentsItemView> selectionList, ContentsItemView contentsItemView, int i) {
                // Only the page of the entry is reported; the caller decides how to navigate and
                // whether to close the panel.
                OutlineEntry entry = items.get(i);
                listener.onContentsSelected(ContentsPanel.this, entry.getPage());
            }

            @Override
            public int getItemCount(SelectionList selectionList) {
                return items.size();
            }

            @Override
            public ContentsItemView createItem(SelectionList selectionList) {
                return new ContentsItemView(getContext());
            }
        });

        setView(list);
    }

    public interface Listener {
        void onClose(ContentsPanel panel);

        void onContentsSelected(ContentsPanel panel, int page);
    }
}
