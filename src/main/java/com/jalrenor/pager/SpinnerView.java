/*
 * Draws a loading arc that animates without end: its start angle turns steadily while its length
 * grows and shrinks in cycles. Each frame derives the whole arc from the wall-clock time elapsed
 * since construction. onDraw requests the next frame itself.
 */
package com.jalrenor.pager;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class SpinnerView extends View {

	private final Paint arcPaint;
	private final TimeInterpolator interpolator;
	private final RectF arcRect;
	private final long startTime;

	public SpinnerView(final Context context) {
		super(context);
		arcPaint = new Paint();
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.SQUARE);
		arcPaint.setAntiAlias(true);
		interpolator = new AccelerateInterpolator();
		startTime = System.currentTimeMillis();
		arcRect = new RectF();
	}

	public final void setColor(final int color) {
		arcPaint.setColor(color);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		final float currentTime = System.currentTimeMillis() - startTime;

		final float standardDegreesPerSecond = 200;
		final float expandDegreesPerSecond = 300;

		// length of one full expand/collapse cycle
		final float millis = 1966.6666f;
		final float sweepStep = 5.f;

		// Turns 200 degrees per elapsed second, so after 1000 ms the base sits at 200 degrees.
		final float baseAngle = standardDegreesPerSecond * 0.001f * currentTime;
		// Each completed cycle advances the start by a further 295 degrees.
		final float expansionAngle = (float)Math.floor(currentTime / millis) * (expandDegreesPerSecond - sweepStep);
		// Runs from -1 at the start of a cycle, through 0 at its midpoint, toward 1 at its end. At
		// time 0 the sweep is -(5 + 295 × 1) = -300, drawn back from a start of 5 degrees. It
		// shrinks to 5 degrees at mid-cycle and then grows forward again.
		final float interpolated = (currentTime % millis - millis / 2) / (millis / 2);
		final float direction = interpolated < 0 ? -1.f : 1.f;
		final float sweepAngle = direction * (sweepStep + (expandDegreesPerSecond - sweepStep) * interpolator
				.getInterpolation(Math.abs(interpolated)));

		final float startAngle = baseAngle + expansionAngle + (direction < 0 ? sweepStep : 0);

		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		final int diameter = Math.min(viewWidth, viewHeight);
		final int strokeWidth = Math.round(diameter * 0.1f);
		// The stroke is centered on the oval path, so shrinking the oval by the stroke plus 2
		// keeps it inside the view. A 40 by 40 view gives stroke 4, oval 34 and left 3, so the
		// stroke spans pixels 1 to 39.
		final int ovalDiameter = diameter - strokeWidth - 2;
		final int left = Math.round((viewWidth - ovalDiameter) * 0.5f);
		final int top = Math.round((viewHeight - ovalDiameter) * 0.5f);

		arcPaint.setStrokeWidth(strokeWidth);
		arcRect.left = left;
		arcRect.top = top;
		arcRect.right = left + ovalDiameter;
		arcRect.bottom = top + ovalDiameter;
		canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);

		// Invalidating on every draw keeps the animation running without a timer.
		invalidate();
	}
}
