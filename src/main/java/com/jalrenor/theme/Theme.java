/*
 * Holds the app's shared colors and pixel dimensions in a lazily created singleton that the themed
 * views read in their constructors. init fills every field from two caller colors and values
 * converted by DimensionUtils. Until init runs, every getter returns 0, except getBackgroundColor,
 * which returns a constant.
 */
package com.jalrenor.theme;

import android.graphics.Color;

import com.jalrenor.utils.DimensionUtils;

public class Theme
{

    private static Theme instance;
    private static final int mediumGreyColor = Color.argb( 255, 120, 120, 120 );
    private static final int lightGreyColor = Color.argb( 255, 160, 160, 160 );
    private int primaryColor;
    private int secondaryColor;
    private int titleColor;
    private int disabledColor;
    private int padding;
    private int headerHeight;
    private int rowHeight;
    private int titleTextSize;
    private int bodyTextSize;
    private int captionTextSize;
    private int mediumTextColor;
    private int lightTextColor;
    private int primaryFadedColor;

    private Theme()
    {
    }

    public static Theme getInstance()
    {
        if ( instance == null )
        {
            instance = new Theme();
        }
        return instance;
    }

    // Replaces the alpha channel of the color with 0x80
    public int toHalfTransparent( int color )
    {
        // Example: 0xFF336699 becomes 0x80336699; the input alpha is discarded rather than scaled.
        return ( color & 0xFFFFFF ) | 0x80000000;
    }

    public void init( int primaryColor, int secondaryColor )
    {
        // Must run before any themed view is built, because those views read sizes and colors only
        // in their constructors.
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        titleColor = Color.WHITE;
        disabledColor = Color.argb( 0x80, 255, 255, 255 );
        padding = DimensionUtils.dpToPx( 10.0f );
        headerHeight = DimensionUtils.dpToPx( 50.0f );
        rowHeight = DimensionUtils.dpToPx( 70.0f );
        titleTextSize = DimensionUtils.spToPx( 18.0f );
        bodyTextSize = DimensionUtils.spToPx( 14.0f );
        captionTextSize = DimensionUtils.spToPx( 12.0f );
        mediumTextColor = mediumGreyColor;
        lightTextColor = lightGreyColor;
        int red = Color.red( this.primaryColor );
        int green = Color.green( this.primaryColor );
        int blue = Color.blue( this.primaryColor );
        // Halves the primary color's alpha with rounding and keeps its RGB: an alpha of 255
        // becomes 128, and 0x80 becomes 64.
        primaryFadedColor = Color.argb( Math.round( Color.alpha( this.primaryColor ) * 0.5f ), red, green, blue );
    }

    public int getTitleTextSize()
    { return titleTextSize; }

    public int getBodyTextSize()
    { return bodyTextSize; }

    public int getCaptionTextSize()
    { return captionTextSize; }

    public int getMediumTextColor()
    { return mediumTextColor; }

    public int getLightTextColor()
    { return lightTextColor; }

    public int getPrimaryColor()
    {
        return primaryColor;
    }

    public int getSecondaryColor()
    {
        return secondaryColor;
    }

    public int getTitleColor()
    { return titleColor; }

    public int getDisabledColor()
    { return disabledColor; }

    public int getBackgroundColor()
    { return 0xFFF5F5F5; }

    public int getPrimaryFadedColor()
    {
        return primaryFadedColor;
    }

    public int getPadding()
    { return padding; }

    public int getHeaderHeight()
    { return headerHeight; }

    public int getRowHeight()
    { return rowHeight; }
}
