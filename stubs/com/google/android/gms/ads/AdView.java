// Stand-in for the Google ads SDK class AdView, not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner that shows nothing; inflates from XML. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests nothing, unlike the SDK, which fetches a banner.
     */
    public void loadAd(AdRequest request) { }

    public void pause() { }

    public void resume() { }

    public void destroy() { }
}
