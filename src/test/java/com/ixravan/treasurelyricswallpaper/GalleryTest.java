/*
 * Robolectric tests of the gallery and photo screens. Each test launches the app from its launch
 * intent and waits for the thumbnails. The tests then check what the cells show, how the thumbnail
 * cache and loader treat a recycled view, where a tap leads, and when the Up arrow appears and
 * where it goes. Pixel (0,0) of a decoded asset serves as its fingerprint when comparing it with
 * what a view shows.
 */
package com.ixravan.treasurelyricswallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Decodes the whole asset and returns its top-left pixel, the value each test compares with a
     * shown bitmap.
     */
    private static int assetColour(Gallery204162 gallery, String path) throws IOException {
        return BitmapFactory.decodeStream(gallery.getAssets().open(path)).getPixel(0, 0);
    }

    /**
     * Takes the child at that index as the cell for that position, which holds while the grid lays
     * out its cells from the first one.
     */
    private static ImageView thumbnail(Gallery204162 gallery, int position) {
        RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
        return (ImageView) recycler.getChildAt(position).findViewById(R.id.thumbnail);
    }

    @Test
    public void launchShowsEachPhotoThumbnailFromTheAssets() throws Exception {
        Gallery204162 gallery = GalleryScreen.launch();
        String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery204162_photo_index_files);

        assertEquals("Lyrics Wallpapers", gallery.getSupportActionBar().getTitle());
        assertEquals(3, thumbnails.length);
        // awaitThumbnails counts cells holding a BitmapDrawable, so three means every load reached
        // its view.
        assertEquals(thumbnails.length, GalleryScreen.awaitThumbnails(gallery));
        for (int i = 0; i < thumbnails.length; i++) {
            Bitmap shown = ((BitmapDrawable) thumbnail(gallery, i).getDrawable()).getBitmap();
            assertEquals(assetColour(gallery, "Wallpaper/" + thumbnails[i]), shown.getPixel(0, 0));
        }
        // If the photos did not differ, the colour checks above could pass on the wrong thumbnail.
        assertNotEquals(assetColour(gallery, "Wallpaper/" + thumbnails[0]), assetColour(gallery, "Wallpaper/" + thumbnails[1]));
    }

    @Test
    public void cacheServesARebindAtOnceAndALateLoadSparesARecycledView() throws Exception {
        Gallery204162 gallery = GalleryScreen.launch();
        RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(0);
        ImageView view = thumbnail(gallery, 0);
        BitmapDrawable first = (BitmapDrawable) view.getDrawable();

        // Rebinding a cached path hands back the same drawable at once, and the null tag shows no
        // load is pending for the view.
        view.setImageDrawable(null);
        gallery.adapter.onBindViewHolder(holder, 0);
        assertSame(first, view.getDrawable());
        assertNull(view.getTag());

        // the view is rebound to the second photo before the load of the first one ends
        view.setImageDrawable(null);
        view.setTag("Wallpaper/thumb_2.jpg");
        // Runs the loader on the test thread. It caches the result and posts the view update to
        // the main looper, which the idle below runs, and the tag mismatch keeps the view empty.
        new ThumbnailLoader(view, "Wallpaper/thumb_1.jpg").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
    }

    @Test
    public void galleryHasNoParentToGoUpTo() throws Exception {
        Gallery204162 gallery = GalleryScreen.launch();

        assertFalse(new AndromoActivity.ParentNavigator().canReachParent(gallery, "material"));
        // With no reachable parent, the base onCreate leaves the Up arrow off.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void tapOnAThumbnailOpensThatPhoto() throws Exception {
        Gallery204162 gallery = GalleryScreen.launch();

        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery204162_Content.class.getName(), opened.getComponent().getClassName());
        // The tapped child 1 passes its position as index_position.
        assertEquals(1, opened.getIntExtra("index_position", -1));

        Gallery204162_Content content = Robolectric.buildActivity(Gallery204162_Content.class, opened).setup().get();
        Bitmap photo = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // Position 1 maps to Wallpaper/photo_2.jpg through the photo array.
        assertEquals(assetColour(gallery, "Wallpaper/photo_2.jpg"), photo.getPixel(0, 0));
        assertEquals("Lyrics Wallpapers", content.getSupportActionBar().getTitle());
    }

    @Test
    public void upFromAPhotoReturnsToTheGallery() {
        // -1: the tapped cell was pending removal or rebinding
        Gallery204162_Content content = Robolectric.buildActivity(Gallery204162_Content.class,
                new Intent().putExtra("index_position", -1)).setup().get();
        assertNull(((ImageView) content.findViewById(R.id.photo)).getDrawable());
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Returns true because onOptionsItemSelected found a parent, started it and finished this
        // screen.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(content).getNextStartedActivity();
        assertEquals(Gallery204162.class.getName(), up.getComponent().getClassName());
        assertTrue(content.isFinishing());
    }
}
