/*
 * Builds video rows: the title, then the duration and readable size, with the duration and its
 * comma left out when formatDuration returns an empty string.
 */
package com.brirarix.hdplayer.hdvideoplayer.adapters;

import android.content.Context;

import com.brirarix.hdplayer.hdvideoplayer.R;
import com.brirarix.hdplayer.hdvideoplayer.models.VideoItem;

import java.util.List;

public class VideoAdapter extends SelectableAdapter<VideoItem> {

    public VideoAdapter(Context context, List<VideoItem> videos) {
        super(context, videos, R.layout.video_row);
    }

    @Override
    protected String[] texts(VideoItem video) {
        String duration = video.getDuration();
        // Example: "02:05, 1.0 KB" with a duration, just "1.0 KB" without one.
        return new String[]{video.getTitle(), (duration.isEmpty() ? "" : duration + ", ") + video.getSizeReadable()};
    }
}
