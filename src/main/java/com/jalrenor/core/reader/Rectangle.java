/*
 * An immutable box of four ints placing a search match on the page; to place it on a page rendered
 * at some scale, multiply each value by that scale.
 */
package com.jalrenor.core.reader;

/**
 * In page pixels at scale 1, from the page's top-left corner, y growing down.
 */
public class Rectangle
{

    private final int x;

    private final int y;

    private final int width;

    private final int height;

    public Rectangle( int x, int y, int width, int height )
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

}
