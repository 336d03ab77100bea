/*
 * Adds nothing to FrameLayout beyond its two constructors, giving the app's views one shared base
 * class.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout base of the app's views. Children added without layout params get FrameLayout's
 * default ones, MATCH_PARENT in both directions, so they fill it.
 */
public class BaseFrameLayout extends FrameLayout {
    public BaseFrameLayout(Context context) {
        super(context);
    }

    /**
     * The AttributeSet form is the constructor used when the view is inflated from XML.
     */
    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
