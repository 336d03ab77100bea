/*
 * Checks ImageScaler.computeScale for each ScaleMode on wide and tall pages in fixed target sizes.
 */
package com.jalrenor.utils;

import static org.junit.Assert.assertEquals;

import com.jalrenor.utils.ImageScaler.ScaleMode;

import org.junit.Test;

public class ImageScalerTest {
    @Test
    public void eachModeScalesToItsSide() {
        // A wide page (400x200) in a square target, and a tall one (200x400).
        assertEquals(0.25f, ImageScaler.computeScale(400, 200, 100, 100, ScaleMode.Fit), 1e-6);
        assertEquals(0.5f, ImageScaler.computeScale(400, 200, 100, 100, ScaleMode.Fill), 1e-6);
        assertEquals(0.25f, ImageScaler.computeScale(200, 400, 100, 100, ScaleMode.Fit), 1e-6);
        assertEquals(0.5f, ImageScaler.computeScale(200, 400, 100, 100, ScaleMode.Fill), 1e-6);
        // Width uses only the width ratio, 100/400 = 0.25; Height only the height ratio, 300/200 =
        // 1.5.
        assertEquals(0.25f, ImageScaler.computeScale(400, 200, 100, 300, ScaleMode.Width), 1e-6);
        assertEquals(1.5f, ImageScaler.computeScale(400, 200, 100, 300, ScaleMode.Height), 1e-6);
    }
}
