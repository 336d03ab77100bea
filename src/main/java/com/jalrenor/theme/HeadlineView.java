/*
 * A single-line, vertically centred TextView styled from the Theme singleton with title text size
 * and title color; sizes are in pixels, and Theme.init must run first, or both read as 0.
 */
package com.jalrenor.theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class HeadlineView
    extends TextView
{
    
    public HeadlineView( Context context )
    {
        super( context );
        setGravity( Gravity.CENTER_VERTICAL );
        setMaxLines( 1 );
        setTextSize( TypedValue.COMPLEX_UNIT_PX, Theme.getInstance()
                                                      .getTitleTextSize() );
        setTextColor( Theme.getInstance()
                           .getTitleColor() );
    }
    
}
