/*
 * Shows a document as a horizontally or vertically paged ZoomPager of PageView pages, with a
 * TapZoneView over it that sees every touch first. The DocumentState for the signature gives the
 * starting page, fit mode, paging direction and background colour. Each page change is written
 * back to it, and change notifications for that same signature reapply the settings. Edge taps
 * either scroll inside a zoomed page or turn the page, a centre tap goes to the PageListener, and
 * a double tap toggles zoom. Requested highlight rectangles wait until their page becomes current
 * and are then shown once.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.pager.BaseFrameLayout;
import com.jalrenor.pager.PagedLayout;
import com.jalrenor.pager.ZoomLayout;
import com.jalrenor.pager.ZoomPager;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.ImageScaler;

import java.util.List;

/**
 * Hosts a ZoomPager of PageView pages with a TapZoneView layered on top. The page index and
 * settings are kept per signature through DocumentDataManager.
 */
public class DocumentView extends BaseFrameLayout {

  private final GraphicDocument document;

  private final String signature;

  private final ZoomPager pager;

  private final PageListener listener;

  private final TapZoneView tapZoneView;

  /**
   * Copied from the state and read by the adapter, so pages the pager creates later still get the
   * current fit mode.
   */
  private ImageScaler.ScaleMode fitMode;

  private final DocumentDataManager.DocumentStateListener stateListener;

  public final int getPageIndex() {
    return pager.getCurrentIndex();
  }

  public DocumentView(Context context, final String signature, final GraphicDocument document, PageListener listener) {
    super(context);
    this.document = document;
    this.listener = listener;
    this.signature = signature;

    pager = new ZoomPager(context);
    pager.setSynchronizeZoomLayouts(true);
    addView(pager);

    final int padding = Theme.getInstance().getPadding();

    // Settings are reapplied only when the changed state is this view's own document's.
    this.stateListener = new DocumentDataManager.DocumentStateListener() {
      @Override
      public void onDocumentStateChanged(String itemId) {
        if (itemId.equals(signature)) {
          applySettings();
        }
      }
    };

    // A state must already exist for signature, since the result is used without a null check.
    DocumentState state = DocumentDataManager.getInstance().getDocumentState(signature);
    fitMode = state.getFitMode();

    DocumentDataManager.getInstance().addListener(stateListener);

    // Page views are made on demand by the pager; the recycle and scroll callbacks do nothing.
    PagedLayout.PageAdapter adapter = new PagedLayout.PageAdapter() {
      @Override
      public int getPageCount(PagedLayout layout) {
        return document.getPageCount();
      }

      @Override
      public View createPageView(PagedLayout layout, int page) {
        PageView view = new PageView(getContext(), document, page);
        view.setFitMode(fitMode);
        return view;
      }

      @Override
      public void recyclePageView(PagedLayout layout, View contentView) {
      }

      @Override
      public void onScrollStarted(PagedLayout layout) {
      }

      @Override
      public void onScrollEnded(PagedLayout layout) {
      }

      @Override
      public void onPageSelected(PagedLayout layout, int page) {
        // Highlights are applied first, then the index is saved, and only then is the outer
        // listener told of the change.
        applyHighlights();
        savePageIndex(page);
        DocumentView.this.listener.onPageChanged(DocumentView.this, page);
      }
    };
    // The pager starts on the page saved in the state.
    pager.configure(PagedLayout.Orientation.Horizontal, state.getPage(), padding, adapter);

    TapZoneView.TapListener tapListener = new TapZoneView.TapListener() {
      @Override
      public void onDoubleTap() {
        zoomToggle();
      }

      @Override
      public void onRegionTap(TapZoneView.TapRegion region) {
        handleRegionTap(region);
      }
    };
    tapZoneView = new TapZoneView(context, tapListener);
    addView(tapZoneView);

    applySettings();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    DocumentDataManager.getInstance().addListener(stateListener);
  }

  /**
   * A closed document's view leaves the manager, so it is neither kept nor told of changes.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    DocumentDataManager.getInstance().removeListener(stateListener);
  }

  /**
   * Only the previous, current and next views are touched. Neighbours always lose their
   * highlights. The current page gets the pending rectangles only when it is the requested page,
   * and the request is then cleared, so it is shown once.
   */
  private void applyHighlights() {
    int currentPage = pager.getCurrentIndex();

    PageView prev = (PageView) pager.getPageView(pager.getPreviousIndex());
    PageView current = (PageView) pager.getPageView(currentPage);
    PageView next = (PageView) pager.getPageView(pager.getNextIndex());

    if (prev != null) {
      prev.setHighlightRects(null);
    }
    if (next != null) {
      next.setHighlightRects(null);
    }
    if (current != null) {
      if ((highlightPage != null) && (currentPage == highlightPage)) {
        current.setHighlightRects(highlightRects);
        highlightPage = null;
        highlightRects = null;
      } else {
        current.setHighlightRects(null);
      }
    }
  }

  /**
   * Null means no highlight is waiting; the boxed type lets page 0 be told apart from none.
   */
  private Integer highlightPage;
  private List<RectF> highlightRects;

  /**
   * If the page is already shown, the highlights are drawn now. Otherwise the pager moves, and
   * onPageSelected draws them on arrival. E.g. on page 3, showHighlights(7, ...) calls setPage(7),
   * then onPageSelected(7) finds highlightPage 7 and draws.
   */
  public final void showHighlights(int page, List<RectF> rectangles, boolean animate) {
    highlightPage = page;
    highlightRects = rectangles;

    int currentPage = pager.getCurrentIndex();
    if (page == currentPage) {
      applyHighlights();
    } else {
      pager.setPage(page, animate);
    }
  }

  private void savePageIndex(int page) {
    DocumentDataManager manager = DocumentDataManager.getInstance();

    DocumentState state = manager.getDocumentState(signature);
    state.setPage(page);
    // The view's own listener is unregistered while the store runs, so storing its own page index
    // does not reach applySettings through it.
    manager.removeListener(stateListener);
    manager.storeDocumentState(state);
    manager.addListener(stateListener);
  }

  /**
   * A centre tap goes to the listener. An edge tap first tries to shift a zoomed page by one view
   * width or height; only if that side cannot scroll does it turn the page, and only along the
   * pager's direction. E.g. a Left tap on page 0 that cannot scroll gives nextPage -1 and a zero
   * offset, so nothing happens.
   */
  private void handleRegionTap(TapZoneView.TapRegion region) {
    if (region == TapZoneView.TapRegion.Center) {
      listener.onCenterClick(this);
    } else {
      int page = pager.getPageIndex();
      PageView view = (PageView) pager.getPageView(page);
      if (view != null) {
        int offsetLeft = 0;
        int offsetTop = 0;
        int nextPage = -1;
        switch (region) {
          case Left:
            if (view.canScrollToEdge(ZoomLayout.ScrollEdge.Right)) {
              offsetLeft = view.getWidth();
            } else if (pager.getDirection() == PagedLayout.Orientation.Horizontal) {
              nextPage = page - 1;
            }
            break;
          case Right:
            if (view.canScrollToEdge(ZoomLayout.ScrollEdge.Left)) {
              offsetLeft = -view.getWidth();
            } else if (pager.getDirection() == PagedLayout.Orientation.Horizontal) {
              nextPage = page + 1;
            }
            break;
          case Top:
            if (view.canScrollToEdge(ZoomLayout.ScrollEdge.Down)) {
              offsetTop = view.getHeight();
            } else if (pager.getDirection() == PagedLayout.Orientation.Vertical) {
              nextPage = page - 1;
            }
            break;
          case Bottom:
            if (view.canScrollToEdge(ZoomLayout.ScrollEdge.Up)) {
              offsetTop = -view.getHeight();
            } else if (pager.getDirection() == PagedLayout.Orientation.Vertical) {
              nextPage = page + 1;
            }
            break;
        }

        // Page turns are bounded to [0, pageCount); a bounded turn takes priority over any offset.
        if ((nextPage >= 0) && (nextPage < document.getPageCount())) {
          pager.setPage(nextPage, true);
        } else if ((offsetLeft != 0) || (offsetTop != 0)) {
          // The shift is added to the current content offset and animated.
          Point pt = view.getContentOffset();
          pt.set(offsetLeft + pt.x, offsetTop + pt.y);
          view.setContentOffset(pt, true);
        }
      }
    }
  }

  /**
   * Rereads the state and applies direction, background and fit mode. Only the three views the
   * pager can return are updated directly; pages created later pick up fitMode in the adapter.
   */
  private void applySettings() {
    DocumentState state = DocumentDataManager.getInstance().getDocumentState(signature);
    fitMode = state.getFitMode();
    switch (state.getPagingDirection()) {
      case Horizontal:
        pager.setDirection(PagedLayout.Orientation.Horizontal);
        break;
      case Vertical:
        pager.setDirection(PagedLayout.Orientation.Vertical);
        break;
    }
    setBackgroundColor(state.getBackgroundColor());

    PageView prev = (PageView) pager.getPageView(pager.getPreviousIndex());
    PageView current = (PageView) pager.getPageView(pager.getCurrentIndex());
    PageView next = (PageView) pager.getPageView(pager.getNextIndex());

    if (prev != null) {
      prev.setFitMode(fitMode);
    }
    if (current != null) {
      current.setFitMode(fitMode);
    }
    if (next != null) {
      next.setFitMode(fitMode);
    }
  }

  private void zoomToggle() {
    int pageIndex = pager.getPageIndex();
    PageView view = (PageView) pager.getPageView(pageIndex);
    if (view != null) {
      float minScale = view.getLogicalMinScale();
      float maxScale = view.getLogicalMaxScale();

      // Any scale other than the maximum jumps to the maximum; at the maximum it returns to the
      // minimum.
      float targetScale = (view.getLogicalScale() != maxScale) ? maxScale : minScale;
      view.setLogicalScale(targetScale, true);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Each event goes to the tap overlay and then to the pager. The non-short-circuit |= means the
    // pager gets every event even when the overlay handled it, and the result is true if either
    // handled it.
    boolean result = tapZoneView.dispatchTouchEvent(event);
    result |= pager.dispatchTouchEvent(event);
    return result;
  }

  public interface PageListener {
    void onCenterClick(DocumentView view);

    void onPageChanged(DocumentView view, int page);
  }
}
