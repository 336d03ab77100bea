/*
 * Returns the factor that maps an image onto a target box. For a 200x100 image in 100x100, Fit
 * limits by the wider ratio and gives 0.5 (100x50 inside). Fill gives 1.0 (200x100 covering).
 * Width and Height match just one side.
 */
package com.jalrenor.utils;

public class ImageScaler {
    public static float computeScale(int imageWidth, int imageHeight, int targetWidth, int targetHeight, ScaleMode mode) {
        float w1 = imageWidth;
        float h1 = imageHeight;
        float w2 = targetWidth;
        float h2 = targetHeight;
        float scale;

        switch (mode) {
            case Fit: {
                float r1 = w1 / h1;
                float r2 = w2 / h2;
                if (r1 > r2) {
                    scale = w2 / w1;
                } else {
                    scale = h2 / h1;
                }
                break;
            }
            case Fill: {
                float r1 = w1 / h1;
                float r2 = w2 / h2;
                if (r1 < r2) {
                    scale = w2 / w1;
                } else {
                    scale = h2 / h1;
                }
                break;
            }
            case Width: {
                scale = w2 / w1;
                break;
            }
            case Height: {
                scale = h2 / h1;
                break;
            }
            default:
                scale = 0;
        }
        return scale;
    }

    public enum ScaleMode {Fit, Fill, Width, Height}
}
