/*
 * Builds folder rows for SelectableAdapter: the name on the first line, and the count and size on
 * the second through the folder_info string resource, for example "Movies" and "2 videos, 3.0 KB".
 */
package com.brirarix.hdplayer.hdvideoplayer.adapters;

import android.content.Context;

import com.brirarix.hdplayer.hdvideoplayer.R;
import com.brirarix.hdplayer.hdvideoplayer.Utils.TextFormatter;
import com.brirarix.hdplayer.hdvideoplayer.models.FolderItem;

import java.util.List;

public class FolderAdapter extends SelectableAdapter<FolderItem> {

    public FolderAdapter(Context context, List<FolderItem> folders) {
        super(context, folders, R.layout.folder_row);
    }

    @Override
    protected String[] texts(FolderItem folder) {
        // false gives 1024-based units, so 3072 bytes read as 3.0 KB.
        return new String[]{folder.getName(), context.getString(R.string.folder_info,
                folder.getTotalVideos(), TextFormatter.formatFileSize(folder.getTotalSize(), false))};
    }
}
