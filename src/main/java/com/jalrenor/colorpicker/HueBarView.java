/*
 * Paints a horizontal rainbow strip inset by 6dp on each side, as one vertical line per pixel
 * column at full saturation and value. The colours are computed in onSizeChanged and only read in
 * onDraw, so a size change must happen before the first draw.
 */
package com.jalrenor.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalrenor.utils.DimensionUtils;

public class HueBarView extends View {

    private Paint paint;
    private int[] hueColors;
    private int padding = DimensionUtils.dpToPx(6f);

    public HueBarView(Context context) {
        this(context, null);
    }

    public HueBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setStrokeWidth(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        for (int i = 0; i < hueColors.length; i++) {
            paint.setColor(hueColors[i]);
            canvas.drawLine(padding + i, 0, padding + i, height, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int prevw, int prevh) {
        super.onSizeChanged(w, h, prevw, prevh);

        // One entry per column between the paddings; for a 312px wide view with 6px padding that
        // is 300 colours. The width must be at least twice the padding, or the array size is
        // negative.
        hueColors = new int[w - padding * 2];

        // Get the hue colors
        float hue = 0f;
        for (int i = 0; i < hueColors.length; i++) {
            hueColors[i] = Color.HSVToColor(new float[]{hue, 1f, 1f});
            // The step is 360 divided by the column count, so with 300 columns the hues go 0, 1.2,
            // ... 358.8 and hue 360 is never drawn.
            hue += 360f / hueColors.length;
        }
    }

}
