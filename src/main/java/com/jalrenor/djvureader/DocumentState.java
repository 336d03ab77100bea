/*
 * The state reads and writes all of its fields through a ValueMap over a string-keyed map, after
 * the ViewSettings superclass handles its own keys.
 */
package com.jalrenor.djvureader;

import android.graphics.Color;

import com.jalrenor.model.ValueMap;
import com.jalrenor.utils.ImageScaler.ScaleMode;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Persisted per-document state: page, page count, bookmarks and chapters. Fit mode and background
 * colour are also shared with DocumentDataManager's global defaults through
 * writeGlobalParameters/readGlobalParameters.
 */
public class DocumentState extends ViewSettings {

    private final static ScaleMode defaultFitMode = ScaleMode.Fit;
    /**
     * The default background is an opaque light grey, with 200 for each colour channel.
     */
    private static final int defaultBackgroundColor = Color.argb(255, 200, 200, 200);
    private int pageCount;
    private int page;
    private LinkedList<Bookmark> bookmarks;
    private LinkedList<ContentsEntry> chapters;
    private ScaleMode fitMode = defaultFitMode;
    private int backgroundColor = defaultBackgroundColor;

    public final void setPage(int page) {
        this.page = page;
    }

    /**
     * Copies only the display settings, not the page, page count, bookmarks or chapters.
     */
    public void copySettings(DocumentState s) {
        super.copySettings(s);
        this.fitMode = s.fitMode;
        this.backgroundColor = s.backgroundColor;
    }

    public final void setFitMode(ScaleMode fitMode) {
        this.fitMode = fitMode;
    }

    /**
     * The chapters are copied into a new list, while setBookmarks keeps the caller's list, so
     * later changes to that list show up here.
     */
    public final void setChapters(List<ContentsEntry> chapters) {
        this.chapters = new LinkedList<ContentsEntry>(chapters);
    }

    @Override
    public void writeTo(Map<String, Object> map) {
        super.writeTo(map);
        ValueMap vm = new ValueMap(map);
        // The fit mode is stored as its enum position. Reading indexes ScaleMode.values() with it,
        // so reordering the enum changes what stored values mean, and an out-of-range value
        // throws.
        vm.putInt("fitMode", fitMode.ordinal());
        vm.putInt("backgroundColor", backgroundColor);
        vm.putInt("page", this.page);
        vm.putInt("pageCount", this.pageCount);
        vm.putList("bookmarks", this.bookmarks);
        vm.putList("chapters", this.chapters);
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public final void setBookmarks(LinkedList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public void readFrom(Map<String, Object> map) {
        super.readFrom(map);
        ValueMap vm = new ValueMap(map);
        this.fitMode = ScaleMode.values()[vm.getInt("fitMode")];
        this.backgroundColor = vm.getInt("backgroundColor");
        this.page = vm.getInt("page");
        this.pageCount = vm.getInt("pageCount");
        this.bookmarks = vm.getList("bookmarks", Bookmark.class);
        this.chapters = vm.getList("chapters", ContentsEntry.class);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public final LinkedList<? extends OutlineEntry> getChapters() {
        return chapters;
    }

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * Writes only the keys shared across documents. They must match readGlobalParameters, because
     * DocumentDataManager compares and copies exactly these keys.
     */
    @Override
    protected void writeGlobalParameters(Map<String, Object> parameterMap) {
        super.writeGlobalParameters(parameterMap);
        ValueMap vm = new ValueMap(parameterMap);
        vm.putInt("fitMode", fitMode.ordinal());
        vm.putInt("backgroundColor", backgroundColor);
    }

    public final LinkedList<Bookmark> getBookmarks() {
        return this.bookmarks;
    }

    /**
     * Reads back exactly the two keys that writeGlobalParameters writes, after the superclass's
     * own keys.
     */
    @Override
    protected void readGlobalParameters(Map<String, Object> parameterMap) {
        super.readGlobalParameters(parameterMap);
        ValueMap vm = new ValueMap(parameterMap);
        this.fitMode = ScaleMode.values()[vm.getInt("fitMode")];
        this.backgroundColor = vm.getInt("backgroundColor");
    }

    public final int getPage() {
        return this.page;
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    public final ScaleMode getFitMode() {
        return this.fitMode;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }
}
