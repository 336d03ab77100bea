/*
 * Wraps one Handler on the main looper to run, queue or delay Runnables on the main thread from
 * any thread.
 */
package com.jalrenor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class Handlers {
    /**
     * Created when the class loads and bound to the main looper, whichever thread loads it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Always enqueues, even when called on the main thread, so the runnable runs after the
     * current pass (a layout or draw) has finished.
     */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Runs at once when called on the main thread, else posts.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Equal loopers mean the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        // The delay counts on the uptime clock, so time in deep sleep does not count toward it.
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
