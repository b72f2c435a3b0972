/*
 * A running tally filled by MediaScanner.groupFolders. Path and name are fixed, and the count and
 * total size grow with each addVideo.
 */
package com.brirarix.hdplayer.hdvideoplayer.models;

/**
 * A folder that directly holds videos, with their count and summed size.
 */
public class FolderItem {

    private String path;
    private String name;
    private int totalVideos;
    private long totalSize;

    public FolderItem(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Counts one more video of the given size in this folder.
     */
    public void addVideo(long size) {
        // Example: Movies with files of 1024 and 2048 bytes ends at 2 videos and 3072 bytes.
        totalVideos++;
        totalSize += size;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
