/*
 * Transparent touch layer over the gradient square that maps a touch to saturation (0 at left, 1
 * at right) and value (1 at top, 0 at bottom) inside a 6dp inset. handleTouch clamps and converts
 * the touch, stores both numbers, notifies the listener, then redraws the thumb. onDraw converts
 * the stored numbers back to a pixel position each time, so the thumb moves if the view is
 * resized. setSatVal changes the values without notifying.
 */
package com.jalrenor.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalrenor.utils.DimensionUtils;

public class SatValPicker extends View {

    public interface OnSatValChangedListener {
        void onSatValChanged(float sat, float val);
    }

    private int padding = DimensionUtils.dpToPx(6f);
    /**
     * Reused by every onDraw to receive the thumb position instead of allocating a new Point.
     */
    private Point point;
    private float saturation;
    private float value;
    private OnSatValChangedListener listener;
    private CircleThumb thumb;

    public SatValPicker(Context context) {
        this(context, null);
    }

    public SatValPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        point = new Point();
        thumb = new CircleThumb();
    }

    private void satValToPoint(float sat, float val, Point point) {
        // Example: a 312x212 view has a 300x200 track. Sat 0.5 and val 0.25 give x = 150 + 6 = 156
        // and y = 200 * 0.75 + 6 = 156, and the int casts truncate any fraction.
        int width = getWidth() - padding * 2;
        int height = getHeight() - padding * 2;

        point.x = (int) (width * sat) + padding;
        point.y = (int) (height * (1 - val)) + padding;
    }

    /**
     * Inverse of satValToPoint, with each axis clamped to the track. A touch at (-10, 500) on a
     * 300x200 track clamps to (0, 200) and yields sat 0 and val 0. Results go into the caller's
     * array: index 0 is saturation, index 1 is value.
     */
    private void pointToSatVal(float x, float y, float[] val) {
        int width = getWidth() - padding * 2;
        int height = getHeight() - padding * 2;

        x = x - padding;
        if (x < 0f) {
            x = 0f;
        } else if (x > width) {
            x = width;
        }
        y = y - padding;
        if (y < 0f) {
            y = 0f;
        } else if (y > height) {
            y = height;
        }
        val[0] = x / width;
        val[1] = 1f - y / height;
    }

    private void handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        float val[] = new float[2];
        pointToSatVal(x, y, val);
        // Both fields are set before the listener runs because ColorPickerDialog's callback reads
        // them back through getSat and getVal.
        saturation = val[0];
        value = val[1];

        if (listener != null) {
            listener.onSatValChanged(saturation, value);
        }
        invalidate();
    }

    /**
     * No callback here, so ColorPickerDialog can set the starting values during setup without
     * triggering updateColor.
     */
    public void setSatVal(float saturation, float value) {
        this.saturation = saturation;
        this.value = value;
        invalidate();
    }

    public float getSat() {
        return saturation;
    }

    public float getVal() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        satValToPoint(saturation, value, point);
        thumb.drawThumb(canvas, point.x, point.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // Same handling as HueSlider: claiming DOWN brings the MOVE events, and UP and CANCEL keep
        // the last chosen point.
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

    public void setListener(OnSatValChangedListener l) {
        listener = l;
    }

}
