/*
 * Copies files and folders, or a byte range of an open file descriptor, into a destination
 * directory on a background thread, and reports progress and completion to a listener through
 * Handlers.runOnUiThread. One shared instance holds the state of the current copy: the listener,
 * the cancel flag, the byte counters and the last reported progress. Each start method resets that
 * state. Worker threads read the cancel flag through the synchronized cancel and isCancelled, and
 * an IO failure also sets it, so onFinished receives true both for user cancellation and for
 * errors.
 */
package com.jalrenor.djvureader;

import com.jalrenor.djvureader.browser.FileItem;
import com.jalrenor.djvureader.browser.Source;
import com.jalrenor.utils.Handlers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FileCopier {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static FileCopier instance;
    private ProgressListener progressListener;
    /**
     * Set by cancel, including after IO failures, reset to false by each start method, and read
     * only through the synchronized accessors.
     */
    private boolean cancelled;
    private Thread worker;
    /**
     * Adds each chunk to copiedBytes and reports the running ratio, e.g. 4096 of 16384 total bytes
     * reports 0.25.
     */
    private ByteProgressCallback progressCallback = new ByteProgressCallback() {
        @Override
        public void onBytesCopied(long nBytes) {
            copiedBytes += nBytes;
            reportProgress((float) copiedBytes / totalBytes);
        }
    };
    private long totalBytes;
    private long copiedBytes;
    /**
     * Last value sent to the listener. It throttles reportProgress and tells notifyFinished
     * whether 1.0 still has to be sent.
     */
    private float lastProgress;

    /**
     * Sums file lengths recursively over directories. A directory whose listing returns null
     * contributes zero, and the directory entries themselves add nothing.
     */
    private long totalSize(List<File> files) {
        long size = 0;

        for (File f : files) {
            if (f.isDirectory()) {
                File[] subList = f.listFiles();
                if (subList != null) {
                    size += totalSize(Arrays.asList(subList));
                }
            } else {
                size += f.length();
            }
        }
        return size;
    }

    public static synchronized FileCopier getInstance() {
        if (instance == null) {
            instance = new FileCopier();
        }

        return instance;
    }

    /**
     * Skips values within 0.01 of the last one sent, so a 100 MB copy in 8 KB chunks posts around
     * a hundred updates instead of about 12,800. Cancellation is checked again on the UI thread
     * because cancel may arrive while the runnable waits in the queue.
     */
    private void reportProgress(final float progress) {
        if (progressListener == null) return;

        if (isCancelled()) return;

        if (Math.abs(lastProgress - progress) <= 0.01) {
            return;
        }

        lastProgress = progress;

        Handlers.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    progressListener.onProgress(progress);
                }
            }
        });
    }

    /**
     * Recreates the tree of src under dst, creating dst first. Cancellation is checked after each
     * entry, so a cancel stops at the next file or subfolder boundary.
     */
    private void copyDirectory(File src, File dst, ByteProgressCallback callback) {
        dst.mkdirs();

        File[] files = src.listFiles();
        // If src cannot be listed, only the empty dst directory is left behind.
        if (files == null) return;

        for (File f : files) {
            File subDst = new File(dst, f.getName());

            if (f.isDirectory()) {
                copyDirectory(f, subDst, callback);
            } else {
                copyFile(f, subDst, callback);
            }

            if (isCancelled()) {
                return;
            }
        }
    }

    /**
     * Streams src to dst in 8 KB chunks. Cancellation is checked after each write and before the
     * chunk is counted, so the last chunk of a cancelled copy is written but never reported.
     */
    private void copyFile(File src, File dst, ByteProgressCallback callback) {
        // This local flag is separate from the field. It records that this loop stopped early, so
        // the partial file is deleted only after try-with-resources has closed the output stream.
        boolean cancelled = false;
        // A file copied onto itself is already in place; opening it for writing would empty it.
        if (src.getAbsoluteFile().equals(dst.getAbsoluteFile())) {
            return;
        }

        try (InputStream in = new FileInputStream(src)) {
            byte[] buffer = new byte[8192];

            try (OutputStream out = new FileOutputStream(dst)) {
                int nRead;

                while ((nRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, nRead);

                    if (isCancelled()) {
                        cancelled = true;
                        break;
                    }

                    callback.onBytesCopied(nRead);
                }
            }

            if (cancelled) {
                // Delete partially-written file.
                dst.delete();
            }

        } catch (IOException e) {
            e.printStackTrace();

            // Delete partially-written file. A failed file ends the copy as a cancelled one.
            dst.delete();
            cancel();
        }
    }

    /**
     * The 0.01 throttle can swallow the final step, so a copy that was not cancelled gets
     * onProgress(1.0) here unless 1.0 was already sent. For example, lastProgress 0.995 is
     * followed by 1.0. onFinished then follows in the same runnable, using the cancel flag as read
     * at that moment.
     */
    private void notifyFinished() {
        if (progressListener == null) return;

        Handlers.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean cancelled = isCancelled();

                if (!cancelled) {
                    if (lastProgress != 1.0f) {
                        progressListener.onProgress(1.0f);
                    }
                }

                progressListener.onFinished(cancelled);
            }
        });
    }

    private interface ByteProgressCallback {
        void onBytesCopied(long nBytes);
    }

    /**
     * onProgress(0) is delivered synchronously on the calling thread before the worker starts. The
     * worker builds File objects from the item paths, sums their size, then copies each item,
     * stopping after the item during which cancellation happened.
     */
    public void startCopy(final Source source, final List<FileItem> items, final String destPath, ProgressListener listener) {
        if (listener != null) {
            listener.onProgress(0.0f);
        }

        progressListener = listener;
        lastProgress = 0.0f;
        cancelled = false;

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> files = new LinkedList<>();
                for (FileItem item : items) {
                    files.add(new File(item.getPath()));
                }

                // The total covers all items together. With items of 300 and 700 bytes, finishing
                // the first one reports 0.3.
                totalBytes = totalSize(files);
                copiedBytes = 0;

                for (File file : files) {
                    // Each item lands in destPath under its own name. FileOutputStream truncates
                    // an existing file with that name, unless it is the item itself.
                    File target = new File(new File(destPath), file.getName());
                    if (file.isDirectory()) {
                        copyDirectory(file, target, progressCallback);
                    } else {
                        copyFile(file, target, progressCallback);
                    }

                    if (isCancelled()) {
                        break;
                    }
                }

                notifyFinished();
            }
        });
        worker.start();
    }

    /**
     * Copies length bytes, starting at offset start of fd, into dir/name on a worker thread.
     * Progress is the number of bytes written divided by length.
     */
    public void startCopyFromDescriptor(final FileDescriptor fd, final long start, final long length, final String name, final String dir, ProgressListener listener) {
        if (listener != null) {
            listener.onProgress(0.0f);
        }

        cancelled = false;
        lastProgress = 0.0f;
        progressListener = listener;

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileInputStream is = new FileInputStream(fd)) {
                    if (start != 0) {
                        is.skip(start);
                    }

                    File targetDir = new File(dir);
                    File targetFile = new File(targetDir, name);
                    long amount = length;
                    boolean cancelled = false;

                    try (FileOutputStream os = new FileOutputStream(targetFile)) {
                        int nRead;
                        long len = 0;
                        byte[] buffer = new byte[8192];
                        // Each read is capped by the buffer size and by the bytes still wanted.
                        // For example, length 20000 reads 8192, 8192, then 3616, and the loop also
                        // ends early if the stream returns no more bytes.
                        int nBytes = (int) Math.min(amount, buffer.length);

                        // Never read past the requested range.
                        while (amount > 0 && (nRead = is.read(buffer, 0, (int) Math.min(amount, nBytes))) > 0) {
                            os.write(buffer, 0, nRead);
                            len += nRead;
                            amount -= nRead;

                            if (isCancelled()) {
                                cancelled = true;
                                break;
                            }

                            reportProgress((float) len / (float) length);
                        }
                    } catch (IOException e) {
                        // A failed write or close ends the copy as a cancelled one.
                        e.printStackTrace();
                        cancel();
                        cancelled = true;
                    }

                    // This is true after a user cancel or after a failed open, write or close of
                    // the output.
                    if (cancelled) {
                        // Delete partially-written file.
                        targetFile.delete();
                    }
                } catch (IOException e) {
                    // A failure while skipping to start or closing the input also ends the copy as
                    // cancelled.
                    e.printStackTrace();
                    cancel();
                }
                notifyFinished();
            }
        });
        worker.start();
    }

    /**
     * Only sets the flag. Workers notice it at their next chunk or entry boundary, and UI
     * callbacks that are still pending check it before firing.
     */
    public void cancel() {
        synchronized (this) {
            this.cancelled = true;
        }
    }

    public boolean isCancelled() {
        synchronized (this) {
            return cancelled;
        }
    }

    /**
     * Progress runs from 0 to 1. Only the initial 0 arrives on the caller's thread; later calls
     * are posted through Handlers.runOnUiThread.
     */
    public interface ProgressListener {
        void onProgress(float progress);

        void onFinished(boolean cancelled);
    }
}
