// Stand-in for the Google Mobile Ads client library, which is not served: no ad is ever served.
// Only what com.jalrenor.ads calls, under the names it calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd( Context context )
    {
    }

    public void setAdUnitId( String adUnitId )
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener( AdListener adListener )
    {
        this.adListener = adListener;
    }

    /** No ad is served: the listener set by then hears of the failure on the main thread. */
    public void loadAd( AdRequest request )
    {
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {

            @Override
            public void run()
            {
                if ( adListener != null )
                    adListener.onAdFailedToLoad( 3 );
            }

        } );
    }

    /** Never loaded. */
    public boolean isLoaded()
    {
        return false;
    }

    /** There is nothing to show. */
    public void show()
    {
    }

}
