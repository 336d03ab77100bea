/*
 * Paints highlight rectangles over a page in the theme's primary colour at alpha 127 (about half
 * opacity). Rectangles are fractions of the view size, so they follow any resize. E.g. (0.1, 0.2,
 * 0.5, 0.3) on a 1000×2000 view fills (100, 400, 500, 600).
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.jalrenor.theme.Theme;

import java.util.List;

public class HighlightView extends View {

  private final Paint paint;

  List<RectF> highlightRects;

  public HighlightView(Context context) {
    super(context);

    int color = Theme.getInstance().getPrimaryColor();
    color = Color.argb(127, Color.red(color), Color.green(color), Color.blue(color));

    paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // A null list draws nothing, which is how highlights are cleared.
    if (highlightRects != null) {
      float scaleX = this.getWidth();
      float scaleY = this.getHeight();
      for (RectF hr : highlightRects) {
        canvas.drawRect(hr.left * scaleX, hr.top * scaleY,
          hr.right * scaleX, hr.bottom * scaleY,
          paint);
      }
    }
  }

  public final void setHighlightRects(List<RectF> rects) {
    highlightRects = rects;
    invalidate();
  }
}
