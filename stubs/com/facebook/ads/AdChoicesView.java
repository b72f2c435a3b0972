// Stand-in for the Facebook ads SDK class AdChoicesView, not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty AdChoices mark. */
public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
