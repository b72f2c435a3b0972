// Stand-in for the Facebook ads SDK class MediaView, not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty ad media area; inflates from XML. */
public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad, unlike the SDK, which shows its media here.
     */
    public void setNativeAd(NativeAd ad) { }
}
