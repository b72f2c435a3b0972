/*
 * Robolectric tests that drive PlayVideoActivity through its list extras or a VIEW intent, then
 * check playback state, on-screen texts, requested orientation and surface sizes.
 * ShadowMediaPlayer gives every source a 10000 ms duration and the video size in videoW and
 * videoH, which a test may change before calling start. start builds the activity and fires
 * surfaceCreated by hand. idle then advances the paused main looper so posted playback and timer
 * work runs. The last test drives ResizeSurfaceView alone with fixed numbers.
 */
package com.brirarix.hdplayer.hdvideoplayer;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirarix.hdplayer.hdvideoplayer.Activities.PlayVideoActivity;
import com.brirarix.hdplayer.hdvideoplayer.VideoPlayer.ResizeSurfaceView;
import com.brirarix.hdplayer.hdvideoplayer.models.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;

/** The player as VideoFragment or "open with" starts it, on a 320x470 screen; videos last 10 s. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Static and read by the create listener when the activity makes its player, so a test sets
     * them before start; setUp resets them because the portrait test overwrites them.
     */
    private static int videoW, videoH;
    private PlayVideoActivity activity;

    @Before
    public void setUp() {
        videoW = 640;
        videoH = 360;
        // Any data source gets a 10000 ms duration and zero preparation delay, so prepare finishes
        // on the first idle; 10000 ms is what shows as "10s".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Writes the shadow's size fields so the player reports videoW x videoH, which decides
            // orientation and surface size.
            ReflectionHelpers.setField(shadow, "videoWidth", videoW);
            ReflectionHelpers.setField(shadow, "videoHeight", videoH);
        });
    }

    /** Opens "Video index" of a list of three. */
    private void startFromList(int index) {
        ArrayList<VideoItem> list = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            list.add(new VideoItem(i, "/sdcard/v" + i + ".mp4", "Video " + i, "v" + i + ".mp4", 0, "video/mp4", "640x360", "10000", 1));
        Bundle extras = new Bundle();
        extras.putInt("video_index", index);
        // The list and index travel inside a Bundle under "video_info", not as direct intent
        // extras.
        extras.putSerializable("video_list", list);
        start(new Intent().putExtra("video_info", extras));
    }

    /** Starts the activity, then creates the surface as the device would. */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((ResizeSurfaceView) view(R.id.player_videoSurface)).getFakeSurfaceHolder();
        // Iterates a copy so a callback that adds or removes callbacks during surfaceCreated
        // cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        idle(0);
    }

    private void idle(long ms) {
        // Moves the looper clock forward by ms and runs every task due by then; idle(0) runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle(0);
    }

    private static String size(View v) {
        // Reads the layout params the activity assigned rather than measured sizes, so no layout
        // pass is needed.
        return v.getLayoutParams().width + "x" + v.getLayoutParams().height;
    }

    @Test
    public void openedFromListPlaysLandscapeAndControlsFollowPlayback() {
        startFromList(1);
        assertTrue(activity.isPlaying());
        assertEquals(View.GONE, view(R.id.progressloading).getVisibility());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("Video 1", text(R.id.player_title));
        assertEquals("10s", text(R.id.player_duration));
        idle(2000);
        assertEquals("02s", text(R.id.player_position));
        idle(2000);
        // By 4 s the controls have hidden themselves.
        assertFalse(view(R.id.player_btn_play).isShown());
        idle(2000);
        // Still "02s" at 6 s: the label keeps its last value while the controls are hidden.
        assertEquals("02s", text(R.id.player_position));
    }

    @Test
    public void openedWithViewIntentPlaysTallVideoInPortrait() {
        // A taller-than-wide video makes the player ask for portrait, where 640x360 gives
        // landscape.
        videoW = 360;
        videoH = 640;
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/clip.mp4"))));
        assertTrue(activity.isPlaying());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void playButtonPausesAndResumes() {
        startFromList(0);
        click(R.id.player_btn_play);
        assertFalse(activity.isPlaying());
        assertEquals("Play", text(R.id.player_btn_play));
        click(R.id.player_btn_play);
        assertTrue(activity.isPlaying());
        assertEquals("Pause", text(R.id.player_btn_play));
    }

    @Test
    public void touchOnSeekBarMiddleSeeksToHalf() {
        startFromList(0);
        SeekBar bar = view(R.id.player_seekbar);
        long now = SystemClock.uptimeMillis();
        // Down and up at half the bar's width; the assertion's 1000 ms delta accepts 4000 to 6000
        // of the 10000 ms video.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1, 0));
        idle(0);
        assertEquals(5000, activity.getCurrentPosition(), 1000);
    }

    @Test
    public void nextWrapsToFirstAndPreviousStopsAtFirst() {
        startFromList(2);
        // From the last of three, next wraps to index 0; previous at 0 stays there, and next then
        // reaches 1.
        click(R.id.player_btn_next);
        assertEquals("Video 0", text(R.id.player_title));
        assertTrue(activity.isPlaying());
        click(R.id.player_btn_previous);
        assertEquals("Video 0", text(R.id.player_title));
        click(R.id.player_btn_next);
        assertEquals("Video 1", text(R.id.player_title));
    }

    @Test
    public void scaleButtonCyclesModesAndResizes() {
        startFromList(0);
        click(R.id.player_btn_scale);
        assertEquals("Crop", text(R.id.player_btn_scale));
        // Crop fills the 470 px height: 640x360 scaled by 470/360 is 835.6x470, truncated to
        // 835x470.
        assertEquals("835x470", size(view(R.id.player_videoSurface)));
        click(R.id.player_btn_scale);
        // Three more clicks pass Stretch and Original back to Fit Screen, which matches the 320 px
        // width at scale 0.5: 320x180.
        click(R.id.player_btn_scale);
        click(R.id.player_btn_scale);
        assertEquals("Fit Screen", text(R.id.player_btn_scale));
        assertEquals("320x180", size(view(R.id.player_videoSurface)));
    }

    @Test
    public void zoomButtonsResizeAndShowPercentage() {
        startFromList(0);
        click(R.id.player_btn_zoom_in);
        assertEquals("110%", text(R.id.player_zoom));
        // Zoom moves in 10 % steps: 320x180 at 110 % is 352x198; two steps out give 90 %, 288x162.
        assertEquals("352x198", size(view(R.id.player_videoSurface)));
        click(R.id.player_btn_zoom_out);
        click(R.id.player_btn_zoom_out);
        assertEquals("90%", text(R.id.player_zoom));
        assertEquals("288x162", size(view(R.id.player_videoSurface)));
    }

    /** Original size at 110 %: rotating keeps it, as the size comes from the video, not the surface. */
    @Test
    public void rotationResizesFromTheVideoSize() {
        startFromList(0);
        // Three clicks from Fit Screen reach Original, the video at its own 640x360.
        for (int i = 0; i < 3; i++) click(R.id.player_btn_scale);
        click(R.id.player_btn_zoom_in);
        idle(100);
        RuntimeEnvironment.setQualifiers("+land");
        // Called directly on the same activity; Original at 110 % stays 704x396, that is 640x360
        // times 1.1.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals("704x396", size(view(R.id.player_videoSurface)));
    }

    @Test
    public void videoThatCannotBeOpenedClosesThePlayer() {
        Uri missing = Uri.fromFile(new File("/sdcard/missing.mp4"));
        // Makes setDataSource throw for this one URI, so opening the video fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), missing), new FileNotFoundException());
        start(new Intent(Intent.ACTION_VIEW, missing));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orientationButtonToggles() {
        startFromList(0);
        click(R.id.player_btn_orientation);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        click(R.id.player_btn_orientation);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void lockDisablesBackAndControlsUntilUnlocked() {
        startFromList(0);
        click(R.id.player_btn_lock);
        assertFalse(view(R.id.player_btn_play).isShown());
        // performClick runs listeners even on hidden views, so these clicks and the back press
        // test that the lock itself blocks play, exit and back.
        click(R.id.player_btn_play);
        click(R.id.player_btn_exit);
        activity.onBackPressed();
        assertTrue(activity.isPlaying());
        assertFalse(activity.isFinishing());
        click(R.id.player_btn_lock);
        assertTrue(view(R.id.player_btn_play).isShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitReleasesAndFinishes() {
        startFromList(0);
        click(R.id.player_btn_exit);
        assertTrue(activity.isFinishing());
        assertFalse(activity.isPlaying());
    }

    @Test
    public void tapOnVideoTogglesControls() {
        startFromList(0);
        click(R.id.video_container);
        assertFalse(view(R.id.player_btn_play).isShown());
        click(R.id.video_container);
        assertTrue(view(R.id.player_btn_play).isShown());
    }

    @Test
    public void completionShowsReplayAndPlayStartsAgain() {
        startFromList(0);
        // 11000 ms passes the 10000 ms end, so completion has fired.
        idle(11000);
        assertTrue(view(R.id.player_btn_play).isShown());
        assertEquals("Replay", text(R.id.player_btn_play));
        click(R.id.player_btn_play);
        assertTrue(activity.isPlaying());
        assertTrue(activity.getCurrentPosition() < 1000);
    }

    /** Screen 1000x1000, video 200x100; zoom in 10 % steps within 50-200 %. */
    @Test
    public void surfaceSizeForEachModeAndZoom() {
        ResizeSurfaceView surface = new ResizeSurfaceView(RuntimeEnvironment.getApplication());
        // size() reads layout params, which a new view lacks; the first setVideoSize replaces this
        // 1x1.
        surface.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        String[] modes = {"Fit Screen", "Crop", "Stretch", "Original"}, sizes = {"1000x500", "2000x1000", "1000x1000", "200x100"};
        for (int i = 0; i < 4; i++) {
            // Fit Screen scales 200x100 by 5 to the 1000 px width, Crop by 10 to fill the height,
            // Stretch takes 1000x1000 and Original keeps 200x100.
            surface.setVideoSize(1000, 1000, 200, 100, modes[i]);
            assertEquals(modes[i], sizes[i], size(surface));
        }
        surface.setVideoSize(1000, 1000, 200, 100, "Original", "in");
        assertEquals("220x110", size(surface));
        // Twenty more steps would reach 310 %, but zoom stops at 200 %; twenty steps out stop at
        // 50 %, giving 100x50.
        for (int i = 0; i < 20; i++) surface.setVideoSize(1000, 1000, 200, 100, "Original", "in");
        assertEquals(200, surface.getZoomPercentage());
        for (int i = 0; i < 20; i++) surface.setVideoSize(1000, 1000, 200, 100, "Original", "out");
        assertEquals("100x50", size(surface));
        // A 0x0 video changes nothing: neither mode nor zoom step applies, so size and zoom stay
        // as they were.
        surface.setVideoSize(1000, 1000, 0, 0, "Stretch", "in");
        assertEquals("100x50", size(surface));
        assertEquals(50, surface.getZoomPercentage());
    }
}
