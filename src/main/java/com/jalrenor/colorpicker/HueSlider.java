/*
 * Turns horizontal drags into a hue from 0 to 360 and draws a CircleThumb at the matching x. It
 * uses the same 6dp inset as HueBarView so the thumb sits over its colour. A touch clamps x to the
 * padded track, stores the hue, notifies the listener, then redraws. setHue changes the value
 * without notifying anyone.
 */
package com.jalrenor.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalrenor.utils.DimensionUtils;

public class HueSlider extends View {

    public interface OnHueChangedListener {
        void onHueChanged(float hue);
    }

    private float hue;
    private OnHueChangedListener hueListener;
    private CircleThumb thumb;
    private int padding = DimensionUtils.dpToPx(6f);

    public HueSlider(Context context) {
        this(context, null);
    }

    public HueSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        thumb = new CircleThumb();
    }

    private float xToHue(float x) {
        // Example: a 312px view with 6px padding has a 300px track. A touch at x=156 gives
        // 150/300*360 = 180, and a touch at x=2 is clamped to 0 and gives hue 0.
        int width = getWidth() - padding * 2;

        x = x - padding;
        if (x < 0f) {
            x = 0f;
        } else if (x > width) {
            x = width;
        }
        return x / width * 360f;
    }

    private void handleTouch(MotionEvent event) {
        // The hue is stored before the listener runs because ColorPickerDialog's callback reads it
        // back through getHue.
        hue = xToHue(event.getX());

        if (hueListener != null) {
            hueListener.onHueChanged(hue);
        }
        invalidate();
    }

    public float getHue() {
        return hue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Draw the selector circle
        int x = Math.round((width - padding * 2) * (hue / 360f)) + padding;
        thumb.drawThumb(canvas, x, height / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // Claiming ACTION_DOWN is what makes the view receive the following MOVE events. UP and
        // CANCEL are consumed but leave the hue at the last MOVE value.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                result = true;
                handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                result = true;
                handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                result = true;
                break;
            default:
                result = super.onTouchEvent(event);
        }

        return result;
    }

    /**
     * No listener call, so ColorPickerDialog can set the starting hue before the other pickers it
     * reads in updateColor are set up.
     */
    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    public void setListener(OnHueChangedListener l) {
        hueListener = l;
    }

}
