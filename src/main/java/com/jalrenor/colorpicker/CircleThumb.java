/*
 * Draws a round selector marker as three stroked, anti-aliased rings centred on a given point:
 * grey outside, white in the middle and grey inside. HueSlider and SatValPicker each own one and
 * call drawThumb from their onDraw, and the grey is ColorPickerDialog.borderColor.
 */
package com.jalrenor.colorpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalrenor.utils.DimensionUtils;

// draws the circular selector thumb
public class CircleThumb {

    private int radius = DimensionUtils.dpToPx(12f);
    private float strokeWidth = 2f;
    private float shadowStrokeWidth = 2f;
    private Paint whitePaint;
    private Paint shadowPaint;

    protected CircleThumb() {
        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(strokeWidth);
        whitePaint.setColor(Color.WHITE);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(shadowStrokeWidth);
        shadowPaint.setColor(ColorPickerDialog.borderColor);
    }

    protected void drawThumb(Canvas canvas, float x, float y) {
        // The rings touch without gaps because each 2px stroke is centred on its own radius. With
        // radius field R, the ring centres are at R/2-1, R/2-3 and R/2-5, so grey covers R/2-2 to
        // R/2, white covers R/2-4 to R/2-2, and grey covers R/2-6 to R/2-4.
        float outerRadiusFull = (radius * 0.5f);
        float outerRadius = outerRadiusFull - shadowStrokeWidth * 0.5f;
        float middleRadius = outerRadiusFull - shadowStrokeWidth - (strokeWidth * 0.5f);
        float innerRadius = outerRadiusFull - shadowStrokeWidth - strokeWidth - (shadowStrokeWidth * 0.5f);

        canvas.drawCircle(x, y, outerRadius, shadowPaint);
        canvas.drawCircle(x, y, middleRadius, whitePaint);
        canvas.drawCircle(x, y, innerRadius, shadowPaint);
    }

}
