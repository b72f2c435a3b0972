/*
 * Reads the default display's metrics for width and height. The unit string picks pixels ("pixel")
 * or physical dots per inch ("dpi"), and any other string yields -1. Each call fetches fresh
 * metrics, so the values follow rotation.
 */
package com.brirarix.hdplayer.hdvideoplayer.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {

    public static float getDisplayWidth(Context context, String unit) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        switch (unit) {
            case "pixel":
                // Whole-pixel width comes back as a float, such as 1080.0.
                return displayMetrics.widthPixels;
            case "dpi":
                return displayMetrics.xdpi;
            default:
                return -1;
        }
    }
    public static float getDisplayHeight(Context context, String unit) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        switch (unit) {
            case "pixel":
                return displayMetrics.heightPixels;
            case "dpi":
                return displayMetrics.ydpi;
            default:
                // Any unit other than the two handled returns -1, so callers must pass "pixel" or
                // "dpi" exactly.
                return -1;
        }
    }
}
