/*
 * Shows the document's bookmarks as a fixed-height selectable list and reports the chosen page to
 * a Listener. The constructor takes a copy of the bookmarks stored for the document signature.
 * onCreated then builds the toolbar and the list, and the list's callbacks read that copy for the
 * row count, row binding and selection. Closing the panel and choosing a row are both left to the
 * Listener, which decides how the panel goes away.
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
import java.util.LinkedList;

public class BookmarksPanel extends BasePresenter {
    /**
     * One list row: a horizontal strip with the title stretched to fill the space and the page
     * number at its natural width, separated by theme padding.
     */
    private static class BookmarkItemView extends SelectionList.SelectableItem {
        private TextView titleView;
        private TextView pageView;

        public BookmarkItemView(Context context) {
            super(context);

            titleView = new BodyView(context);
            pageView = new BodyView(context);

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);

            int padding = Theme.getInstance().getPadding();

            addView(container);

            // Spacers of width padding sit at both ends and between the two texts; the title's
            // width of 0 with weight 1 makes it take all the width the other views leave.
            container.addView(new Space(context), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            container.addView(new Space(context), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(new Space(context), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        /**
         * Positions are zero-based, so the shown page number is one higher: a bookmark at position
         * 0 displays "1".
         */
        public final void bind(TitleEntry entry) {
            titleView.setText(entry.getTitle());
            pageView.setText(String.valueOf(entry.getPosition() + 1));
        }
    }

    /**
     * Snapshot of the bookmarks at construction; a bookmark added or removed later is not seen by
     * a panel that is already built.
     */
    private final ArrayList<TitleEntry> items;
    private FixedHeightSelectionList<BookmarkItemView> list;
    private final Listener listener;
    private final int itemHeight;

    public BookmarksPanel(String signature, Listener listener) {
        DocumentDataManager dataManager = DocumentDataManager.getInstance();
        LinkedList<Bookmark> bookmarks = dataManager
                .getDocumentState(signature)
                .getBookmarks();

        // A document with no bookmark list yet gets an empty list, so getItemCount returns 0
        // instead of failing.
        if (bookmarks == null) {
            this.items = new ArrayList<TitleEntry>();
        } else {
            this.items = new ArrayList<TitleEntry>(bookmarks);
        }

        this.listener = listener;
        this.itemHeight = Theme.getInstance().getHeaderHeight();
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        setTitle(R.string.bookmarks);
        setToolbarLogo(R.drawable.bookmarks);
        setToolbarRightButton(R.drawable.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose(BookmarksPanel.this);
            }
        });

        list = new FixedHeightSelectionList<BookmarkItemView>(getContext());
        list.setEmptyMessage(R.string.empty_bookmarks_message);
        list.setListener(new FixedHeightSelectionList.ItemHeightListener<BookmarkItemView>() {
            @Override
            public int getItemHeight(SelectionList list) {
                return itemHeight;
            }

            @Override
            public void bindItem(SelectionList<BookmarkItemView> selectionList, BookmarkItemView bookmarkItemView, int i) {
                bookmarkItemView.bind(items.get(i));
            }

            @Override
            public void onItemDeselected(SelectionList<BookmarkItemView> selectionList, BookmarkItemView bookmarkItemView, int i) {

            }

            @Override
            public void onItemSelected(SelectionList<BookmarkItemView> selectionList, BookmarkItemView bookmarkItemView, int i) {
                // The listener gets the selected row's page position, not the row index; rows
                // follow the stored order, which addBookmark keeps sorted by page.
                TitleEntry entry = items.get(i);
                listener.onBookmarkSelected(BookmarksPanel.this, entry.getPosition());
            }

            @Override
            public int getItemCount(SelectionList selectionList) {
                return items.size();
            }

            @Override
            public BookmarkItemView createItem(SelectionList selectionList) {
                return new BookmarkItemView(getContext());
            }
        });

        setView(list);
    }

    public interface Listener {
        void onClose(BookmarksPanel panel);

        void onBookmarkSelected(BookmarksPanel panel, int page);
    }
}
