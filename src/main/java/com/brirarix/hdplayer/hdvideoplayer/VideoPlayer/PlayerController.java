/*
 * Inflates an overlay of playback controls into the given container and routes button and seek-bar
 * events to a PlayerControlListener, which owns the real player state. It is built through
 * PlayerControllerBuilder: the setters record options, and setVideoContainer creates the
 * controller last. Visibility is driven by timers. showControls starts a refresh loop, once a
 * second, on a main-thread Handler and schedules a hide after three seconds; every handled click
 * starts both again. A lock flag hides everything except the lock button and ignores other clicks.
 */
package com.brirarix.hdplayer.hdvideoplayer.VideoPlayer;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirarix.hdplayer.hdvideoplayer.R;
import com.brirarix.hdplayer.hdvideoplayer.Utils.TextFormatter;

/**
 * Controls laid over the video (player_controller.xml); every action goes to the listener.
 */
public class PlayerController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** The scale button cycles these; the first is the activity's starting mode. */
    private static final String[] SCALE_MODES = {"Fit Screen", "Crop", "Stretch", "Original"};
    /**
     * Both in milliseconds.
     */
    private static final int HIDE_DELAY_MS = 3000, UPDATE_INTERVAL_MS = 1000;

    private final PlayerControlListener listener;
    private final SurfaceView surfaceView;
    private final boolean fullScreen;
    private final View root, controls;
    private final TextView title, zoomText, position, duration;
    private final Button playButton, scaleButton, lockButton;
    private final SeekBar seekBar;
    /**
     * new Handler() binds to the creating thread's Looper, so the controller must be built on the
     * UI thread, where the views are touched.
     */
    private final Handler handler = new Handler();
    /**
     * Kept in fields so that removeCallbacks cancels exactly these posts; a new lambda each time
     * would never match.
     */
    private final Runnable updater = this::updateProgress, hider = this::hideControls;
    /**
     * Index into SCALE_MODES; 0 matches the text the constructor puts on the button.
     */
    private int scaleIndex;
    private boolean locked;

    /**
     * Times are in milliseconds, as formatDuration reads them; getBufferPercentage is used as 0 to
     * 100.
     */
    public interface PlayerControlListener {
        void seekTo(int pos);
        void setScaleMode(String scaleMode);
        void updateZoomText(String zoom);
        int getBufferPercentage();
        int getCurrentPosition();
        int getDuration();
        boolean isPlaying();
        boolean isCompleted();
        void pausePlayback();
        void startPlayback();
        void toggleOrientation();
        void exitPlayer();
        void playNext();
        void playPrevious();
    }

    public static class PlayerControllerBuilder {
        private final Context context;
        private final PlayerControlListener listener;
        private String title;
        private SurfaceView surfaceView;
        /**
         * Left false unless set, which hides the progress area and the orientation button.
         */
        private boolean progressEnabled, orientationEnabled, fullScreen;

        public PlayerControllerBuilder(Context context, PlayerControlListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public PlayerControllerBuilder setVideoTitle(String title) {
            this.title = title;
            return this;
        }

        /** The screen stays on while the video plays. */
        public PlayerControllerBuilder setSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public PlayerControllerBuilder setProgressEnabled(boolean enabled) {
            this.progressEnabled = enabled;
            return this;
        }

        public PlayerControllerBuilder setOrientationEnabled(boolean enabled) {
            this.orientationEnabled = enabled;
            return this;
        }

        /** Hiding the controls also hides the status and navigation bars. */
        public PlayerControllerBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        /**
         * The terminal builder call: the controller is built and attached here, so every option
         * must be set before it.
         */
        public PlayerController setVideoContainer(FrameLayout container) {
            return new PlayerController(this, container);
        }
    }

    private PlayerController(PlayerControllerBuilder builder, FrameLayout container) {
        listener = builder.listener;
        surfaceView = builder.surfaceView;
        fullScreen = builder.fullScreen;
        // Inflating with attachToRoot false returns the inflated view itself (with true it would
        // return the container), and that view is then added by hand.
        root = LayoutInflater.from(builder.context).inflate(R.layout.player_controller, container, false);
        container.addView(root);
        controls = root.findViewById(R.id.player_controls);
        title = root.findViewById(R.id.player_title);
        zoomText = root.findViewById(R.id.player_zoom);
        position = root.findViewById(R.id.player_position);
        duration = root.findViewById(R.id.player_duration);
        playButton = root.findViewById(R.id.player_btn_play);
        scaleButton = root.findViewById(R.id.player_btn_scale);
        lockButton = root.findViewById(R.id.player_btn_lock);
        seekBar = root.findViewById(R.id.player_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // All nine buttons, the lock button included, go to onClick, which tells them apart by id.
        for (int id : new int[]{R.id.player_btn_play, R.id.player_btn_previous, R.id.player_btn_next,
                R.id.player_btn_scale, R.id.player_btn_zoom_in, R.id.player_btn_zoom_out,
                R.id.player_btn_orientation, R.id.player_btn_lock, R.id.player_btn_exit})
            root.findViewById(id).setOnClickListener(this);
        scaleButton.setText(SCALE_MODES[0]);
        // GONE also removes the view from the layout, so the other controls close up around it.
        root.findViewById(R.id.player_progress).setVisibility(builder.progressEnabled ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.player_btn_orientation).setVisibility(builder.orientationEnabled ? View.VISIBLE : View.GONE);
        setVideoTitle(builder.title);
    }

    public void setVideoTitle(String videoTitle) {
        title.setText(videoTitle);
    }

    public void setZoomText(String text) {
        zoomText.setText(text);
    }

    /** While locked only the lock button shows and works, and back does nothing. */
    public boolean isLocked() {
        return locked;
    }

    /** Shows the controls for HIDE_DELAY_MS. */
    public void showControls() {
        // Removing any pending posts first keeps repeated calls from running two refresh loops or
        // hiding the controls early.
        root.setVisibility(View.VISIBLE);
        handler.removeCallbacks(updater);
        handler.removeCallbacks(hider);
        updateProgress();
        // Example: a click at t restarts the countdown, so the controls hide at t + 3000 ms, three
        // seconds after the last interaction.
        handler.postDelayed(hider, HIDE_DELAY_MS);
    }

    public void toggleControls() {
        // Judged by the root view, which only showControls and hideControls change.
        if (root.getVisibility() == View.VISIBLE) hideControls();
        else showControls();
    }

    /** The listener now reports completion, so the play button reads "Replay". */
    public void onPlaybackCompleted() {
        showControls();
    }

    private void hideControls() {
        // Removing updater stops the refresh loop, so the listener is not polled while the
        // controls are hidden and keepScreenOn keeps its last value.
        root.setVisibility(View.GONE);
        handler.removeCallbacks(updater);
        handler.removeCallbacks(hider);
        // The flags go on the window's root view, only in full-screen mode; showControls does not
        // clear them.
        if (fullScreen)
            root.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /** Refreshes the seek bar, times and play label, and again after UPDATE_INTERVAL_MS. */
    private void updateProgress() {
        int pos = listener.getCurrentPosition(), dur = listener.getDuration();
        seekBar.setMax(dur);
        seekBar.setProgress(pos);
        // Example: dur 120000 and 50 % buffered give 60000. dur times 100 stays within int up to
        // 21474836 ms.
        seekBar.setSecondaryProgress(dur * listener.getBufferPercentage() / 100);
        position.setText(TextFormatter.formatDuration(String.valueOf(pos)));
        duration.setText(TextFormatter.formatDuration(String.valueOf(dur)));
        // Completion wins over the playing state, so a finished video shows Replay even before any
        // pause.
        playButton.setText(listener.isCompleted() ? R.string.player_replay
                : listener.isPlaying() ? R.string.player_pause : R.string.player_play);
        // Updated each second while the controls are shown, so the screen stays on only while the
        // listener reports playing.
        if (surfaceView != null) surfaceView.setKeepScreenOn(listener.isPlaying());
        // Posts itself again, so it runs every second until hideControls or showControls removes
        // it.
        handler.postDelayed(updater, UPDATE_INTERVAL_MS);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.player_btn_lock) {
            locked = !locked;
            // Hides the controls group; the lock button stays visible, as isLocked describes, so
            // it can unlock.
            controls.setVisibility(locked ? View.GONE : View.VISIBLE);
            lockButton.setText(locked ? R.string.player_unlock : R.string.player_lock);
        } else if (locked) {
            // Returns before showControls, so a locked tap neither acts nor extends the timer; the
            // lock button's own branch falls through and does reach showControls.
            return;
        } else if (id == R.id.player_btn_play) {
            if (listener.isPlaying()) listener.pausePlayback();
            else listener.startPlayback();
        } else if (id == R.id.player_btn_previous) {
            listener.playPrevious();
        } else if (id == R.id.player_btn_next) {
            listener.playNext();
        } else if (id == R.id.player_btn_scale) {
            // Example: from index 3 ("Original"), (3 + 1) % 4 = 0, back to "Fit Screen".
            scaleIndex = (scaleIndex + 1) % SCALE_MODES.length;
            scaleButton.setText(SCALE_MODES[scaleIndex]);
            listener.setScaleMode(SCALE_MODES[scaleIndex]);
        } else if (id == R.id.player_btn_zoom_in) {
            // "in" and "out" are the zoom values ResizeSurfaceView.setVideoSize acts on.
            listener.updateZoomText("in");
        } else if (id == R.id.player_btn_zoom_out) {
            listener.updateZoomText("out");
        } else if (id == R.id.player_btn_orientation) {
            listener.toggleOrientation();
        } else if (id == R.id.player_btn_exit) {
            listener.exitPlayer();
            // Returns so no refresh or hide is posted for a player that is exiting.
            return;
        }
        showControls();
    }

    /** Only the user's moves seek; they also keep the controls showing. */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // updateProgress calls setProgress with fromUser false, so the refresh loop never turns
        // into a seekTo.
        if (fromUser) {
            listener.seekTo(progress);
            showControls();
        }
    }

    /**
     * Seeking already happens on every change in onProgressChanged, so touch start needs nothing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    /**
     * Likewise nothing on release; the last onProgressChanged has already sought.
     */
    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
