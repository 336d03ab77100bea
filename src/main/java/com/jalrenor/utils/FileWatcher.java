/*
 * Polls a file's modification time every 500 ms on a Timer thread, starting at once. When the time
 * differs from the last one seen, it stores the new value and posts onChanged through Handlers.
 * File.lastModified returns 0 for a missing file, so creating or deleting the file also counts as
 * a change.
 */
package com.jalrenor.utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FileWatcher {
    private final File file;
    private final OnChangeListener listener;
    private final Timer timer;
    private long lastModified;

    public FileWatcher(String filePath, OnChangeListener listener) {
        file = new File(filePath);
        this.listener = listener;
        // Read before polling starts, so the first poll fires only on a real change.
        lastModified = readLastModified();
        timer = new Timer();
        // Polls the modification time every 500 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkForChange();
            }
        }, 0, 500);
    }

    /**
     * Ends the polling; the listener is told of nothing more.
     */
    public void stop() {
        timer.cancel();
    }

    private long readLastModified() {
        return new File(file.getAbsolutePath()).lastModified();
    }

    private void checkForChange() {
        long lm = readLastModified();
        if (lm != lastModified) {
            lastModified = lm;
            Handlers.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged(FileWatcher.this);
                }
            });
        }
    }

    public interface OnChangeListener {
        void onChanged(FileWatcher fileWatcher);
    }
}
