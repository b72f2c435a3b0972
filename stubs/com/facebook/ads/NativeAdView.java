// Stand-in for the Facebook ads SDK class NativeAdView, not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Renders a native ad as an empty view. */
public class NativeAdView {
    /** Template sizes. */
    public enum Type { HEIGHT_120 }

    public static View render(Context context, NativeAd ad, Type type) {
        return new View(context);
    }
}
