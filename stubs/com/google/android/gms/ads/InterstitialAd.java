// Stand-in for the Google ads SDK class InterstitialAd, not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that loads at once and shows nothing. */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void loadAd(AdRequest request) {
        // Loaded at once, whereas the SDK loads asynchronously.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing; the ad is used up. */
    public void show() {
        loaded = false;
    }
}
