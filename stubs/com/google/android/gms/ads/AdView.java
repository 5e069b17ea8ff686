// Stand-in for the Google Mobile Ads SDK, which no served registry has: shows no ad and fetches nothing.
// The banner is an empty frame of the ad size; a load always succeeds with nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize size) {
        adSize = size;
        setMinimumHeight((int) (size.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            // Called at once with no ad; the SDK loads asynchronously.
            adListener.onAdLoaded();
        }
    }

    public void resume() {}

    public void pause() {}

    public void destroy() {}
}
