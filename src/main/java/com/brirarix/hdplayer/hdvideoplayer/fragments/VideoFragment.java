/*
 * Lists videos in a RecyclerView from one of three sources chosen by the fragment arguments: no
 * arguments gives the activity's full video list, a "history" string gives the stored history, and
 * otherwise the folder path is scanned. A gesture detector turns confirmed taps into playback or,
 * while a contextual action mode is open, into selection changes; a long press opens that mode
 * with play, details and delete actions. Deleting removes rows and history entries at once, then a
 * VideoDeleteTask deletes by ID in the background and asks the activity to reload. A native ad
 * loads with the view, and every third counted tap requests an interstitial that shows as soon as
 * it arrives.
 */
package com.brirarix.hdplayer.hdvideoplayer.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.brirarix.hdplayer.hdvideoplayer.Activities.AllListActivity;
import com.brirarix.hdplayer.hdvideoplayer.Activities.PlayVideoActivity;
import com.brirarix.hdplayer.hdvideoplayer.R;
import com.brirarix.hdplayer.hdvideoplayer.Utils.CustomRecyclerView;
import com.brirarix.hdplayer.hdvideoplayer.Utils.HistoryStore;
import com.brirarix.hdplayer.hdvideoplayer.Utils.MediaScanner;
import com.brirarix.hdplayer.hdvideoplayer.Utils.TextFormatter;
import com.brirarix.hdplayer.hdvideoplayer.adapters.VideoAdapter;
import com.brirarix.hdplayer.hdvideoplayer.models.VideoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own item-touch listener, action-mode callback and click handler, so all list input
 * is handled in this class.
 */
public class VideoFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback,
        View.OnClickListener {

    private GestureDetectorCompat gestureDetector;
    private ActionMode actionMode;
    private VideoAdapter adapter;
    private View rootView;
    private Context context;
    private CustomRecyclerView recyclerView;
    /**
     * Replaced in onCreateView by the chosen source; it stays this empty list when the stored
     * history is null.
     */
    private List<VideoItem> videos = new ArrayList<>();
    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * Rebuilt by each loadInterstitialAd call, so only the latest request is held.
     */
    private InterstitialAd interstitialAd;
    /**
     * Counts taps that reach the end of onClick; selection taps return before it.
     */
    private int clicksSinceAd;

    /**
     * Creates and requests a new interstitial on each call and shows it from onAdLoaded, so it
     * appears as soon as loading ends instead of at a moment the caller chooses.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.fb_Interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.listvideos_fragment, container, false);
        // Kept in a field because onResume picks the title from the same arguments.
        arguments = this.getArguments();

        // Null arguments mean the all-videos view, and the activity's shared list is used as it
        // is.
        if (arguments == null) {
            videos = AllListActivity.videoList;
        } else if (arguments.getString("history") != null) {
            List<VideoItem> list = HistoryStore.getHistory(context);
            if (list != null) {
                videos = list;
            }
        } else {
            // A folder opened from FolderFragment carries its path under this key; the scan runs
            // here on the main thread before the view is returned.
            videos = new MediaScanner(getActivity()).scanFolderVideos(arguments.getString("player_folder_path"));
        }
        adapter = new VideoAdapter(context, videos);
        recyclerView = rootView.findViewById(R.id.player_rv_videos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Replaces the manager set above with a new LinearLayoutManager, whose default orientation
        // is also vertical.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new VideoGestureListener());

        //load native ad
        loadNativeAd(rootView);

        return rootView;
    }

    private void playVideo(final int position) {

        // isAdded prevents starting an activity from a detached fragment, and position >= 0
        // rejects NO_POSITION (-1), which onClick passes on for taps it cannot map to a row.
        if (isAdded() && (position >= 0)) {
            Intent videoActivity = new Intent(getActivity(), PlayVideoActivity.class);
            // A video without a data path is not played, and nothing else happens.
            if (videos.get(position).getData() != null) {
                Bundle extras = new Bundle();
                extras.putInt("video_index", position);
                // The whole list goes along with the index; the cast needs the list's runtime
                // class to implement Serializable, or it throws ClassCastException.
                extras.putSerializable("video_list", (Serializable) videos);
                videoActivity.putExtra("video_info", extras);
                startActivity(videoActivity);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Every event goes to the detector, and returning false leaves the event to the
        // RecyclerView and its rows, so scrolling still works alongside tap and long-press
        // recognition.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // do nothing.
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // do nothing.
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Menu item 0 is shown only for a single selection and hidden for more; with none, its
        // visibility stays as it was. Returning true makes the framework apply this after each
        // actionMode.invalidate in onClick.
        if (adapter.getSelectedCount() == 1) menu.getItem(0).setVisible(true);
        else if (adapter.getSelectedCount() > 1) menu.getItem(0).setVisible(false);
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        boolean handled = false;
        final List<Integer> selectedItemPositions = adapter.getSelectedPositions();

        switch (item.getItemId()) {
            case R.id.menu_player_play:
                // Plays the first selected position; the menu item is shown only for a single
                // selection, so that is normally the only one.
                playVideo(selectedItemPositions.get(0));
                handled = true;
                break;

            case R.id.menu_player_details:
                // Any count other than one shows the summary: how many videos are selected and
                // their summed size.
                if (adapter.getSelectedCount() != 1) {
                    final View detailsDialogView = LayoutInflater.from(getActivity()).
                            inflate(R.layout.multiple_video_detailsbox, null);

                    @SuppressLint("CutPasteId") TextView videoSize =
                            detailsDialogView.findViewById(R.id.player_player_video_size);
                    Button ok = detailsDialogView.findViewById(R.id.player_btn_ok);
                    TextView noVideos = detailsDialogView.findViewById(R.id.player_total_selected);
                    noVideos.setText("" + adapter.getSelectedCount());

                    long multipleDetailsSize = 0;
                    for (int i = (selectedItemPositions.size() - 1); i >= 0; i--) {
                        // getSize is summed as a long; e.g. videos of 4,000 and 6,000 bytes give
                        // 10,000, which TextFormatter then formats.
                        multipleDetailsSize += videos.get(selectedItemPositions.get(i)).getSize();
                    }
                    videoSize.setText(TextFormatter.formatFileSize(multipleDetailsSize, false));
                    final Dialog detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                    detailsDialog.setContentView(detailsDialogView);
                    detailsDialog.show();
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });
                } else {
                    final View detailsDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.video_detailsbox, null);
                    TextView videoTitle = detailsDialogView.findViewById(R.id.player_video_title);
                    TextView videoName = detailsDialogView.findViewById(R.id.player_video_name);
                    TextView videoPath = detailsDialogView.findViewById(R.id.player_video_path);
                    TextView videoDateAdded = detailsDialogView.findViewById(R.id.player_video_date_added);
                    TextView videoMIME = detailsDialogView.findViewById(R.id.player_video_mime);
                    TextView videoResolution = detailsDialogView.findViewById(R.id.player_video_resolution);
                    TextView videoDuration = detailsDialogView.findViewById(R.id.player_video_duration);
                    TextView videoSize = detailsDialogView.findViewById(R.id.player_player_video_size);
                    Button ok = detailsDialogView.findViewById(R.id.player_btn_ok);

                    // With one position the loop runs once and fills every field from that video.
                    for (int i = (selectedItemPositions.size() - 1); i >= 0; i--) {
                        int position = selectedItemPositions.get(i);
                        videoTitle.setText(videos.get(position).getTitle());
                        videoName.setText(videos.get(position).getName());
                        videoPath.setText(videos.get(position).getData());
                        videoDateAdded.setText(videos.get(position).getDateAdded());
                        videoMIME.setText(videos.get(position).getMime());
                        videoResolution.setText(videos.get(position).getResolution());
                        videoDuration.setText(videos.get(position).getDuration());
                        videoSize.setText(videos.get(position).getSizeReadable());
                    }

                    final Dialog detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                    detailsDialog.setContentView(detailsDialogView);
                    detailsDialog.show();
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });
                }
                break;

            case R.id.menu_player_delete:
                final View deleteDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_box, null);
                TextView playerMessage = deleteDialogView.findViewById(R.id.player_message);
                TextView playerTitleText = deleteDialogView.findViewById(R.id.player_title_text);
                playerTitleText.setText(getResources().getString(R.string.delete_video));
                playerMessage.setText(getResources().getString(R.string.this_will_delete_video));
                Button okDelete = deleteDialogView.findViewById(R.id.player_btn_ok);
                Button cancelDelete = deleteDialogView.findViewById(R.id.player_btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.CustomDialog);
                deleteDialog.setContentView(deleteDialogView);
                deleteDialog.show();
                okDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // IDs, not paths, are what VideoDeleteTask deletes by.
                        List<Long> ids = new ArrayList<Long>();
                        // Removal runs from the highest position down so earlier removals don't
                        // shift later ones, which assumes ascending positions. Each video is read
                        // before its row is removed, and its history entry is found by its path.
                        for (int i = (selectedItemPositions.size() - 1); i >= 0; i--) {
                            int position = selectedItemPositions.get(i);
                            VideoItem video = videos.get(position);
                            ids.add(video.get_ID());
                            adapter.removeItem(position);
                            HistoryStore.removeFromHistory(context, HistoryStore.indexOf(context, video));
                        }

                        // Start the asyncTask
                        new VideoDeleteTask().execute(new List[]{ids});
                        deleteDialog.dismiss();
                        // Finishing runs onDestroyActionMode, which drops actionMode and clears
                        // the selection.
                        mode.finish();
                    }

                });
                cancelDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                    }
                });

                handled = true;
                break;

            default:
                break;
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // With the field null, taps play videos again and a long press can open a new mode.
        actionMode = null;
        adapter.clearSelection();
    }

    private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent event) {
            // The row under the finger, or null when the press is outside every row; only a press
            // on a row starts a selection.
            View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (actionMode == null && view != null) {
                // startActionMode calls onCreateActionMode, and the pressed row then becomes the
                // first selection.
                actionMode = getActivity().startActionMode(VideoFragment.this);
                toggleSelection(recyclerView.getChildAdapterPosition(view));
                super.onLongPress(event);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A confirmed single tap arrives only once the double-tap timeout has passed; the view
            // may be null, which onClick ignores.
            VideoFragment.this.onClick(recyclerView.findChildViewUnder(event.getX(), event.getY()));
            return super.onSingleTapConfirmed(event);
        }
    }


    @Override
    public void onClick(View v) {

        // From API 23 on, each tap first checks the app's permission to write system settings;
        // without it the settings screen is opened and the tap is not handled further.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(getActivity());
            if (settingsCanWrite) {
                // continue with the code
                if (v != null && v.getId() == R.id.video_item) {
                    // Read before the mode check so both branches share it.
                    int position = recyclerView.getChildAdapterPosition(v);
                    if (actionMode != null) {
                        // In selection mode an unmapped tap is ignored; a mapped one toggles the
                        // row and invalidates the mode so onPrepareActionMode re-checks menu item
                        // 0.
                        if (position == RecyclerView.NO_POSITION) return;
                        toggleSelection(position);
                        actionMode.invalidate();
                        if (adapter.getSelectedCount() == 0) {
                            actionMode.finish();
                        }
                        // Returning here keeps selection taps out of the ad counter.
                        return;
                    } else {
                        // NO_POSITION can reach playVideo, which rejects it with its position >= 0
                        // check.
                        playVideo(position);
                    }

                }
            } else {
                //open the settings application with Write setting permissions enabled
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package URI points the settings screen at this app, and
                // FLAG_ACTIVITY_NEW_TASK starts it in a new task.
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        } else {
            // continue with the code
            if (v != null && v.getId() == R.id.video_item) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (actionMode != null) {
                    if (position == RecyclerView.NO_POSITION) return;
                    toggleSelection(position);
                    actionMode.invalidate();
                    if (adapter.getSelectedCount() == 0) {
                        actionMode.finish();
                    }
                    return;
                } else {
                    playVideo(position);
                }

            }
        }
        // Reached after a tap that plays, a tap on no row, or a trip to the settings screen; e.g.
        // three such taps count 1, 2, 3, then the counter resets to 0 and an interstitial is
        // requested.
        clicksSinceAd++;
        if (clicksSinceAd == 3) {
            clicksSinceAd = 0;
            loadInterstitialAd();
        }
    }
    /**
     * Requests one native ad per call; when it arrives it is rendered at the HEIGHT_120 type and
     * added to native_ad_container, which is made visible only then, so a failed load leaves the
     * container as laid out.
     */
    private void loadNativeAd(final View rootView) {
        final NativeAd nativeAd = new NativeAd(getActivity(), getActivity().getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Inflate Native Ad into Container
                View adView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_120);
                // Looked up in the rootView passed in, which is the view this fragment created.
                LinearLayout nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The title follows the same three sources as onCreateView: all videos, history, or the
        // folder name passed in by FolderFragment.
        if (arguments == null) {
            ((AllListActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_videos));
        } else if (arguments.getString("history") != null) {
            ((AllListActivity) getActivity()).setActionBarTitle(context.getResources().getString(R.string.history));
        } else {
            ((AllListActivity) getActivity()).setActionBarTitle(arguments.getString("player_folder_name"));
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen ends selection mode, so the selection is cleared.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    /**
     * Called only after actionMode is set, from onClick in selection mode and from onLongPress;
     * the title shows the new count.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        final String title = getString(R.string.selected_count, adapter.getSelectedCount());
        actionMode.setTitle(title);
    }

    /**
     * Set in onCreateView and read in onResume, which runs after it.
     */
    private Bundle arguments;

    /**
     * Raw AsyncTask: the IDs list goes in as an Object array and is cast back in doInBackground;
     * the result is always null.
     */
    public class VideoDeleteTask extends AsyncTask {

        @SafeVarargs
        protected final Void deleteVideos(List<Long>... ids) {
            // Runs on the worker thread, with context being the activity captured in onCreateView.
            new MediaScanner(context).deleteVideosByIds(ids[0]);
            return null;
        }

        /**
         * This runs on the main thread after the delete and reloads the data of the activity the
         * fragment was shown in, which may have been left by now, unless that activity is gone.
         */
        protected void finishDelete(final Void result) {
            AllListActivity activity = (AllListActivity) context;
            if (!activity.isDestroyed()) {
                activity.loadData(true);
            }

        }

        @Override
        protected Object doInBackground(Object[] o) {
            // The array given to execute arrives unchanged, so the cast back to List<Long>[]
            // matches it.
            return deleteVideos((List<Long>[]) o);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // The null result is passed on; finishDelete does not use it.
            finishDelete((Void) result);
        }
    }

}
