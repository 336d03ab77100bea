/*
 * Converts dp or sp to whole pixels with the application's display metrics. A positive size that
 * rounds to 0 becomes 1, so 0.3 px still draws one pixel.
 */
package com.jalrenor.utils;

import android.util.TypedValue;

import com.jalrenor.app.AppContext;

public class DimensionUtils {
    public static int dpToPx(float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppContext.getContext().getResources().getDisplayMetrics());
        int pxInt = Math.round(px);
        if ((pxInt == 0) && (px > 0)) {
            pxInt = 1;
        }
        return pxInt;
    }

    public static int spToPx(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, AppContext.getContext().getResources().getDisplayMetrics());
        int pxInt = Math.round(px);
        if ((pxInt == 0) && (px > 0)) {
            pxInt = 1;
        }
        return pxInt;
    }
}
