/*
 * A check box whose button is tinted with the theme's primary color, read once in the constructor.
 * The checked entry comes first because ColorStateList uses the first state set that matches, and
 * the empty set then matches every other state. Both entries hold the same color, so the tint does
 * not change when the box is checked.
 */
package com.jalrenor.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;

public class ThemedSwitch
    extends AppCompatCheckBox
{

    public ThemedSwitch( Context context )
    {
        super( context );
        Theme theme = Theme.getInstance();
        int[][] states = new int[][]
        {
            new int[] { android.R.attr.state_checked },
            new int[] { }
        };
        int[] colors = new int[]
        {
            theme.getPrimaryColor(),
            theme.getPrimaryColor()
        };
        ColorStateList stateList = new ColorStateList( states, colors );
        CompoundButtonCompat.setButtonTintList( this, stateList  );
    }

}
