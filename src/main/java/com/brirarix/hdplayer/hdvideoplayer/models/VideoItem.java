/*
 * Holds one MediaStore row as read. Raw values are kept, and the date, duration and size getters
 * format them through TextFormatter on every call. History matches entries by path (data), and
 * deletion uses the id.
 */
package com.brirarix.hdplayer.hdvideoplayer.models;

import com.brirarix.hdplayer.hdvideoplayer.Utils.TextFormatter;

import java.io.Serializable;

/**
 * One video as MediaStore describes it. Serializable, since lists of it travel to the player in a
 * Bundle and are kept in the history file.
 */
public class VideoItem implements Serializable {

    /**
     * An explicit value keeps the history file readable after compatible class changes; without it
     * Java would compute a UID from the class.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * The file path, read from Media.DATA.
     */
    private String data;
    private String title;
    private String name;
    /**
     * Seconds since the epoch, as MediaStore's DATE_ADDED holds it.
     */
    private long dateAdded;
    private String mime;
    private String resolution;
    /**
     * Milliseconds as a string, as MediaStore's DURATION holds it.
     */
    private String duration;
    private long size;

    public VideoItem(long id, String data, String title, String name, long dateAdded, String mime,
                     String resolution, String duration, long size) {
        this.id = id;
        this.data = data;
        this.title = title;
        this.name = name;
        this.dateAdded = dateAdded;
        this.mime = mime;
        this.resolution = resolution;
        this.duration = duration;
        this.size = size;
    }

    public long get_ID() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDateAdded() {
        // Seconds are turned into milliseconds for formatDateTime.
        return TextFormatter.formatDateTime(dateAdded * 1000);
    }

    public String getMime() {
        return mime;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        // Example: "125000" gives "02:05"; null gives "".
        return TextFormatter.formatDuration(duration);
    }

    public long getSize() {
        return size;
    }

    public String getSizeReadable() {
        // false gives 1024-based units, for example 1024 bytes as "1.0 KB".
        return TextFormatter.formatFileSize(size, false);
    }
}
