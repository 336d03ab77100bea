/*
 * Searches a GraphicDocument for a query one page at a time, reporting each page that has matches
 * and then a single finish callback. start() loads page 0. Every page load and every text search
 * completes asynchronously, and its result is posted through Handlers.post before the next step
 * runs, so the steps form a chain rather than a loop. cancel() only sets a flag, which is checked
 * when the next load or search result arrives; the chain then ends with onSearchFinished(true).
 */
package com.jalrenor.djvureader;

import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.core.reader.GraphicDocumentPage;
import com.jalrenor.core.reader.GraphicDocumentSearchResult;
import com.jalrenor.utils.Handlers;

import java.util.List;

public class PageSearcher {
    public interface SearchListener {
        void onMatchesFound(PageSearcher searcher, GraphicDocumentPage page, List<GraphicDocumentSearchResult> matches);

        void onSearchFinished(PageSearcher searcher, boolean cancelled);
    }

    private final GraphicDocument document;
    private final SearchListener listener;
    private final String query;
    private boolean cancelled;

    public PageSearcher(GraphicDocument document, String query, SearchListener listener) {
        this.document = document;
        this.listener = listener;
        this.query = query;
    }

    private void searchPage(final int pageIndex) {
        // Reaching the page count ends the chain normally, so a zero-page document finishes at
        // once. E.g. with 3 pages, indices 0, 1 and 2 are searched and index 3 reports
        // onSearchFinished(false).
        if (pageIndex == document.getPageCount()) {
            listener.onSearchFinished(this, false);
        } else {
            document.loadPage(pageIndex, new GraphicDocument.PageLoadListener() {
                @Override
                public void pageLoaded(final GraphicDocumentPage page) {
                    Handlers.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageLoaded(page, pageIndex);
                        }
                    });
                }
            });
        }
    }

    private void onPageLoaded(final GraphicDocumentPage page, int pageIndex) {
        if (cancelled) {
            listener.onSearchFinished(this, true);
        } else if (page == null) {
            searchPage(pageIndex + 1);
        } else {
            page.searchText(query, new GraphicDocumentPage.SearchTextListener() {
                @Override
                public void searchCompleted(final List<GraphicDocumentSearchResult> results) {
                    Handlers.post(new Runnable() {
                        @Override
                        public void run() {
                            onSearchCompleted(page, results);
                        }
                    });
                }
            });
        }
    }

    private void onSearchCompleted(GraphicDocumentPage page, List<GraphicDocumentSearchResult> results) {
        if (cancelled) {
            listener.onSearchFinished(this, true);
        } else {
            // A null or empty result list is not reported, but the search still moves on.
            if (results != null && results.size() != 0) {
                listener.onMatchesFound(this, page, results);
            }
            // The next index comes from the page's own number, so that number has to equal the
            // index the page was loaded with.
            searchPage(page.getPageNumber() + 1);
        }
    }

    public final void cancel() {
        // Takes effect at the next load or search callback: that result is dropped and the finish
        // is reported as cancelled.
        cancelled = true;
    }

    public final void start() {
        searchPage(0);
    }
}
