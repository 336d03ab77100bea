/*
 * Drives a Robolectric activity frame by frame for tests. Both settle and waitFor go through
 * frames, which alternates idling the main looper with drawing the decor view and dispatching draw
 * callbacks. waitFor also sleeps in real time between rounds so background threads can make
 * progress while the looper is driven.
 */
package com.jalrenor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: its windows have no valid surface, so a frame is
 * never drawn and no OnDrawListener fires. Each emulated frame runs the main looper for a frame's
 * time, draws the window into a bitmap and then tells the window's views that a frame was drawn.
 */
public final class Host {
    private Host() {
    }

    /**
     * Runs frames for about two seconds, long enough for every transition of the app to end.
     */
    public static void settle(Activity activity) {
        frames(activity, 2000);
    }

    /**
     * Runs frames until the condition holds, giving worker threads real time too; false after
     * ten seconds.
     */
    public static boolean waitFor(Activity activity, BooleanSupplier condition) {
        // A real-time deadline, because the looper clock moves only while frames runs.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            // 50 ms of looper time per check, which is four frames of 16 ms.
            frames(activity, 50);
            try {
                // A short real sleep lets worker threads finish work that they then post to the
                // main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    public static void frames(Activity activity, int millis) {
        // The loop ends on the looper clock, which each 16 ms idle moves forward; 2000 ms comes to
        // about 125 frames.
        long end = SystemClock.uptimeMillis() + millis;
        View window = activity.getWindow().getDecorView();
        Bitmap frame = null;
        while (SystemClock.uptimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // A window not yet laid out has no size and cannot back a bitmap, so drawing is
            // skipped, but the draw callbacks still fire.
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                // One bitmap serves every frame of the same size.
                if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
            window.getViewTreeObserver().dispatchOnDraw();
        }
    }
}
