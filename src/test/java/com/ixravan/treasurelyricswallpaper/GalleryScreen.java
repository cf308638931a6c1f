package com.ixravan.treasurelyricswallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the device would, from the package manager's launch intent, and waits for the
 * background thumbnail loads to reach the screen.
 */
final class GalleryScreen {

    static Gallery204162 launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Takes the manifest's launcher entry instead of naming the activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activityClass = Class.forName(intent.getComponent().getClassName());
        // asSubclass throws when the launcher activity is not a gallery.
        Gallery204162 gallery = (Gallery204162) Robolectric.buildActivity(activityClass.asSubclass(Gallery204162.class), intent)
                .setup().get();
        // setup() has taken the activity through create, start, resume and visible.
        awaitThumbnails(gallery);
        return gallery;
    }

    /**
     * @return how many cells show a loaded thumbnail, once all do or after five seconds
     */
    static int awaitThumbnails(Gallery204162 gallery) throws InterruptedException {
        RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
        int shown = 0;
        // Polls every 10 ms for up to 5000 ms, because loads finish on the cache's thread.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Robolectric's main looper runs posted tasks only when idled, so each round delivers
            // the finished loads to their views.
            shadowOf(Looper.getMainLooper()).idle();
            shown = 0;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
                if (thumbnail.getDrawable() instanceof BitmapDrawable) {
                    shown++;
                }
            }
            // An empty grid never counts as done, so it waits the full five seconds and returns 0.
            if (recycler.getChildCount() > 0 && shown == recycler.getChildCount()) {
                break;
            }
        }
        return shown;
    }
}
