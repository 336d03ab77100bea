/*
 * Reads window and display metrics. The status bar height comes from the platform's dimension
 * resource; the navigation bar and full display sizes come from the default display, reached
 * through the window service.
 */
package com.jalrenor.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class WindowUtils {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the platform defines no such dimension, so the height is 0.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /**
     * The navigation bar's (width, height): the part of the real display that the app's display
     * area leaves out. A bar on the right is as tall as the display; (0, 0) when there is none.
     */
    public static IntPair getNavigationBarSize(Context context) {
        Display display = getDisplay(context);
        Point appSize = new Point();
        Point realSize = new Point();
        display.getSize(appSize);
        display.getRealSize(realSize);
        // Example: a real size of 1080x1920 with an app area of 1080x1794 gives (1080, 126) for a
        // bottom bar. In landscape, 1920x1080 with 1794x1080 gives (126, 1080) for a side bar. The
        // width test comes first.
        if (realSize.x > appSize.x) {
            return new IntPair(realSize.x - appSize.x, realSize.y);
        } else if (realSize.y > appSize.y) {
            return new IntPair(realSize.x, realSize.y - appSize.y);
        }
        return new IntPair(0, 0);
    }

    public static IntPair getDisplaySize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        // The real size, so the system bars' areas are included.
        return new IntPair(size.x, size.y);
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
