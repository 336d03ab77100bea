/*
 * Hosts one content view that can be pinch-zoomed, scrolled and flung inside the viewport, with an
 * overlay layer sized to the viewport drawn above it. Touch events go to an
 * AdvancedGestureDetector, and its callbacks feed the onGesture* handlers. Those handlers resize
 * or move the content through getChildBounds/setChildBounds, clamping the offset with
 * computeBounds each time. Scale is held as a logical factor relative to the fit scale from
 * ImageScaler, so logical 1 is the fitted size. Touch handling and most public setters wait for
 * ready, which resetScale sets once setContentView has supplied content and onMeasure a non-zero
 * viewport. Listeners then hear onReady, zoom start/end, and scale and offset changes.
 */
package com.jalrenor.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.jalrenor.utils.AdvancedGestureDetector;
import com.jalrenor.utils.ImageScaler;

import java.util.HashSet;

public class ZoomLayout extends FrameBoundsLayout {
    private final AdvancedGestureDetector gestureDetector;
    private final HashSet<ZoomListener> listeners;
    /**
     * Running scale animation started by animateScale; cancelAnimations cancels it and clears the
     * reference.
     */
    private ValueAnimator animator;
    /**
     * Set by resetScale once both content and a non-zero viewport exist; setContentView clears it
     * until the next successful resetScale.
     */
    private boolean ready;
    /**
     * Stretched to the full viewport in onMeasure, and drawn over the content because
     * setContentView inserts the content at index 0.
     */
    private BaseFrameLayout overlayLayout;
    private View contentView;
    private ImageScaler.ScaleMode fitMode;
    /**
     * Intrinsic content size given to setContentView; ImageScaler.computeScale turns it into
     * minScale for the current viewport and fit mode.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Absolute scale limits. minScale is the fit scale, and resetScale raises maxScale to at least
     * minScale.
     */
    private float maxScale;
    private float minScale;
    /**
     * Content size at minScale; multiplying by logicalScale gives the laid-out size.
     */
    private float minContentWidth;
    private float minContentHeight;
    /**
     * Current scale divided by minScale, kept in [1, logicalMaxScale]. For example, minScale 0.5
     * with an on-screen scale of 1.5 gives 3.
     */
    private float logicalScale;
    private float logicalMaxScale;
    private int viewportWidth;
    private int viewportHeight;
    /**
     * True between notifyZoomStart and notifyZoomEnd; it keeps the start and end callbacks paired
     * and gates onScaleChanged.
     */
    private boolean zooming;
    /**
     * Active fling or animated move; dispatchDraw advances it on every draw and drops it when it
     * finishes.
     */
    private Scroller scroller;
    /**
     * Scroll locks zero the matching gesture delta and fling velocity and disable edge scrolling
     * on that axis. zoomScrollLocked only blocks pinch scale steps.
     */
    private boolean horizontalScrollLocked;
    private boolean verticalScrollLocked;
    private boolean zoomScrollLocked;

    {
        // Runs after the superclass constructor, so getContext() is usable here; each adapter only
        // forwards detector callbacks to the private gesture handlers.
        AdvancedGestureDetector.TapListenerAdapter tapListenerAdapter =
                new AdvancedGestureDetector.TapListenerAdapter() {
            @Override
            public boolean onDown(Point position) {
                return onGestureDown(position);
            }
        };

        AdvancedGestureDetector.ScrollListenerAdapter scrollListenerAdapter =
                new AdvancedGestureDetector.ScrollListenerAdapter() {
            @Override
            public void onFling(int velocityX, int velocityY, Point position) {
                flingContent(velocityX, velocityY, position);
            }

            @Override
            public boolean onScroll(int deltaX, int deltaY, Point position) {
                return onGestureScroll(deltaX, deltaY, position);
            }
        };

        AdvancedGestureDetector.ZoomListenerAdapter zoomListenerAdapter =
                new AdvancedGestureDetector.ZoomListenerAdapter() {
            @Override
            public void onZoomEnd(Point position) {
                onGestureEnd(position);
            }

            @Override
            public boolean onZoom(float scale, Point position) {
                return onGestureScale(scale, position);
            }

            @Override
            public void onZoomStart(Point position) {
                onGestureStart(position);
            }
        };

        fitMode = ImageScaler.ScaleMode.Fit;

        gestureDetector =
                new AdvancedGestureDetector(getContext(), tapListenerAdapter, scrollListenerAdapter, zoomListenerAdapter);
        listeners = new HashSet<>();
        overlayLayout = new BaseFrameLayout(getContext());
        // Added first, so it is the only child until setContentView puts content in front of it at
        // index 0.
        addView(overlayLayout);
    }

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Allowed offset range: content larger than the viewport may scroll, smaller content is centered.
    private Bounds computeBounds(ChildBounds bounds) {
        // Example: with a 1000 wide viewport, content 1500 wide may have left in [-500, 0], while
        // content 600 wide gets min and max both 200, which pins it in the middle.
        Bounds result = new Bounds();
        if (bounds.width > viewportWidth) {
            result.minX = viewportWidth - bounds.width;
            result.maxX = 0;
        } else {
            result.maxX = result.minX = Math.round((viewportWidth - bounds.width) * 0.5f);
        }

        if (bounds.height > viewportHeight) {
            result.minY = viewportHeight - bounds.height;
            result.maxY = 0;
        } else {
            result.maxY = result.minY = Math.round((viewportHeight - bounds.height) * 0.5f);
        }
        return result;
    }

    /**
     * Listeners are told only after ready is set; resetScale sets it just before calling here.
     */
    private void notifyReady() {
        if (ready) {
            for (ZoomListener listener : listeners) {
                listener.onReady(this);
            }
        }
    }

    /**
     * Resizes the content to the clamped logical scale while keeping the content point under
     * (focusX, focusY) fixed, by reusing the focus's fraction of the current bounds on the new
     * size. For example, with left 0, width 1000 and focus 500 the fraction is 0.5. At width 2000
     * that gives left = 500 - 1000 = -500, and clampToBounds then pulls it into range.
     */
    private void applyZoomAt(float scale, int focusX, int focusY) {
        logicalScale = Math.max(Math.min(scale, logicalMaxScale), 1);

        int newWidth = Math.round(minContentWidth * logicalScale);
        int newHeight = Math.round(minContentHeight * logicalScale);
        ChildBounds bounds = getChildBounds(contentView);

        float focusPercentX = (float) (focusX - bounds.left) / bounds.width;
        float focusPercentY = (float) (focusY - bounds.top) / bounds.height;

        bounds.setBounds(
                focusX - Math.round(focusPercentX * newWidth),
                focusY - Math.round(focusPercentY * newHeight), newWidth, newHeight);

        clampToBounds(bounds);
        setChildBounds(contentView, bounds);
        notifyScaleChanged();
    }

    /**
     * Recomputes the scale limits from the viewport, content size and fit mode. It then lays out
     * the content at nextScale, an absolute scale clamped to [minScale, maxScale], with the
     * content fraction focusPoint at the viewport center. Until the viewport is non-zero and
     * content exists it does nothing and leaves ready as it was.
     */
    private void resetScale(float nextScale, PointF focusPoint) {
        if (viewportWidth != 0 && viewportHeight != 0 && contentView != null) {
            minScale = ImageScaler.computeScale(contentWidth, contentHeight, viewportWidth,
                    viewportHeight, fitMode);
            // The raised value is stored back, so a requested maxScale below the fit scale is
            // replaced for good.
            maxScale = Math.max(maxScale, minScale);
            minContentWidth = contentWidth * minScale;
            minContentHeight = contentHeight * minScale;

            logicalMaxScale = maxScale / minScale;
            logicalMaxScale = Math.max(logicalMaxScale,1);

            // A nextScale of 0, as setContentView passes, clamps to minScale, which is logical
            // scale 1.
            nextScale = Math.min(Math.max(nextScale, minScale), maxScale);
            logicalScale = nextScale / minScale;

            ChildBounds bounds;
            if (focusPoint == null) {
                focusPoint = new PointF(0.5f, 0.5f);
            }

            bounds = new ChildBounds();
            bounds.width = Math.round(minContentWidth * logicalScale);
            bounds.height = Math.round(minContentHeight * logicalScale);
            // Puts focusPoint of the content at the viewport center. For example, a fraction of
            // 0.5 and width 2000 in a 1000 viewport give left = 500 - 1000 = -500.
            bounds.left = Math.round(viewportWidth * 0.5f - bounds.width * focusPoint.x);
            bounds.top = Math.round(viewportHeight * 0.5f - bounds.height * focusPoint.y);

            clampToBounds(bounds);
            setChildBounds(contentView, bounds);

            ready = true;
            notifyReady();
        }
    }

    /**
     * Scroll gestures, the scroller, setContentOffset and setContentCenterPoint all move content
     * through here. The offset is therefore clamped, and listeners receive the clamped position.
     */
    private void moveContentTo(int offsetX, int offsetY) {
        ChildBounds bounds = getChildBounds(contentView);
        bounds.setPosition(offsetX, offsetY);
        clampToBounds(bounds);
        setChildBounds(contentView, bounds);
        notifyOffsetChanged();
    }

    /**
     * A new touch stops any running scale animation or scroller, so the finger takes over from it
     * at once.
     */
    private boolean onGestureDown(Point position) {
        cancelAnimations();
        return true;
    }

    /**
     * deltaScale is relative to the current logical scale, so successive pinch steps multiply
     * together.
     */
    private boolean onGestureScale(float deltaScale, Point focusPoint) {
        if (!zoomScrollLocked) {
            applyZoomAt(logicalScale * deltaScale, focusPoint.x, focusPoint.y);
        }
        return true;
    }

    private boolean onGestureScroll(int deltaX, int deltaY, Point position) {
        // A locked axis has its delta dropped; when both deltas end up zero, the bounds are not
        // touched and no offset change is reported.
        if (horizontalScrollLocked) {
            deltaX = 0;
        }

        if (verticalScrollLocked) {
            deltaY = 0;
        }

        if (deltaX != 0 || deltaY != 0) {
            ChildBounds bounds = getChildBounds(contentView);
            moveContentTo(bounds.left + deltaX, bounds.top + deltaY);
        }

        return true;
    }

    private void onGestureStart(Point position) {
        notifyZoomStart();
    }

    private void notifyZoomStart() {
        if (!zooming) {
            zooming = true;
            for (ZoomListener listener : listeners) {
                listener.onZoomStart(this);
            }
        }
    }

    /**
     * Animates logicalScale to endScale around a fixed focus point, running applyZoomAt on each
     * frame. Zoom start is sent now and zoom end from onAnimationEnd. ValueAnimator also calls
     * onAnimationEnd after cancel, so cancelAnimations still closes the pair.
     */
    private void animateScale(float endScale, final int focusX, final int focusY) {
        notifyZoomStart();

        animator = ValueAnimator.ofFloat(logicalScale, endScale);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyZoomEnd();
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                applyZoomAt(value, focusX, focusY);
            }
        });

        // The duration is proportional to the share of the full logical range covered. With
        // logicalMaxScale 4, going from 1 to 4 takes 300 ms and from 1 to 2.5 takes 150 ms.
        long duration =
                Math.round(300 * (Math.abs(endScale - logicalScale) / (logicalMaxScale - 1)));
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Clamps the target first so the Scroller only travels to a reachable offset. invalidate()
     * starts the draws in which dispatchDraw steps it.
     */
    private void animateMoveTo(int offsetX, int offsetY) {
        ChildBounds bounds = getChildBounds(contentView);
        ChildBounds targetBounds = new ChildBounds(offsetX, offsetY, bounds.width, bounds.height);
        clampToBounds(targetBounds);

        int deltaX = targetBounds.left - bounds.left;
        int deltaY = targetBounds.top - bounds.top;

        scroller = new Scroller(getContext(), new LinearInterpolator());
        scroller.startScroll(bounds.left, bounds.top, deltaX, deltaY);
        invalidate();
    }

    /**
     * Starts a Scroller fling limited to the current offset range, with zero velocity on locked
     * axes; dispatchDraw applies its positions frame by frame.
     */
    private void flingContent(int velocityX, int velocityY, Point position) {
        if (horizontalScrollLocked) {
            velocityX = 0;
        }

        if (verticalScrollLocked) {
            velocityY = 0;
        }

        if (velocityX != 0 || velocityY != 0) {
            ChildBounds bounds = getChildBounds(contentView);
            Bounds scrollBounds = computeBounds(bounds);

            scroller = new Scroller(getContext(), new LinearInterpolator());
            scroller.fling(bounds.left, bounds.top, velocityX, velocityY, scrollBounds.minX,
                    scrollBounds.maxX, scrollBounds.minY, scrollBounds.maxY);
            invalidate();
        }
    }

    private void onGestureEnd(Point position) {
        notifyZoomEnd();
    }

    /**
     * Applies min then max on each axis. When content is smaller than the viewport the range is a
     * single centered value, so the offset is pinned there.
     */
    private void clampToBounds(ChildBounds bounds) {
        Bounds scrollBounds = computeBounds(bounds);
        bounds.left = Math.min(bounds.left, scrollBounds.maxX);
        bounds.left = Math.max(bounds.left, scrollBounds.minX);
        bounds.top = Math.min(bounds.top, scrollBounds.maxY);
        bounds.top = Math.max(bounds.top, scrollBounds.minY);
    }

    /**
     * Reports getContentScale, the absolute scale (logical scale times minScale), not the logical
     * one.
     */
    private void notifyScaleChanged() {
        if (zooming) {
            for (ZoomListener listener : listeners) {
                listener.onScaleChanged(this, getContentScale());
            }
        }
    }

    /**
     * Clearing zooming before notifying makes a second call, such as a gesture end after a
     * cancelled animation, report nothing.
     */
    private void notifyZoomEnd() {
        if (zooming) {
            zooming = false;
            for (ZoomListener listener : listeners) {
                listener.onZoomEnd(this);
            }
        }
    }

    /**
     * Sent on every move, even when clamping left the offset where it was.
     */
    private void notifyOffsetChanged() {
        ChildBounds bounds = getChildBounds(contentView);
        for (ZoomListener listener : listeners) {
            listener.onOffsetChanged(this, bounds.left, bounds.top);
        }
    }

    /**
     * Cancelling the animator fires its onAnimationEnd, so a zoom in progress still reports
     * onZoomEnd. The scroller is force-finished and dropped so dispatchDraw stops moving the
     * content.
     */
    private void cancelAnimations() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (scroller != null) {
            scroller.forceFinished(true);
            scroller = null;
        }
    }

    /**
     * Ignored until ready. The focus comes from centerX/centerY of the current content bounds. The
     * immediate path wraps applyZoomAt in zoom start/end so onScaleChanged fires and listeners see
     * a complete zoom.
     */
    public final void setLogicalScale(final float logicalScale, boolean animated) {
        if (ready) {
            cancelAnimations();
            float scale = logicalScale;
            scale = Math.min(Math.max(scale, 1), this.logicalMaxScale);

            ChildBounds bounds = getChildBounds(this.contentView);
            if (animated) {
                animateScale(scale, bounds.centerX(), bounds.centerY());
            } else {
                notifyZoomStart();
                applyZoomAt(scale, bounds.centerX(), bounds.centerY());
                notifyZoomEnd();
            }
        }
    }

    /**
     * A null offset means (0, 0); moveContentTo or animateMoveTo clamps the target either way.
     */
    public final void setContentOffset(Point offset, boolean animated) {
        if (ready) {
            cancelAnimations();
            if (offset == null) {
                offset = new Point();
            }

            if (animated) {
                animateMoveTo(offset.x, offset.y);
            } else {
                moveContentTo(offset.x, offset.y);
            }
        }
    }

    /**
     * Replaces the content and clears ready. With a non-null view it records the intrinsic size
     * and scale cap, and resetScale lays the content out centered at fit scale if a viewport is
     * known. Otherwise onMeasure does that later. A null view leaves the layout empty and not
     * ready.
     */
    public final void setContentView(View view, int contentWidth, int contentHeight,
                                     float maxScale) {
        if (this.contentView != null) {
            removeView(this.contentView);
        }

        contentView = null;
        ready = false;
        if (view != null) {
            contentView = view;
            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
            this.maxScale = maxScale;

            logicalScale = 1;
            // Index 0 keeps the overlay after the content in child order, so the overlay is drawn
            // on top.
            addView(this.contentView, 0);

            resetScale(0, null);
        }
    }

    /**
     * Edge names give the direction the content moves: Up aligns its bottom with the viewport
     * bottom, Down shows its top, Left shows its right side and Right shows its left side. Nothing
     * happens on a locked axis or when the content fits on that axis.
     */
    public final void scrollToEdge(ScrollEdge edge, boolean animated) {
        if (ready) {
            ChildBounds bounds = getChildBounds(contentView);
            switch (edge) {
                case Up:
                    if (!verticalScrollLocked && bounds.height > viewportHeight) {
                        setContentOffset(new Point(bounds.left, viewportHeight - bounds.height),
                                animated);
                    }
                    break;
                case Down:
                    if (!verticalScrollLocked && bounds.height > viewportHeight) {
                        setContentOffset(new Point(bounds.left, 0), animated);
                    }
                    break;
                case Left:
                    if (!horizontalScrollLocked && bounds.width > viewportWidth) {
                        setContentOffset(new Point(viewportWidth - bounds.width, bounds.top),
                                animated);
                    }
                    break;
                case Right:
                    if (!horizontalScrollLocked && bounds.width > viewportWidth) {
                        setContentOffset(new Point(0, bounds.top), animated);
                    }
                    break;
            }
        }
    }

    public final void addListener(ZoomListener listener) {
        listeners.add(listener);
    }

    /**
     * True when scrollToEdge(edge) would still move the content: the axis is unlocked, the content
     * overflows it and it is not already at that end. For example, a 1000 viewport holding content
     * 1500 wide at left -500 has its right edge at 1000, so Left is false and Right is true.
     */
    public final boolean canScrollToEdge(ScrollEdge edge) {
        if (!ready) {
            return false;
        }

        ChildBounds bounds = getChildBounds(contentView);
        switch (edge) {
            case Up:
                if (verticalScrollLocked || bounds.height <= viewportHeight || bounds.bottom() == viewportHeight) {
                    return false;
                }
                break;
            case Down:
                if (verticalScrollLocked || bounds.height <= viewportHeight || bounds.top == 0) {
                    return false;
                }
                break;
            case Left:
                if (horizontalScrollLocked || bounds.width <= viewportWidth || bounds.right() == viewportWidth) {
                    return false;
                }
                break;
            case Right:
                if (horizontalScrollLocked || bounds.width <= viewportWidth || bounds.left == 0) {
                    return false;
                }
                break;
            default:
                return false;
        }

        return true;
    }

    public final void removeListener(ZoomListener listener) {
        listeners.remove(listener);
    }

    /**
     * Drives the scroller. Each draw moves the content to the scroller's current position and asks
     * for another frame while computeScrollOffset returns true; after that the scroller is
     * dropped.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (scroller != null) {
            if (scroller.computeScrollOffset()) {
                int currX = scroller.getCurrX();
                int currY = scroller.getCurrY();
                moveContentTo(currX, currY);
                invalidate();
            } else {
                scroller = null;
            }
        }
    }

    /**
     * Children see the event first, and the gesture detector only runs once ready; the event
     * counts as handled if either one used it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ready) {
            handled |= gestureDetector.dispatchTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Fraction of the content that sits under the viewport center, the inverse of the placement in
     * resetScale and setContentCenterPoint. For example, viewport 1000, left -500 and width 2000
     * give 0.5. Returns null until ready.
     */
    public final PointF getContentCenterPoint() {
        if (!this.ready) {
            return null;
        }

        ChildBounds bounds = getChildBounds(this.contentView);
        return new PointF((viewportWidth * 0.5f - bounds.left) / bounds.width,
                (viewportHeight * 0.5f - bounds.top) / bounds.height);
    }

    /**
     * This getter and the other scale getters below return 0 until ready.
     */
    public final float getContentMaxScale() {
        return this.ready ? this.maxScale : 0;
    }

    public final float getContentMinScale() {
        return this.ready ? this.minScale : 0;
    }

    public final Point getContentOffset() {
        if (!ready) {
            return null;
        }

        ChildBounds bounds = getChildBounds(contentView);
        return new Point(bounds.left, bounds.top);
    }

    /**
     * Absolute scale: the logical scale multiplied by the fit scale.
     */
    public final float getContentScale() {
        return ready ? logicalScale * minScale : 0;
    }

    public final View getContentView() {
        return this.contentView;
    }

    public final ImageScaler.ScaleMode getFitMode() {
        return this.fitMode;
    }

    public final float getLogicalMaxScale() {
        return this.ready ? this.logicalMaxScale : 0;
    }

    /**
     * The logical scale is floored at 1, which is the fit scale.
     */
    public final float getLogicalMinScale() {
        return this.ready ? 1.0f : 0;
    }

    public final float getLogicalScale() {
        return this.ready ? this.logicalScale : 0;
    }

    /**
     * Only a size change lays the content out again. It stops animations and captures the center
     * point and absolute scale under the old viewport, then stretches the overlay and reapplies
     * both values through resetScale. Before ready the captured values are null and 0, so the
     * content comes out centered at fit scale.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (width == viewportWidth && height == viewportHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        cancelAnimations();
        PointF focusPoint = getContentCenterPoint();
        float nextScale = getContentScale();

        viewportWidth = width;
        viewportHeight = height;

        ChildBounds bounds = getChildBounds(overlayLayout);
        bounds.setBounds(0, 0, viewportWidth, viewportHeight);
        setChildBounds(overlayLayout, bounds);
        resetScale(nextScale, focusPoint);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Scrolls so the given content fraction sits at the viewport center, with null meaning the
     * middle; the scale does not change.
     */
    public final void setContentCenterPoint(PointF focusPoint) {
        if (ready) {
            cancelAnimations();

            if (focusPoint == null) {
                focusPoint = new PointF(0.5f, 0.5f);
            }

            ChildBounds bounds = getChildBounds(contentView);
            moveContentTo(Math.round(viewportWidth * 0.5f - bounds.width * focusPoint.x),
                    Math.round(viewportHeight * 0.5f - bounds.height * focusPoint.y));
        }
    }

    /**
     * The mode is stored even before ready. When ready and changed, resetScale recomputes the fit
     * scale and keeps the absolute scale, clamped to the new limits, and the center point.
     */
    public void setFitMode(ImageScaler.ScaleMode fitMode) {
        boolean fitModeChanged = this.fitMode != fitMode;
        this.fitMode = fitMode;
        if (this.ready && fitModeChanged) {
            resetScale(getContentScale(), getContentCenterPoint());
        }
    }

    public final void setHorizontalScrollLocked(boolean horizontalScrollLocked) {
        this.horizontalScrollLocked = horizontalScrollLocked;
    }

    /**
     * The overlay holds at most the one view set here; passing null just clears it.
     */
    public final void setOverlayContentView(View view) {
        overlayLayout.removeAllViews();
        if (view != null) {
            overlayLayout.addView(view);
        }
    }

    public final void setVerticalScrollLocked(boolean verticalScrollLocked) {
        this.verticalScrollLocked = verticalScrollLocked;
    }

    /**
     * Blocks pinch scale steps only; setLogicalScale still changes the scale.
     */
    public final void setZoomScrollLocked(boolean locked) {
        this.zoomScrollLocked = locked;
    }

    public enum ScrollEdge {
        Up,
        Down,
        Left,
        Right
    }

    /**
     * Inclusive range allowed for the content's left and top offsets, as produced by
     * computeBounds.
     */
    private static class Bounds {
        private int minX;
        private int maxX;
        private int minY;
        private int maxY;
    }

    /**
     * No-op ZoomListener, so callers override only the callbacks they need.
     */
    public static class ZoomListenerAdapter implements ZoomListener {
        @Override
        public void onZoomEnd(ZoomLayout layout) {
        }

        @Override
        public void onScaleChanged(ZoomLayout layout, float scale) {
        }

        @Override
        public void onOffsetChanged(ZoomLayout layout, int left, int top) {
        }

        @Override
        public void onReady(ZoomLayout layout) {

        }

        @Override
        public void onZoomStart(ZoomLayout layout) {

        }
    }

    /**
     * onReady follows each successful resetScale. onZoomStart and onZoomEnd come in pairs around
     * scale changes, and onScaleChanged receives the absolute scale.
     */
    public interface ZoomListener {
        void onZoomEnd(ZoomLayout layout);

        void onScaleChanged(ZoomLayout layout, float scale);

        void onOffsetChanged(ZoomLayout layout, int left, int top);

        void onReady(ZoomLayout layout);

        void onZoomStart(ZoomLayout layout);
    }
}
