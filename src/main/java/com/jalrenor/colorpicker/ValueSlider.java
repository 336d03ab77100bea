package com.jalrenor.colorpicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalrenor.utils.AdvancedGestureDetector;
import com.jalrenor.utils.DimensionUtils;

/**
 * Horizontal slider with a round thumb.
 */
public class ValueSlider extends View {

    private final AdvancedGestureDetector gestureDetector;
    private final SliderListener listener;
    private final Paint trackPaint;
    private RectF thumbRect;
    /**
     * thumbPosition is the thumb center in pixels, kept between trackMargin plus half the thumb
     * size and the width minus the same. value stays between minValue and maxValue.
     */
    private int leftTrackColor, rightTrackColor, thumbColor, thumbPosition, thumbSize, trackHeight, trackMargin, value;
    private int minValue, maxValue;
    private float thumbMaxScale, thumbScale;
    private ValueAnimator positionAnimator, scaleAnimator;

    public interface SliderListener {

        /**
         * Notify when the value changes by the user action.
         */
        void onValueChanged(ValueSlider slider, int newValue);

        /**
         * Notifies when user starts sliding the thumb.
         */
        void onSlideStart(ValueSlider slider);

        /**
         * Notifies when user stops sliding the thumb.
         */
        void onSlideEnd(ValueSlider slider);
    }

    /**
     * listener is called without a null check on every touch, so it must not be null.
     */
    public ValueSlider(Context context, final SliderListener listener) {
        super(context);

        this.listener = listener;
        this.gestureDetector = new AdvancedGestureDetector(context, new AdvancedGestureDetector.TapListenerAdapter() {
            @Override
            public boolean onDown(final Point position) {
                // Cancel first, because the cancel callbacks move the thumb back to the value's
                // position and reset the scale to 1, and the lines below then overwrite both.
                cancelAnimations();

                //Notify that sliding has started
                listener.onSlideStart(ValueSlider.this);

                // A tap jumps the thumb to the finger, and the value follows from the clamped
                // position.
                setThumbPosition(position.x);
                updateValueFromPosition();
                setThumbScaleAnimated(thumbMaxScale);

                invalidate();

                return true;
            }

            @Override
            public boolean onUp(Point position) {
                //Animate thumb
                animateThumbToPosition();

                //Notify that sliding has stoped
                listener.onSlideEnd(ValueSlider.this);

                setThumbScaleAnimated(1);

                invalidate();

                return true;
            }
        }, new AdvancedGestureDetector.ScrollListenerAdapter() {
            @Override
            public boolean onScroll(int dx, int dy, Point position) {
                // This uses the absolute finger position rather than dx, so the thumb stays under
                // the finger.
                setThumbPosition(position.x);
                updateValueFromPosition();

                invalidate();

                return true;
            }
        }, null);

        this.trackPaint = new Paint();
        this.trackPaint.setStyle(Paint.Style.FILL);
        this.trackPaint.setAntiAlias(true);
        this.value = this.minValue = 0;
        this.maxValue = 100;
        this.thumbScale = 1;
        this.thumbMaxScale = 1.3f;
        this.leftTrackColor = this.rightTrackColor = this.thumbColor = Color.WHITE;
        this.thumbSize = DimensionUtils.dpToPx(24);
        this.trackHeight = DimensionUtils.dpToPx(2);
        this.trackMargin = DimensionUtils.dpToPx(12);
        this.thumbRect = new RectF();
    }

    /**
     * Check that value is valid.
     */
    private void clampValue() {
        // Assumes minValue <= maxValue, which setMinValue and setMaxValue maintain.
        this.value = Math.max(this.value, this.minValue);
        this.value = Math.min(this.value, this.maxValue);
    }

    private void updateValueFromPosition() {
        final int newValue = getValueByThumbPosition();

        // Fires only on a real change and only from touch. setValue and the range setters never
        // notify.
        if (newValue != this.value) {
            this.value = newValue;

            //Notify value has changed
            this.listener.onValueChanged(this, newValue);
        }
    }

    /**
     * Animate the thumb to the position of the current value.
     */
    private void animateThumbToPosition() {
        // The value was rounded from the finger position, so this snaps the thumb onto that
        // value's exact pixel.
        final int toPosition = getThumbPositionByValue();

        this.positionAnimator = ValueAnimator.ofInt(this.thumbPosition, toPosition);
        this.positionAnimator.setInterpolator(new LinearInterpolator());
        this.positionAnimator.setDuration(100);
        this.positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int position = (Integer) animation.getAnimatedValue();
                setThumbPosition(position);
                invalidate();
            }
        });
        this.positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled move jumps straight to the target, so the thumb is never left
                // between values.
                setThumbPosition(getThumbPositionByValue());
                invalidate();
            }
        });
        this.positionAnimator.start();
    }

    /**
     * Cancel all active animations.
     */
    private void cancelAnimations() {
        if (this.positionAnimator != null) {
            this.positionAnimator.cancel();
            this.positionAnimator = null;
        }

        if (this.scaleAnimator != null) {
            this.scaleAnimator.cancel();
            this.scaleAnimator = null;
        }
    }

    /**
     * Gets the thumb position based on value.
     *
     * @return Thumb position, in pixels.
     */
    private int getThumbPositionByValue() {
        final int thumbHalfSize = Math.round(this.thumbSize * 0.5f);
        // Example: width 300, thumbSize 24 and trackMargin 12 give a track of 300 - 48 = 252 px.
        // With range 0 to 100 that is 2.52 px per value, so value 50 maps to 24 + 126 = 150.
        final int trackWidth = getWidth() - (this.trackMargin + thumbHalfSize) * 2; //Usable track length
        // When maxValue equals minValue this is infinite or NaN. Math.round then yields 0, so the
        // thumb sits at the left end and the value stays at minValue.
        final float pixelsPerValue = trackWidth / (float) (this.maxValue - this.minValue);

        return thumbHalfSize + this.trackMargin + Math.round(pixelsPerValue * (this.value - this.minValue));
    }

    /**
     * Gets the value based on thumb position.
     *
     * @return Slider's value.
     */
    private int getValueByThumbPosition() {
        final int thumbHalfSize = Math.round(this.thumbSize * 0.5f);
        final int trackWidth = getWidth() - (this.trackMargin + thumbHalfSize) * 2; //Usable track length
        final float pixelsPerValue = trackWidth / (float) (this.maxValue - this.minValue);

        // This is the inverse mapping: position 150 in the example above gives round(126 / 2.52) +
        // 0 = 50. While the track width is positive, the clamped position keeps the result within
        // minValue..maxValue.
        return Math.round((this.thumbPosition - thumbHalfSize - this.trackMargin) / pixelsPerValue) + this.minValue;
    }

    /**
     * Sets the thumb's position.
     *
     * @param position In pixels, from left to right.
     */
    private void setThumbPosition(int position) {
        this.thumbPosition = position;

        //Normalize position
        final int halfThumbSize = Math.round(this.thumbSize * 0.5f);
        // The lower bound is applied first, so on a view narrower than twice (trackMargin + half
        // thumb) the upper bound wins.
        this.thumbPosition = Math.max(this.thumbPosition, this.trackMargin + halfThumbSize);
        this.thumbPosition = Math.min(this.thumbPosition, getWidth() - halfThumbSize - this.trackMargin);
    }

    private void setThumbScaleAnimated(float targetScale) {
        // Starts from the current scale, so a reversal midway stays smooth. A cancel sets the
        // scale to 1, not to the target.
        this.scaleAnimator = ValueAnimator.ofFloat(this.thumbScale, targetScale);
        this.scaleAnimator.setInterpolator(new LinearInterpolator());
        this.scaleAnimator.setDuration(100);
        this.scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ValueSlider.this.thumbScale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        this.scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                //Reset scale
                ValueSlider.this.thumbScale = 1;
                invalidate();
            }
        });
        this.scaleAnimator.start();
    }

    /**
     * Set a new slider value.
     *
     * @param newValue            New value, clamped between minValue and maxValue.
     * @param animatePositionMove Whether the thumb is animated to the new position.
     */
    public final void setValue(final int newValue, boolean animatePositionMove) {
        // Cancel first so a running move animation cannot overwrite the new position.
        cancelAnimations();

        this.value = newValue;

        clampValue();

        if (animatePositionMove) {
            animateThumbToPosition();
        } else {
            //Set position directly
            this.thumbPosition = getThumbPositionByValue();
        }

        invalidate();
    }

    /**
     * Gets the left track color for the slider.
     */
    public final int getLeftTrackColor() {
        return this.leftTrackColor;
    }

    /**
     * Gets the maximum slider value.
     */
    public final int getMaxValue() {
        return this.maxValue;
    }

    /**
     * Gets the minimum slider value.
     */
    public final int getMinValue() {
        return this.minValue;
    }

    /**
     * Gets the right track color for the slider.
     */
    public final int getRightTrackColor() {
        return this.rightTrackColor;
    }

    /**
     * Gets the thumb color.
     */
    public final int getThumbColor() {
        return this.thumbColor;
    }

    /**
     * Gets the max scale value for the thumb.
     */
    public final float getThumbMaxScale() {
        return this.thumbMaxScale;
    }

    /**
     * Gets the thumb size.
     */
    public final int getThumbSize() {
        return this.thumbSize;
    }

    /**
     * Gets the track height.
     */
    public final int getTrackHeight() {
        return this.trackHeight;
    }

    /**
     * Gets the track margin.
     */
    public final int getTrackMargin() {
        return this.trackMargin;
    }

    /**
     * Gets the slider's current value.
     */
    public final int getValue() {
        return this.value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth(), height = getHeight();
        // The track is centered vertically and spans the full width, split at the thumb center,
        // while the thumb itself stays inside the margins.
        final int top = Math.round((height - this.trackHeight) * 0.5f);

        //Draw left track
        this.trackPaint.setColor(this.leftTrackColor);
        canvas.drawRect(0, top, this.thumbPosition, this.trackHeight + top, this.trackPaint);

        //Draw right track
        this.trackPaint.setColor(this.rightTrackColor);
        canvas.drawRect(this.thumbPosition, top, width, this.trackHeight + top, this.trackPaint);

        //Draw thumb
        final float scaledSize = this.thumbSize * this.thumbScale;
        // The thumb grows around its center, because half of the scaled size is subtracted on both
        // axes.
        final float thumbLeft = this.thumbPosition - scaledSize * 0.5f;
        final float thumbTop = (height - scaledSize) * 0.5f;

        this.trackPaint.setColor(this.thumbColor);
        this.thumbRect.left = thumbLeft;
        this.thumbRect.top = thumbTop;
        this.thumbRect.right = thumbLeft + scaledSize;
        this.thumbRect.bottom = thumbTop + scaledSize;
        canvas.drawArc(this.thumbRect, 0, 360, false, this.trackPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //Stop active animation, they are based on width
        cancelAnimations();

        super.onSizeChanged(w, h, oldw, oldh);

        // The pixel mapping depends on width, so the thumb is placed again from the value. A value
        // set before layout gets its position here.
        this.thumbPosition = getThumbPositionByValue();

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.dispatchTouchEvent(event);
    }

    /**
     * Sets the left track color.
     */
    public final void setLeftTrackColor(final int color) {
        this.leftTrackColor = color;

        invalidate();
    }

    /**
     * Sets the maximum value for the slider.
     *
     * @param value New value; the minimum value is lowered to it if greater.
     */
    public final void setMaxValue(final int value) {
        cancelAnimations();

        this.maxValue = value;
        // Keeps minValue <= maxValue. The value may be clamped without notifying the listener.
        this.minValue = Math.min(this.minValue, value);

        clampValue();

        this.thumbPosition = getThumbPositionByValue(); //Set directly

        invalidate();
    }

    /**
     * Sets the minimum value for the slider.
     *
     * @param value New value; the maximum value is raised to it if lower.
     */
    public final void setMinValue(final int value) {
        cancelAnimations();

        this.minValue = value;
        this.maxValue = Math.max(this.maxValue, value);

        clampValue();

        this.thumbPosition = getThumbPositionByValue(); //Set directly

        invalidate();
    }

    /**
     * Sets the right track color.
     */
    public final void setRightTrackColor(final int color) {
        this.rightTrackColor = color;

        invalidate();
    }

    /**
     * Sets the thumb color.
     */
    public final void setThumbColor(final int color) {
        this.thumbColor = color;

        invalidate();
    }

    /**
     * Sets the max scale value for the thumb.
     *
     * @param scale Float scale value, at least 1.
     */
    public final void setThumbMaxScale(float scale) {
        this.thumbMaxScale = Math.max(scale, 1);

        invalidate();
    }

    /**
     * Sets the thumb size.
     */
    public final void setThumbSize(final int size) {
        this.thumbSize = size;

        invalidate();
    }

    /**
     * Sets the track height
     */
    public final void setTrackHeight(final int height) {
        this.trackHeight = height;

        invalidate();
    }

    /**
     * Sets the track margin.
     */
    public final void setTrackMargin(final int value) {
        this.trackMargin = value;

        invalidate();
    }
}
