/*
 * Splits this view into five tap regions and reports single taps by region, and double taps
 * without any region, to a TapListener. computeZones runs on each size change and makes a central
 * box 60% of each side. The strips around it are Top, Bottom, Left and Right, and each corner box
 * is cut along its diagonal into a triangle belonging to the top or bottom strip, with the rest
 * going to the side strip. Touches go to an AdvancedGestureDetector, whose single-tap and
 * double-tap callbacks call dispatchTap and dispatchDoubleTap.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.jalrenor.utils.AdvancedGestureDetector;

public class TapZoneView extends View {
    public enum TapRegion {
        Top,
        Bottom,
        Left,
        Right,
        Center
    }

    public interface TapListener {
        void onRegionTap(TapRegion region);

        void onDoubleTap();
    }

    private final TapListener listener;

    private int zoneWidth;
    private int zoneHeight;

    private int marginX;
    private int marginY;
    private final AdvancedGestureDetector gestureDetector;


    public TapZoneView(Context context, TapListener listener) {
        super(context);

        this.listener = listener;
        AdvancedGestureDetector.TapListenerAdapter gestureListener = new AdvancedGestureDetector.TapListenerAdapter() {
            @Override
            public boolean onDown(Point location) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(Point location) {
                return dispatchTap(location);
            }

            @Override
            public boolean isDoubleTapEnabled() {
                return true;
            }

            // A double tap anywhere is reported through onDoubleTap, whatever the location.
            @Override
            public boolean onDoubleTap(Point location) {
                return dispatchDoubleTap(location);
            }

        };
        gestureDetector = new AdvancedGestureDetector(context, gestureListener, null, null);
    }

    private class TapTriangle {
        private final Point vertexA;
        private final Point vertexB;
        private final Point vertexC;

        TapTriangle(Point vertexA, Point vertexB, Point vertexC) {
            this.vertexA = vertexA;
            this.vertexB = vertexB;
            this.vertexC = vertexC;
        }

        /**
         * Gives the sign of the 2D cross product of (p1 − p3) and (p2 − p3), which tells which
         * side of the line through p2 and p3 the point p1 lies on.
         */
        int crossSign(Point p1, Point p2, Point p3) {
            return (p1.x - p3.x) * (p2.y - p3.y) - (p2.x - p3.x) * (p1.y - p3.y);
        }

        final boolean contains(Point location) {
            boolean b1, b2, b3;

            b1 = crossSign(location, vertexA, vertexB) < 0;
            b2 = crossSign(location, vertexB, vertexC) < 0;
            b3 = crossSign(location, vertexC, vertexA) < 0;

            // A point is inside when it is on the same side of all three edges, a test that works
            // for either vertex order.
            return ((b1 == b2) && (b2 == b3));
        }
    }

    private TapTriangle topLeftZone;
    private TapTriangle topRightZone;
    private TapTriangle bottomLeftZone;
    private TapTriangle bottomRightZone;

    private TapRegion zoneForY(int locationY) {
        if (locationY < marginY) {
            return TapRegion.Top;
        } else if (locationY < (marginY + zoneHeight)) {
            return TapRegion.Center;
        } else {
            return TapRegion.Bottom;
        }
    }

    private void computeZones() {
        int visibleWidth = getWidth();
        int visibleHeight = getHeight();

        // Takes 60% of each side, rounded and raised to an even number. E.g. width 1000 gives 600
        // and margin 200; height 1001 gives round(600.6) = 601, raised to 602, with margin (1001 −
        // 602) / 2 = 199.
        zoneWidth = Math.round(0.6f * visibleWidth);
        if (zoneWidth % 2 != 0) {
            ++zoneWidth;
        }
        zoneHeight = Math.round(0.6f * visibleHeight);
        if (zoneHeight % 2 != 0) {
            ++zoneHeight;
        }

        marginX = (visibleWidth - zoneWidth) / 2;
        marginY = (visibleHeight - zoneHeight) / 2;

        // Each corner triangle is the half of a marginX-by-marginY corner box on the outer-edge
        // side of its diagonal. E.g. topLeftZone covers the part of the top-left box above the
        // line from (0,0) to (marginX, marginY).
        topLeftZone = new TapTriangle(new Point(0, 0), new Point(marginX, 0), new Point(marginX, marginY));
        topRightZone = new TapTriangle(new Point(visibleWidth - marginX, 0), new Point(visibleWidth, 0), new Point(visibleWidth - marginX, marginY));
        bottomLeftZone = new TapTriangle(new Point(marginX, visibleHeight - marginY), new Point(marginX, visibleHeight), new Point(0, visibleHeight));
        bottomRightZone = new TapTriangle(new Point(visibleWidth - marginX, visibleHeight - marginY), new Point(visibleWidth, visibleHeight), new Point(visibleWidth - marginX, visibleHeight));
    }

    private TapRegion zoneForX(int locationX) {
        if (locationX < marginX) {
            return TapRegion.Left;
        } else if (locationX < (marginX + zoneWidth)) {
            return TapRegion.Center;
        } else {
            return TapRegion.Right;
        }
    }

    private boolean dispatchTap(Point location) {
        TapRegion verticalZone = zoneForY(location.y);
        TapRegion horizontalZone = zoneForX(location.x);
        TapRegion eventZone = horizontalZone;

        // Taps in the middle band keep their horizontal region (Left, Center or Right). Taps in
        // the middle column of the top or bottom strip take Top or Bottom.
        if (verticalZone != TapRegion.Center) {
            if (horizontalZone == TapRegion.Center) {
                eventZone = verticalZone;
            } else if (verticalZone == TapRegion.Top) {
                // For corner taps, a point inside the triangle counts as Top or Bottom and
                // anywhere else in the box as Left or Right. E.g. with marginX 200 and marginY
                // 400, (150,100) lies above the line y = 2x and is Top, while (50,300) lies below
                // it and is Left.
                if (horizontalZone == TapRegion.Left) {
                    if (topLeftZone.contains(location)) {
                        eventZone = TapRegion.Top;
                    } else {
                        eventZone = TapRegion.Left;
                    }
                } else if (horizontalZone == TapRegion.Right) {
                    if (topRightZone.contains(location)) {
                        eventZone = TapRegion.Top;
                    } else {
                        eventZone = TapRegion.Right;
                    }
                }
            } else if (verticalZone == TapRegion.Bottom) {
                if (horizontalZone == TapRegion.Left) {
                    if (bottomLeftZone.contains(location)) {
                        eventZone = TapRegion.Bottom;
                    } else {
                        eventZone = TapRegion.Left;
                    }
                } else if (horizontalZone == TapRegion.Right) {
                    if (bottomRightZone.contains(location)) {
                        eventZone = TapRegion.Bottom;
                    } else {
                        eventZone = TapRegion.Right;
                    }
                }
            }
        }

        listener.onRegionTap(eventZone);
        return true;
    }

    private boolean dispatchDoubleTap(Point location) {
        listener.onDoubleTap();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zones depend on the current size, so they are rebuilt whenever it changes; before the
        // first call they are unset.
        computeZones();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling is delegated, and the detector's result decides whether the event is
        // consumed.
        return gestureDetector.dispatchTouchEvent(event);
    }
}
