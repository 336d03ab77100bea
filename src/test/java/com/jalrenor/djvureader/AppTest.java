/*
 * Drives the app through AppDriver and checks two things: it starts on an empty Documents list,
 * and tapping a copied sample opens its first page. pageShown is the shared check other tests poll
 * with waitFor. It accepts a page only when the pager is on that index and that page's tiles hold
 * dark pixels.
 */
package com.jalrenor.djvureader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jalrenor.pager.PagedLayout;
import com.jalrenor.utils.TiledBitmap;
import com.jalrenor.utils.TiledView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** True when the reader's current page has its tiles, with dark ink among them. */
    static boolean pageShown(AppDriver app, int page) {
        PagedLayout pager = app.find(PagedLayout.class);
        if (pager == null || pager.getPageIndex() != page || pager.getPageView(page) == null) {
            return false;
        }
        TiledView tiles = AppDriver.first(pager.getPageView(page), TiledView.class);
        TiledBitmap bitmap = tiles == null ? null : tiles.getTiledBitmap();
        if (bitmap == null) {
            return false;
        }
        // Every second pixel in each direction is sampled, a quarter of each tile. The low byte of
        // the ARGB int is blue, so black 0xFF000000 gives 0 and passes, while white gives 0xFF and
        // fails the 0x40 bound.
        for (TiledBitmap.Tile tile : bitmap.tiles) {
            Bitmap b = tile.bitmap;
            for (int y = 0; y < b.getHeight(); y += 2) {
                for (int x = 0; x < b.getWidth(); x += 2) {
                    if ((b.getPixel(x, y) & 0xFF) < 0x40) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void startShowsEmptyDocumentsList() {
        AppDriver app = new AppDriver();
        assertNotNull(app.text(R.string.documents));
        assertNotNull(app.text(R.string.documents_empty_files_message));
    }

    @Test
    public void openingTheSampleShowsItsFirstPage() throws Exception {
        AppDriver.copySample(AppDriver.documentsFolder(), "Sample.djvu");
        AppDriver app = new AppDriver();
        app.tap("Sample.djvu");
        assertTrue(app.waitFor(() -> pageShown(app, 0)));
    }
}
