/*
 * Shows one page inside a ZoomLayout and re-renders it sharper as the user zooms in. The
 * constructor shows a spinner and starts loading the page. When the page arrives, scale limits are
 * computed and a TiledPageView the size of the page is installed. Tiles of 512 are then rendered
 * at the fit scale, stitched into a TiledBitmap and displayed. After a zoom ends, the size changes
 * or the fit mode changes, tiles are rendered again whenever the zoom has gone far enough past the
 * rendered scale. A load or render failure replaces the content with a message.
 */
package com.jalrenor.djvureader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.core.reader.GraphicDocumentPage;
import com.jalrenor.pager.MessageView;
import com.jalrenor.pager.SpinnerLayout;
import com.jalrenor.pager.ZoomLayout;
import com.jalrenor.utils.Handlers;
import com.jalrenor.utils.ImageScaler;
import com.jalrenor.utils.ResourceUtils;
import com.jalrenor.utils.TiledBitmap;

import java.util.List;

public class PageView extends ZoomLayout {

  private final GraphicDocument document;

  private final int pageIndex;

  private GraphicDocument.PageLoadListener pageLoadListener;

  private GraphicDocumentPage page;

  private float minScale;

  private float scaleStep;

  private float maxScale;

  /**
   * The scale of the tiles last requested, compared with the on-screen scale to decide whether to
   * render again.
   */
  private float currentScale;

  private GraphicDocumentPage.RenderTilesListener renderListener;

  private ZoomLayout.ZoomListener zoomListener;

  private TiledPageView tiledPageView;

  /**
   * Becomes true when the first tiles arrive; zoom-end re-renders and highlight updates wait for
   * it.
   */
  private boolean tilesShown;

  private List<RectF> highlightRects;

  public PageView(Context context, GraphicDocument document, int pageNumber) {
    super(context);
    this.document = document;
    this.pageIndex = pageNumber;

    pageLoadListener = new GraphicDocument.PageLoadListener() {
      @Override
      public void pageLoaded(final GraphicDocumentPage page) {
        Handlers.post(new Runnable() {
          @Override
          public void run() {
            onPageLoaded(page);
          }
        });
      }
    };

    renderListener = new GraphicDocumentPage.RenderTilesListener() {
      @Override
      public void pageRendered(Bitmap[] bitmaps, int width, int height) {
        // Stitching runs in the render callback, before the post; a null array becomes a null
        // bitmap and shows an error.
        final TiledBitmap tiledBitmap = bitmaps == null ? null : stitchTiles(bitmaps, width, height);
        Handlers.post(new Runnable() {
          @Override
          public void run() {
            onTilesRendered(tiledBitmap);
          }
        });
      }
    };

    zoomListener = new ZoomListenerAdapter() {
      @Override
      public void onZoomEnd(ZoomLayout layout) {
        onZoomEnded(layout);
      }
    };

    showSpinner();
    document.loadPage(pageIndex, pageLoadListener);
  }

  private void showSpinner() {
    SpinnerLayout view = new SpinnerLayout(getContext());
    setOverlayContentView(view);
  }

  private void onPageLoaded(GraphicDocumentPage page) {
    if (page == null) {
      String text = ResourceUtils.getString(R.string.page_loading_error);
      showError(text);
    } else {
      this.page = page;

      computeScaleLimits();

      // The first render is at the fit scale; sharper renders follow only after zooming.
      currentScale = minScale;

      showTiledPageView();
      page.renderTiles(currentScale, 512, renderListener);
    }
  }

  private void onTilesRendered(TiledBitmap bitmap) {
    if (bitmap == null) {
      String text = ResourceUtils.getString(R.string.page_rendering_error);
      showError(text);
    } else {
      tiledPageView.setTiledBitmap(bitmap);
      if (!tilesShown) {
        tilesShown = true;
        tiledPageView.setHighlightRects(highlightRects);
      }
      renderTilesIfNeeded();
    }
  }

  private void showError(String error) {
    MessageView view = new MessageView(getContext());
    view.setMessage(error);
    setOverlayContentView(view);
  }

  /**
   * Lays tiles out in rows: x grows by each tile's width, and when it equals width exactly it
   * wraps to 0 and y grows by that tile's height. E.g. width 1000 with tiles 512 and 488 wide
   * places them at x 0 and 512, then starts the next row.
   */
  private static TiledBitmap stitchTiles(Bitmap[] bitmaps, int width, int height) {
    TiledBitmap.Tile[] tiles = new TiledBitmap.Tile[bitmaps.length];

    int i = 0;
    int offsetX = 0;
    int offsetY = 0;

    for (Bitmap bmp : bitmaps) {
      bmp.prepareToDraw();

      TiledBitmap.Tile tile = new TiledBitmap.Tile(bmp, offsetX, offsetY);

      offsetX += bmp.getWidth();
      if (offsetX == width) {
        offsetX = 0;
        offsetY += bmp.getHeight();
      }

      tiles[i++] = tile;
    }

    return new TiledBitmap(tiles, width, height);
  }

  private void showTiledPageView() {
    setOverlayContentView(null);

    // Three times the fit scale, the same factor as the uncapped maxScale.
    float targetScale = minScale * 3.0f;

    tiledPageView = new TiledPageView(getContext());
    tiledPageView.setBackgroundColor(Color.WHITE);
    setContentView(tiledPageView, page.getWidth(), page.getHeight(), targetScale);

    addListener(zoomListener);
  }

  private void onZoomEnded(ZoomLayout layout) {
    if (tilesShown) {
      renderTilesIfNeeded();
    }
  }

  /**
   * Near the top the scale snaps to maxScale. Tiles are rendered again only when zoomed past
   * currentScale by more than a step, or to the maximum. E.g. with min 0.5, max 1.5 and step 0.333
   * after the first render, 0.8 does nothing, 0.9 renders at 0.9, and 1.2 is above 1.167, so it
   * renders at 1.5. Zooming out does not re-render unless currentScale has fallen below minScale.
   */
  private void renderTilesIfNeeded() {
    float scale = getContentScale();

    if (scale > maxScale - scaleStep) {
      scale = maxScale;
    }

    boolean renderTiles = ((scale > currentScale + scaleStep) || (scale == maxScale)) && (scale != currentScale);

    // Re-render when zoomed in by more than a step or to the maximum, or when the rendered scale is below the minimum.
    if (renderTiles || (currentScale < minScale)) {
      currentScale = scale;
      page.renderTiles(currentScale, 512, renderListener);
    }
  }

  /**
   * The minimum fits the page to this view. The maximum is three times that, capped by memory, by
   * an eighth of the canvas bitmap limit and by a 3072-pixel box, and never below the minimum. The
   * step is a third of the range, e.g. 0.5 to 1.5 gives 0.333.
   */
  private void computeScaleLimits() {
    minScale = getPageMinScale();
    maxScale = minScale * 3.0f;

    maxScale = Math.min(maxScale, getPageMaxScaleByRAM());
    maxScale = Math.min(maxScale, getPageMaxScaleByBitmapSize());
    maxScale = Math.min(maxScale, getPageMaxScaleByMaxBitmapSize());
    maxScale = Math.max(maxScale, minScale);

    scaleStep = Math.abs(maxScale - minScale) / 3.0f;
  }

  private float getPageMaxScaleByBitmapSize() {
    Canvas canvas = new Canvas();
    int maxWidth = canvas.getMaximumBitmapWidth() / 8;
    int maxHeight = canvas.getMaximumBitmapHeight() / 8;

    return ImageScaler.computeScale(page.getWidth(), page.getHeight(),
      maxWidth, maxHeight, ImageScaler.ScaleMode.Fit);
  }

  private float getPageMaxScaleByMaxBitmapSize() {
    final int max = 3072;
    return ImageScaler.computeScale(page.getWidth(), page.getHeight(),
      max, max, ImageScaler.ScaleMode.Fit);
  }

  private float getPageMaxScaleByRAM() {
    ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
    int memoryClass = activityManager.getLargeMemoryClass();
    memoryClass *= (1024 * 1024);

    // A tenth of the large heap, counted in 4-byte pixels.
    final float bytesPerPixel = 4.0f;
    // E.g. a 256 MB large class gives 268435456 × 0.1 / 4, about 6.7 million pixels.
    long availableMemory = (long) (memoryClass * 0.1f / bytesPerPixel);

    return page.getMaxScale(availableMemory);
  }

  private float getPageMinScale() {
    return ImageScaler.computeScale(page.getWidth(), page.getHeight(),
      getWidth(), getHeight(), getFitMode());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Before the page has loaded there is nothing to resize; the limits are computed when it
    // arrives.
    if (page != null) {
      computeScaleLimits();
      renderTilesIfNeeded();
    }
  }

  @Override
  public void setFitMode(ImageScaler.ScaleMode mode) {
    super.setFitMode(mode);

    if (page != null) {
      computeScaleLimits();
      renderTilesIfNeeded();
    }
  }

  /**
   * The rectangles are always kept. Before the first tiles arrive they are stored only, and
   * onTilesRendered hands them over once tiles exist.
   */
  public final void setHighlightRects(List<RectF> rects) {
    highlightRects = rects;

    if ((tiledPageView == null) || (!tilesShown)) {
      return;
    }

    tiledPageView.setHighlightRects(rects);
  }
}
