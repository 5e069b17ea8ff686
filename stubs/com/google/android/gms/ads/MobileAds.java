// Stand-in for the Google Mobile Ads SDK, which no served registry has: shows no ad and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    /**
     * Does nothing, unlike the SDK, which starts initializing.
     */
    public static void initialize(Context context) {}

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {}
}
