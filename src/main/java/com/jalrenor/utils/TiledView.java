/*
 * View that draws a TiledBitmap stretched to its own size. Each tile is drawn after scaling by
 * view size over logical size and translating by the tile's offset. A 200x100 image in a 400x400
 * view gives sx 2 and sy 4, so a tile at (100,0) lands at x 200.
 */
package com.jalrenor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class TiledView extends View {
    private TiledBitmap tiledBitmap;
    private Paint paint = new Paint();
    private Rect bounds;

    public TiledView(Context context) {
        super(context);
        paint.setAntiAlias(false);
        paint.setDither(false);
        // Filtering, dithering and anti-aliasing are off, so scaled tiles show hard pixel edges
        // instead of smoothed ones.
        paint.setFilterBitmap(false);
        bounds = new Rect();
    }

    public final TiledBitmap getTiledBitmap() {
        return tiledBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tiledBitmap == null) {
            super.onDraw(canvas);
        } else {
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float sx = viewWidth / tiledBitmap.width;
            float sy = viewHeight / tiledBitmap.height;
            for (TiledBitmap.Tile tile : tiledBitmap.tiles) {
                canvas.save();
                canvas.scale(sx, sy);
                // Translating after scaling puts the offset in image units, which the scale then
                // maps to view pixels.
                canvas.translate(tile.x, tile.y);
                canvas.drawBitmap(tile.bitmap, 0, 0, paint);
                canvas.restore();
            }
        }
    }

    public final void setTiledBitmap(TiledBitmap tiledBitmap) {
        this.tiledBitmap = tiledBitmap;
        // invalidate schedules onDraw with the new tiles.
        invalidate();
    }
}
