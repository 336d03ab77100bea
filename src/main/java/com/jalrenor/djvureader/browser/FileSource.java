/*
 * Lists a directory on disk as FileItems and keeps that list current. list() reads the children,
 * keeps its own copy and starts a DirectoryWatcher, whose add and remove reports update the copy
 * and are forwarded to the Source listener as FileItems. close() stops the watcher. Delete, rename
 * and move act on the file system directly, and listeners learn of the results through the
 * watcher.
 */
package com.jalrenor.djvureader.browser;

import com.jalrenor.core.os.Stat;
import com.jalrenor.core.os.StructStat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSource extends Source {
    private DirectoryWatcher watcher;
    private List<FileItem> items;

    public FileSource(String path) {
        super(path);
    }

    /**
     * This is a linear search by path in the kept list, returning null when no entry has that
     * path.
     */
    private FileItem findItem(String path) {
        for (FileItem item : this.items) {
            if (item.getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The key joins inode, ctime, mtime and size with underscores, for example "12_100_200_4096",
     * so it changes when the file is modified or replaced. Directories get null.
     */
    public static String fileKey(File file) {
        if (file.isDirectory()) {
            return null;
        } else {
            StructStat stat = Stat.stat(file.getAbsolutePath());
            return String.format("%d_%d_%d_%d", stat.inode, stat.ctime, stat.mtime, stat.size);
        }
    }

    private static FileItem createItem(File item) {
        FileItem fileItem;
        if (item.isDirectory()) {
            fileItem = new FileItem(item.getAbsolutePath(), true, 0, null);
        } else {
            String signature = fileKey(item);
            fileItem = new FileItem(item.getAbsolutePath(), false, item.length(), signature);
        }
        return fileItem;
    }

    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories.
     */
    private void deleteRecursive(File item) {
        if (item.isDirectory()) {
            File[] children = item.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        item.delete();
    }

    @Override
    public void delete(FileItem item) {
        deleteRecursive(new File(item.getPath()));
    }

    @Override
    public void rename(FileItem item, String newName) {
        File oldPath = new File(item.getPath());
        File newPath = new File(oldPath.getParentFile(), newName);
        // The result of renameTo is not checked, so a failed rename is silent.
        oldPath.renameTo(newPath);
    }

    @Override
    public Source open(FileItem item) {
        return item.isDir() ? new FileSource(item.getPath()) : null;
    }

    @Override
    public List<FileItem> list() {
        File parent = new File(getPath());
        List<FileItem> result = new ArrayList<>();
        File[] children = parent.listFiles();
        if (children != null) {
            for (File item : children) {
                result.add(createItem(item));
            }
        }

        // The watcher takes its own first snapshot here, so only changes after this point are
        // reported.
        this.watcher = new DirectoryWatcher(getPath());
        this.watcher.setListener(new DirectoryWatcher.Listener() {
            @Override
            public void onItemsAdded(List<String> items) {
                List<FileItem> newItems = new ArrayList<>();
                for (String item : items) {
                    newItems.add(createItem(new File(item)));
                }
                FileSource.this.items.addAll(newItems);
                if (FileSource.this.listener != null) {
                    FileSource.this.listener.onItemsAdded(newItems);
                }
            }

            @Override
            public void onItemsRemoved(List<String> items) {
                List<FileItem> oldItems = new ArrayList<>();
                for (String item : items) {
                    // A path no longer in the kept list is skipped, so listeners get only entries
                    // they were shown.
                    FileItem fileItem = findItem(item);
                    if (fileItem != null) {
                        oldItems.add(fileItem);
                    }
                }
                FileSource.this.items.removeAll(oldItems);
                if (FileSource.this.listener != null) {
                    FileSource.this.listener.onItemsRemoved(oldItems);
                }
            }
        });
        // The kept list is a separate copy, so watcher events change it but not the list returned
        // to the caller.
        this.items = new ArrayList<>(result);
        return result;
    }

    @Override
    public void moveItem(FileItem item, String dir) {
        File file = new File(item.getPath());
        file.renameTo(new File(dir, item.getName()));
    }

    @Override
    public void close() {
        if (this.watcher != null) {
            this.watcher.stop();
        }
    }

    @Override
    public String getTitle() {
        File folder = new File(getPath());
        return folder.getName();
    }
}
