/*
 * A single Robolectric test that runs the app against a folder of files and reports what its first
 * screen shows. Storage and the media provider are set up before the activity is built, so
 * anything the activity queries while starting already sees them. The main looper is drained
 * before the rows are read. Each row is printed as the joined texts of its views, and the whole
 * window is drawn with native graphics into a PNG.
 */
package com.brirarix.hdplayer.hdvideoplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.brirarix.hdplayer.hdvideoplayer.Activities.AllListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (external storage at -Dvideos=DIR, the MediaStore stand-in),
 * starts AllListActivity as the launcher would, prints the screen and writes target/screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dvideos=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without the property, the working directory is used.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("videos", ".")).toAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        AllListActivity activity = Robolectric.buildActivity(AllListActivity.class).setup().get();
        // Runs every pending main-looper task so work posted during startup is done.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getActionBar().getTitle());
        ViewGroup list = activity.findViewById(R.id.player_rv_folders);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row: " + texts(list.getChildAt(i)));
        }
        View root = activity.getWindow().getDecorView();
        // setup() has laid out the window, giving the decor the nonzero size that createBitmap
        // needs.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static String texts(View view) {
        // Depth first: each TextView, buttons included, adds its text plus a space; other leaf
        // views add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
