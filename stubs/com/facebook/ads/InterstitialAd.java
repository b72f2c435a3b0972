// Stand-in for the Facebook ads SDK class InterstitialAd, not the real SDK.
package com.facebook.ads;

import android.content.Context;

/** An interstitial that loads at once and shows nothing. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) { }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads at once: the listener hears onAdLoaded before this returns. */
    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows nothing; the ad is used up. */
    public boolean show() {
        // Unlike the SDK, the listener never hears onInterstitialDisplayed or
        // onInterstitialDismissed.
        loaded = false;
        return true;
    }
}
