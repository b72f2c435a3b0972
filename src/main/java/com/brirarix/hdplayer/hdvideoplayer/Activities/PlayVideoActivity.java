/*
 * Plays a local video full screen, taken either from a list passed in the intent's "video_info"
 * bundle or from the intent's data URI, and shows a native ad in its own container. onCreate only
 * resolves the URI and wires the views, and the MediaPlayer is built when the surface is created:
 * initPlayer prepares it, onPrepared records the video size, picks the orientation and starts
 * playback. PlayerController drives playback through the listener methods here, such as seek,
 * pause, scale, zoom, next and previous. mediaPlayer, playerController, the recorded video size
 * and the completed flag are shared by these callbacks. Surface and back-press callbacks decide
 * whether the player is paused or released.
 */
package com.brirarix.hdplayer.hdvideoplayer.Activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.brirarix.hdplayer.hdvideoplayer.R;
import com.brirarix.hdplayer.hdvideoplayer.Utils.FileUriHelper;
import com.brirarix.hdplayer.hdvideoplayer.Utils.HistoryStore;
import com.brirarix.hdplayer.hdvideoplayer.Utils.ScreenMetrics;
import com.brirarix.hdplayer.hdvideoplayer.VideoPlayer.PlayerController;
import com.brirarix.hdplayer.hdvideoplayer.VideoPlayer.ResizeSurfaceView;
import com.brirarix.hdplayer.hdvideoplayer.models.VideoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayVideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, PlayerController.PlayerControlListener {
    // Player components

    private String scaleMode = "Fit Screen";
    ResizeSurfaceView surfaceView;
    private Uri videoUri;
    MediaPlayer mediaPlayer;
    PlayerController playerController;

    // Views
    private View videoContainer;
    private View progressView;
    private String videoPath;

    // State variables
    private boolean completed;
    /**
     * Video height and width are recorded in onPrepared and stay 0 until then, so the resize code
     * in onConfigurationChanged and onVideoSizeChanged does nothing before the first prepare.
     */
    private int videoHeight;
    private int videoWidth;
    private String videoTitle;
    /**
     * Stays empty when the activity is opened with a plain data URI, and playNext and playPrevious
     * then do nothing.
     */
    private List<VideoItem> videoList = new ArrayList<>();

    /**
     * Position in videoList of the video being played; loadCurrentVideo reads it and expects it to
     * be in range.
     */
    private int currentIndex;
    private NativeAd nativeAd;

    private LinearLayout adContainer;
    private LinearLayout adView;

    /**
     * Requests a native ad when the activity is created. On success the listener inflates the ad
     * layout into the ad container and fills title, social context, body, button text, icon and
     * media. It also adds the ad choices view. Errors, clicks and impressions are ignored, so a
     * failed load leaves the container empty.
     */
    private void loadNativeAd() {
        this.nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        this.nativeAd.setAdListener(new AdListener() {
            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
                if (PlayVideoActivity.this.nativeAd != null) {
                    // Clears any earlier view registration before the ad is bound to a new layout.
                    PlayVideoActivity.this.nativeAd.unregisterView();
                }
                PlayVideoActivity.this.adContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(PlayVideoActivity.this);
                PlayVideoActivity.this.adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout1, PlayVideoActivity.this.adContainer, false);
                PlayVideoActivity.this.adContainer.addView(PlayVideoActivity.this.adView);
                ImageView adIcon = PlayVideoActivity.this.adView.findViewById(R.id.native_ad_icon);
                TextView adTitle = PlayVideoActivity.this.adView.findViewById(R.id.native_ad_title);
                MediaView adMedia = PlayVideoActivity.this.adView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = PlayVideoActivity.this.adView.findViewById(R.id.native_ad_social_context);
                TextView adBody = PlayVideoActivity.this.adView.findViewById(R.id.native_ad_body);
                Button adCallToAction = PlayVideoActivity.this.adView.findViewById(R.id.native_ad_call_to_action);
                adTitle.setText(PlayVideoActivity.this.nativeAd.getAdTitle());
                adSocialContext.setText(PlayVideoActivity.this.nativeAd.getAdSocialContext());
                adBody.setText(PlayVideoActivity.this.nativeAd.getAdBody());
                adCallToAction.setText(PlayVideoActivity.this.nativeAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(PlayVideoActivity.this.nativeAd.getAdIcon(), adIcon);
                adMedia.setNativeAd(PlayVideoActivity.this.nativeAd);
                ((LinearLayout) PlayVideoActivity.this.findViewById(R.id.ad_choices_container)).addView(new AdChoicesView(PlayVideoActivity.this, PlayVideoActivity.this.nativeAd, true));
                // Only the title and the call-to-action button are registered, so taps elsewhere
                // in the ad container do not count as ad clicks.
                List<View> clickableViews = new ArrayList();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);
                PlayVideoActivity.this.nativeAd.registerViewForInteraction(PlayVideoActivity.this.adContainer, clickableViews);
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        this.nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Creates the player and prepares it synchronously, so onPrepared runs before this method
     * returns. A failure while setting the data source is logged and closes the player.
     */
    private void initPlayer() {
        surfaceView.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);

        // The activity is passed as both context and listener, so controller buttons call back
        // into the override methods of this class.
        playerController = new PlayerController.PlayerControllerBuilder(this, this)
                .setVideoTitle(videoTitle)
                .setSurfaceView(surfaceView)
                .setProgressEnabled(true)
                .setOrientationEnabled(true)
                .setFullScreen(true)
                .setVideoContainer(findViewById(R.id.player_videoSurfaceContainer));
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // exitPlayer releases the player and sets mediaPlayer to null, which makes the check
            // below skip prepare after a failed data source.
            exitPlayer();
        } catch (SecurityException e) {
            e.printStackTrace();
            exitPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            exitPlayer();
        } catch (IOException e) {
            e.printStackTrace();
            exitPlayer();
        }
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            try {
                // prepare blocks until the player is ready; onPrepared then hides the progress
                // view and starts playback.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches to the entry at currentIndex: it updates path, title and URI, and passes the title
     * to the controller. If no player exists yet, it builds one; otherwise it resets and prepares
     * the existing player with the new source.
     */
    private void loadCurrentVideo() {

        videoPath = videoList.get(currentIndex).getData();

        videoTitle = videoList.get(currentIndex).getTitle();
        videoUri = FileUriHelper.getUri(this, new File(videoPath));

        playerController.setVideoTitle(videoTitle);
        if (mediaPlayer == null) {
            initPlayer();
        } else {

            // reset returns the player to the idle state, the only state in which MediaPlayer
            // accepts a new data source.
            mediaPlayer.reset();

            try {
                mediaPlayer.setDataSource(this, videoUri);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Setting mediaPlayer to null is what surfaceCreated and the getters test to tell that no
     * player exists.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Advances with wrap-around: with 3 videos, index 0 goes to 1, and index 2 goes back to 0.
     */
    public void playNext() {
        if (videoList.size() != 0)
            if ((currentIndex + 1 < videoList.size()) && videoList.size() != 0) {

                currentIndex = currentIndex + 1;
                loadCurrentVideo();
            } else {
                currentIndex = 0;
                loadCurrentVideo();
            }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void setScaleMode(String scaleMode) {
        this.scaleMode = scaleMode;
        surfaceView.setVideoSize(ScreenMetrics.getDisplayWidth(this, "pixel"),
                ScreenMetrics.getDisplayHeight(this, "pixel"), videoWidth, videoHeight, this.scaleMode);

    }

    /**
     * Steps back without wrapping: at index 0 the index stays 0 and the first video is loaded
     * again.
     */
    public void playPrevious() {
        if (videoList.size() != 0)
            if ((currentIndex - 1) >= 0) {
                currentIndex = currentIndex - 1;

                loadCurrentVideo();
            } else {
                currentIndex = 0;
                loadCurrentVideo();
            }
    }

    @Override
    public void updateZoomText(String zoom) {
        if (mediaPlayer == null) return;
        surfaceView.setVideoSize(ScreenMetrics.getDisplayWidth(this, "pixel"),
                ScreenMetrics.getDisplayHeight(this, "pixel"), mediaPlayer.getVideoWidth(),
                mediaPlayer.getVideoHeight(), scaleMode, zoom);

        playerController.setZoomText(surfaceView.getZoomPercentage() + "%");
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }


    @Override
    public boolean isCompleted() {
        return this.completed;
    }

    @Override
    public void pausePlayback() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public void startPlayback() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        completed = false;
    }

    /**
     * Compares the requested orientation, not the current one, so an unspecified request counts as
     * portrait and the toggle switches to landscape.
     */
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleOrientation() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void exitPlayer() {
        releasePlayer();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (playerController != null && !playerController.isLocked()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playerController = null;
            super.onBackPressed();
        }

    }

    /**
     * Tapping the video container shows or hides the player controls.
     */
    class ContainerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playerController.toggleControls();
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        playerController.onPlaybackCompleted();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (videoWidth > 0 && videoHeight > 0)
            surfaceView.setVideoSize(ScreenMetrics.getDisplayWidth(this, "pixel"),
                ScreenMetrics.getDisplayHeight(this, "pixel"),
                videoWidth, videoHeight, scaleMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);

        loadNativeAd();
        Bundle bundle = getIntent().getBundleExtra("video_info");
        if (bundle != null) {
            videoList = (List<VideoItem>) bundle.getSerializable("video_list");
            currentIndex = bundle.getInt("video_index");
            HistoryStore.addToHistory(this, videoList.get(currentIndex));
            videoPath = videoList.get(currentIndex).getData();
            videoTitle = videoList.get(currentIndex).getTitle();

            if (videoPath != null && !videoPath.isEmpty()) {
                videoUri = FileUriHelper.getUri(this, new File(videoPath));
            } else {
                // finish only schedules the close, so the view setup below still runs.
                finish();
            }
        } else {
            videoUri = getIntent().getData();

        }

        surfaceView = findViewById(R.id.player_videoSurface);
        videoContainer = findViewById(R.id.video_container);
        progressView = findViewById(R.id.progressloading);

        surfaceView.getHolder().addCallback(this);
        videoContainer.setOnClickListener(new ContainerClickListener());

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        progressView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        completed = false;
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mediaPlayer.start();
        playerController.showControls();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed by the activity itself.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoHeight > 0 && videoWidth > 0)
            surfaceView.setVideoSize(videoContainer.getWidth(), videoContainer.getHeight(),
                        mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), "Fit Screen");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {


        if (mediaPlayer == null) {
            initPlayer();
        } else {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.start();
        }
    }

    /**
     * When the system ends the activity, not back or exit, the player is still held here.
     */
    @Override
    protected void onDestroy() {
        releasePlayer();
        // Frees the native ad loaded in onCreate.
        nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if ((playerController == null)) {
            releasePlayer();
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
    }
}
