/*
 * Runs a text search over a document and lists every match. Submitting a query clears old results,
 * shows a toolbar spinner and starts a PageSearcher. For each page with hits, the page and its
 * results go into pageMatches under the page number, and each hit is appended to matches and
 * inserted into the fixed-height result list. Each row shows the chapter title from the document's
 * stored outline, a 1-based page number and a one-line snippet with the match in bold. Selecting a
 * row stops the search and reports all hit rectangles on that page, scaled to 0..1 of the page
 * size, through onHighlight.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.core.reader.GraphicDocumentPage;
import com.jalrenor.core.reader.GraphicDocumentSearchResult;
import com.jalrenor.core.reader.Rectangle;
import com.jalrenor.pager.FixedHeightSelectionList;
import com.jalrenor.pager.SelectionList;
import com.jalrenor.pager.SpinnerView;
import com.jalrenor.presenter.BasePresenter;
import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.CaptionView;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SearchPanel extends BasePresenter {
    public interface SearchPanelListener {
        void onClose(SearchPanel presenter);
        void onHighlight(SearchPanel presenter, int page, List<RectF> areas);
    }

    /**
     * Groups one page with all of its search results, so that highlighting can show every hit on
     * the page, not only the selected one.
     */
    private static class PageMatches {
        GraphicDocumentPage page;
        List<GraphicDocumentSearchResult> results;
    }

    /**
     * One list row: the 0-based page number of the hit and the hit itself.
     */
    private static class MatchItem {
        int pageNumber;
        GraphicDocumentSearchResult result;
    }

    /**
     * The row view holds a horizontal strip with padding spaces on both sides of a vertical
     * container. The top half holds the chapter title, which fills the width, followed by the page
     * number. The bottom half holds the snippet.
     */
    private static class MatchViewHolder
            extends SelectionList.SelectableItem {
        private TextView snippetView;
        private TextView chapterTitleView;
        private TextView numberView;
        private MatchItem match;
        private final Rect textBounds;
        private final List<? extends OutlineEntry> outlineEntries;

        public MatchViewHolder(Context context, List<? extends OutlineEntry> outlines) {
            super(context);

            outlineEntries = outlines;
            textBounds = new Rect();

            snippetView = new CaptionView(context);
            chapterTitleView = new BodyView(context);
            numberView = new BodyView(context);

            int padding = Theme.getInstance().getPadding();

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            addView(layout);

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            Space spaceLeft = new Space(context);
            layout.addView(spaceLeft, new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
            layout.addView(container, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            Space spaceRight = new Space(context);
            layout.addView(spaceRight, new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));

            LinearLayout caption = new LinearLayout(context);
            caption.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(caption, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
            container.addView(snippetView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

            caption.addView(chapterTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            Space extra = new Space(context);
            caption.addView(extra, new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
            caption.addView(numberView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            snippetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // How much text fits depends on the snippet view's width, so a width change
                    // rebuilds the snippet. Height-only changes, or an unbound row, are ignored.
                    if( match != null && right - left != oldRight - oldLeft ) {
                        updateSnippet();
                    }
                }
            });
        }

        private boolean fitsWidth(String text) {
            snippetView.getPaint().getTextBounds(text, 0, text.length(), textBounds);
            // Only 90% of the view's current width may be used; a 400 px view allows 360 px of
            // text.
            int width = snippetView.getWidth() * 9 / 10;
            return textBounds.right - textBounds.left <= width;
        }

        private void updateSnippet() {
            // We need to build the snippet (a part of the match text
            // that will be rendered in a single line).
            // To make snippet as long as possible we add one extra
            // character to it on each side, until it is too long
            // to fit in a single line of the list item
            String text = match.result.getText();

            int textLen = text.length();
            int beginIndex = match.result.getBeginIndex();
            int endIndex = match.result.getEndIndex();
            int matchLen = endIndex - beginIndex;
            // The starting snippet is the bare match, with "..." on each side where the text
            // continues. For the text "hello world" with indices 6..11 it is "...world".
            String snippet = (beginIndex > 0 ? "..." : "") + text.substring(beginIndex, endIndex) + (endIndex < textLen ? "..." : "");
            int start = beginIndex;

            for (;;) {
                // Each pass widens the window by one character on each side, clamped to the text
                // bounds. The first wider window that does not fit ends the loop, and the last one
                // that fit is kept.
                int newStart = Math.max(start - 1, 0);
                int newEnd = Math.min(endIndex + 1, textLen);
                endIndex = newEnd;
                String newSnippet = (newStart > 0 ? "..." : "") + text.substring(newStart, newEnd) + (newEnd < textLen ? "..." : "");
                if (fitsWidth(newSnippet)) {
                    start = newStart;
                    snippet = newSnippet;
                    if (newStart == 0 && newEnd == textLen) {
                        // We have reached the boundaries of original text
                        // in both directions
                        break;
                    }
                } else {
                    break;
                }
            }

            // This is the match offset inside the snippet: the characters kept before the match,
            // plus 3 when the snippet starts with "...". For "hello world" with match 6..11 and
            // start 4, the snippet is "...o world" and bold starts at 2+3=5, the "w".
            int boldStart = beginIndex - start + (start > 0 ? "...".length() : 0);

            SpannableString span = new SpannableString(snippet);
            // Exactly matchLen characters are made bold, the match text itself, whatever context
            // surrounds it.
            span.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldStart + matchLen, 0);
            snippetView.setText(span);
        }

        /**
         * The early break assumes outlineEntries are ordered by ascending getPage(). If no entry
         * qualifies, the title is null and the view shows nothing.
         */
        private void updatePageTitle() {
            int pageNumber = match.pageNumber;
            String title = null;
            // Select the last entry for which getPage() <= pageNumber
            for (OutlineEntry entry : outlineEntries) {
                if (entry.getPage() <= pageNumber) {
                    title = entry.getTitle();
                } else {
                    break;
                }
            }
            chapterTitleView.setText(title);
        }

        /**
         * The list calls this for each visible row index. It fills all three views, and the page
         * number is shown 1-based.
         */
        public final void bind(MatchItem item) {
            match = item;
            updateSnippet();
            updatePageTitle();

            numberView.setText(String.valueOf(match.pageNumber + 1));
        }
    }

    private final SearchPanelListener listener;
    private final GraphicDocument document;
    private final String signature;
    private final int itemHeight;
    private SearchView searchView;
    private FixedHeightSelectionList<MatchViewHolder> resultList;
    private final ArrayList<MatchItem> matches;
    /**
     * Keyed by 0-based page number; the match's pageNumber is used to find its page's whole result
     * group.
     */
    private final HashMap<Integer, PageMatches> pageMatches;
    /**
     * The chapters of the document state stored under the signature; every row view gets this list
     * to look up its chapter title.
     */
    private final List<? extends OutlineEntry> outline;
    private PageSearcher searchTask;

    public SearchPanel(String signature, GraphicDocument document, SearchPanelListener listener) {
        super();
        this.document = document;
        this.signature = signature;
        this.listener = listener;
        // The theme's header height is the fixed row height of the result list.
        itemHeight = Theme.getInstance().getHeaderHeight();
        matches = new ArrayList<>();
        pageMatches = new HashMap<>();
        outline = DocumentDataManager.getInstance().getDocumentState(signature).getChapters();
    }

    /**
     * Selecting a hit cancels a search that is still running, so no more pages are appended while
     * the user looks at a result.
     */
    private void highlightMatch(int index) {
        if (searchTask != null) {
            searchTask.cancel();
        }
        MatchItem match = matches.get(index);
        PageMatches pageMatch = pageMatches.get(match.pageNumber);

        GraphicDocumentPage page = pageMatch.page;
        float width = page.getWidth();
        float height = page.getHeight();
        LinkedList<RectF> areas = new LinkedList<>();
        // Every result on the selected page is highlighted, not only the chosen one.
        for (GraphicDocumentSearchResult result : pageMatch.results) {
            Rectangle rect = result.getRectangle();
            RectF area = new RectF();
            // Rectangles become fractions of the page size. On a 1000x2000 page, a rect at x=100,
            // y=500, 200 wide and 100 high becomes left 0.1, top 0.25, right 0.3, bottom 0.3.
            area.left = rect.getX() / width;
            area.top = rect.getY() / height;
            area.right = area.left + rect.getWidth() / width;
            area.bottom = area.top + rect.getHeight() / height;
            areas.add(area);
        }

        listener.onHighlight(this, page.getPageNumber(), areas);
    }

    private void addPageMatches(GraphicDocumentPage page, List<GraphicDocumentSearchResult> pageResults) {
        // Pages without hits are ignored, so every page in pageMatches has at least one result.
        if (!pageResults.isEmpty()) {
            PageMatches pageMatches = new PageMatches();
            pageMatches.page = page;
            pageMatches.results = pageResults;
            // A second report for the same page number replaces the stored group, while the rows
            // already added stay in matches.
            this.pageMatches.put(page.getPageNumber(), pageMatches);

            for (GraphicDocumentSearchResult result : pageResults) {
                int index = matches.size();
                MatchItem match = new MatchItem();
                match.pageNumber = page.getPageNumber();
                match.result = result;
                matches.add(match);
                // Each hit is added to matches before its row is inserted at the end, so the
                // list's item count and bindItem already see the new entry.
                resultList.insertItem(index, true);
            }
        }
    }

    /**
     * This cancels and forgets the running search, empties both result stores, refreshes the list,
     * and replaces the toolbar's left view with a centred 24 dp spinner in the title colour.
     */
    private void clearResults() {
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }
        matches.clear();
        pageMatches.clear();
        resultList.refreshItems(true);
        SpinnerView spinner = new SpinnerView(getContext());
        spinner.setColor(Theme.getInstance().getTitleColor());
        RelativeLayout layout = new RelativeLayout(getContext());
        int size = DimensionUtils.dpToPx(24);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(spinner, params);
        setToolbarLeftView(layout, true);
    }

    /**
     * Puts the search icon back in place of the spinner. It is called only when a search runs to
     * the end without being cancelled.
     */
    private void clearSearchTask() {
        searchTask = null;
        setToolbarLogo(R.drawable.search);
    }

    @Override
    protected void onWillDisappear() {
        super.onWillDisappear();

        // A search still running is cancelled when the panel is about to go. The field keeps its
        // reference, and the logo is reset to the search icon.
        if (searchTask != null) {
            searchTask.cancel();
        }
        setToolbarLogo(R.drawable.search);
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        setTitle(R.string.search);

        setToolbarLogo(R.drawable.search);
        setToolbarRightButton(R.drawable.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose(SearchPanel.this);
            }
        });

        searchView = new SearchView(getContext());
        // The search field starts expanded, ready for typing, instead of as a collapsed icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Close the soft keyboard when the search field loses the focus
                if (!hasFocus) {
                    SearchPanel.this.hideKeyboard();
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Old results and any old search are cleared first, so hits from two queries never
                // mix in the list.
                clearResults();
                searchTask = new PageSearcher(document, query, new PageSearcher.SearchListener() {
                    @Override
                    public void onMatchesFound(PageSearcher sender, GraphicDocumentPage page, List<GraphicDocumentSearchResult> pageResults) {
                        addPageMatches(page, pageResults);
                    }

                    @Override
                    public void onSearchFinished(PageSearcher sender, boolean cancelled) {
                        // A cancelled search leaves the toolbar as it is; only a search that ran
                        // to the end restores the search icon.
                        if (!cancelled) {
                            clearSearchTask();
                        }
                    }
                });
                searchTask.start();
                SearchPanel.this.hideKeyboard();
                // Returning false leaves SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // The list callbacks read straight from matches: the item count is its size, each row
        // binds to the entry at its index, and every row has the same height.
        resultList = new FixedHeightSelectionList<>(getContext());
        resultList.setListener(new FixedHeightSelectionList.ItemHeightListener<MatchViewHolder>() {
            @Override
            public void onItemSelected(SelectionList<MatchViewHolder> sender, MatchViewHolder item, int index) {
                highlightMatch(index);
            }

            @Override
            public void onItemDeselected(SelectionList<MatchViewHolder> sender, MatchViewHolder item, int index) {
                // no-op
            }

            @Override
            public void bindItem(SelectionList<MatchViewHolder> sender, MatchViewHolder view, int index) {
                MatchItem item = matches.get(index);
                view.bind(item);
            }

            @Override
            public MatchViewHolder createItem(SelectionList<MatchViewHolder> sender) {
                return new MatchViewHolder(getContext(), outline);
            }

            @Override
            public int getItemCount(SelectionList<MatchViewHolder> sender) {
                return matches.size();
            }

            @Override
            public int getItemHeight(SelectionList<MatchViewHolder> sender) {
                return itemHeight;
            }
        });

        LinearLayout vertical = new LinearLayout(getContext());
        vertical.setOrientation(LinearLayout.VERTICAL);
        vertical.addView(searchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The search field keeps its natural height, and the result list takes all of the
        // remaining space.
        vertical.addView(resultList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        setView(vertical);
    }
}
