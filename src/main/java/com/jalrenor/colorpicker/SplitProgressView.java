/*
 * Fills the view with two flat colours split by a vertical edge at the fraction progress of the
 * width: colorLeft to the left of it, colorRight to the right.
 */
package com.jalrenor.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class SplitProgressView extends View {

    private final int colorLeft;
    private final int colorRight;
    private float progress;
    private final Paint paint;

    public SplitProgressView(Context context, int colorLeft, int colorRight) {
        super(context);

        this.colorLeft = colorLeft;
        this.colorRight = colorRight;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Example: width 200 and progress 0.25 put the edge at 50. Progress starts at 0, so the
        // view shows only colorRight until setProgress is called.
        int center = Math.round(width * progress);
        // Draw filled
        paint.setColor(colorLeft);
        canvas.drawRect(0, 0, center, height, paint);
        paint.setColor(colorRight);
        canvas.drawRect(center, 0, width, height, paint);
    }

    /**
     * Stores the fraction and only requests a redraw; the edge moves when onDraw next runs.
     */
    public final void setProgress(float progress) {
        this.progress = progress;
        this.invalidate();
    }

}
