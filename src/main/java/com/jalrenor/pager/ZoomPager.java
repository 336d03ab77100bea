/*
 * Pages through ZoomLayout pages and keeps paging and zooming from interfering. configure wraps
 * the caller's PageAdapter so each created page gets one shared ZoomListener, which it loses on
 * recycle. During a page scroll, zoom and scrolling along the paging axis are locked on the
 * previous, current and next pages. While the current page zooms, page turns are blocked, and its
 * final logical scale is recorded. With synchronizeZoomLayouts on, that scale is copied to
 * neighbouring pages, each scrolled to the edge facing the current page. canScrollBackward/Forward
 * allow a turn only when the current page already shows its content edge on that side.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ZoomPager extends PagedLayout {
    /**
     * One listener shared by all pages; it forwards only the ready, zoom start and zoom end
     * callbacks.
     */
    private ZoomLayout.ZoomListener zoomListener;
    /**
     * True while the current page is zooming; it blocks page turns in both directions.
     */
    private boolean zooming;
    /**
     * Time of the last first-finger ACTION_DOWN, from System.currentTimeMillis.
     */
    private long lastTouchTime;
    /**
     * Logical scale of the current page when its last zoom ended. It starts at 0, which
     * setLogicalScale clamps to 1.
     */
    private float lastScale;
    private boolean synchronizeZoomLayouts;

    {
        zoomListener = new ZoomLayout.ZoomListenerAdapter() {
            @Override
            public void onZoomEnd(ZoomLayout layout) {
                ZoomPager.this.onZoomEnd(layout);
            }

            @Override
            public void onReady(ZoomLayout layout) {
                ZoomPager.this.onZoomReady(layout);
            }

            @Override
            public void onZoomStart(ZoomLayout layout) {
                ZoomPager.this.onZoomStart(layout);
            }
        };

    }

    public ZoomPager(Context context) {
        this(context, null);
    }

    public ZoomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A page that becomes ready is synchronized only if it is the current, previous or next page.
     */
    private void onZoomReady(ZoomLayout layout) {
        int currentIndex = getCurrentIndex();
        int previousIndex = getPreviousIndex();
        int nextIndex = getNextIndex();

        if (layout == getPageView(currentIndex)) {
            synchronizePageZoom(currentIndex);
        } else {
            if (layout == getPageView(previousIndex)) {
                synchronizePageZoom(previousIndex);
            } else if (layout == getPageView(nextIndex)) {
                synchronizePageZoom(nextIndex);
            }
        }
    }

    // Applies the last scale to the page and aligns neighbouring pages to the edge facing the current one.
    private void synchronizePageZoom(int index) {
        // Does nothing unless synchronizeZoomLayouts is set. The previous page goes to
        // ScrollEdge.Left/Up, which shows its right or bottom side, and the next page to
        // Right/Down, which shows its left or top side. The current page only gets the scale.
        if (synchronizeZoomLayouts) {
            int previousIndex = getPreviousIndex();
            int nextIndex = getNextIndex();

            ZoomLayout layout = (ZoomLayout) getPageView(index);
            if (layout != null) {
                layout.setLogicalScale(lastScale, false);
                Orientation orientation = getDirection();
                if (orientation == Orientation.Horizontal) {
                    if (index == previousIndex) {
                        layout.scrollToEdge(ZoomLayout.ScrollEdge.Left, false);
                    } else if (index == nextIndex) {
                        layout.scrollToEdge(ZoomLayout.ScrollEdge.Right, false);
                    }
                } else if (orientation == Orientation.Vertical) {
                    if (index == previousIndex) {
                        layout.scrollToEdge(ZoomLayout.ScrollEdge.Up, false);
                    } else if (index == nextIndex) {
                        layout.scrollToEdge(ZoomLayout.ScrollEdge.Down, false);
                    }
                }
            }
        }
    }

    /**
     * Locks pinch zoom and scrolling along the paging axis only, so the other axis stays
     * scrollable during a page scroll.
     */
    private void setPageScrollLocked(int index, boolean locked) {
        ZoomLayout layout = (ZoomLayout) getPageView(index);
        if (layout != null) {
            layout.setZoomScrollLocked(locked);
            Orientation orientation = getDirection();
            if (orientation == Orientation.Horizontal) {
                layout.setHorizontalScrollLocked(locked);
            } else if (orientation == Orientation.Vertical) {
                layout.setVerticalScrollLocked(locked);
            }
        }
    }

    private void onZoomStart(ZoomLayout layout) {
        if (layout == getPageView(getCurrentIndex())) {
            zooming = true;
        }
    }

    /**
     * Only the current page's zoom counts; its scale becomes lastScale and is pushed to both
     * neighbours.
     */
    private void onZoomEnd(ZoomLayout layout) {

        if (layout == getPageView(getCurrentIndex())) {
            zooming = false;
            lastScale = layout.getLogicalScale();
            synchronizePageZoom(getPreviousIndex());
            synchronizePageZoom(getNextIndex());
        }
    }

    private void setZoomLayoutsLocked(boolean locked) {
        setPageScrollLocked(getPreviousIndex(), locked);
        setPageScrollLocked(getCurrentIndex(), locked);
        setPageScrollLocked(getNextIndex(), locked);
    }

    /**
     * Every page the caller's adapter creates must be a ZoomLayout, because the wrapper casts it
     * to attach the listener. Recycling detaches the listener before handing the view back.
     */
    @Override
    public void configure(Orientation direction, int pageIndex, int pageMargin, PageAdapter pageAdapter) {
        final PageAdapter adapter = pageAdapter;
        super.configure(direction, pageIndex, pageMargin, new PageAdapter() {
            @Override
            public int getPageCount(PagedLayout pager) {
                return adapter.getPageCount(pager);
            }

            @Override
            public View createPageView(PagedLayout pager, int index) {
                ZoomLayout layout = (ZoomLayout) adapter.createPageView(pager, index);
                layout.addListener(zoomListener);
                return layout;
            }

            @Override
            public void recyclePageView(PagedLayout pager, View view) {
                ZoomLayout layout = (ZoomLayout) view;
                layout.removeListener(zoomListener);
                adapter.recyclePageView(pager, view);
            }

            @Override
            public void onScrollStarted(PagedLayout pager) {
                // Locking happens before the caller's callback, so the tracked pages stay fixed
                // for the whole page scroll.
                setZoomLayoutsLocked(true);
                adapter.onScrollStarted(pager);
            }

            @Override
            public void onPageSelected(PagedLayout pager, int index) {
                adapter.onPageSelected(pager, index);
            }

            @Override
            public void onScrollEnded(PagedLayout pager) {
                setZoomLayoutsLocked(false);
                adapter.onScrollEnded(pager);
            }
        });
    }

    /**
     * A backward turn needs the current page to be unable to move toward ScrollEdge.Right or Down.
     * That holds when its left or top edge already shows, when it fits, or when that axis is
     * locked. Any other orientation allows the turn.
     */
    @Override
    protected boolean canScrollBackward() {
        boolean canScroll;

        if (zooming) {
            canScroll = false;
        } else {
            long ts = System.currentTimeMillis();
            // Page scrolling is blocked for a short time after a touch goes down.
            if (ts - this.lastTouchTime < 50) {
                canScroll = false;
            } else {
                ZoomLayout layout = (ZoomLayout) getPageView(getCurrentIndex());
                if (layout == null) {
                    canScroll = false;
                } else {
                    Orientation direction = getDirection();
                    if (direction == Orientation.Horizontal) {
                        canScroll = !layout.canScrollToEdge(ZoomLayout.ScrollEdge.Right);
                    } else if (direction == Orientation.Vertical) {
                        canScroll = !layout.canScrollToEdge(ZoomLayout.ScrollEdge.Down);
                    } else {
                        canScroll = true;
                    }
                }
            }
        }
        return canScroll;
    }

    @Override
    protected boolean canScrollForward() {
        boolean canScroll;

        if (zooming) {
            canScroll = false;
        } else {
            long ts = System.currentTimeMillis();
            if (ts - this.lastTouchTime < 50) {
                canScroll = false;
            } else {
                ZoomLayout layout = (ZoomLayout) getPageView(getCurrentIndex());
                if (layout == null) {
                    canScroll = false;
                } else {
                    Orientation direction = getDirection();
                    if (direction == Orientation.Horizontal) {
                        canScroll = !layout.canScrollToEdge(ZoomLayout.ScrollEdge.Left);
                    } else if (direction == Orientation.Vertical) {
                        canScroll = !layout.canScrollToEdge(ZoomLayout.ScrollEdge.Up);
                    } else {
                        canScroll = true;
                    }
                }
            }
        }


        return canScroll;
    }

    /**
     * Masking drops the pointer index bits; only a first-finger down is timed, because extra
     * fingers report ACTION_POINTER_DOWN.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            this.lastTouchTime = System.currentTimeMillis();
        }
        return super.dispatchTouchEvent(ev);
    }

    public final boolean getSynchronizeZoomLayouts() {
        return this.synchronizeZoomLayouts;
    }

    /**
     * Takes effect from the next ready or zoom-end event; pages already shown are not updated
     * here.
     */
    public final void setSynchronizeZoomLayouts(boolean synchronizeZoomLayouts) {
        this.synchronizeZoomLayouts = synchronizeZoomLayouts;
    }
}
