/*
 * Stores the playback history as one Java-serialized ArrayList of VideoItem in a file under
 * getFilesDir. Each operation reads the whole file through getHistory, edits the list in memory,
 * and writes it all back through save, so nothing is cached between calls. Entries are matched by
 * file path (getData), not by MediaStore id. A missing or unreadable file reads as null, which
 * addToHistory and indexOf treat as an empty history.
 */
package com.brirarix.hdplayer.hdvideoplayer.Utils;

import android.content.Context;

import com.brirarix.hdplayer.hdvideoplayer.models.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Played videos, newest first, kept in a file in the app's private storage so that they survive
 * restarts.
 */
public class HistoryStore {

    /**
     * Relative to getFilesDir; every method reads and writes this one file.
     */
    private static final String FILE_NAME = "history";

    /**
     * Puts the video first. An earlier entry with the same path is dropped, so a video appears
     * once.
     */
    public static void addToHistory(Context context, VideoItem video) {
        List<VideoItem> history = getHistory(context);
        if (history == null) {
            history = new ArrayList<>();
        }
        // Example: stored [b, a] and a is played again; removeIf leaves [b], and add(0) gives [a,
        // b].
        history.removeIf(entry -> entry.getData().equals(video.getData()));
        history.add(0, video);
        save(context, history);
    }

    /**
     * The position of the entry with the video's path, or -1.
     */
    public static int indexOf(Context context, VideoItem video) {
        List<VideoItem> history = getHistory(context);
        // The null test inside the loop condition makes a missing file return -1.
        for (int i = 0; history != null && i < history.size(); i++) {
            if (history.get(i).getData().equals(video.getData())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when nothing has been stored yet.
     */
    @SuppressWarnings("unchecked")
    public static List<VideoItem> getHistory(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast is unchecked; save always writes an ArrayList of VideoItem.
            return (List<VideoItem>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // A read error is printed and reported like a missing file, so the next addToHistory
            // starts a new list and writes over the file.
            return null;
        }
    }

    /**
     * A position outside the stored list changes nothing.
     */
    public static void removeFromHistory(Context context, int position) {
        List<VideoItem> history = getHistory(context);
        if (history != null && position >= 0 && position < history.size()) {
            history.remove(position);
            save(context, history);
        }
    }

    private static void save(Context context, List<VideoItem> history) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)))) {
            // Copying into an ArrayList writes a Serializable list whatever List type the caller
            // passes.
            out.writeObject(new ArrayList<>(history));
        } catch (IOException e) {
            // Write errors are only printed; callers get no signal.
            e.printStackTrace();
        }
    }
}
