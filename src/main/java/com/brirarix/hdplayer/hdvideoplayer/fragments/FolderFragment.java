/*
 * Shows the folder list held by AllListActivity in a RecyclerView, with a banner ad below it.
 * Touches on the list go to a gesture detector. A confirmed single tap opens the folder as a
 * VideoFragment, or toggles that row's selection while a contextual action mode is open; a long
 * press opens that mode. The fields actionMode and adapter hold the selection state that these
 * paths share, and the mode's menu deletes the selected folders or shows their details. Deleting
 * removes the rows at once, then passes the paths to MediaScanner.deleteFolders on a background
 * thread and asks the activity to reload.
 */
package com.brirarix.hdplayer.hdvideoplayer.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.brirarix.hdplayer.hdvideoplayer.Activities.AllListActivity;
import com.brirarix.hdplayer.hdvideoplayer.R;
import com.brirarix.hdplayer.hdvideoplayer.Utils.CustomRecyclerView;
import com.brirarix.hdplayer.hdvideoplayer.Utils.AdManager;
import com.brirarix.hdplayer.hdvideoplayer.Utils.MediaScanner;
import com.brirarix.hdplayer.hdvideoplayer.Utils.TextFormatter;
import com.brirarix.hdplayer.hdvideoplayer.adapters.FolderAdapter;
import com.brirarix.hdplayer.hdvideoplayer.models.FolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own item-touch listener, action-mode callback and click handler, so all list input
 * is handled in this class.
 */
public class FolderFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {
    private FolderAdapter adapter;
    private Context context;
    private View rootView;
    private ActionMode actionMode;
    private CustomRecyclerView recyclerView;
    /**
     * Replaced in onCreateView by the activity's shared folder list; positions taken from the
     * adapter index straight into it.
     */
    private List<FolderItem> folders = new ArrayList<>();
    private AdManager adBannerHelper;
    private GestureDetectorCompat gestureDetector;
    private AdView adView;
    /**
     * Counts folders opened by tap; every third one shows an interstitial and the count starts
     * over.
     */
    private int clickCount;

    public FolderFragment() {
    }

    public static FolderFragment newInstance() {
        return new FolderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.listfolders_fragment, container, false);
        // The same list object is handed to the adapter below, so a position reported by the
        // adapter can be used directly as an index into folders.
        folders = AllListActivity.folderList;
        adapter = new FolderAdapter(context, folders);
        recyclerView = rootView.findViewById(R.id.player_rv_folders);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The fragment only watches touches here; taps and long presses are recognised by the
        // gesture detector created below, which onInterceptTouchEvent feeds.
        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new FolderGestureListener());

        // Initialize ads
        adBannerHelper = new AdManager(context);
        adView = rootView.findViewById(R.id.adView);

        // onPause, onResume and onDestroyView pause, resume and destroy this same adView.
        adBannerHelper.loadBanner(adView);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Reached from onSingleTapConfirmed with the row under the tap, which is null when the tap
        // hits no row, so the null check ignores taps between or below rows.
        if (v != null && v.getId() == R.id.folder_item) {
            int position = recyclerView.getChildAdapterPosition(v);
            // NO_POSITION (-1) comes back for a view that is not bound to an adapter row, and
            // folders.get would throw on it.
            if (position == RecyclerView.NO_POSITION) return;
            // While the action mode is open a tap edits the selection instead of opening the
            // folder; dropping to zero selected rows closes the mode, and onDestroyActionMode then
            // clears the selection.
            if (actionMode != null) {
                toggleSelection(position);
                if (adapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }
            } else {
                // VideoFragment scans the folder by this path and uses the name as its action bar
                // title.
                Bundle fileDetails = new Bundle();
                fileDetails.putString("player_folder_path", folders.get(position).getPath());
                fileDetails.putString("player_folder_name", folders.get(position).getName());

                VideoFragment videoFragment = new VideoFragment();
                videoFragment.setArguments(fileDetails);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, 0)
                        .replace(R.id.first_show_fragment, videoFragment, "open_folder");

                // With an empty back stack the replace is added to it, so Back undoes it; when the
                // stack already holds an entry, the replace is committed without adding one, so
                // opening folders from here never grows the stack past one new entry.
                int count = getFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    fragmentTransaction.commit();
                } else {
                    fragmentTransaction.addToBackStack(null).commit();
                }

                // Example: successive opens count 1, 2, 3; on the third the count returns to 0 and
                // the activity's interstitial is shown, so the next one comes after three more
                // opens.
                clickCount++;
                if (clickCount == 3) {
                    clickCount = 0;
                    ((AllListActivity) getActivity()).adManager.showInterstitial();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Every event goes to the detector, and returning false leaves the event to the
        // RecyclerView and its rows, so scrolling still works while taps and long presses are
        // recognised here.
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
        // Returning true lets the mode start with the menu whose items onActionItemClicked
        // handles.
        inflater.inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu does not change with the selection, so false tells the framework nothing was
        // updated.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        boolean handled = false;
        // Taken once when the menu item is clicked; the delete listener uses this same snapshot
        // later, when the dialog is confirmed.
        final List<Integer> selectedItemPositions = adapter.getSelectedPositions();

        switch (item.getItemId()) {

            case R.id.menu_player_delete:
                final View deleteDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_box, null);
                TextView playerMessage = deleteDialogView.findViewById(R.id.player_message);
                TextView playerTitleText = deleteDialogView.findViewById(R.id.player_title_text);
                playerTitleText.setText(getResources().getString(R.string.delete_folder));
                playerMessage.setText(getResources().getString(R.string.this_will_delete_folder));
                Button okDelete = deleteDialogView.findViewById(R.id.player_btn_ok);
                Button cancelDelete = deleteDialogView.findViewById(R.id.player_btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.CustomDialog);
                deleteDialog.setContentView(deleteDialogView);
                deleteDialog.show();
                okDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        List<String> paths = new ArrayList<String>();

                        // Walking from the last entry down removes higher positions first, so with
                        // ascending positions each remaining one still points at its row; e.g.
                        // with 2 and 5 selected, row 5 goes and then row 2. Each path is read
                        // before its row is removed.
                        for (int i = (selectedItemPositions.size() - 1); i >= 0; i--) {
                            int position = selectedItemPositions.get(i);
                            paths.add(folders.get(position).getPath());
                            adapter.removeItem(position);
                        }

                        // Start the asyncTask
                        new FolderDeleteTask().execute(new List[]{paths});
                        deleteDialog.dismiss();
                        // Finishing the mode runs onDestroyActionMode, which drops actionMode and
                        // clears the adapter's selection.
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

            case R.id.menu_player_details:
                // Any count other than one gets the summary box: the number of folders selected
                // and their combined size.
                if (adapter.getSelectedCount() != 1) {
                    final View detailsDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.multiple_folder_detailsbox, null);
                    @SuppressLint("CutPasteId") TextView folderSize = detailsDialogView.findViewById(R.id.player_player_video_size);
                    Button ok = detailsDialogView.findViewById(R.id.player_btn_ok);
                    TextView noFolders = detailsDialogView.findViewById(R.id.player_total_selected);
                    noFolders.setText(adapter.getSelectedCount() + "");
                    long multipleDetailsSize = 0;
                    for (int i = (selectedItemPositions.size() - 1); i >= 0; i--) {
                        // Sizes are summed as a long; e.g. folders of 1,000 and 2,500 bytes give
                        // 3,500, which TextFormatter then formats.
                        multipleDetailsSize += folders.get(selectedItemPositions.get(i)).getTotalSize();
                    }
                    folderSize.setText(TextFormatter.formatFileSize(multipleDetailsSize, false));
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
                    final View detailsDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.folder_detailsbox, null);
                    final TextView folderName = detailsDialogView.findViewById(R.id.player_folder_name);
                    final TextView folderPath = detailsDialogView.findViewById(R.id.player_folder_path);
                    final TextView totalVideos = detailsDialogView.findViewById(R.id.player_total_videos);
                    final TextView folderSize = detailsDialogView.findViewById(R.id.size);
                    Button ok = detailsDialogView.findViewById(R.id.player_btn_ok);
                    // With exactly one position this loop runs once and fills every field from
                    // that folder.
                    for (int i = (selectedItemPositions.size() - 1); i >= 0; i--) {
                        int position = selectedItemPositions.get(i);
                        folderName.setText(folders.get(position).getName());
                        folderPath.setText(folders.get(position).getPath());
                        totalVideos.setText(String.format(Locale.US, "%d", folders.get(position).getTotalVideos()));
                        folderSize.setText(TextFormatter.formatFileSize(folders.get(position).getTotalSize(), false));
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
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field sends taps back to opening folders and lets a later long press start
        // a new mode.
        actionMode = null;
        adapter.clearSelection();
    }

    /**
     * Valid only while actionMode is set; both callers reach it after the mode exists, and the
     * title shows the new selected count.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        final String title = getString(R.string.selected_count, adapter.getSelectedCount());
        actionMode.setTitle(title);
    }

    @Override
    public void onPause() {
        if (actionMode != null) {
            // Ending the mode when the fragment leaves the screen discards the selection, so it
            // does not outlive this visit.
            actionMode.finish();
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AllListActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.folders));
        ((AllListActivity) getActivity()).selectNavigationItem("folders");

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroyView() {
        // The next onCreateView loads a new banner.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Raw AsyncTask: the paths list goes in as an Object array and is cast back in doInBackground;
     * the result is always null.
     */
    public class FolderDeleteTask extends AsyncTask {

        @SafeVarargs
        protected final Void deletePaths(List<String>... paths) {

            // Runs on the worker thread; context is the activity captured in onCreateView.
            new MediaScanner(context).deleteFolders(paths[0]);
            return null;
        }

        /**
         * The fragment may have been left by now, so the activity it was shown in reloads, unless
         * that activity is gone (rotated), as its successor loads the data itself.
         */
        protected void finishDelete(final Void result) {
            AllListActivity activity = (AllListActivity) context;
            if (!activity.isDestroyed()) {
                activity.loadData(true);
            }

        }

        @Override
        protected Object doInBackground(Object[] o) {
            // The array given to execute arrives here unchanged, so the cast back to
            // List<String>[] matches it.
            return deletePaths((List<String>[]) o);
        }

        @Override
        protected void onPreExecute() {
            // nothing to do
        }

        @Override
        protected void onPostExecute(Object result) {
            finishDelete((Void) result);
        }
    }

    private class FolderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent event) {
            // The row under the finger, or null when the press is outside every row; only a press
            // on a row starts a selection.
            View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (actionMode == null && view != null) {
                // startActionMode calls onCreateActionMode, and the pressed row then becomes the
                // first selection.
                actionMode = getActivity().startActionMode(FolderFragment.this);
                toggleSelection(recyclerView.getChildAdapterPosition(view));
                super.onLongPress(event);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A confirmed single tap arrives only once the double-tap timeout has passed; the view
            // may be null, which onClick ignores.
            FolderFragment.this.onClick(recyclerView.findChildViewUnder(event.getX(), event.getY()));
            return super.onSingleTapConfirmed(event);
        }
    }
}
