/*
 * Opens the sample DjVu document through GraphicDocumentFactory and checks its metadata, outline,
 * page loading, rendering, tiling and text search against the layout in the class comment. It also
 * checks how non-DjVu and broken files are rejected. Every document call is asynchronous; await
 * turns each one into a blocking call and checks that the callback arrives off the test thread.
 */
package com.jalrenor.core.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * On the sample document (R.raw.djvu_sample_document): 3 pages of 400x300 with the words
 * (x, y, width, height from the top-left) Hello (40,60,116,28) World (176,60,116,28); Alpha (40,60,116,28) Beta (176,60,92,28) on one line,
 * Gamma (40,160,116,28) Alpha (176,160,116,28) on the next; Delta (40,60,116,28) Echo (176,60,92,28).
 */
@RunWith(RobolectricTestRunner.class)
public class GraphicDocumentTest {

    /** Starts an asynchronous call and waits for the value its callback gets off this thread. */
    static <T> T await(Consumer<Consumer<T>> call) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        call.accept(result -> {
            value.set(result);
            thread.set(Thread.currentThread());
            latch.countDown();
        });
        // Ten seconds bound a callback that never comes.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // Fails if the document answered on the calling thread.
        assertNotSame(Thread.currentThread(), thread.get());
        return value.get();
    }

    static GraphicDocument openSample() throws Exception {
        // The file is read straight from the source tree, relative to the working directory.
        GraphicDocument document = GraphicDocumentFactory.create("src/main/res/raw/djvu_sample_document.djvu");
        // open reports success as a Boolean, which must be true.
        assertTrue(GraphicDocumentTest.<Boolean>await(done -> document.open(done::accept)));
        return document;
    }

    @Test
    public void opensWithPageCountTitleAndOutline() throws Exception {
        GraphicDocument document = openSample();
        assertEquals(3, document.getPageCount());
        assertEquals("Sample Document", document.getTitle());

        // Chapter pages are zero-based: Introduction starts on the first page, Body on the second,
        // and Body's only subchapter, Details, on the third.
        Chapter[] chapters = GraphicDocumentTest.<Chapter[]>await(done -> document.loadChapters(done::accept));
        assertEquals(2, chapters.length);
        assertEquals("Introduction", chapters[0].getName());
        assertEquals(0, chapters[0].getPage());
        assertEquals(0, chapters[0].getSubChapters().length);
        assertEquals("Body", chapters[1].getName());
        assertEquals(1, chapters[1].getPage());
        assertEquals("Details", chapters[1].getSubChapters()[0].getName());
        assertEquals(2, chapters[1].getSubChapters()[0].getPage());
    }

    @Test
    public void rendersPagesWithInkWhereTheTextIs() throws Exception {
        GraphicDocument document = openSample();
        GraphicDocumentPage page = GraphicDocumentTest.<GraphicDocumentPage>await(done -> document.loadPage(2, done::accept));
        assertEquals(2, page.getPageNumber());
        assertEquals(400, page.getWidth());
        assertEquals(300, page.getHeight());
        // At 0.5 the 400x300 page becomes 200x150, exactly the 30000 pixels passed in.
        assertEquals(0.5f, page.getMaxScale(30000), 1e-6f);
        // Pages run from 0 to 2, so page 3 is past the end and loads as null instead of failing.
        assertNull(GraphicDocumentTest.<GraphicDocumentPage>await(done -> document.loadPage(3, done::accept)));

        // Rendering from inside pageLoaded, as the thumbnail loader does. "D" of Delta starts at (40, 60).
        Bitmap bitmap = GraphicDocumentTest.<Bitmap>await(done ->
                document.loadPage(2, loaded -> loaded.render(0.5f, done::accept)));
        assertEquals(200, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
        // Scaled by 0.5, the "D" at (40, 60) lands at (20, 30), so (21, 31) is inside its ink.
        // (10, 10) is margin, and (100, 100) lies below the text line, which spans y 30 to 44.
        assertTrue(Color.red(bitmap.getPixel(21, 31)) < 128);
        assertTrue(Color.red(bitmap.getPixel(10, 10)) > 128);
        assertTrue(Color.red(bitmap.getPixel(100, 100)) > 128);

        Object[] tiled = GraphicDocumentTest.<Object[]>await(done ->
                page.renderTiles(1.5f, 256, (tiles, width, height) -> done.accept(new Object[]{tiles, width, height})));
        Bitmap[] tiles = (Bitmap[]) tiled[0];
        assertEquals(600, tiled[1]);
        assertEquals(450, tiled[2]);
        // Tiles are at most 256 square. Columns are 256, 256 and 88 (600 - 512) and rows are 256
        // and 194 (450 - 256), so 3 by 2 gives 6 tiles, ordered row by row from the top left, as
        // the widths and heights show.
        assertEquals(6, tiles.length);
        assertArrayEquals(new int[]{256, 256, 88, 256, 256, 88, 256, 256, 194, 194, 194},
                new int[]{tiles[0].getWidth(), tiles[1].getWidth(), tiles[2].getWidth(),
                        tiles[3].getWidth(), tiles[4].getWidth(), tiles[5].getWidth(),
                        tiles[0].getHeight(), tiles[2].getHeight(), tiles[3].getHeight(),
                        tiles[4].getHeight(), tiles[5].getHeight()});
        // "D" at (60, 90) on the first tile.
        assertTrue(Color.red(tiles[0].getPixel(62, 92)) < 128);
    }

    @Test
    public void searchesTextIgnoringCase() throws Exception {
        GraphicDocument document = openSample();
        GraphicDocumentPage page = GraphicDocumentTest.<GraphicDocumentPage>await(done -> document.loadPage(1, done::accept));

        List<GraphicDocumentSearchResult> results =
                GraphicDocumentTest.<List<GraphicDocumentSearchResult>>await(done -> page.searchText("aLPHA", done::accept));
        // Both Alphas match despite the query's mixed case. The result text is the whole line,
        // begin and end are character indexes in it, and the rectangle is the matched word's box.
        assertEquals(2, results.size());
        assertMatch(results.get(0), "Alpha Beta", 0, 5, 40, 60, 116, 28);
        // "Alpha" starts at index 6 of "Gamma Alpha" and ends before index 11.
        assertMatch(results.get(1), "Gamma Alpha", 6, 11, 176, 160, 116, 28);

        // A match across words covers both.
        results = GraphicDocumentTest.<List<GraphicDocumentSearchResult>>await(done -> page.searchText("A BE", done::accept));
        assertEquals(1, results.size());
        // "a" is index 4, the last letter of Alpha, and "Be" ends before index 8. The rectangle
        // runs from Alpha's left edge at 40 to Beta's right edge at 176 + 92 = 268, a width of
        // 228.
        assertMatch(results.get(0), "Alpha Beta", 4, 8, 40, 60, 228, 28);

        results = GraphicDocumentTest.<List<GraphicDocumentSearchResult>>await(done -> page.searchText("Hello", done::accept));
        // "Hello" appears only on page 0, so page 1 finds nothing.
        assertTrue(results.isEmpty());
    }

    private static void assertMatch(GraphicDocumentSearchResult result, String text, int begin, int end,
                                    int x, int y, int width, int height) {
        assertEquals(text, result.getText());
        assertEquals(begin, result.getBeginIndex());
        assertEquals(end, result.getEndIndex());
        Rectangle rect = result.getRectangle();
        assertArrayEquals(new int[]{x, y, width, height},
                new int[]{rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()});
    }

    @Test
    public void rejectsFilesThatAreNotDjvu() throws Exception {
        File text = File.createTempFile("text", ".djvu");
        Files.write(text.toPath(), "plain text".getBytes());
        // Plain text and a nonexistent file both fail at create, which returns null before any
        // open.
        assertNull(GraphicDocumentFactory.create(text.getPath()));
        assertNull(GraphicDocumentFactory.create(new File(text.getParent(), "missing.djvu").getPath()));

        // A DjVu header over broken data gives a document that fails to open.
        File broken = File.createTempFile("broken", ".djvu");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("AT&TFORM\0\0\0\u0010DJVUbroken".getBytes());
        }
        GraphicDocument document = GraphicDocumentFactory.create(broken.getPath());
        assertNotNull(document);
        // The header passes create's check, so the failure shows only when open reports false.
        assertFalse(GraphicDocumentTest.<Boolean>await(done -> document.open(done::accept)));
    }
}
