// Stand-in for the Facebook ads SDK interface AdListener, not the real SDK.
package com.facebook.ads;

/** Hears an ad's events. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
