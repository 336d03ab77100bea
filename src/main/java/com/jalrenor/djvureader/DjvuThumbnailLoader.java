/*
 * Builds a thumbnail of a file's first page. It creates a document for the item's path, opens it
 * asynchronously, loads page 0 and renders it at a scale that fits the thumbnail size. The
 * resulting bitmap goes to the callback; if creation, opening or page loading fails, the callback
 * gets null instead. A single shared loader is handed out by getInstance. The document field holds
 * the document while the open, load and render callbacks are pending, and is set back to null on
 * each completion path that follows a successful create.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.core.reader.GraphicDocumentFactory;
import com.jalrenor.core.reader.GraphicDocumentPage;
import com.jalrenor.djvureader.browser.FileItem;
import com.jalrenor.utils.IntPair;

public class DjvuThumbnailLoader extends PreviewManager {
    private static DjvuThumbnailLoader instance;

    private GraphicDocument document;

    private DjvuThumbnailLoader(Context context) {
        super(context);
    }

    /**
     * The instance is created lazily and only once; the method is synchronized so concurrent first
     * calls still share it. Only the context from the very first call reaches the constructor, and
     * later contexts are ignored.
     */
    public synchronized static DjvuThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DjvuThumbnailLoader(context);
        }
        return instance;
    }

    @Override
    protected void generatePreview(FileItem item, PreviewCallback callback) {
        GraphicDocument document = GraphicDocumentFactory.create(item.getPath());
        if (document == null) {
            // The factory found no document type for this path, so the callback still gets exactly
            // one answer, null.
            callback.onPreviewReady(null);
        } else {
            // The field keeps the document until the open, load or render callback that finishes
            // this item clears it.
            this.document = document;
            document.open(new GraphicDocument.OpenListener() {
                @Override
                public void documentOpened(boolean success) {
                    if (success) {
                        document.loadPage(0, new GraphicDocument.PageLoadListener() {
                            @Override
                            public void pageLoaded(GraphicDocumentPage page) {
                                if (page == null) {
                                    DjvuThumbnailLoader.this.document = null;
                                    callback.onPreviewReady(null);
                                } else {
                                    IntPair size = getThumbnailSize();
                                    // The smaller of the two factors makes the whole page fit the
                                    // thumbnail box. For example, a 200x300 box and a 1000x1000
                                    // page give factors 0.2 and 0.3, and rendering at 0.2 yields
                                    // 200x200.
                                    float factorX = (float) size.first / page.getWidth();
                                    float factorY = (float) size.second / page.getHeight();
                                    page.render(Math.min(factorX, factorY), new GraphicDocumentPage.RenderListener() {
                                        @Override
                                        public void pageRendered(Bitmap image) {
                                            DjvuThumbnailLoader.this.document = null;
                                            callback.onPreviewReady(image);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // The document could not be opened, so the field is cleared and the
                        // callback gets null.
                        DjvuThumbnailLoader.this.document = null;
                        callback.onPreviewReady(null);
                    }
                }
            });
        }
    }
}
