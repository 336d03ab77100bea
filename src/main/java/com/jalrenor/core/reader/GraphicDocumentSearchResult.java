/*
 * Carries one text match: the whole line, the begin and end indices of the match within that line,
 * and a Rectangle in page pixels covering the matched words.
 */
package com.jalrenor.core.reader;

/**
 * A match in a line of the text layer; made by the native code.
 */
public class GraphicDocumentSearchResult
{

    private final String text;

    private final int beginIndex;

    private final int endIndex;

    private final Rectangle rectangle;

    public GraphicDocumentSearchResult( String text, int beginIndex, int endIndex, Rectangle rectangle )
    {
        this.text = text;
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
        this.rectangle = rectangle;
    }

    /**
     * The line holding the match.
     */
    public String getText()
    {
        return text;
    }

    /**
     * With the exclusive end, text.substring(beginIndex, endIndex) gives the matched characters.
     */
    public int getBeginIndex()
    {
        return beginIndex;
    }

    /**
     * Exclusive.
     */
    public int getEndIndex()
    {
        return endIndex;
    }

    /**
     * The words the match touches.
     */
    public Rectangle getRectangle()
    {
        return rectangle;
    }

}
