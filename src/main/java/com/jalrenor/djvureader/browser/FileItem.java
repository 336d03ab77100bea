/*
 * Holds one browser entry: its absolute path, a directory flag, a size, and a signature that is a
 * stat-based key for files and null for directories. Equality uses only the path and the directory
 * flag, so FileSource can match entries even after a file's size or signature changed.
 */
package com.jalrenor.djvureader.browser;

import java.io.File;

public class FileItem {
    private String path;
    private boolean directory;
    private long size;
    private String signature;

    public FileItem(String path, boolean isDirectory, long size, String signature) {
        this.path = path;
        this.directory = isDirectory;
        this.size = size;
        this.signature = signature;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        // The name is the last segment of the path.
        return new File(path).getName();
    }

    public boolean isDir() {
        return directory;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileItem) {
            FileItem other = (FileItem)obj;
            return path.equals(other.path) && directory == other.directory;
        }
        return false;
    }

    public String getSignature() {
        return signature;
    }
}
