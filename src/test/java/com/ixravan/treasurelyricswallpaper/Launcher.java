package com.ixravan.treasurelyricswallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here, from the manifest's launcher entry, prints what the
 * screen shows and saves a picture of it as target/screen.png. Run by the README's start command;
 * the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Gallery204162 gallery = GalleryScreen.launch();
        RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
        System.out.println("Title: " + gallery.getSupportActionBar().getTitle());
        // Counts adapter items, which can exceed the cells laid out, and the thumbnail count
        // covers laid-out cells only.
        System.out.println("Photos: " + recycler.getAdapter().getItemCount()
                + ", thumbnails shown: " + GalleryScreen.awaitThumbnails(gallery));

        // The decor view includes the action bar, so the picture shows the title as well.
        View screen = gallery.getWindow().getDecorView();
        // Real pixels need the NATIVE graphics mode set on this class.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Throws when the target folder does not exist.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        try {
            // PNG is lossless, so the quality argument is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Picture: target/screen.png");
    }
}
