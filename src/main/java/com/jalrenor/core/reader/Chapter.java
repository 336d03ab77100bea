/*
 * One node of a document outline tree, with a name, a 0-based page and child nodes, built by
 * native code and passed on through GraphicDocument.loadChapters.
 */
package com.jalrenor.core.reader;

/**
 * An outline entry; made by the native code.
 */
public class Chapter
{

    private final String name;

    private final int page;

    private final Chapter[] subChapters;

    public Chapter( String name, int page, Chapter[] subChapters )
    {
        this.name = name;
        this.page = page;
        this.subChapters = subChapters;
    }

    public String getName()
    {
        return name;
    }

    /**
     * 0-based.
     */
    public int getPage()
    {
        return page;
    }

    public Chapter[] getSubChapters()
    {
        return subChapters;
    }

}
