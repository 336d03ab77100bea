// Stand-in for the Google Mobile Ads client library, which is not served: no ad is ever served.
// Only what com.jalrenor.ads calls, under the names it calls.
package com.google.android.gms.ads;

/**
 * Fewer callbacks than the real listener, which also has onAdOpened.
 */
public class AdListener
{

    public void onAdFailedToLoad( int errorCode )
    {
    }

    public void onAdLoaded()
    {
    }

    public void onAdClosed()
    {
    }

}
