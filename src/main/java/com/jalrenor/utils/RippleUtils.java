/*
 * Sets a view's background to the theme's selectable or borderless ripple, resolving each
 * attribute once and caching its resource id. The id comes from the first view's theme. A stored 0
 * means unresolved, so a theme without the attribute is queried again on each call. synchronized
 * keeps the lazy resolution to one thread at a time.
 */
package com.jalrenor.utils;

import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;

public class RippleUtils {
    private static int borderlessBackgroundId;
    private static int selectableBackgroundId;

    public synchronized static void applySelectableBackground(View view) {
        if (selectableBackgroundId == 0) {
            int[] attrs = new int[]{
                    android.R.attr.selectableItemBackground
            };
            TypedArray selectableBackground = view.getContext().obtainStyledAttributes(attrs);
            selectableBackgroundId = selectableBackground.getResourceId(0, 0);
            selectableBackground.recycle();
        }
        view.setBackgroundResource(selectableBackgroundId);
    }

    public synchronized static void applyBorderlessBackground(View view) {
        // The borderless attribute needs Lollipop; earlier versions get the bounded selectable
        // background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (borderlessBackgroundId == 0) {
                int[] attrs = new int[]{
                        android.R.attr.selectableItemBackgroundBorderless
                };
                TypedArray borderlessBackground = view.getContext().obtainStyledAttributes(attrs);
                borderlessBackgroundId = borderlessBackground.getResourceId(0, 0);
                borderlessBackground.recycle();
            }
            view.setBackgroundResource(borderlessBackgroundId);
        } else {
            applySelectableBackground(view);
        }
    }
}
