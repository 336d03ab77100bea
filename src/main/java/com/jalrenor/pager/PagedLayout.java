/*
 * Pages through views supplied by an adapter, using three reusable containers for the previous,
 * current and next page, placed side by side along one axis and separated by pageMargin. Drags
 * shift all three by scrollOffset through applyScrollOffset. A release or fling picks a target,
 * and a Scroller drives the offset from dispatchDraw. onScrollSettled then rotates the container
 * roles, refills the neighbours and reports the new page. Nothing is built until configure
 * supplies an adapter and onMeasure a non-zero size; until then most calls only record the
 * requested page.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.jalrenor.utils.AdvancedGestureDetector;
import com.jalrenor.utils.Handlers;
import com.jalrenor.utils.IdGenerator;

public class PagedLayout extends FrameBoundsLayout {

    private enum PageTarget {
        Previous, Current, Next
    }

    /**
     * Page shown in currentContainer once settled; before initialization it only holds the page
     * requested by configure or setPage.
     */
    private int pageIndex;

    private int pageCount;

    private PageAdapter adapter;

    private final AdvancedGestureDetector gestureDetector;

    private Orientation direction = Orientation.Horizontal;

    private int pageMargin;

    /**
     * Tag key under which each container stores the page index it holds; an untagged container
     * reads as Integer.MIN_VALUE.
     */
    private static final int pageTagKey = IdGenerator.next();

    // Minimum fling velocity that turns the page.
    private final int swipeThreshold;

    // Default scroll speed in pixels per second, also the minimum speed after a fling.
    private final int defaultScrollVelocity;

    /**
     * Last measured size, 0 until the first measure; setupContainers does nothing while either
     * dimension is 0.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * True once the three containers exist as children; configure resets it.
     */
    private boolean initialized;

    /**
     * Roles rotate in onScrollSettled, so one container object moves between previous, current and
     * next; each holds at most one page view, at child index 0.
     */
    private ViewGroup previousContainer,
            currentContainer,
            nextContainer;

    /**
     * Rest positions of the three slots, rebuilt by updateBounds; applyScrollOffset copies them
     * and adds scrollOffset.
     */
    private ChildBounds previousBounds,
            currentBounds,
            nextBounds;

    /**
     * Displacement along the paging axis; a positive value moves pages right or down and reveals
     * the previous page.
     */
    private int scrollOffset;

    /**
     * Non-null only while an animated turn runs.
     */
    private Scroller scroller;

    /**
     * Set by the first accepted drag or fling and cleared on settle or configure, so
     * onScrollStarted and onScrollEnded are each sent once per gesture.
     */
    private boolean dragStarted;


    /**
     * Reads the container tag, so it gives Integer.MIN_VALUE before initialization or for an empty
     * slot.
     */
    public final int getCurrentIndex() {
        return getViewIndex(currentContainer);
    }

    public final Orientation getDirection() {
        return direction;
    }

    public final int getNextIndex() {
        return getViewIndex(nextContainer);
    }

    /**
     * Unlike getCurrentIndex, this holds the requested index even before initialization.
     */
    public final int getPageIndex() {
        return pageIndex;
    }

    public final int getPreviousIndex() {
        return getViewIndex(previousContainer);
    }


    public enum Orientation {
        Horizontal, Vertical;
    }


    public PagedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        AdvancedGestureDetector.TapListenerAdapter tapListener = new AdvancedGestureDetector.TapListenerAdapter() {
            @Override
            public boolean onDown(Point position) {
                return onGestureDown(position);
            }
        };

        AdvancedGestureDetector.ScrollListenerAdapter scrollListener = new AdvancedGestureDetector.ScrollListenerAdapter() {
            @Override
            public boolean onScroll(int dx, int dy, Point position) {
                return onGestureScroll(dx, dy, position);
            }

            @Override
            public void onFling(int vx, int vy, Point position) {
                onFlingReleased(vx, vy, position);
            }
        };

        gestureDetector = new AdvancedGestureDetector(context, tapListener, scrollListener, null);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        swipeThreshold = Math.min(screenWidth, screenHeight);
        // For example, a 1080 by 1920 display gives a threshold of 1080 and a speed of round(1000
        // × 1080 / 300) = 3600 px/s, so a full page of 1080 takes 300 ms.
        defaultScrollVelocity = Math.round(1000f * (Math.min(screenWidth, screenHeight) / 300f));
    }

    /**
     * Subclass hook: returning false blocks a gesture that starts toward the previous page
     * (positive delta); it is checked only when a gesture starts.
     */
    protected boolean canScrollBackward() {
        return true;
    }

    /**
     * As above, for a gesture toward the next page (negative delta).
     */
    protected boolean canScrollForward() {
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn at their current bounds; a new offset goes through a layout request
        // and shows on a later frame.
        super.dispatchDraw(canvas);

        if (scroller != null) {
            // Returns false once the animation is over; dropping the scroller makes sure the
            // settle is posted only once.
            if (!scroller.computeScrollOffset()) {
                scroller = null;

                // Settling swaps containers and adds or removes page views, so it is posted rather
                // than run inside the draw pass. A configure in between may have removed them.
                Handlers.post(new Runnable() {
                    public void run() {
                        if (initialized) {
                            onScrollSettled();
                        }
                    }
                });

            } else {
                // The Scroller's x value carries scrollOffset for both directions.
                applyScrollOffset(scroller.getCurrX());
                invalidate();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event, even ones a child consumed, so page views and paging both
        // react to the same touch.
        boolean result = super.dispatchTouchEvent(event);

        if (initialized)
            result |= gestureDetector.dispatchTouchEvent(event);

        return result;
    }

    /**
     * Only the three loaded pages can be found; other indices, or MIN_VALUE, which marks an empty
     * slot, give null.
     */
    public final View getPageView(int pageIndex) {
        View result = null;

        if (initialized && pageIndex != Integer.MIN_VALUE) {
            if (getViewIndex(previousContainer) == pageIndex
                    && previousContainer.getChildCount() != 0)
                result = previousContainer.getChildAt(0);
            else if (getViewIndex(currentContainer) == pageIndex
                    && currentContainer.getChildCount() != 0)
                result = currentContainer.getChildAt(0);
            else if (getViewIndex(nextContainer) == pageIndex
                    && nextContainer.getChildCount() != 0)
                result = nextContainer.getChildAt(0);
        }

        return result;
    }

    /**
     * When initialized, any animation is dropped and pages snap to rest along the new axis; the
     * page index is kept.
     */
    public final void setDirection(Orientation direction) {
        this.direction = direction;

        if (initialized) {
            stopScroller();
            updateBounds();
            applyScrollOffset(0);
        }
    }

    /**
     * Takes the signed delta or velocity on the paging axis. Only the first call of a gesture
     * checks the hooks and notifies the adapter, so a drag that later reverses is not blocked.
     */
    private boolean startDrag(int direction) {
        if (!dragStarted) {
            if ((direction > 0 && !canScrollBackward())
                    || (direction < 0 && !canScrollForward())) return false;

            dragStarted = true;
            adapter.onScrollStarted(this);
        }

        return true;
    }

    public final void setPage(int pageIndex, boolean animated) {
        if (!initialized) {
            this.pageIndex = pageIndex;
            return;
        }

        stopScroller();

        // The same page re-centres; an adjacent page uses the neighbour slot that is already
        // filled.
        if (pageIndex == this.pageIndex)
            animateToTarget(PageTarget.Current, defaultScrollVelocity, animated);

        else if (pageIndex == this.pageIndex - 1)
            animateToTarget(PageTarget.Previous, defaultScrollVelocity, animated);

        else if (pageIndex == this.pageIndex + 1)
            animateToTarget(PageTarget.Next, defaultScrollVelocity, animated);

        else if (pageIndex > this.pageIndex) {
            // A distant page is loaded into the neighbour slot on the side it comes from, so one
            // page turn is shown. From page 2 to 7, page 7 goes into nextContainer, and pages 6
            // and 8 load after settling.
            fillContainer(nextContainer, pageIndex);
            animateToTarget(PageTarget.Next, defaultScrollVelocity, animated);

        } else if (pageIndex < this.pageIndex) {
            fillContainer(previousContainer, pageIndex);
            animateToTarget(PageTarget.Previous, defaultScrollVelocity, animated);
        }
    }

    /**
     * Stops the animation where it stands without settling; scrollOffset keeps the last applied
     * value.
     */
    private void stopScroller() {
        if (initialized && scroller != null) {
            scroller.forceFinished(true);
            scroller = null;
        }
    }

    // Returns the first value for horizontal direction, the second for vertical.
    private <T> T pick(T horizontal, T vertical) {
        T result = horizontal;

        switch (direction) {
            case Vertical:
                result = vertical;
                break;
        }

        return result;
    }

    private int getPageLength() {
        return pick(viewWidth, viewHeight);
    }

    private int getViewIndex(View view) {
        int result = Integer.MIN_VALUE;

        if (initialized) {
            Object pageTagValue = view.getTag(pageTagKey);

            result = pageTagValue == null ? Integer.MIN_VALUE : (Integer)pageTagValue;
        }

        return result;
    }

    /**
     * Target offsets are +(length + margin) for Previous, its negative for Next and 0 for Current.
     * With width 1080, margin 20 and target Next from -300, the distance is -1100 - (-300) = -800,
     * which takes round(800 / 3600 × 1000) = 222 ms.
     */
    private void animateToTarget(PageTarget target, int initialVelocity, boolean animated) {
        int offset = getPageLength() + pageMargin;

        offset = target == PageTarget.Previous ? offset :
                target != PageTarget.Next ? 0 : -offset;

        if (animated) {
            int distance = offset - scrollOffset;

            int duration = Math.round((float) Math.abs(distance) / initialVelocity * 1000f);

            scroller = new Scroller(getContext(), new LinearInterpolator());
            scroller.startScroll(scrollOffset, 0, distance, 0, duration);

            invalidate();

        } else {
            // Without animation the offset jumps to the target and the settle runs at once.
            applyScrollOffset(offset);
            onScrollSettled();
        }
    }

    /**
     * Untags the slot first so it reads as empty, then detaches the view before the adapter gets
     * it back; only child 0 is recycled.
     */
    private void clearContainer(ViewGroup container) {
        container.setTag(pageTagKey, null);
        View view = container.getChildCount() == 0 ? null : container.getChildAt(0);

        container.removeAllViews();

        if (view != null)
            adapter.recyclePageView(this, view);
    }

    /**
     * An out-of-range index leaves the slot empty and untagged, which is why the first and last
     * pages have no neighbour on one side.
     */
    private void fillContainer(ViewGroup pageContainer, int pageIndex) {
        clearContainer(pageContainer);

        if (isValidIndex(pageIndex)) {
            pageContainer.setTag(pageTagKey, pageIndex);

            View view = adapter.createPageView(this, pageIndex);

            pageContainer.addView(view);
        }
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < pageCount;
    }


    /**
     * A fast enough fling that the hooks allow turns one page; otherwise the pages snap to the
     * nearest one.
     */
    private void onFlingReleased(int vx, int vy, Point position) {
        int vLength = pick(vx, vy);

        if (Math.abs(vLength) >= swipeThreshold && startDrag(vLength)) {
            PageTarget target = PageTarget.Current;

            // Turns only when the pages are at rest or the fling goes the same way as the drag. At
            // offset +200 with vx = -4000 the signs differ, so the target stays Current.
            if (scrollOffset == 0 || Integer.signum(scrollOffset) == Math.signum(vLength)) {
                if (vLength > 0)
                    target = PageTarget.Previous;
                else if (vLength < 0)
                    target = PageTarget.Next;
            }

            // The speed is never below the default, so a fling just over the threshold animates at
            // least as fast as setPage.
            int initialVelocity = Math.max(Math.abs(vLength), defaultScrollVelocity);

            animateToTarget(target, initialVelocity, true);

        } else
            snapToNearestPage();
    }

    /**
     * Adds the delta on the paging axis to scrollOffset and ignores the other axis; it always
     * reports the scroll as handled.
     */
    private boolean onGestureScroll(int dx, int dy, Point position) {
        int dLength = pick(dx, dy);

        if (dLength != 0 && startDrag(dLength)) {
            applyScrollOffset(dLength + scrollOffset);
        }

        return true;
    }

    /**
     * With a horizontal width of 1080 and margin 20, previous sits at left -1100, current at 0 and
     * next at 1100, each at full size.
     */
    private void updateBounds() {
        previousBounds = new ChildBounds(pick(-(viewWidth + pageMargin), 0),
                pick(0, -(viewHeight + pageMargin)), viewWidth, viewHeight);

        currentBounds = new ChildBounds(0, 0, viewWidth, viewHeight);

        nextBounds = new ChildBounds(pick(viewWidth + pageMargin, 0),
                pick(0, viewHeight + pageMargin), viewWidth, viewHeight);
    }

    /**
     * Turns only past half a page: with width 1080 the threshold is 540, so -541 goes to Next and
     * -540 returns to Current.
     */
    private void snapToNearestPage() {
        int threshold = Math.round(0.5f * getPageLength());

        PageTarget target = PageTarget.Current;

        if (Math.abs(scrollOffset) > threshold) {
            if (scrollOffset > 0)
                target = PageTarget.Previous;
            else if (scrollOffset < 0)
                target = PageTarget.Next;
        }

        animateToTarget(target, defaultScrollVelocity, true);
    }

    private void applyScrollOffset(int offset) {
        // No positive offset at the first page and no negative one at the last, so the edges don't
        // move; a single page blocks both.
        if ((offset < 0 && pageIndex == pageCount - 1)
                || (offset > 0 && pageIndex == 0))
            offset = 0;

        int pageLength = getPageLength() + pageMargin;

        // Clamped to one page plus margin either way: with page 1080 and margin 20, -1500 becomes
        // -1100.
        offset = Math.max(Math.min(offset, pageLength), -pageLength);

        // The tagged objects are edited in place; setChildBounds compares them with the laid-out
        // frames, so a change still triggers layout.
        ChildBounds previousViewBounds = getChildBounds(previousContainer);
        ChildBounds currentViewBounds = getChildBounds(currentContainer);
        ChildBounds nextViewBounds = getChildBounds(nextContainer);

        previousViewBounds.copyFrom(previousBounds);
        currentViewBounds.copyFrom(currentBounds);
        nextViewBounds.copyFrom(nextBounds);

        if (direction == Orientation.Horizontal) {
            previousViewBounds.left += offset;
            currentViewBounds.left += offset;
            nextViewBounds.left += offset;
        } else if (direction == Orientation.Vertical) {
            previousViewBounds.top += offset;
            currentViewBounds.top += offset;
            nextViewBounds.top += offset;
        }

        // Stored after clamping, so scrollOffset stays in range.
        scrollOffset = offset;

        setChildBounds(previousContainer, previousViewBounds);
        setChildBounds(currentContainer, currentViewBounds);
        setChildBounds(nextContainer, nextViewBounds);
    }


    /**
     * Makes the slot covering the view centre current, re-bases the offset and refills only the
     * slots whose tag is wrong. The adapter then gets onScrollEnded before onPageSelected.
     */
    private void onScrollSettled() {
        scrollOffset = 0;
        // The centre test uses the bounds from the final animation step, and contains counts edges
        // as inside.
        int centerX = Math.round(0.5f * viewWidth);
        int centerY = Math.round(0.5f * viewHeight);

        // Backward turn: the old current becomes next, and the old next is reused as the new
        // previous.
        if (getChildBounds(previousContainer).contains(centerX, centerY)) {
            ViewGroup temp = previousContainer;
            previousContainer = nextContainer;
            nextContainer = currentContainer;
            currentContainer = temp;

        } else if (getChildBounds(nextContainer).contains(centerX, centerY)) {
            ViewGroup temp = nextContainer;
            nextContainer = previousContainer;
            previousContainer = currentContainer;
            currentContainer = temp;
        }

        boolean pageChanged = pageIndex != getViewIndex(currentContainer);
        pageIndex = getViewIndex(currentContainer);

        // Puts every slot back at rest now that the roles match the pages they hold.
        applyScrollOffset(0);

        // After a turn from 4 to 5, page 4 already sits in previous, and only next, which still
        // holds 3, is refilled with 6.
        if (getViewIndex(previousContainer) != pageIndex - 1)
            fillContainer(previousContainer, pageIndex - 1);

        if (getViewIndex(nextContainer) != pageIndex + 1)
            fillContainer(nextContainer, pageIndex + 1);

        if (dragStarted) {
            dragStarted = false;
            this.adapter.onScrollEnded(this);
        }

        // Only a real change of index is reported, so snapping back to the same page sends no
        // onPageSelected.
        if (pageChanged)
            adapter.onPageSelected(this, pageIndex);
    }

    /**
     * Freezes a running animation at its current offset without settling; the next drag continues
     * from there.
     */
    private boolean onGestureDown(Point position) {
        stopScroller();
        return true;
    }

    /**
     * Runs on configure and on each size change. The containers are made once, and a slot is
     * refilled only if its tag differs, so a resize keeps the page views.
     */
    private void setupContainers() {
        if (viewWidth == 0 || viewHeight == 0)
            return;

        updateBounds();

        if (!initialized) {
            previousContainer = new BaseFrameLayout(getContext());
            currentContainer = new BaseFrameLayout(getContext());
            nextContainer = new BaseFrameLayout(getContext());

            addView(previousContainer);
            addView(currentContainer);
            addView(nextContainer);

            initialized = true;
        }

        // Places the slots at rest for the new bounds before pages are loaded.
        applyScrollOffset(0);

        if (getViewIndex(currentContainer) != pageIndex)
            fillContainer(currentContainer, pageIndex);

        if (getViewIndex(previousContainer) != pageIndex - 1)
            fillContainer(previousContainer, pageIndex - 1);

        if (getViewIndex(nextContainer) != pageIndex + 1)
            fillContainer(nextContainer, pageIndex + 1);
    }

    /**
     * Takes the spec sizes, whatever their mode, as the page size; a change drops any animation
     * and rebuilds the slots.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (measuredWidth == viewWidth && measuredHeight == viewHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {
            stopScroller();

            viewWidth = measuredWidth;
            viewHeight = measuredHeight;

            setupContainers();

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Old page views go back to the old adapter before the new one is stored; clearing dragStarted
     * means no onScrollEnded is sent for a gesture cut short.
     */
    public void configure(Orientation direction, int pageIndex, int pageMargin, PageAdapter adapter) {
        if (initialized) {
            // A running turn ends here, and a settle already posted finds no old pages.
            stopScroller();
            dragStarted = false;
            clearContainer(previousContainer);
            clearContainer(currentContainer);
            clearContainer(nextContainer);
            removeAllViews();
            previousContainer = null;
            currentContainer = null;
            nextContainer = null;
            initialized = false;
        }

        if (adapter != null) {
            this.direction = direction;
            this.adapter = adapter;
            this.pageMargin = pageMargin;
            this.pageIndex = pageIndex;
            // Read once; later changes in the adapter's count are seen only after configure runs
            // again.
            this.pageCount = adapter.getPageCount(this);

            // Builds at once only if a size is already known; otherwise the next onMeasure builds.
            setupContainers();
        }
    }

    /**
     * createPageView runs for each slot fill, and recyclePageView gets each removed view. Scroll
     * start and end bracket a user gesture, so turns made only through setPage send neither.
     */
    public interface PageAdapter {

        public int getPageCount(PagedLayout parent);

        public View createPageView(PagedLayout parent, int pageIndex);

        public void recyclePageView(PagedLayout parent, View view);

        public void onPageSelected(PagedLayout parent, int pageIndex);

        public void onScrollStarted(PagedLayout parent);

        public void onScrollEnded(PagedLayout parent);

    }
}
