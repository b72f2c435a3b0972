/*
 * Wraps MediaStore video queries. A private query method turns each cursor row into a VideoItem,
 * sorted by path, and the full scan, the folder scan and the lookup by id all go through it.
 * groupFolders is static and works on a list already scanned, deriving folders from parent
 * directories. Deletion first turns ids or folder paths into VideoItems, then removes each file
 * and its row.
 */
package com.brirarix.hdplayer.hdvideoplayer.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import com.brirarix.hdplayer.hdvideoplayer.models.FolderItem;
import com.brirarix.hdplayer.hdvideoplayer.models.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and deletes the videos that MediaStore knows, in the order of their paths.
 */
public class MediaScanner {

    private static final Uri VIDEOS = Media.EXTERNAL_CONTENT_URI;
    /**
     * query reads the cursor by index 0 to 8, so this order must match the VideoItem constructor's
     * parameters.
     */
    private static final String[] COLUMNS = {Media._ID, Media.DATA, Media.TITLE, Media.DISPLAY_NAME,
            Media.DATE_ADDED, Media.MIME_TYPE, Media.RESOLUTION, Media.DURATION, Media.SIZE};

    private Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    private List<VideoItem> query(String selection, String... selectionArgs) {
        List<VideoItem> videos = new ArrayList<>();
        // try-with-resources closes the cursor. If the query returns null, the loop test skips it
        // and the list stays empty. The sort column Media.DATA orders results by full path.
        try (Cursor c = context.getContentResolver().query(VIDEOS, COLUMNS, selection, selectionArgs, Media.DATA)) {
            while (c != null && c.moveToNext()) {
                videos.add(new VideoItem(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getLong(4), c.getString(5), c.getString(6), c.getString(7), c.getLong(8)));
            }
        }
        return videos;
    }

    public List<VideoItem> scanAllVideos() {
        return query(null);
    }

    /**
     * One folder per directory that directly holds videos, in the order first met.
     */
    public static List<FolderItem> groupFolders(List<VideoItem> videos) {
        Map<String, FolderItem> folders = new LinkedHashMap<>();
        for (VideoItem video : videos) {
            // Example: /s/Movies/a.mp4 gives dir /s/Movies, named Movies. Keying on the full path
            // keeps two directories with the same name in different places apart.
            File dir = new File(video.getData()).getParentFile();
            FolderItem folder = folders.get(dir.getPath());
            if (folder == null) {
                folder = new FolderItem(dir.getPath(), dir.getName());
                folders.put(dir.getPath(), folder);
            }
            // Each video adds one to the count and its size to the total.
            folder.addVideo(video.getSize());
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * The videos directly in the folder; LIKE also finds subfolders, which are dropped here.
     */
    public List<VideoItem> scanFolderVideos(String folderPath) {
        List<VideoItem> videos = new ArrayList<>();
        // Example: for /s/Movies the pattern /s/Movies/% also matches /s/Movies/sub/c.mp4, whose
        // parent /s/Movies/sub differs, so it is dropped.
        for (VideoItem video : query(Media.DATA + " LIKE ?", folderPath + "/%")) {
            if (folderPath.equals(new File(video.getData()).getParent())) {
                videos.add(video);
            }
        }
        return videos;
    }

    public void deleteVideosByIds(List<Long> ids) {
        for (Long id : ids) {
            // Each id is queried on its own to get its path; an id with no row gives an empty list
            // and deletes nothing.
            delete(query(Media._ID + "=?", String.valueOf(id)));
        }
    }

    public void deleteFolders(List<String> folderPaths) {
        for (String path : folderPaths) {
            // Only videos directly in the folder are deleted; files in its subfolders stay.
            delete(scanFolderVideos(path));
        }
    }

    /**
     * Deletes each video's file and its MediaStore row.
     */
    private void delete(List<VideoItem> videos) {
        for (VideoItem video : videos) {
            // The file first, then the MediaStore row with the same id.
            new File(video.getData()).delete();
            context.getContentResolver().delete(VIDEOS, Media._ID + "=?", new String[]{String.valueOf(video.get_ID())});
        }
    }
}
