/*
 * Turns raw MotionEvents into tap, scroll and pinch-zoom callbacks. dispatchTouchEvent computes
 * one focus point, which is the mean position of the pointers staying down. It writes that point
 * into a shared Point and hands the event to each detector whose listener was supplied, ORing
 * their results. TapDetector times taps, double taps and long presses with delayed runnables on a
 * main-looper Handler. ScrollDetector reports focus deltas and fling velocities, and ZoomDetector
 * reports span ratios once a second pointer is down.
 */
package com.jalrenor.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

@Keep
public class AdvancedGestureDetector {
    /**
     * Reused for every event and passed as-is to detectors and listeners, so its coordinates
     * change on the next event and must be copied to be kept.
     */
    private final Point mFocusPoint = new Point();
    private TapDetector mTapDetector;
    private ScrollDetector mScrollDetector;
    private ZoomDetector mZoomDetector;

    /**
     * Creates only the detectors whose listener is non-null; a null listener leaves its field null
     * and dispatchTouchEvent skips it.
     */
    public AdvancedGestureDetector(Context context, TapListener tapListener, ScrollListener scrollListener, ZoomListener zoomListener) {
        if (tapListener != null) {
            mTapDetector = new TapDetector(context, tapListener);
        }
        if (scrollListener != null) {
            mScrollDetector = new ScrollDetector(context, scrollListener);
        }
        if (zoomListener != null) {
            mZoomDetector = new ZoomDetector(context, zoomListener);
        }
    }

    /**
     * On ACTION_POINTER_UP the lifting pointer is still in the event, so it is skipped and the
     * divisor drops by one. Pointers at (100,200) and (300,400) give (200,300) while both are
     * down, but (100,200) on the event that lifts the second. The float mean is rounded to whole
     * pixels.
     */
    private void calculateFocusPoint(MotionEvent motionEvent, Point out) {
        int pointerCount = motionEvent.getPointerCount();
        boolean pointerRemoved = (motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        int skipPointerIndex = pointerRemoved ? motionEvent.getActionIndex() : -1;
        float focusX = 0;
        float focusY = 0;
        for (int i = 0; i < pointerCount; i++) {
            if (skipPointerIndex != i) {
                float x = motionEvent.getX(i);
                float y = motionEvent.getY(i);
                focusX += x;
                focusY += y;
            }
        }
        // ACTION_POINTER_UP carries at least two pointers, so the divisor here is never zero.
        int div = pointerRemoved ? pointerCount - 1 : pointerCount;
        focusX /= div;
        focusY /= div;
        out.x = Math.round(focusX);
        out.y = Math.round(focusY);
    }

    /**
     * The focus is computed once before any detector runs, so all of them see the same value.
     * Every present detector gets every event, since |= does not short-circuit, and the result is
     * true if any of them handled it.
     */
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean handled = false;
        calculateFocusPoint(motionEvent, mFocusPoint);
        if (mTapDetector != null) {
            handled |= mTapDetector.dispatchTouchEvent(motionEvent, mFocusPoint);
        }
        if (mScrollDetector != null) {
            handled |= mScrollDetector.dispatchTouchEvent(motionEvent, mFocusPoint);
        }
        if (mZoomDetector != null) {
            handled |= mZoomDetector.dispatchTouchEvent(motionEvent, mFocusPoint);
        }
        return handled;
    }

    /**
     * Snapshot of an accepted down: its wall-clock time in milliseconds and its focus point.
     */
    @Keep
    private static class TapInfo {
        final Point focusPoint;
        final long downTime;

        TapInfo(long downTime, Point focusPoint) {
            this.downTime = downTime;
            // Copied because the caller passes the shared focus Point, which the next event
            // overwrites.
            this.focusPoint = new Point(focusPoint);
        }
    }

    /**
     * Takes one event with its precomputed focus point and returns whether it was consumed.
     */
    private abstract static class TouchDetector {
        public abstract boolean dispatchTouchEvent(MotionEvent e, Point point);
    }

    /**
     * Apart from onDown, which gets the live shared point, callbacks receive the stored down point
     * of a tap; onDoubleTap gets the first tap's point.
     */
    public interface TapListener {
        boolean isDoubleTapEnabled();

        /**
         * Returning false makes the detector record nothing for this down, so no long press, tap
         * or double tap follows from it.
         */
        boolean onDown(Point point);

        boolean isLongPressEnabled();

        boolean onSingleTapConfirmed(Point point);

        boolean onDoubleTap(Point point);

        boolean onUp(Point point);

        boolean onLongPress(Point point);
    }

    /**
     * dx and dy are focus movement since the previous event; fling velocities are pixels per
     * second, and both are zero after a cancel.
     */
    public interface ScrollListener {
        void onDown(Point point);

        boolean onScroll(int dx, int dy, Point point);

        void onFling(int velocityX, int velocityY, Point point);
    }

    /**
     * onZoom's scale compares the current span with the previous event's, so the overall factor is
     * the product of successive values.
     */
    public interface ZoomListener {
        void onZoomStart(Point point);

        boolean onZoom(float scale, Point point);

        void onZoomEnd(Point point);
    }

    /**
     * No-op defaults. Because onDown returns false here, a subclass gets no taps unless it
     * overrides onDown to return true.
     */
    public static class TapListenerAdapter implements TapListener {
        @Override
        public boolean isDoubleTapEnabled() {
            return false;
        }

        @Override
        public boolean onDown(Point point) {
            return false;
        }

        @Override
        public boolean isLongPressEnabled() {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(Point point) {
            return false;
        }

        @Override
        public boolean onDoubleTap(Point point) {
            return false;
        }

        @Override
        public boolean onUp(Point point) {
            return false;
        }

        @Override
        public boolean onLongPress(Point point) {
            return false;
        }
    }

    public static class ScrollListenerAdapter implements ScrollListener {
        @Override
        public void onDown(Point point) {
        }

        @Override
        public boolean onScroll(int dx, int dy, Point point) {
            return false;
        }

        @Override
        public void onFling(int velocityX, int velocityY, Point point) {
        }
    }

    public static class ZoomListenerAdapter implements ZoomListener {
        @Override
        public void onZoomStart(Point point) {
        }

        @Override
        public boolean onZoom(float scale, Point point) {
            return false;
        }

        @Override
        public void onZoomEnd(Point point) {
        }
    }

    /**
     * Keeps the current accepted down in mTapInfo and the one before it in mPreviousTapInfo. A
     * quick up that stayed inside the slop is a tap, which is confirmed at once, held for the
     * double-tap window, or paired with the previous tap as a double tap.
     */
    @Keep
    private static class TapDetector extends TouchDetector {
        private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
        private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
        private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

        /**
         * Bound to the main looper, so long-press and delayed single-tap callbacks run on the main
         * thread.
         */
        private final Handler mHandler;
        private TapListener mListener;
        private TapInfo mTapInfo;
        private TapInfo mPreviousTapInfo;
        /**
         * True from an accepted down until the focus strays beyond the touch slop. It is also
         * cleared by a cancel or a non-tap up.
         */
        private boolean mAlwaysInTapRegion;
        private int mTouchSlop;
        /**
         * Pending posted callbacks, or null when nothing is scheduled; each runnable nulls its own
         * field after running.
         */
        private Runnable mLongPressEvent;
        private Runnable mPreviousTapEvent;

        TapDetector(Context context, TapListener listener) {
            mListener = listener;
            mHandler = new Handler(Looper.getMainLooper());
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private void clearLongPressEvent() {
            if (mLongPressEvent != null) {
                mHandler.removeCallbacks(mLongPressEvent);
                mLongPressEvent = null;
            }
        }

        private void clearPreviousTapEvent() {
            if (mPreviousTapEvent != null) {
                mHandler.removeCallbacks(mPreviousTapEvent);
                mPreviousTapEvent = null;
            }
        }

        /**
         * Fires onLongPress after the timeout unless a move beyond slop, an up or a cancel clears
         * it first.
         */
        private void createLongPressEvent(final Point focusPoint) {
            mLongPressEvent = new Runnable() {
                @Override
                public void run() {
                    mListener.onLongPress(focusPoint);
                    mLongPressEvent = null;
                }
            };
            mHandler.postDelayed(mLongPressEvent, LONGPRESS_TIMEOUT);
        }

        // Confirms the single tap once the double-tap window has passed.
        private void createPreviousTapEvent(final Point focusPoint, long eventTime) {
            // The window counts from the down time. With a 300 ms window and the up 100 ms after
            // the down, the delay is 200 ms; a later up clamps to 0.
            long delay = DOUBLE_TAP_TIMEOUT + eventTime - System.currentTimeMillis();
            delay = Math.max(delay, 0L);
            mPreviousTapEvent = new Runnable() {
                @Override
                public void run() {
                    mListener.onSingleTapConfirmed(focusPoint);
                    mPreviousTapEvent = null;
                }
            };
            mHandler.postDelayed(mPreviousTapEvent, delay);
        }

        /**
         * Delivers a waiting single tap now instead of at the end of its window, so an earlier tap
         * is confirmed before the new gesture's outcome. run() also nulls mPreviousTapEvent.
         */
        private void runPreviousTapEvent() {
            if (mPreviousTapEvent != null) {
                mHandler.removeCallbacks(mPreviousTapEvent);
                mPreviousTapEvent.run();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, Point focusPoint) {
            boolean handled = false;
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                // Drops the current tap but still confirms any tap already waiting.
                case MotionEvent.ACTION_CANCEL: {
                    mTapInfo = null;
                    mAlwaysInTapRegion = false;
                    clearLongPressEvent();
                    runPreviousTapEvent();
                    handled = true;
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    if (mListener.onDown(focusPoint)) {
                        mAlwaysInTapRegion = true;
                        // The last recorded tap becomes the possible first half of a double tap. A
                        // non-tap up nulls mTapInfo, so such a gesture never pairs.
                        mPreviousTapInfo = mTapInfo;
                        mTapInfo = new TapInfo(System.currentTimeMillis(), focusPoint);
                        if (mListener.isLongPressEnabled()) {
                            createLongPressEvent(mTapInfo.focusPoint);
                        }
                        handled = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Distance from the down point is rounded to whole pixels, so a move from
                    // (100,100) to (103,104) is 5 px and exceeds a slop of 4.
                    if (mAlwaysInTapRegion) {
                        double a = mTapInfo.focusPoint.x - focusPoint.x;
                        double b = mTapInfo.focusPoint.y - focusPoint.y;
                        double dstSquared = a * a + b * b;
                        int distance = (int) Math.round(Math.sqrt(dstSquared));
                        boolean beyondSlop = distance > mTouchSlop;
                        if (beyondSlop) {
                            mAlwaysInTapRegion = false;
                            clearLongPressEvent();
                            // The gesture is now a drag, so the long press is cancelled and a
                            // waiting tap is confirmed.
                            runPreviousTapEvent();
                        }
                        handled = true;
                    } else {
                        handled = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    clearLongPressEvent();
                    // A gesture whose down was not taken has no tap to end.
                    if (mTapInfo == null) {
                        break;
                    }
                    handled = mListener.onUp(mTapInfo.focusPoint);
                    long time = System.currentTimeMillis();
                    // A tap must stay within the slop and lift before the tap timeout, counted
                    // from its down.
                    boolean sloppyTap = mAlwaysInTapRegion && (time - mTapInfo.downTime < TAP_TIMEOUT);
                    // A slow or moved gesture is not a tap; its state is dropped so the next down
                    // cannot pair with it.
                    if (!sloppyTap) {
                        mTapInfo = null;
                        mAlwaysInTapRegion = false;
                        runPreviousTapEvent();
                        break;
                    }
                    if (mListener.isDoubleTapEnabled()) {
                        // Measured from the first tap's down to this up. With a 300 ms window, a
                        // first down at 0 pairs with an up at 250 but not with one at 350.
                        boolean doubleTapStarted = (mPreviousTapInfo != null) && (time - mPreviousTapInfo.downTime < DOUBLE_TAP_TIMEOUT);
                        if (doubleTapStarted) {
                            // The first tap's waiting confirmation is removed without running, so
                            // a double tap yields no single-tap callback.
                            clearPreviousTapEvent();
                            handled |= mListener.onDoubleTap(mPreviousTapInfo.focusPoint);
                        } else {
                            // With no partner, any older waiting tap is confirmed and this one is
                            // held until its window ends.
                            runPreviousTapEvent();
                            createPreviousTapEvent(mTapInfo.focusPoint, mTapInfo.downTime);
                        }
                    } else {
                        // With double taps off, no window is needed and the tap is confirmed at
                        // once.
                        runPreviousTapEvent();
                        handled |= mListener.onSingleTapConfirmed(mTapInfo.focusPoint);
                    }
                    break;
                }
            }
            return handled;
        }
    }

    /**
     * Feeds every event to one VelocityTracker kept for the detector's lifetime and measures
     * scroll as the change of focus between events.
     */
    @Keep
    private static class ScrollDetector extends TouchDetector {
        /**
         * Focus at the previous event, re-based on down and whenever a pointer is added or
         * removed.
         */
        private final Point mFocusPoint = new Point();
        private final VelocityTracker mVelocityTracker;
        private final ScrollListener mListener;
        private final int MAX_FLING_VELOCITY;

        ScrollDetector(Context context, ScrollListener listener) {
            mListener = listener;
            mVelocityTracker = VelocityTracker.obtain();
            MAX_FLING_VELOCITY = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, Point focusPoint) {
            boolean handled = false;
            // Added before the switch, so the up event itself counts in the velocity computed
            // below.
            mVelocityTracker.addMovement(motionEvent);
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_CANCEL: {
                    mVelocityTracker.clear();
                    // A cancel still ends with a fling callback, at zero velocity, and clears the
                    // tracker for the next gesture.
                    mListener.onFling(0, 0, focusPoint);
                    handled = true;
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    mFocusPoint.set(focusPoint.x, focusPoint.y);
                    mListener.onDown(focusPoint);
                    handled = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moving the focus from (200,300) to (210,295) reports dx 10 and dy -5, then
                    // becomes the new base.
                    int dx = Math.round(focusPoint.x - mFocusPoint.x);
                    int dy = Math.round(focusPoint.y - mFocusPoint.y);
                    mFocusPoint.set(focusPoint.x, focusPoint.y);
                    handled = mListener.onScroll(dx, dy, focusPoint);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // On ACTION_UP index 0 is the last pointer left. Units of 1000 give pixels per
                    // second, capped at MAX_FLING_VELOCITY.
                    int id = motionEvent.getPointerId(0);
                    mVelocityTracker.computeCurrentVelocity(1000, MAX_FLING_VELOCITY);
                    int xVelocity = Math.round(mVelocityTracker.getXVelocity(id));
                    int yVelocity = Math.round(mVelocityTracker.getYVelocity(id));
                    mVelocityTracker.clear();
                    mListener.onFling(xVelocity, yVelocity, focusPoint);
                    handled = true;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A new pointer shifts the focus without any finger moving; re-basing keeps
                    // that jump out of the next onScroll.
                    mFocusPoint.set(focusPoint.x, focusPoint.y);
                    handled = true;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting one of two fingers whose focus is (200,300) moves it to the
                    // remaining finger, say (100,200), which would otherwise read as a scroll of
                    // (-100,-100).
                    mFocusPoint.set(focusPoint.x, focusPoint.y);
                    mVelocityTracker.computeCurrentVelocity(1000, MAX_FLING_VELOCITY);
                    int liftedIndex = motionEvent.getActionIndex();
                    int liftedId = motionEvent.getPointerId(liftedIndex);
                    float liftedVelocityX = mVelocityTracker.getXVelocity(liftedId);
                    float liftedVelocityY = mVelocityTracker.getYVelocity(liftedId);
                    // Drop the tracked velocity if a remaining pointer moves against the lifted one.
                    for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                        if (i == liftedIndex) {
                            continue;
                        }

                        int id = motionEvent.getPointerId(i);
                        float xv = mVelocityTracker.getXVelocity(id);
                        float yv = mVelocityTracker.getYVelocity(id);
                        // A lifted pointer at (+500,0) and a remaining one at (-300,0) give a dot
                        // product of -150000. The tracker is then cleared, so a later fling uses
                        // only samples added after this.
                        if ((xv * liftedVelocityX) + (yv * liftedVelocityY) < 0) {
                            mVelocityTracker.clear();
                            break;
                        }
                    }
                    handled = true;
                    break;
                }
            }
            return handled;
        }
    }

    /**
     * Computes the span on every event before looking at the action, so mSpan holds the previous
     * event's span. Zoom mode starts when a second pointer lands and ends when one of two lifts.
     */
    @Keep
    private static class ZoomDetector extends TouchDetector {
        private float mSpan;
        private boolean mZoom;
        private ZoomListener mListener;

        ZoomDetector(Context context, ZoomListener listener) {
            mListener = listener;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, Point focusPoint) {
            float totalSpanX = 0;
            float totalSpanY = 0;
            int pointerCount = motionEvent.getPointerCount();
            boolean pointerRemoved = (motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
            int skipPointerIndex = pointerRemoved ? motionEvent.getActionIndex() : -1;

            for (int i = 0; i < pointerCount; i++) {
                if (skipPointerIndex == i) {
                    continue;
                }
                // Measured from the rounded shared focus, skipping the lifting pointer as
                // calculateFocusPoint does, so both describe the same pointers.
                float dx = Math.abs(motionEvent.getX(i) - focusPoint.x);
                float dy = Math.abs(motionEvent.getY(i) - focusPoint.y);
                totalSpanX += dx;
                totalSpanY += dy;
            }

            // Span is twice the average distance of the pointers from the focus point.
            int div = pointerRemoved ? pointerCount - 1 : pointerCount;
            totalSpanX /= div;
            totalSpanY /= div;
            totalSpanX *= 2;
            totalSpanY *= 2;

            // Pointers (100,300) and (300,300) have focus (200,300) and span 200. Moving them to
            // (50,300) and (350,300) gives span 300 and ratio 1.5.
            float span = (float) Math.hypot(totalSpanX, totalSpanY);
            float spanRatio = (mSpan == 0 || span == 0) ? 0 : (span / mSpan);
            // Stored for every action, pointer changes included, so the first onZoom compares
            // against the two-finger span rather than the one-finger one.
            mSpan = span;

            boolean handled;
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mZoom = false;
                    handled = true;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    if (mZoom) {
                        // onZoomEnd is sent only if onZoomStart was.
                        mListener.onZoomEnd(focusPoint);
                    }
                    handled = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moves before a second pointer lands return false, leaving the result to the
                    // other detectors.
                    if (mZoom) {
                        handled = mListener.onZoom(spanRatio, focusPoint);
                    } else {
                        handled = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Only the first extra pointer starts a zoom; a third finger continues it.
                    if (!mZoom) {
                        mZoom = true;
                        mListener.onZoomStart(focusPoint);
                    }
                    handled = true;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // pointerCount still includes the lifting pointer, so 2 means one finger
                    // remains; lifting one of three keeps zooming.
                    if (pointerCount == 2) {
                        mZoom = false;
                        mListener.onZoomEnd(focusPoint);
                    }
                    handled = true;
                    break;
                }
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }
}
