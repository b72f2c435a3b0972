// Stand-in for the Facebook ads SDK class NativeAdView, not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Renders a native ad as an empty view of the template's height. */
public class NativeAdView {
    /** Template sizes. */
    public enum Type { HEIGHT_120 }

    public static View render(Context context, NativeAd ad, Type type) {
        // The ad is ignored, whereas the SDK fills the view from its content.
        View view = new View(context);
        int height = (int) (120 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
