/*
 * Loads resources through the application context.
 */
package com.jalrenor.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.jalrenor.app.AppContext;

import java.util.HashMap;
import java.util.LinkedList;

public class ResourceUtils {

    private static final LinkedList<Integer> idCache = new LinkedList<>();
    private static final HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

    public static Drawable getTintedDrawable(int resId, int tintColor) {
        Drawable drawable;
        Drawable source = ContextCompat.getDrawable(AppContext.getContext(), resId);
        if (source == null) {
            drawable = null;
        } else {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource. DrawableCompat.wrap lets setTint work on
            // older API levels.
            drawable = source.mutate();
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, tintColor);
        }
        return drawable;
    }

    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }
}
