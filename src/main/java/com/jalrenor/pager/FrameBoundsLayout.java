/*
 * Places each child at an explicit rectangle held in a ChildBounds stored as a view tag, rather
 * than using layout params. setChildBounds stores a rectangle and asks for layout only when it
 * differs from the child's current frame. onMeasure then measures every non-GONE child at exactly
 * its stored size, and onLayout places it there. A child with no stored tag keeps the frame that
 * the last layout gave it.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalrenor.utils.IdGenerator;

public class FrameBoundsLayout extends ViewGroup {

    /**
     * Tag key under which each child's ChildBounds is kept.
     */
    private static final int boundsTagKey = IdGenerator.next();


    public FrameBoundsLayout(Context context) {
        super(context);
    }

    public FrameBoundsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Returns the stored object itself, so changes made to it by a caller feed the next layout.
     * Without a tag, a fresh object built from the current frame is returned.
     */
    public final ChildBounds getChildBounds(View view) {
        Object rawBounds = view.getTag(boundsTagKey);

        return rawBounds != null ? (ChildBounds)rawBounds
                : new ChildBounds(view.getLeft(), view.getTop(),
                view.getRight() - view.getLeft(),
                view.getBottom() - view.getTop());
    }

    /**
     * Compares against the child's laid-out frame, not the stored tag, so an object edited in
     * place still causes a layout. No request is made during a layout pass or while one is already
     * pending.
     */
    public final void setChildBounds(View view, ChildBounds viewBounds) {
        if (viewBounds.left != view.getLeft() || viewBounds.top != view.getTop()
                || viewBounds.width != view.getRight() - view.getLeft()
                || viewBounds.height != view.getBottom() - view.getTop()) {
            view.setTag(boundsTagKey, viewBounds);

            if (!isInLayout() && !isLayoutRequested())
                requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if (view.getVisibility() == GONE)
                continue;

            ChildBounds bounds = getChildBounds(view);

            view.layout(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = 0;
        int measuredHeight =  0;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if (view.getVisibility() == GONE)
                continue;

            ChildBounds bounds = getChildBounds(view);

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(bounds.width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(bounds.height, MeasureSpec.EXACTLY);

            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);

            int childRight = bounds.left + bounds.width;

            if (measuredWidth < childRight)
                measuredWidth = childRight;

            int childBottom = bounds.top + bounds.height;

            if (measuredHeight < childBottom)
                measuredHeight = childBottom;
        }

        // In UNSPECIFIED mode the size reaches the furthest right and bottom child edge measured
        // from the origin; otherwise the spec size is used even when children extend past it.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ?
                measuredWidth : MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(heightMeasureSpec) ==
                MeasureSpec.UNSPECIFIED ? measuredHeight : MeasureSpec.getSize(heightMeasureSpec));
    }
}
