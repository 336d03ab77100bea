/*
 * Mutable rectangle kept as a top-left corner plus width and height, with helpers for the centre,
 * the right and bottom edges, hit tests and copying. Layout code reads and overwrites these
 * objects in place, for example through copyFrom.
 */
package com.jalrenor.pager;

public class ChildBounds implements Cloneable {

    public int left;

    public int top;

    public int width;

    public int height;


    public final int centerX() {
        // Rounds half the width, so a width of 5 gives left + 3, since Math.round(2.5f) is 3.
        return left + Math.round(0.5f * width);
    }

    public final int centerY() {
        return top + Math.round(0.5f * height);
    }


    public ChildBounds() {
        this(0, 0, 0, 0);
    }

    public ChildBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof  ChildBounds) {
            ChildBounds bounds = (ChildBounds)o;

            // All four fields must match; the same instance matches at once.
            result = this == bounds ? true : bounds.left == left && bounds.top == top
                    && bounds.width == width && bounds.height == height;
        }

        return result;
    }

    public final boolean contains(int x, int y) {
        // Both edges are inclusive: with left 0 and width 100, x = 100 still counts as inside.
        return x >= left &&  x <= left + width
                && y >= top && y <= top + height;
    }

    public final void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public final void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final int right() {
        return left + width;
    }

    public final int bottom() {
        return top + height;
    }

    public final void copyFrom(ChildBounds child) {
        left = child.left;
        top = child.top;
        width = child.width;
        height = child.height;
    }

}
