// Stand-in for the phone's own media provider (MediaStore, authority "media"), not the real one.
// It is not in the manifest: tests and the start register it with
// Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * MediaStore.Video.Media on content://media/external/video/media and .../ID. Before each query
 * and delete it indexes the video files under the external storage directory, as the device's
 * media scanner would: new files are added, rows of files that are gone are dropped.
 */
public class MediaProvider extends ContentProvider {
    private static final Map<String, String> MIMES = Map.of("mp4", "video/mp4", "m4v", "video/mp4",
            "mkv", "video/x-matroska", "3gp", "video/3gpp", "webm", "video/webm",
            "avi", "video/avi", "mov", "video/quicktime");
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/video/media", 1);
        MATCHER.addURI("media", "external/video/media/#", 2);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE,"
                        + " title TEXT, _display_name TEXT, date_added INTEGER, mime_type TEXT,"
                        + " resolution TEXT, duration TEXT, _size INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        };
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] args, String sortOrder) {
        return index().query("video", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        return index().delete("video", where(uri, selection), args);
    }

    /** The selection, restricted to the item's _id for .../media/ID. */
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            // Only the video media table is served; image, audio and other MediaStore URIs throw
            // here, unlike the platform provider.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String id = "_id=" + uri.getLastPathSegment();
        return match == 1 ? selection : selection == null ? id : id + " AND (" + selection + ")";
    }

    private SQLiteDatabase index() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Set<String> known = new HashSet<>();
        try (Cursor c = db.query("video", new String[]{"_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (new File(path).exists()) {
                    known.add(path);
                } else {
                    db.delete("video", "_data=?", new String[]{path});
                }
            }
        }
        scan(db, Environment.getExternalStorageDirectory(), known);
        return db;
    }

    private void scan(SQLiteDatabase db, File dir, Set<String> known) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            String mime = MIMES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (f.isDirectory()) {
                scan(db, f, known);
            } else if (dot > 0 && mime != null && !known.contains(f.getAbsolutePath())) {
                ContentValues v = new ContentValues();
                v.put("_data", f.getAbsolutePath());
                v.put("title", name.substring(0, dot));
                v.put("_display_name", name);
                v.put("date_added", f.lastModified() / 1000);
                v.put("mime_type", mime);
                v.put("_size", f.length());
                MediaMetadataRetriever r = new MediaMetadataRetriever();
                try {
                    r.setDataSource(f.getAbsolutePath());
                    String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    v.put("resolution", w == null || h == null ? null : w + "x" + h);
                    v.put("duration", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (RuntimeException e) {
                    // Not readable: resolution and duration stay null.
                } finally {
                    try { r.release(); } catch (Exception e) { }
                }
                db.insert("video", null, v);
            }
        }
    }

    /**
     * Always null, where the platform provider reports a MIME type.
     */
    @Override
    public String getType(Uri uri) { return null; }

    /**
     * Stores nothing and returns null, unlike the platform provider, which adds a row and returns
     * its URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    /**
     * Changes no row and returns 0, unlike the platform provider.
     */
    @Override
    public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }
}
