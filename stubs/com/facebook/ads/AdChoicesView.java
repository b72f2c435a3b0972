// Stand-in for the Facebook ads SDK class AdChoicesView, not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** An empty AdChoices mark, 16 dp square. */
public class AdChoicesView extends View {
    /**
     * Ignores ad and expandable and draws nothing, unlike the SDK view, which shows the AdChoices
     * icon.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }
}
