// Stand-in for the Google Mobile Ads client library, which is not served: no ad is ever served.
// Only what com.jalrenor.ads calls, under the names it calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize
{

    public static final AdSize BANNER = new AdSize( 320, 50 );
    public static final AdSize FULL_BANNER = new AdSize( 468, 60 );
    public static final AdSize LEADERBOARD = new AdSize( 728, 90 );

    private final int widthDp;
    private final int heightDp;

    /**
     * Private here, so only these three sizes exist; the real AdSize constructor is public.
     */
    private AdSize( int widthDp, int heightDp )
    {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthInPixels( Context context )
    {
        return Math.round( widthDp * context.getResources().getDisplayMetrics().density );
    }

    public int getHeightInPixels( Context context )
    {
        return Math.round( heightDp * context.getResources().getDisplayMetrics().density );
    }

}
