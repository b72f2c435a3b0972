/*
 * Turns a video File into a file-scheme Uri with Uri.fromFile for the player.
 */
package com.brirarix.hdplayer.hdvideoplayer.Utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUriHelper {

    /**
     * A file URI, which MediaPlayer.setDataSource(Context, Uri) opens directly.
     */
    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
