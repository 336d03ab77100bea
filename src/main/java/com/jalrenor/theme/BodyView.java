/*
 * A single-line, vertically centred TextView styled from the Theme singleton with body text size
 * in pixels and medium grey text; Theme.init must run first, or both read as 0.
 */
package com.jalrenor.theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class BodyView
    extends TextView
{
    
    public BodyView( Context context )
    {
        super( context );
        setGravity( Gravity.CENTER_VERTICAL );
        setMaxLines( 1 );
        setTextSize( TypedValue.COMPLEX_UNIT_PX, Theme.getInstance()
                                                      .getBodyTextSize() );
        setTextColor( Theme.getInstance()
                           .getMediumTextColor() );
    }
    
}
