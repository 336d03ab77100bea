/*
 * Top-level controller for reading one document: it owns the DocumentView and stacks overlays on
 * top of it. A centre tap on the view pushes the menu. Menu actions either act at once (a page
 * jump, adding or removing a bookmark) or replace the menu with a panel wrapped in a dialog.
 * Panels return a page through goToPage, which pops the overlay before moving the view, and
 * bookmark edits rebuild the list in the stored DocumentState and then call popToPrevious. The
 * view field is set in onCreated, so every method that reads it relies on that having run first.
 */
package com.jalrenor.djvureader;

import android.graphics.RectF;

import com.jalrenor.ads.AdManager;
import com.jalrenor.app.AppContext;
import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.presenter.BasePresenter;
import com.jalrenor.presenter.DialogPresenter;
import com.jalrenor.presenter.NavigationController;
import com.jalrenor.presenter.PresenterController;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DocumentScreen extends PresenterController {
    public interface Listener {
        void onClose(DocumentScreen screen);
    }

    private final GraphicDocument document;
    private final String signature;
    private final Listener listener;
    private final String title;
    private DocumentView view;

    public DocumentScreen(String path, String signature, GraphicDocument document, Listener listener) {
        super(12);

        this.document = document;
        this.signature = signature;
        this.listener = listener;

        // An empty embedded title falls back to the file name with its last extension dropped:
        // "/books/guide.v2.djvu" gives "guide.v2", and a name with no dot is kept whole.
        String title = document.getTitle();

        if (title.isEmpty()) {
            File file = new File(path);
            title = file.getName();

            int p = title.lastIndexOf('.');
            if (p != -1) title = title.substring(0, p);
        }

        this.title = title;
    }

    /**
     * Pops the top overlay, and the view is moved only in that pop's finish callback; highlights
     * are null for plain navigation or hold the search hits on that page.
     */
    private void goToPage(final int page, final List<RectF> highlights) {
        popWithFinish(true, new OnFinishListener() {
            @Override
            public void onFinish() {
                view.showHighlights(page, highlights, true);
            }
        });
    }

    /**
     * The panel is wrapped in its own navigation stack inside a dialog; the current top, such as
     * the menu, is popped first, and the dialog is pushed only in that pop's finish callback.
     */
    private void openPanel(final BasePresenter panel) {
        final NavigationController navigation = new NavigationController(panel);
        final DialogPresenter dialog = new DialogPresenter(navigation);

        popWithFinish(true, new OnFinishListener() {
            @Override
            public void onFinish() {
                pushController(dialog);
            }
        });
    }

    /**
     * Adds a bookmark for the page now shown, then stores the state and calls popToPrevious. A new
     * list is built from the stored one, and a null stored list counts as empty.
     */
    private void addBookmark(String name) {
        DocumentDataManager dataManager = DocumentDataManager.getInstance();
        DocumentState documentState = dataManager.getDocumentState(signature);

        int pageIndex = view.getPageIndex();
        LinkedList<Bookmark> newBookmarks = new LinkedList<Bookmark>();

        LinkedList<Bookmark> existingList = documentState.getBookmarks();

        if (existingList != null) {
            for (Bookmark entry : existingList)
                newBookmarks.add(entry);
        }

        Bookmark bookmark = new Bookmark();
        bookmark.setPage(pageIndex);
        bookmark.setTitle(name);

        newBookmarks.add(bookmark);

        // Sorts ascending by page; Collections.sort is stable, so bookmarks on the same page keep
        // their order and the new one lands after them. Example: pages 2 and 9 plus a new 5 give
        // 2, 5, 9. Adding a bookmark on a page that already has one keeps both.
        Collections.sort(newBookmarks, new Comparator<Bookmark>() {
            @Override
            public int compare(Bookmark a, Bookmark b) {
                if (a.getPosition() < b.getPosition()) {
                    return -1;
                }

                if (a.getPosition() > b.getPosition()) {
                    return 1;
                }

                return 0;
            }
        });

        documentState.setBookmarks(newBookmarks);

        dataManager.storeDocumentState(documentState);
        popToPrevious();
    }

    /**
     * Drops every bookmark on the current page, however many there are, then stores the state and
     * calls popToPrevious; a page with no bookmark leaves the list unchanged, but the list is
     * still stored.
     */
    private void removeBookmark() {
        DocumentDataManager dataManager = DocumentDataManager.getInstance();
        DocumentState documentState = dataManager.getDocumentState(signature);

        int pageIndex = view.getPageIndex();
        LinkedList<Bookmark> newBookmarks = new LinkedList<Bookmark>();

        LinkedList<Bookmark> existingList = documentState.getBookmarks();

        if (existingList != null) {
            for (Bookmark entry : existingList) {
                if (entry.getPosition() != pageIndex) {
                    newBookmarks.add(entry);
                }
            }
        }

        documentState.setBookmarks(newBookmarks);

        dataManager.storeDocumentState(documentState);
        popToPrevious();
    }

    private void openSettings() {
        // A settings change closes the settings dialog; the view is not touched here.
        ReaderSettingsScreen settingsScreen = new ReaderSettingsScreen(signature, new ReaderSettingsScreen.SettingsListener() {
            @Override
            public void onSettingsChanged(ReaderSettingsScreen screen) {
                popToPrevious();
            }
        });

        openPanel(settingsScreen);
    }

    private void openSearch() {
        SearchPanel search = new SearchPanel(signature, document, new SearchPanel.SearchPanelListener() {
            @Override
            public void onClose(SearchPanel panel) {
                popToPrevious();
            }

            // The search panel supplies the page and its hit rectangles, which goToPage hands to
            // the view after closing the panel.
            @Override
            public void onHighlight(SearchPanel panel, int page, List<RectF> searchResults) {
                goToPage(page, searchResults);
            }
        });

        openPanel(search);
    }

    private void openContents() {
        ContentsPanel panel = new ContentsPanel(signature, new ContentsPanel.Listener() {
            @Override
            public void onClose(ContentsPanel panel) {
                popToPrevious();
            }

            @Override
            public void onContentsSelected(ContentsPanel panel, int page) {
                goToPage(page, null);
            }
        });

        openPanel(panel);
    }

    private void openBookmarks() {
        BookmarksPanel panel = new BookmarksPanel(signature, new BookmarksPanel.Listener() {
            @Override
            public void onClose(BookmarksPanel panel) {
                popToPrevious();
            }

            @Override
            public void onBookmarkSelected(BookmarksPanel panel, int page) {
                goToPage(page, null);
            }
        });

        openPanel(panel);
    }

    private void openPreviews() {
        PreviewFragment panel = new PreviewFragment(document, new PreviewFragment.PreviewListener() {
            @Override
            public void onPreviewClosed(PreviewFragment fragment) {
                popToPrevious();
            }

            @Override
            public void onPageSelected(PreviewFragment fragment, int page) {
                goToPage(page, null);
            }
        });

        openPanel(panel);
    }

    private void openMenu() {
        DocumentController controller = new DocumentController(signature, document, title, new DocumentController.ControllerListener() {
            @Override
            public void onSettings(DocumentController controller) {
                openSettings();
            }

            @Override
            public void onBookmarkAdd(DocumentController controller, String name) {
                addBookmark(name);
            }

            // Jumps straight to the page with no pop, so the menu stays open.
            @Override
            public void onPageSelected(DocumentController controller, int page) {
                view.showHighlights(page, null, true);
            }

            @Override
            public void onSearch(DocumentController controller) {
                openSearch();
            }

            @Override
            public void onContents(DocumentController controller) {
                openContents();
            }

            @Override
            public void onPreviews(DocumentController controller) {
                openPreviews();
            }

            @Override
            public void onBookmarks(DocumentController controller) {
                openBookmarks();
            }

            @Override
            public void onClose(DocumentController controller) {
                listener.onClose(DocumentScreen.this);
            }

            @Override
            public void onMenuClicked(DocumentController controller) {
                // Closing the menu through its button pops it and, once that pop finishes, asks
                // AdManager whether to show an interstitial.
                popWithFinish(true, new OnFinishListener() {
                    @Override
                    public void onFinish() {
                        AdManager.getInstance().maybeShowInterstitial();
                    }
                });
            }

            @Override
            public void onBookmarkRemove(DocumentController controller) {
                removeBookmark();
            }
        }
        );

        NavigationController navigation = new NavigationController(controller, 11);
        // The menu gets its own navigation stack and is pushed with a circular reveal animator.
        pushWithAnimator(navigation, new CircularRevealAnimator(), null);
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        // view is created here rather than in the constructor; a centre tap opens the menu, and
        // page changes need no handling.
        view = new DocumentView(AppContext.getContext(), signature, document, new DocumentView.PageListener() {
            @Override
            public void onCenterClick(DocumentView view) {
                openMenu();
            }

            @Override
            public void onPageChanged(DocumentView view, int page) {

            }
        });

        setView(view);
    }
}
