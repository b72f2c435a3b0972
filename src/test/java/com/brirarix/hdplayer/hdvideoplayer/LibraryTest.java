/*
 * Robolectric tests that drive AllListActivity through touches, navigation, action-mode menus and
 * dialogs. They run over four small files in a temporary external storage, indexed by a real
 * MediaProvider. setUp writes the files before the activity starts, because onCreate scans only
 * once. Helpers find the shown fragment's RecyclerView, read row texts, send raw touch events with
 * real timing, and advance the paused main looper. AsyncTask background work runs inline, while
 * results posted to the main looper still wait for an idle.
 */
package com.brirarix.hdplayer.hdvideoplayer;

import static android.media.MediaMetadataRetriever.*;
import static com.brirarix.hdplayer.hdvideoplayer.Utils.TextFormatter.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.brirarix.hdplayer.hdvideoplayer.Activities.AllListActivity;
import com.brirarix.hdplayer.hdvideoplayer.Activities.PlayVideoActivity;
import com.brirarix.hdplayer.hdvideoplayer.adapters.FolderAdapter;
import com.brirarix.hdplayer.hdvideoplayer.models.FolderItem;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/** The library screens driven as a user does, over video files in a temporary external storage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class LibraryTest {
    /**
     * A new directory for each test, removed afterwards, used as the external storage root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * All expected paths are built from this root.
     */
    private String dir;
    private ActivityController<AllListActivity> app;
    private AllListActivity activity;
    /**
     * A fixed local timestamp; it becomes a.mp4's modification time and is compared in the
     * formatter check.
     */
    private static final long DATE = new GregorianCalendar(2020, 0, 2, 15, 4, 5).getTimeInMillis();

    @Before
    public void setUp() throws IOException {
        dir = tmp.getRoot().getPath();
        // Storage is pointed at the temporary folder and reported as mounted, so the provider
        // indexes its files.
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the media provider under the "media" authority, so MediaStore queries resolve.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Background work runs on the calling thread; onPostExecute is still posted to the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sizes are chosen so the totals are easy to check: Movies 1024 + 2048 = 3072 (3.0 KB);
        // sub is a folder of its own with 512; Camera holds 100.
        video("Movies/a.mp4", 1024);
        video("Movies/b.mp4", 2048);
        video("Movies/sub/c.mp4", 512);
        video("Camera/d.mp4", 100);
        String a = dir + "/Movies/a.mp4";
        new File(a).setLastModified(DATE);
        // Only a.mp4 gets metadata: 640x360 and 125000 ms, shown as "02:05"; the other videos have
        // no duration.
        ShadowMediaMetadataRetriever.addMetadata(a, METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(a, METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(a, METADATA_KEY_DURATION, "125000");
        // Runs after the files exist, since the activity scans only in onCreate.
        start();
    }

    private void video(String path, int size) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }

    private void start() {
        // setup runs create, start and resume, so onResume's interstitial load has already
        // happened.
        app = Robolectric.buildActivity(AllListActivity.class).setup();
        activity = app.get();
        idle(0);
    }

    private static void idle(long ms) {
        // The extra 50 ms also runs callbacks due exactly at the requested time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 50));
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.first_show_fragment);
    }

    private RecyclerView list() {
        // Folder and video screens use different list ids; whichever the shown fragment has is
        // used.
        View folders = shown().getView().findViewById(R.id.player_rv_folders);
        return (RecyclerView) (folders != null ? folders : shown().getView().findViewById(R.id.player_rv_videos));
    }

    private View row(int position) {
        // Needs the row to be laid out; the h800dp screen is tall enough to bind every row used.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row's first line, or both lines. */
    private String rows(boolean both) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            rows.add(both ? texts(row(i), R.id.row_name, R.id.row_info) : texts(row(i), R.id.row_name));
        }
        return rows.toString();
    }

    private static String texts(View root, int... ids) {
        List<CharSequence> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) root.findViewById(id)).getText());
        }
        return String.join(" | ", texts);
    }

    private static String dialog(int... ids) {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ids);
    }

    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle(0);
    }

    private void touch(int position, long holdMs) {
        View v = row(position);
        // Five pixels from the row's left edge, halfway down, in the list's coordinates.
        float x = v.getLeft() + 5, y = (v.getTop() + v.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout makes it a long press; 0 gives a tap.
        idle(holdMs);
        list().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Waiting out the double-tap timeout keeps two taps in a row from being read as a double
        // tap.
        idle(ViewConfiguration.getDoubleTapTimeout());
    }

    private void tap(int position) {
        touch(position, 0);
    }

    private void longPress(int position) {
        // 100 ms past the timeout, so the long press fires.
        touch(position, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private ActionMode mode() {
        // Reads the fragment's private field; null when no action mode is active.
        return ReflectionHelpers.getField(shown(), "actionMode");
    }

    private void menu(int item) {
        // Runs the item as if the user picked it from the action-mode menu.
        mode().getMenu().performIdentifierAction(item, 0);
        idle(0);
    }

    private RadioButton nav(String name) {
        return (RadioButton) activity.findViewById(R.id.navigation).findViewWithTag(name);
    }

    private void open(String name) {
        // performClick fires the android:onClick handler, onNavigationClick.
        nav(name).performClick();
        idle(0);
    }

    private String title() {
        return activity.getActionBar().getTitle().toString();
    }

    private boolean exists(String path) {
        return new File(dir, path).exists();
    }

    /** Taps the video row and starts the player from the intent sent, as Android would. */
    private Intent play(int position) {
        tap(position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only create runs, with the intent the list sent.
        Robolectric.buildActivity(PlayVideoActivity.class, intent).create();
        return intent;
    }

    /** Confirms the shown delete dialog, then leaves for another screen before the delete task ends. */
    private void deleteAndLeaveFor(String screen) {
        ShadowDialog.getLatestDialog().findViewById(R.id.player_btn_ok).performClick();
        // The screen is switched right after OK, and executePendingTransactions commits the
        // replace before idle delivers the delete task's result.
        nav(screen).performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle(0);
    }

    @Test
    public void startListsFoldersWithCountAndSize() {
        assertEquals("Folders", title());
        // Sorted by path. Movies counts only a and b (3072 bytes); c is counted under sub.
        assertEquals("[Camera | 1 videos, 100 B, Movies | 2 videos, 3.0 KB, sub | 1 videos, 512 B]", rows(true));
        assertTrue(nav("folders").isChecked());
    }

    @Test
    public void navigationSwitchesScreensAndTitle() {
        open("all_videos");
        assertEquals("All videos", title());
        open("history");
        assertEquals("History", title());
        open("folders");
        assertEquals("Folders", title());
        // setChecked does not fire onClick, so only the check moves and the title stays.
        activity.selectNavigationItem("history");
        idle(0);
        assertTrue(nav("history").isChecked() && !nav("folders").isChecked());
        assertEquals("Folders", title());
    }

    @Test
    public void folderOpensItsVideosBackReturnsAndThirdOpenShowsInterstitial() {
        // Reads AdManager's private ad object to check whether it is loaded.
        InterstitialAd ad = ReflectionHelpers.getField(activity.adManager, "interstitialAd");
        for (int i = 0; i < 3; i++) {
            // No dialog appears before each tap; the first two folder opens show none.
            assertNull(ShadowDialog.getLatestDialog());
            // Row 1 is Movies, between Camera and sub.
            tap(1);
            assertEquals("Movies", title());
            // c.mp4 sits in Movies/sub, so it is not listed here.
            assertEquals("[a, b]", rows(false));
            // Back: Robolectric's onBackPressed only finishes; a device first pops the back stack.
            activity.getFragmentManager().popBackStackImmediate();
            idle(0);
            assertEquals("Folders", title());
        }
        // After the third open the latest dialog shows "Loading ad" while the ad is loaded.
        ArrayList<View> box = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(box, "Loading ad", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(box.size() == 1 && ad.isLoaded());
        // One second later the dialog is closed and the ad no longer reports loaded.
        idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ad.isLoaded());
    }

    @Test
    public void interstitialNotShownWhilePaused() {
        activity.adManager.showInterstitial();
        // Pausing right after the show request leaves the ad loaded, so it was not shown.
        app.pause();
        idle(1000);
        assertTrue(ReflectionHelpers.<InterstitialAd>getField(activity.adManager, "interstitialAd").isLoaded());
    }

    @Test
    public void folderSelectionTogglesAndCountsAndEndsWhenEmpty() {
        // A long press starts selection; later taps toggle rows while the mode is active.
        longPress(0);
        assertEquals("1 selected", mode().getTitle());
        assertEquals(Color.LTGRAY, ((ColorDrawable) row(0).getBackground()).getColor());
        tap(2);
        assertEquals("2 selected", mode().getTitle());
        tap(0);
        assertEquals("1 selected", mode().getTitle());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row(0).getBackground()).getColor());
        tap(2);
        // Unselecting the last row ends the action mode.
        assertNull(mode());
    }

    @Test
    public void folderDetailsForOneAndForSeveral() {
        longPress(1);
        menu(R.id.menu_player_details);
        // One folder selected: name, full path, count and size.
        assertEquals("Movies | " + dir + "/Movies | 2 | 3.0 KB",
                dialog(R.id.player_folder_name, R.id.player_folder_path, R.id.player_total_videos, R.id.size));
        press(R.id.player_btn_ok);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(0);
        menu(R.id.menu_player_details);
        // Camera 100 + Movies 3072 = 3172 bytes; 3172 / 1024 ≈ 3.1 KB.
        assertEquals("2 | 3.1 KB", dialog(R.id.player_total_selected, R.id.player_player_video_size));
    }

    @Test
    public void folderDeleteAsksThenDeletesItsVideosAndReloads() {
        longPress(1);
        menu(R.id.menu_player_delete);
        assertEquals("Delete folder", dialog(R.id.player_title_text));
        // Cancel deletes nothing and leaves the action mode open, so the menu can be used again
        // below.
        press(R.id.player_btn_cancel);
        assertTrue(exists("Movies/a.mp4"));
        menu(R.id.menu_player_delete);
        press(R.id.player_btn_ok);
        // Movies is gone, but sub remains because its video lies in a subfolder.
        assertEquals("[Camera, sub]", rows(false));
        assertFalse(exists("Movies/a.mp4") || exists("Movies/b.mp4"));
        assertTrue(exists("Movies/sub/c.mp4"));
        // The static list is refilled in place and holds only c and d now.
        assertEquals(2, AllListActivity.videoList.size());
        longPress(0);
        menu(R.id.menu_player_delete);
        deleteAndLeaveFor("all_videos");
        // d was deleted while the screen changed; all videos now shows only c.
        assertEquals("[c]", rows(false));
    }

    @Test
    public void tapOnVideoStartsPlayerWithListAndIndexAndHistoryListsIt() {
        open("all_videos");
        // All videos are ordered by path: Camera/d, Movies/a, Movies/b, Movies/sub/c, so index 1
        // is a.
        Intent intent = play(1);
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        Bundle info = intent.getBundleExtra("video_info");
        assertEquals(1, info.getInt("video_index"));
        // The whole list of four is passed, not just the tapped video.
        assertEquals(4, ((List<?>) info.getSerializable("video_list")).size());
        open("history");
        // a has the metadata duration and 1024 bytes.
        assertEquals("[a | 02:05, 1.0 KB]", rows(true));
    }

    @Test
    public void historyIsNewestFirstAfterRestart() {
        open("all_videos");
        play(1);
        // Plays a, then c. After a restart, the history read from the file lists the newest first.
        play(3);
        start();
        open("history");
        assertEquals("[c, a]", rows(false));
    }

    @Test
    public void withoutWriteSettingsTapOpensTheSystemScreen() {
        open("all_videos");
        // The write-settings app-op is denied, so a tap opens the system screen for this package
        // instead of the player.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void videoSelectionShowsPlayForOneOnly() {
        open("all_videos");
        longPress(0);
        assertEquals("1 selected", mode().getTitle());
        assertTrue(mode().getMenu().findItem(R.id.menu_player_play).isVisible());
        tap(1);
        assertEquals("2 selected", mode().getTitle());
        // With two rows selected, the play item is hidden.
        assertFalse(mode().getMenu().findItem(R.id.menu_player_play).isVisible());
        tap(0);
        tap(1);
        assertNull(mode());
    }

    @Test
    public void videoDetailsForOneAndForSeveral() {
        open("all_videos");
        longPress(1);
        menu(R.id.menu_player_details);
        assertEquals("a | a.mp4 | " + dir + "/Movies/a.mp4 | 02/01/2020 15:04:05 | video/mp4 | 640x360 | 02:05 | 1.0 KB",
                dialog(R.id.player_video_title, R.id.player_video_name, R.id.player_video_path,
                        R.id.player_video_date_added, R.id.player_video_mime, R.id.player_video_resolution,
                        R.id.player_video_duration, R.id.player_player_video_size));
        tap(2);
        menu(R.id.menu_player_details);
        // a 1024 + b 2048 = 3072 bytes, or 3.0 KB.
        assertEquals("2 | 3.0 KB", dialog(R.id.player_total_selected, R.id.player_player_video_size));
    }

    @Test
    public void videoDeleteAsksThenDeletesFilesAndHistoryAndReloads() {
        open("all_videos");
        play(0);
        // The history is now [a, d].
        play(1);
        longPress(0);
        // Selects d (row 0) and b (row 2).
        tap(2);
        menu(R.id.menu_player_delete);
        assertEquals("Delete video", dialog(R.id.player_title_text));
        press(R.id.player_btn_ok);
        assertEquals("[a, c]", rows(false));
        assertFalse(exists("Camera/d.mp4") || exists("Movies/b.mp4"));
        open("folders");
        // Camera held only d, so it disappears.
        assertEquals("[Movies, sub]", rows(false));
        open("history");
        // d left the history as well; b was never played.
        assertEquals("[a]", rows(false));
        longPress(0);
        menu(R.id.menu_player_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.player_btn_ok).performClick();
        // Recreating before any idle shows the files were already gone, since background work ran
        // inline; the new activity scans afresh, and Movies is now empty.
        app.recreate();
        activity = app.get();
        idle(0);
        assertEquals("[sub]", rows(false));
    }

    @Test
    public void textFormatterFormats() {
        // 1536 with false is 1536 / 1024 = 1.5 KB; 1500 with true uses 1000-based units; 3725000
        // ms is 1 h 2 min 5 s; under a minute reads "45s"; null gives an empty string.
        assertEquals("500 B, 1.5 KB, 1.5 kB, 45s, 02:05, 01:02:05, , 02/01/2020 15:04:05", String.join(", ",
                formatFileSize(500, false), formatFileSize(1536, false), formatFileSize(1500, true),
                formatDuration("45000"), formatDuration("125000"), formatDuration("3725000"),
                formatDuration(null), formatDateTime(DATE)));
    }

    @Test
    public void selectionIsAscendingAndRemovalEditsTheGivenList() {
        List<FolderItem> folders = new ArrayList<>(Arrays.asList(new FolderItem("/x", "x"), new FolderItem("/y", "y"),
                new FolderItem("/z", "z")));
        FolderAdapter adapter = new FolderAdapter(activity, folders);
        adapter.toggleSelection(2);
        adapter.toggleSelection(0);
        // Ascending whatever the order of the toggles.
        assertEquals(Arrays.asList(0, 2), adapter.getSelectedPositions());
        adapter.removeItem(2);
        // The removal shows in the list the caller passed in.
        assertEquals(2, folders.size());
    }

    /** The folder source is in folderOpens...; here the activity's own list, refilled in place, and an empty history. */
    @Test
    public void videoFragmentSources() throws IOException {
        open("all_videos");
        // e.mp4 lies in the storage root. loadData(true) rescans and reattaches the shown
        // fragment.
        video("e.mp4", 1);
        activity.loadData(true);
        idle(0);
        // Sorted by path, with uppercase before lowercase: Camera, Movies and sub come before
        // e.mp4.
        assertEquals("[d, a, b, c, e]", rows(false));
        open("history");
        // Nothing was played, so there is no history file and the list is empty.
        assertEquals("[]", rows(false));
    }
}
