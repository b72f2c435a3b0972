/*
 * Vertical list view that slows vertical flings by 10% before passing them to RecyclerView;
 * horizontal fling speed is unchanged.
 */
package com.brirarix.hdplayer.hdvideoplayer.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomRecyclerView extends RecyclerView {
    /**
     * Only the one-argument constructor sets this field; with the XML constructors it stays null.
     */
    Context context;
    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public boolean fling(final int velocityX, final int velocityY) {

        // 2000 px/s becomes 1800; the int cast drops any fraction, so 15 becomes 13.
        return super.fling(velocityX, (int) (velocityY * 0.9));
    }
}
