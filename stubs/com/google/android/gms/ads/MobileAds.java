// Stand-in for the Google Mobile Ads client library, which is not served: no ad is ever served.
// Only what com.jalrenor.ads calls, under the names it calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{

    /**
     * Empty here; the real call starts the Mobile Ads SDK.
     */
    public static void initialize( Context context, String appId )
    {
    }

}
