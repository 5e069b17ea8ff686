// Stand-in for the Google Mobile Ads SDK, which no served registry has: shows no ad and fetches nothing.
package com.google.android.gms.ads;

public final class LoadAdError {
    private LoadAdError() {}
}
