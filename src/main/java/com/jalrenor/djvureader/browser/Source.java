/*
 * Serves as the base for a browser source. It holds an optional path and a listener that
 * subclasses notify when items are added or removed. list() is abstract, while every other
 * operation defaults to doing nothing or returning null. A null from open means the item cannot be
 * browsed into.
 */
package com.jalrenor.djvureader.browser;

import java.util.List;

public abstract class Source  {
    public static interface Listener {
        void onItemsAdded(List<FileItem> items);
        void onItemsRemoved(List<FileItem> items);
    }

    protected Listener listener;
    private String path;

    public Source() {

    }

    public Source(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void delete(FileItem item) {

    }

    public void rename(FileItem item, String newName) {

    }

    public Source open(FileItem item) {
        return null;
    }

    public abstract List<FileItem> list();

    public void moveItem(FileItem item, String dir) {
    }

    public String getTitle() {
        return null;
    }

    /**
     * Called once the source is no longer shown, to end what list() started.
     */
    public void close() {
    }
}
