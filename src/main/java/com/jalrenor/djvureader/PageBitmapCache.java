/*
 * Renders page bitmaps sized to one target box and keeps at most 100 of them, dropping the least
 * recently used. getBitmap returns a cached bitmap or queues the page and returns null; the result
 * comes later through BitmapListener. Loads run one at a time: processQueue starts the next page
 * only while busy is false, and onBitmapReady clears busy, starts the next load and then notifies.
 * Failed pages are not cached, so asking again retries them. cancel only removes queued requests,
 * not the one in flight.
 */
package com.jalrenor.djvureader;

import android.graphics.Bitmap;

import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.core.reader.GraphicDocumentPage;
import com.jalrenor.utils.Handlers;
import com.jalrenor.utils.ImageScaler;
import com.jalrenor.utils.IntPair;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class PageBitmapCache {

  private final GraphicDocument document;

  private final IntPair targetSize;

  private final ImageScaler.ScaleMode fitMode;

  /**
   * Holds the bitmaps; cacheOrder tracks recency, oldest at the head, and decides which entry is
   * evicted.
   */
  private final LinkedHashMap<Integer, Bitmap> cache;

  private final LinkedList<Integer> cacheOrder;

  private final LinkedList<Integer> pending;

  private final BitmapListener listener;

  /**
   * True from the moment a page is taken off the queue until its result reaches onBitmapReady.
   */
  private boolean busy;

  public PageBitmapCache(GraphicDocument document, IntPair targetSize, ImageScaler.ScaleMode fitMode, BitmapListener listener) {
    this.document = document;
    this.targetSize = targetSize;
    this.fitMode = fitMode;
    this.listener = listener;
    cache = new LinkedHashMap<>();
    cacheOrder = new LinkedList<>();
    pending = new LinkedList<>();
  }

  private void processQueue() {
    if (!busy && !pending.isEmpty()) {
      busy = true;

      // Requests are served in the order they were queued.
      final int pageIndex = pending.poll();
      document.loadPage(pageIndex, new GraphicDocument.PageLoadListener() {
        @Override
        public void pageLoaded(final GraphicDocumentPage page) {
          if (page == null) {
            Handlers.post(new Runnable() {
              @Override
              public void run() {
                onBitmapReady(pageIndex, null);
              }
            });
          } else {
            // Scales the page to targetSize under fitMode, e.g. Fill for square thumbnails.
            float scale = ImageScaler.computeScale(page.getWidth(), page.getHeight(),
              targetSize.first, targetSize.second, fitMode);
            page.render(scale, new GraphicDocumentPage.RenderListener() {
              @Override
              public void pageRendered(final Bitmap result) {
                Handlers.post(new Runnable() {
                  @Override
                  public void run() {
                    onBitmapReady(page.getPageNumber(), result);
                  }
                });
              }
            });
          }
        }
      });
    }
  }

  private void onBitmapReady(int page, Bitmap bitmap) {
    if (bitmap != null) {
      cache.put(page, bitmap);
      // A page loaded twice keeps one place in the order.
      cacheOrder.remove((Integer) page);
      cacheOrder.add(page);
      // Adding a 101st page evicts the head of cacheOrder. getBitmap moves hits to the tail, so
      // that head is the page used least recently.
      while (cacheOrder.size() > 100) {
        Integer pageToRemove = cacheOrder.poll();
        cache.remove(pageToRemove);
      }
    }

    busy = false;
    // The next load starts before the listener runs, so a listener calling getBitmap only adds to
    // the queue.
    processQueue();

    listener.onBitmapLoaded(this, page, bitmap);
  }

  public final Bitmap getBitmap(final int page) {
    Bitmap result = cache.get(page);
    if (result != null) {
      cacheOrder.remove((Integer) page);
      cacheOrder.add(page);
    } else {
      // A page asked for again before it arrives is queued again.
      pending.add(page);
      processQueue();
    }

    return result;
  }

  public final void cancel(int page) {
    pending.remove((Integer) page);
  }

  public interface BitmapListener {
    void onBitmapLoaded(PageBitmapCache cache, int page, Bitmap bitmap);
  }
}
