/*
 * Robolectric tests of the thumbnail long-press menu, with a fresh media store and gallery set up
 * before each test. A helper long-presses a cell and picks a menu entry. The tests check the
 * export of the photo into a folder under Pictures, with its MediaStore row and a Set as chooser,
 * and the toast on a failed export. They also cover the storage permission flow with and without a
 * rationale dialog, the in-process fallback when no app takes the chooser, and sharing through the
 * asset provider.
 */
package com.ixravan.treasurelyricswallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import media.LegacyMediaProvider;

/**
 * The long-press menu on a thumbnail: set as wallpaper (entry 0) and share (entry 1).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {

    /**
     * The one permission the wallpaper export needs, used both to grant it and to check requests.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    private Gallery204162 gallery;

    private LegacyMediaProvider mediaStore;

    @Before
    public void launch() throws Exception {
        // Installed before launch so the media authority already answers the app's inserts and
        // queries.
        mediaStore = LegacyMediaProvider.install();
        gallery = GalleryScreen.launch();
    }

    /**
     * Long-presses the cell at position, clicks the entry in the dialog this opens, then idles the
     * main looper so posted work runs.
     */
    private void choose(int position, int entry) {
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the broadcast lets any registered receiver run before the toast checks.
     */
    private void broadcastWallpaperChange() {
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the stream to its end and closes it even when reading throws.
     */
    private static byte[] read(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * Checks the chooser wrapper and returns the intent it offers.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * @return the exported file that the chooser's MediaStore row names
     */
    private File assertSetAsChooserStarted() {
        Intent attach = chosen(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data must be a row URI under the external images table, such as that base followed
        // by /1 for the first insert.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // Maps the row back to the file path stored in its _data column.
        return new File(mediaStore.row(attach.getData()).getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void wallpaperExportsThePhotoAndHandsItToTheSetAsChooser() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WJSN Lyrics");

        choose(1, 0);
        assertEquals(new File(folder, "wallpaper.jpg"), assertSetAsChooserStarted());
        byte[] photo = read(gallery.getAssets().open("Wallpaper/photo_2.jpg"));
        assertArrayEquals(photo, read(new FileInputStream(new File(folder, "wallpaper.jpg"))));

        // A second export of the same photo takes a new name, wallpaper1.jpg, instead of
        // overwriting wallpaper.jpg.
        choose(1, 0);
        assertEquals(new File(folder, "wallpaper1.jpg"), assertSetAsChooserStarted());
        assertArrayEquals(photo, read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
        // Two exports made two MediaStore queries, and each cursor must have been closed.
        assertEquals(2, mediaStore.cursors.size());
        for (Cursor cursor : mediaStore.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aFailedExportIsToastedAndNotHandedOn() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // a plain file where the export folder goes makes the copy fail
        new File(pictures, "WJSN Lyrics").createNewFile();

        choose(1, 0);
        // No chooser starts when the copy fails.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleDialogLeadsToTheRequestAndADenialDoesNothing() {
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);

        choose(0, 0);
        // While the rationale dialog is up, nothing has been requested yet.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // The request carries code 2, the same code the results below use.
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Clears earlier starts so the null check below sees only what the results start.
        shadowOf(gallery).clearNextStartedActivities();

        gallery.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty result array, as for a cancelled request, must start nothing either.
        gallery.onRequestPermissionsResult(2, STORAGE, new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void withoutRationaleThePermissionIsRequestedAndAGrantSetsTheWallpaper() {
        choose(0, 0);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(gallery).clearNextStartedActivities();

        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        // Grants the permission, then delivers the result, after which the export and chooser
        // follow.
        gallery.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAsChooserStarted();
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetAndItsChangeToastedOnce() throws Exception {
        broadcastWallpaperChange();
        // A change before any wallpaper was set shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // checkActivities makes an unresolvable start fail, so the Set as chooser finds no app and
        // the gallery sets the wallpaper itself.
        shadowOf(gallery.getApplication()).checkActivities(true);
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        choose(2, 0);
        int photoColour = BitmapFactory.decodeStream(gallery.getAssets().open("Wallpaper/photo_3.jpg")).getPixel(0, 0);
        // Position 2 maps to photo_3.jpg, whose colour must reach the system wallpaper.
        assertEquals(photoColour, shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
        // Setting the wallpaper alone toasts nothing; the toast waits for the change broadcast.
        assertEquals(0, ShadowToast.shownToastCount());

        broadcastWallpaperChange();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        broadcastWallpaperChange();
        // A second change adds no toast, so the success message appears once per set.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws Exception {
        choose(1, 1);
        Intent send = chosen(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The offered type is image/jpeg, and the provider reports the same for the stream URI.
        assertEquals("image/jpeg", send.getType());

        ContentResolver resolver = gallery.getContentResolver();
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/jpeg", resolver.getType(stream));
        assertArrayEquals(read(gallery.getAssets().open("Wallpaper/photo_2.jpg")), read(resolver.openInputStream(stream)));
        try {
            // A path under the photo's URI names no asset, so opening it throws
            // FileNotFoundException.
            resolver.openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
