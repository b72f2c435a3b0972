/*
 * Scans every MediaStore video into two static lists and shows one of three library screens in a
 * single fragment container. onCreate creates the AdManager, fills the lists, then shows the
 * folder screen. loadData empties and refills the lists, and can rebuild the visible fragment's
 * view. onNavigationClick picks a fragment from the tag of the button pressed, and show clears the
 * back stack before swapping it in. onPause and onResume keep the paused flag current and ask the
 * AdManager to load an interstitial.
 */
package com.brirarix.hdplayer.hdvideoplayer.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.brirarix.hdplayer.hdvideoplayer.R;
import com.brirarix.hdplayer.hdvideoplayer.Utils.AdManager;
import com.brirarix.hdplayer.hdvideoplayer.Utils.MediaScanner;
import com.brirarix.hdplayer.hdvideoplayer.fragments.FolderFragment;
import com.brirarix.hdplayer.hdvideoplayer.fragments.VideoFragment;
import com.brirarix.hdplayer.hdvideoplayer.models.FolderItem;
import com.brirarix.hdplayer.hdvideoplayer.models.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: Folders, All videos and History, chosen with the radio buttons at the bottom.
 * The lists are refilled in place, since the fragments hold these very objects.
 */
public class AllListActivity extends Activity {

    /**
     * Static and only cleared and refilled, never reassigned, so whatever holds these list objects
     * sees the new content after loadData; being static, they also outlive a single activity
     * instance.
     */
    public static List<FolderItem> folderList = new ArrayList<>();
    public static List<VideoItem> videoList = new ArrayList<>();
    /**
     * Created in onCreate, before onResume first calls loadInterstitial on it.
     */
    public AdManager adManager;
    /**
     * True from onPause until the next onResume; public so that other code can read it.
     */
    public boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_list);
        adManager = new AdManager(this);
        // No fragment is in the container yet, so there is nothing to detach and reattach.
        loadData(false);
        show(FolderFragment.newInstance());
    }

    /**
     * With reload false only the lists change; with true the fragment in first_show_fragment also
     * rebuilds its view from them.
     */
    public void loadData(boolean reload) {
        videoList.clear();
        videoList.addAll(new MediaScanner(this).scanAllVideos());
        folderList.clear();
        folderList.addAll(MediaScanner.groupFolders(videoList));
        if (reload) {
            // Detaching and attaching runs the shown fragment's onCreateView again. The detach must
            // run on its own first, or the two cancel out.
            FragmentManager manager = getFragmentManager();
            Fragment shown = manager.findFragmentById(R.id.first_show_fragment);
            manager.beginTransaction().detach(shown).commit();
            // commit only schedules the detach; this runs it now, before the attach is committed.
            manager.executePendingTransactions();
            manager.beginTransaction().attach(shown).commit();
        }
    }

    /**
     * Called by the navigation buttons (android:onClick); their tags name the screens.
     */
    public void onNavigationClick(View button) {
        // Every tag other than "folders" gets a VideoFragment; "all_videos" gets one with no
        // arguments, and only "history" gets the argument added below.
        Fragment fragment = button.getTag().equals("folders") ? FolderFragment.newInstance() : new VideoFragment();
        if (button.getTag().equals("history")) {
            Bundle arguments = new Bundle();
            arguments.putString("history", "history");
            fragment.setArguments(arguments);
        }
        show(fragment);
    }

    private void show(Fragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so back cannot return to a
        // screen opened before the switch; the replace below is not added to the back stack.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().replace(R.id.first_show_fragment, fragment).commit();
    }

    /**
     * Only marks the item; the screen stays as it is.
     */
    public void selectNavigationItem(String name) {
        ((RadioButton) findViewById(R.id.navigation).findViewWithTag(name)).setChecked(true);
    }

    /**
     * Sets the activity title, which the action bar shows.
     */
    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // At start and whenever the activity returns, e.g. from a shown interstitial.
        adManager.loadInterstitial();
    }
}
