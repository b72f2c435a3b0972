// Stand-in for the Facebook ads SDK interface InterstitialAdListener, not the real SDK.
package com.facebook.ads;

/** Hears an interstitial's events. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
