// Stand-in for the Facebook ads SDK class NativeAd, not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import java.util.List;

/** A native ad that loads at once with empty texts and no icon. */
public class NativeAd implements Ad {
    /** What to cache before the ad counts as loaded. */
    public enum MediaCacheFlag { ALL }

    /** An ad image (never given). */
    public static class Image { }

    private AdListener listener;

    public NativeAd(Context context, String placementId) { }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads at once: the listener hears onAdLoaded before this returns. */
    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }

    public void unregisterView() { }

    /** The listener hears nothing more. */
    public void destroy() {
        listener = null;
    }

    /**
     * Does nothing, unlike the SDK, which makes these views open the ad and logs impressions, so
     * onAdClicked and onLoggingImpression never fire here.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) { }

    public String getAdTitle() { return ""; }
    public String getAdSocialContext() { return ""; }
    public String getAdBody() { return ""; }
    public String getAdCallToAction() { return ""; }

    public Image getAdIcon() { return null; }

    /** Does nothing (there are no images). */
    public static void downloadAndDisplayImage(Image image, ImageView view) { }
}
