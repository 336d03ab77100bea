/*
 * Describes one logical width x height image split into bitmaps, each placed at an x, y offset in
 * that image's coordinates. Fields are public and final; the tile array is stored as given.
 */
package com.jalrenor.utils;

import android.graphics.Bitmap;

public class TiledBitmap {
    public final Tile[] tiles;
    public final int width;
    public final int height;

    public TiledBitmap(Tile[] tiles, int width, int height) {
        this.tiles = tiles;
        this.width = width;
        this.height = height;
    }

    public static class Tile {
        public final Bitmap bitmap;
        public final int x;
        public final int y;

        public Tile(Bitmap bitmap, int x, int y) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }
    }
}
