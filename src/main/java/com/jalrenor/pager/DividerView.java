/*
 * Draws one-pixel light grey divider lines along a view's top and bottom edges. Each edge is
 * styled on its own as absent, inset from the left, or full width. The styles and the inset are
 * fixed at construction, and the view fills whatever size its parent offers.
 */
package com.jalrenor.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.jalrenor.theme.Theme;

public class DividerView extends View {

	private final DividerStyle topStyle;
	private final DividerStyle bottomStyle;
	private final int partialInset;
	private final Paint dividerPaint;

	public DividerView(final Context context, final DividerStyle topStyle, final DividerStyle bottomStyle) {
		super(context);
		this.topStyle = topStyle;
		this.bottomStyle = bottomStyle;
		// Partial lines start this many pixels from the left edge, read once from the theme
		// padding.
		partialInset = Theme.getInstance().getPadding();
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		// None has no case here, so that edge draws nothing. With width 300 and inset 16, a
		// Partial top line covers x 16 to 300 and y 0 to 1.
		switch(topStyle) {
			case Partial:
				canvas.drawRect(partialInset, 0, viewWidth, 1, dividerPaint);
				break;
			case Full:
				canvas.drawRect(0, 0, viewWidth, 1, dividerPaint);
				break;
		}
		switch(bottomStyle) {
			case Partial:
				canvas.drawRect(partialInset, viewHeight - 1, viewWidth, viewHeight, dividerPaint);
				break;
			case Full:
				canvas.drawRect(0, viewHeight - 1, viewWidth, viewHeight, dividerPaint);
				break;
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Takes the size each spec carries whatever its mode, so the divider never asks for space
		// of its own.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	public enum DividerStyle {
		None,
		Partial,
		Full
	}
}
