// Stand-in for the Google Mobile Ads client library, which is not served: no ad is ever served.
// Only what com.jalrenor.ads calls, under the names it calls.
package com.google.android.gms.ads;

public class AdRequest
{

    public static class Builder
    {

        public AdRequest build()
        {
            return new AdRequest();
        }

    }

}
