/*
 * Works out its own width and height from the screen size, video size, scale mode and a zoom
 * percentage, and applies them through its layout params; the parent layout then sizes it. The
 * zoom lives in the view, so each "in" or "out" call builds on the ones before.
 */
package com.brirarix.hdplayer.hdvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * SurfaceView that sizes itself through its layout params for a scale mode ("Fit Screen",
 * "Crop", "Stretch", "Original"), multiplied by a zoom percentage.
 */
public class ResizeSurfaceView extends SurfaceView {
    /** A zoom step is 10 points, within 50 % to 200 %. */
    private static final int ZOOM_STEP = 10, ZOOM_MIN = 50, ZOOM_MAX = 200;
    /**
     * 100 means unzoomed; the clamps below keep it within 50 to 200.
     */
    private int zoomPercentage = 100;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getZoomPercentage() {
        return zoomPercentage;
    }

    public void setVideoSize(float screenW, float screenH, int videoW, int videoH, String scaleMode) {
        setVideoSize(screenW, screenH, videoW, videoH, scaleMode, null);
    }

    /**
     * zoom "in" or "out" moves the zoom one step first. "Fit Screen" (and any unknown mode) fits
     * inside the screen and "Crop" covers it, keeping the aspect ratio; "Stretch" fills it and
     * "Original" keeps the video's size. A zero video size changes nothing.
     */
    public void setVideoSize(float screenW, float screenH, int videoW, int videoH, String scaleMode, String zoom) {
        // Returning here also skips any zoom step, so zoomPercentage is left unchanged.
        if (videoW == 0 || videoH == 0) return;
        if ("in".equals(zoom)) zoomPercentage = Math.min(ZOOM_MAX, zoomPercentage + ZOOM_STEP);
        if ("out".equals(zoom)) zoomPercentage = Math.max(ZOOM_MIN, zoomPercentage - ZOOM_STEP);
        // Example: screen 1080x1920, video 640x360: min(1.6875, 5.33) = 1.6875 gives 1080x607.
        // "Crop" takes 5.33 instead and gives 3413x1920.
        float scale = Math.min(screenW / videoW, screenH / videoH);
        if ("Crop".equals(scaleMode)) scale = Math.max(screenW / videoW, screenH / videoH);
        if ("Original".equals(scaleMode)) scale = 1;
        boolean stretch = "Stretch".equals(scaleMode);
        // The view must already have layout params, that is, be placed in a layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        // The zoom applies after the scale, and the int cast truncates. Example: a fit width of
        // 1080 at zoom 110 gives 1188.
        params.width = (int) ((stretch ? screenW : videoW * scale) * zoomPercentage / 100);
        params.height = (int) ((stretch ? screenH : videoH * scale) * zoomPercentage / 100);
        setLayoutParams(params);
    }
}
