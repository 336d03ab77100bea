/*
 * Drives the reader end to end through AppDriver under Robolectric. Each test copies Sample.djvu
 * into the documents folder, taps it in the list and waits for page 0, then pages with margin
 * taps, swipes and menu controls and checks the pager's index. The helpers turn fractions of the
 * DocumentView's size into pixel positions, so the same numbers work at any view size. Page checks
 * go through waitFor instead of a single read, so a turn still in progress doesn't fail the check.
 */
package com.jalrenor.djvureader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalrenor.colorpicker.ValueSlider;
import com.jalrenor.djvureader.browser.FileSource;
import com.jalrenor.pager.GridListView;
import com.jalrenor.pager.PagedLayout;
import com.jalrenor.presenter.ToolbarView;
import com.jalrenor.utils.TiledBitmap;
import com.jalrenor.utils.TiledView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Set by openSample; verticalPagingTakesTopAndBottomTaps passes it to FileSource.fileKey to
     * find the open document's stored state.
     */
    private static File sample;

    /**
     * Returns only after page 0 is shown and the UI has settled, so every test starts on the first
     * page with nothing moving; the assertTrue fails the test if page 0 never appears.
     */
    private static AppDriver openSample() throws Exception {
        sample = AppDriver.copySample(AppDriver.documentsFolder(), "Sample.djvu");
        AppDriver app = new AppDriver();
        app.tap("Sample.djvu");
        assertTrue(app.waitFor(() -> AppTest.pageShown(app, 0)));
        app.settle();   // the reader opens when the document has loaded; its slide-in ends
        return app;
    }

    /**
     * fx and fy are fractions of the document view, so 0.95, 0.5 on a 1000x800 view taps at (950,
     * 400); the last argument is 1 here, and 2 for the double tap in the horizontal test.
     */
    private static void tapMargin(AppDriver app, float fx, float fy) throws Exception {
        View view = app.find(DocumentView.class);
        app.tapAt(view, view.getWidth() * fx, view.getHeight() * fy, 1);
    }

    /** A finger drawn across the page, from and to fractions of its size. */
    private static void swipe(AppDriver app, float fx0, float fy0, float fx1, float fy1) throws Exception {
        View view = app.find(DocumentView.class);
        int w = view.getWidth(), h = view.getHeight();
        app.touch(view, MotionEvent.ACTION_DOWN, w * fx0, h * fy0);
        Thread.sleep(100);  // a finger rests a moment; the pager ignores paging for 50 ms after a touch
        // Five moves at even steps: from 0.8 to 0.1 they pass 0.66, 0.52, 0.38, 0.24 and 0.10 of
        // the width. The main looper is idled 10 ms before each move, so time advances between
        // them.
        for (int i = 1; i <= 5; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            app.touch(view, MotionEvent.ACTION_MOVE, w * (fx0 + (fx1 - fx0) * i / 5), h * (fy0 + (fy1 - fy0) * i / 5));
        }
        app.touch(view, MotionEvent.ACTION_UP, w * fx1, h * fy1);
        app.settle();
    }

    /**
     * Gives false if the page is not shown before waitFor gives up; callers wrap it in assertTrue.
     */
    private static boolean turnsTo(AppDriver app, int page) {
        return app.waitFor(() -> AppTest.pageShown(app, page));
    }

    private static int pageIndex(AppDriver app) {
        return app.find(PagedLayout.class).getPageIndex();
    }

    /**
     * Clicks the first ImageButton in the toolbar's left view; both callers open the menu first
     * with a tap at the middle of the page.
     */
    private static void closeButton(AppDriver app) {
        AppDriver.first(app.find(ToolbarView.class).getLeftView(), ImageButton.class).performClick();
        app.settle();
    }

    /**
     * The cast assumes that every page the pager holds is a PageView.
     */
    private static PageView page(AppDriver app) {
        PagedLayout pager = app.find(PagedLayout.class);
        return (PageView) pager.getPageView(pager.getPageIndex());
    }

    /**
     * The width of this bitmap is what the double-tap check compares before and after zooming.
     */
    private static TiledBitmap tiles(AppDriver app) {
        return AppDriver.first(page(app), TiledView.class).getTiledBitmap();
    }

    /**
     * A smaller value after a right-side tap means the content moved left within the page.
     */
    private static int offsetX(AppDriver app) {
        return page(app).getContentOffset().x;
    }

    @Test
    public void closedAndOpenedAgainTheReaderResumesAtItsPage() throws Exception {
        AppDriver app = openSample();
        tapMargin(app, 0.95f, 0.5f);
        assertTrue(turnsTo(app, 1));
        // Kept so the check below can find listeners that still belong to this closed view.
        DocumentView view = app.find(DocumentView.class);
        tapMargin(app, 0.5f, 0.5f);
        closeButton(app);
        assertNull(app.find(DocumentView.class));
        // Reads the manager's private listener set by reflection. The closed view counts as
        // detached once no listener is an inner class of DocumentView whose outer instance,
        // this$0, is this view.
        Set<?> listeners = ReflectionHelpers.getField(DocumentDataManager.getInstance(), "listeners");
        assertTrue(app.waitFor(() -> listeners.stream().noneMatch(l -> l.getClass().getEnclosingClass() == DocumentView.class
                && ReflectionHelpers.getField(l, "this$0") == view)));
        // Reopening from the list must show page 1, the page left open, and not page 0.
        app.tap("Sample.djvu");
        assertTrue(turnsTo(app, 1));
    }

    @Test
    public void horizontalPagingBySwipesAndSideTapsAndADoubleTapZoomsSharper() throws Exception {
        AppDriver app = openSample();
        tapMargin(app, 0.05f, 0.5f);    // before the first page: nothing
        tapMargin(app, 0.5f, 0.95f);    // bottom margin: not this direction
        assertEquals(0, pageIndex(app));
        swipe(app, 0.8f, 0.5f, 0.1f, 0.5f);
        assertTrue(turnsTo(app, 1));
        tapMargin(app, 0.95f, 0.5f);
        assertTrue(turnsTo(app, 2));
        swipe(app, 0.1f, 0.5f, 0.8f, 0.5f);
        assertTrue(turnsTo(app, 1));
        tapMargin(app, 0.05f, 0.5f);
        assertTrue(turnsTo(app, 0));

        // The width at the normal zoom. A double tap at the centre must more than double it while
        // the page stays 0.
        int width = tiles(app).width;
        View view = app.find(DocumentView.class);
        app.tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f, 2);
        assertTrue(app.waitFor(() -> tiles(app).width > 2 * width));
        assertTrue(turnsTo(app, 0));
        // Zoomed in, a side tap first scrolls the page toward that side.
        int left = offsetX(app);
        tapMargin(app, 0.95f, 0.5f);
        // The index stays 0 and the offset shrinks: the tap scrolled within the page instead of
        // turning it.
        assertEquals(0, pageIndex(app));
        assertTrue(offsetX(app) < left);
    }

    @Test
    public void verticalPagingTakesTopAndBottomTaps() throws Exception {
        AppDriver app = openSample();
        DocumentDataManager manager = DocumentDataManager.getInstance();
        // Changes the stored state of the open document and stores it back; settle gives the open
        // view time to switch to the vertical direction before the taps.
        DocumentState state = manager.getDocumentState(FileSource.fileKey(sample));
        state.setPagingDirection(ViewSettings.PagingDirection.Vertical);
        manager.storeDocumentState(state);
        app.settle();

        tapMargin(app, 0.95f, 0.5f);    // side margin: not this direction
        assertEquals(0, pageIndex(app));
        tapMargin(app, 0.5f, 0.95f);
        assertTrue(turnsTo(app, 1));
        tapMargin(app, 0.95f, 0.1f);    // top-right corner cell, on the side's half
        assertEquals(1, pageIndex(app));
        tapMargin(app, 0.85f, 0.98f);   // bottom-right corner cell, on the bottom's half
        assertTrue(turnsTo(app, 2));
        tapMargin(app, 0.5f, 0.05f);
        assertTrue(turnsTo(app, 1));
        // An upward swipe, from 0.8 to 0.1 of the height, turns forward from page 1 to page 2.
        swipe(app, 0.5f, 0.8f, 0.5f, 0.1f);
        assertTrue(turnsTo(app, 2));
    }

    @Test
    public void theMenuShowsTitleChapterAndPageItsSliderJumpsAndCloseReturnsToTheList() throws Exception {
        AppDriver app = openSample();
        tapMargin(app, 0.95f, 0.5f);
        assertTrue(turnsTo(app, 1));
        tapMargin(app, 0.5f, 0.5f);
        // On index 1 of three pages the menu shows the title, the chapter "Body" and the one-based
        // position 2/3.
        assertNotNull(app.text("Sample Document"));
        assertNotNull(app.text("Body"));
        assertNotNull(app.text("2/3"));

        ValueSlider slider = app.find(ValueSlider.class);
        // A tap at the slider's right end jumps to the last page: the chapter becomes "Details",
        // the label 3/3, and the pager follows to index 2.
        app.tapAt(slider, slider.getWidth() - 1, slider.getHeight() / 2f, 1);
        assertNotNull(app.text("Details"));
        assertNotNull(app.text("3/3"));
        assertTrue(turnsTo(app, 2));

        closeButton(app);
        assertNull(app.find(DocumentView.class));
        // Closing leaves the reader, and the list shows the file name again.
        assertNotNull(app.text("Sample.djvu"));
    }

    @Test
    public void previewsShowTheThumbnailGridAndATapJumpsToThatPage() throws Exception {
        AppDriver app = openSample();
        tapMargin(app, 0.5f, 0.5f);
        // The fourth child of the radial menu opens the previews, whose screen shows the preview
        // title.
        app.find(RadialMenuView.class).getChildAt(3).performClick();   // previews
        app.settle();
        assertNotNull(app.text(R.string.preview));
        GridListView<?> grid = app.find(GridListView.class);
        // Waits until all three thumbnails exist and each has a drawable, since a cell can be
        // present before its image is set.
        assertTrue(app.waitFor(() -> {
            for (int page = 0; page < 3; page++) {
                View thumbnail = grid.getItemAt(page);
                if (thumbnail == null || AppDriver.first(thumbnail, ImageView.class).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }));
        ((View) grid.getItemAt(2).getParent()).performClick();
        app.settle();
        assertNull(app.find(GridListView.class));
        assertTrue(turnsTo(app, 2));
    }
}
