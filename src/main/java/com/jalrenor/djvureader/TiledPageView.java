/*
 * Stacks the rendered page tiles and a HighlightView in one frame; added last, the highlight layer
 * is drawn over the tiles. The two setters pass their values straight to the matching child.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.graphics.RectF;

import com.jalrenor.pager.BaseFrameLayout;
import com.jalrenor.utils.TiledBitmap;
import com.jalrenor.utils.TiledView;

import java.util.List;

public class TiledPageView extends BaseFrameLayout {

  private final TiledView tileView;

  private final HighlightView highlightView;

  public TiledPageView(Context context) {
    super(context);

    tileView = new TiledView(context);
    addView(tileView);

    highlightView = new HighlightView(context);
    addView(highlightView);
  }

  public final void setHighlightRects(List<RectF> rects) {
    highlightView.setHighlightRects(rects);
  }

  public final void setTiledBitmap(TiledBitmap bitmap) {
    tileView.setTiledBitmap(bitmap);
  }
}
