package com.jalrenor;

import android.app.Activity;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The host's part that Robolectric leaves out: its windows have no valid surface, so a frame is
 * never drawn and no OnDrawListener fires. Each emulated frame runs the main looper for a frame's
 * time and then tells the window's views that a frame was drawn.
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

    public static void frames(Activity activity, int millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        }
    }
}
