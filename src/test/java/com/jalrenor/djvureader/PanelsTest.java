/*
 * Covers the reader's side panels on the sample document: table of contents, bookmarks and text
 * search. Helpers open a document from the list, raise the radial reader menu with a tap at the
 * page centre, pick an item by index, press toolbar buttons, and read each list as a flat sequence
 * of row texts. Pages are 0-based indices in the pager but are listed 1-based in the panels, so
 * row "3" is page index 2.
 */
package com.jalrenor.djvureader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalrenor.pager.PagedLayout;
import com.jalrenor.pager.SelectionList;
import com.jalrenor.presenter.BasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    // The reader menu's items, in the order DocumentController adds them.
    static final int SETTINGS = 0, SEARCH = 1, CONTENTS = 2, BOOKMARKS = 4, BOOKMARK = 5;

    static AppDriver openSample(String name) throws Exception {
        AppDriver.copySample(AppDriver.documentsFolder(), name);
        AppDriver app = new AppDriver();
        open(app, name);
        return app;
    }

    static void open(AppDriver app, String name) {
        assertTrue(app.waitFor(() -> app.text(name) != null));
        app.tap(name);
        // Returns only once the first page's tiles show ink, so callers can tap the page right
        // away.
        assertTrue(app.waitFor(() -> AppTest.pageShown(app, 0)));
    }

    /** A tap in the page's centre opens the reader menu; then its item is chosen. */
    static void menu(AppDriver app, int item) throws InterruptedException {
        app.tapAt(app.find(DocumentView.class), 160, 235, 1);
        // The item is chosen by its position in getItemViews, so the constants above must follow
        // the menu's order.
        app.find(RadialMenuView.class).getItemViews().get(item).performClick();
        app.settle();
    }

    /** Taps a toolbar button (left: true) of the top-most screen of this type. */
    static void toolbar(AppDriver app, Class<? extends BasePresenter> type, boolean left) {
        View view = left ? app.find(type).getToolbar().getLeftView() : app.find(type).getToolbar().getRightView();
        (view.isClickable() ? view : AppDriver.first(view, ImageButton.class)).performClick();
        app.settle();
    }

    static void closeDocument(AppDriver app) throws InterruptedException {
        app.tapAt(app.find(DocumentView.class), 160, 235, 1);
        toolbar(app, DocumentController.class, true);
    }

    /** The texts of the shown list rows, in order. */
    static List<String> rows(AppDriver app) {
        // Text views come in layout order, so each row gives its title followed by its page
        // number.
        return app.all(TextView.class, PanelsTest::inRow).stream().map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    private static boolean inRow(View view) {
        // True when the view or any ancestor is a selectable row item. The recursion stops at the
        // root, whose parent is not a View.
        return view instanceof SelectionList.SelectableItem || view.getParent() instanceof View && inRow((View) view.getParent());
    }

    private static void addBookmark(AppDriver app, String title) throws InterruptedException {
        menu(app, BOOKMARK);
        app.find(EditText.class).setText(title);
        app.tap(android.R.string.ok);
    }

    @Test
    public void contentsJumpToChaptersAndBookmarksAreAddedListedJumpedToAndRemoved() throws Exception {
        AppDriver app = openSample("Sample.djvu");
        menu(app, CONTENTS);
        // Rows pair each chapter with its 1-based page, so tapping Details goes to page index 2.
        assertEquals(Arrays.asList("Introduction", "1", "Body", "2", "Details", "3"), rows(app));
        app.tap("Details");
        assertTrue(app.waitFor(() -> AppTest.pageShown(app, 2)));

        addBookmark(app, "Later");
        menu(app, CONTENTS);
        app.tap("Introduction");
        assertTrue(app.waitFor(() -> AppTest.pageShown(app, 0)));
        // Bookmarks are added on page 3 first and on page 1 second.
        addBookmark(app, "First");

        // Listed by page, whatever order they were added in.
        menu(app, BOOKMARKS);
        assertEquals(Arrays.asList("First", "1", "Later", "3"), rows(app));
        app.tap("Later");
        assertTrue(app.waitFor(() -> AppTest.pageShown(app, 2)));

        // On a bookmarked page the menu's bookmark item removes it.
        menu(app, BOOKMARK);
        menu(app, BOOKMARKS);
        assertEquals(Arrays.asList("First", "1"), rows(app));
    }

    @Test
    public void searchListsMatchesWithPageAndSnippetAndHighlightsThemOnTheirPage() throws Exception {
        AppDriver app = openSample("Sample.djvu");
        menu(app, SEARCH);
        // The upper-case query still finds the mixed-case text, so matching ignores case.
        app.find(SearchView.class).setQuery("ALPHA", true);
        assertTrue(app.waitFor(() -> app.text("Gamma Alpha") != null));
        app.settle();
        // Each match gives three rows (chapter, page and snippet), and both matches lie on page 2.
        assertEquals(Arrays.asList("Body", "2", "Alpha Beta", "Body", "2", "Gamma Alpha"), rows(app));
        Spanned snippet = (Spanned) app.text("Gamma Alpha").getText();
        StyleSpan bold = snippet.getSpans(0, snippet.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // Only the matched word is bold, in the document's own case.
        assertEquals("Alpha", snippet.subSequence(snippet.getSpanStart(bold), snippet.getSpanEnd(bold)).toString());

        app.tap("Gamma Alpha");
        assertTrue(app.waitFor(() -> AppTest.pageShown(app, 1)));
        app.settle();
        HighlightView highlights = AppDriver.first(app.find(PagedLayout.class).getPageView(1), HighlightView.class);
        // Both matches of the page, as fractions of its 400x300 size.
        float[][] expected = {{40, 60, 156, 88}, {176, 160, 292, 188}};
        assertEquals(2, highlights.highlightRects.size());
        for (int i = 0; i < 2; i++) {
            RectF r = highlights.highlightRects.get(i);
            // For example, the first match maps to 40/400 = 0.1, 60/300 = 0.2, 156/400 = 0.39 and
            // 88/300 ≈ 0.2933, within a 1e-4 tolerance.
            assertArrayEquals(new float[]{expected[i][0] / 400, expected[i][1] / 300, expected[i][2] / 400, expected[i][3] / 300},
                    new float[]{r.left, r.top, r.right, r.bottom}, 1e-4f);
        }
    }
}
