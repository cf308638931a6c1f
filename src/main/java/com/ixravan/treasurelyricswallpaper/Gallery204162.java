/*
 * Shows the app's bundled wallpaper images as a grid of square thumbnails and lets the user open,
 * share or set one as the wallpaper. PhotoAdapter reads asset names from a string array and builds
 * a ThumbnailHolder for each cell. Each holder sends taps to onPhotoClick and long-press menu
 * choices to onContextItemSelected, using the cell position as the item id. A wallpaper choice
 * goes through the storage permission check, then applyWallpaper, which copies the asset to public
 * storage with exportPhoto, registers it with MediaStore and offers an ACTION_ATTACH_DATA chooser,
 * with WallpaperManager as a fallback. The adapter's index array and photoPath's array are read
 * with the same position, so they must list entries in the same order.
 */
package com.ixravan.treasurelyricswallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is also the OnPhotoClickListener handed to PhotoAdapter, so cell taps land in
 * onPhotoClick here.
 */
public class Gallery204162 extends AndromoActivity implements OnPhotoClickListener {

    /**
     * Static nested class, so the only activity state it sees is the static wallpaperEnabled and
     * shareEnabled flags; everything else comes in through the constructor.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * One grid cell. Its context menu items use the cell position as item id and the group id
         * as the action (1 wallpaper, 3 share), which onContextItemSelected decodes.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private OnPhotoClickListener clickListener;

            /**
             * itemSize is the square edge in pixels computed in the activity's onCreate. The
             * context menu is only attached when at least one menu action is enabled, so with both
             * off a long press does nothing.
             */
            public ThumbnailHolder(View itemView, int itemSize, OnPhotoClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);

                // set long click listener
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                // set thumbnail view
                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                    // adapter is updating; the value is forwarded unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The same position becomes each menu item's id; onContextItemSelected skips items
                // whose id is -1.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Shared instance from ThumbnailCache.getInstance, used both to look up cached bitmaps and
         * to take a ThumbnailLoader on a miss.
         */
        private ThumbnailCache imageCache = null;

        private final LayoutInflater inflater;

        private OnPhotoClickListener clickListener;

        private int itemSize;

        Resources resources;

        String[] photoFiles;

        /**
         * Names of the index (thumbnail) images; photoPath reads a separate array with the same
         * positions for the full-size files.
         */
        int photoArrayId = R.array.Gallery204162_photo_index_files;

        public PhotoAdapter(Context context, int size, OnPhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            // Read once at construction, so getItemCount stays fixed for the adapter's lifetime.
            photoFiles = resources.getStringArray(photoArrayId);
            itemSize = size;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;

            // The cast fails only with an exception for another holder type; the null checks just
            // skip binding when the inflated layout has no thumbnail view.
            if (thumbHolder == null || thumbHolder.thumbnail == null) {
                return;
            }

            String assetDir = "Wallpaper/";
            // Paths are relative to the asset root, e.g. entry "a.jpg" gives "Wallpaper/a.jpg".
            String photoFile = assetDir + photoFiles[position];
            ThumbnailLoader photoWorker = new ThumbnailLoader(thumbHolder.thumbnail, photoFile);
            // The tag records the path the view should now show. When the cache returns a bitmap
            // at once it is applied and the tag cleared. On a miss the view keeps its tag, and the
            // ThumbnailLoader given to getBitmap holds the view and path.
            thumbHolder.thumbnail.setTag(photoFile);

            BitmapDrawable cachedThumbnail = imageCache.getBitmap(photoFile, photoWorker);

            if (cachedThumbnail != null) {
                thumbHolder.thumbnail.setImageDrawable(cachedThumbnail);
                thumbHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailHolder(v, itemSize, clickListener);
        }
    }

    /**
     * A receiver implementation which listens to system wallpaper change events.
     * See: {@link Gallery204162#onCreate(android.os.Bundle)} for more details.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        /**
         * Shows the toast only when this activity set wallpaperPending, so wallpaper changes made
         * elsewhere stay silent. Clearing the flag limits it to one toast per request.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * -1 means not yet looked up; onCreate fills it from ScreenInfo.
     */
    int cachedScreenCode = -1;

    PhotoAdapter adapter;
    private int lastIndex = -1;

    /**
     * pendingRequestCode and pendingPosition keep a wallpaper request alive across the permission
     * dialog, which answers later in onRequestPermissionsResult.
     */
    int pendingRequestCode;
    private int pendingPosition;
    /**
     * Set only on the direct WallpaperManager route, just before the stream is applied, and read
     * by WallpaperReceiver.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new Gallery204162.WallpaperReceiver();

    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * onCreate picks the layout manager from this value; any value other than 1 gives a linear
     * list.
     */
    private int layoutMode = 1; // 0 - linear, 1 - grid

    private static boolean shareEnabled = true;
    /**
     * Static and computed once at class load, so ThumbnailHolder and the menu handlers all see the
     * same value.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private static AndromoActivity.ParentNavigator reachability = new AndromoActivity.ParentNavigator();

    /**
     * Wallpaper export implementation.
     *
     * @param position The index of the photo in the local asset manifest.
     * @param wallpaper Should the exported photo be filed as a wallpaper
     * @return Uri handle to the exported wallpaper
     */
    private Uri exportPhoto(int position, boolean wallpaper) {
        // Stays null on every path that fails, so callers treat null as "no exported file".
        Uri result = null;
        // An empty path means no entry for this position, and the method returns null without
        // touching storage.
        String path = photoPath(position);

        if (path != "") {
            Uri origin = Uri.parse(path);

            if (origin != null) {
                // For "Wallpaper/a.png" this gives "a.png", and the extension taken below is
                // ".png".
                String originFileName = origin.getLastPathSegment();

                /*    Base name of the new file */
                String outputName = originFileName;

                /*    Extension part of the new file */
                String outputExtension = originFileName.substring(originFileName.lastIndexOf("."));

                /*    override output name for wallpaper exports or a missing file name */
                if (wallpaper) {
                    // Wallpaper exports are renamed to base "wallpaper" but keep the source
                    // extension. uniqueFilePath then picks "wallpaper.png", or "wallpaper1.png" if
                    // that file already exists.
                    outputName = "wallpaper";
                    if (originFileName != null && !"".equals(originFileName)) {
                        outputExtension = originFileName.substring(originFileName.lastIndexOf("."));
                    } else {
                        outputExtension = ".jpg";
                    }
                } else {
                    if (originFileName == null || "".equals(originFileName)) {
                        outputName = "image";
                        outputExtension = ".jpg";
                    }
                }

                File exportDirectory;

                // if platform supports storage public directory functions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Exports go to a named subfolder of the shared Pictures directory.
                    exportDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                            File.separator + "WJSN Lyrics");
                } else {
                    exportDirectory = new File(
                            Environment.getExternalStorageDirectory() + File.separator +
                                    Environment.DIRECTORY_PICTURES +
                                    File.separator + "WJSN Lyrics");
                }

                if (!exportDirectory.exists()) {
                    // The result of mkdirs is not checked. If the folder cannot be made, opening
                    // the output stream throws an IOException and the export returns null.
                    exportDirectory.mkdirs();
                }

                String exportDirectoryStr = exportDirectory.getAbsolutePath();
                String outputFileStr = null;
                if (exportDirectoryStr != null) {
                    // generate unique file path for the export
                    outputFileStr = uniqueFilePath(exportDirectoryStr, outputName, outputExtension);
                }

                File outputFile = null;
                if (outputFileStr != null) {
                    // result is assigned before the copy, and cleared below if the copy fails.
                    result = Uri.parse(outputFileStr);
                    if (result != null) {
                        outputFile = new File(result.getPath());
                    }

                }

                if (outputFile != null) {
                    try {
                        // openFd needs the asset stored uncompressed in the APK; otherwise it
                        // throws an IOException, which lands in the catch below and gives null.
                        copyAssetToFile(getResources().getAssets().openFd(path),
                                outputFile);

                        // export succeeded - rescan for new exported files
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        // The media scanner broadcast lets gallery apps and MediaStore pick up the
                        // new file.
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // the file is missing or incomplete, so it is not handed on
                        result = null;
                    }
                }
            }
        }

        return result;
    }

    // generate unique file path for a file in the specified directory
    private static String uniqueFilePath(String directory, String baseName, String extension) {
        // The counter is added before the extension and raised until a free name is found:
        // "image.jpg", then "image1.jpg", "image2.jpg" and so on.
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int incrementer = 0;

        while (file.exists()) {
            fileName = baseName + (++incrementer) + extension;
            file = new File(directory, fileName);
        }

        return "file://" + directory + File.separator + fileName;
    }

    private static void copyAssetToFile(AssetFileDescriptor asset, File output) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[8 * 1024];
        int bytesRead = 0;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream(asset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(output));
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so exportPhoto can clear its result and report failure.
            throw e;
        } finally {
            // Close errors are rethrown as well. BufferedOutputStream flushes on close, so a
            // failed final write still counts as a failed copy.
            try {
                looseClose(inputStream);
                looseClose(outputStream);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Accepts null so the finally block can run when a stream was never opened.
     */
    private static void looseClose(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Reads the full-size file array on every call. The position must be within its bounds,
     * otherwise the array access throws.
     */
    private String photoPath(int position) {
        // fetch one from references
        String[] filesList = getResources().getStringArray(R.array.Gallery204162_photo_files);

        String path = "";
        String assetPath = "Wallpaper/";

        // concatenate path
        if (filesList[position] != "") {
            path = assetPath + filesList[position];
        }

        return path;
    }

    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            // On GINGERBREAD and newer, or when SetAsHelper asks for the chooser, the image is
            // exported and offered to other apps. Older platforms set the asset directly through
            // WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || SetAsHelper.useChooser()) {
                if (wallpaperEnabled) {
                    String path = photoPath(position);
                    if (path != "") {
                        // wallpaperEnabled is true here, so the export is named "wallpaper" plus
                        // the source extension.
                        Uri exportedPhoto = exportPhoto(position, wallpaperEnabled);
                        if (exportedPhoto == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        File exportedFile = new File(exportedPhoto.getPath());
                        String exportedFilePath = exportedFile.getAbsolutePath();

                        // Looks up the MediaStore row whose DATA column equals the exported file's
                        // absolute path. Apps receiving the chooser need a content URI rather than
                        // a file path.
                        Cursor imageCursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{exportedFilePath}, null);

                        Uri photoURI = null;
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            // A found id such as 42 gives the content URI ".../images/media/42"
                            // under EXTERNAL_CONTENT_URI.
                            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            photoURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (exportedFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, exportedFilePath);
                            photoURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        // if we have a valid photo URI to work with
                        if (photoURI != null) {
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(photoURI, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks open the content
                            // URI.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {

                                // When no app handles ATTACH_DATA, SetAsHelper's fallback is used
                                // if it has one; otherwise the asset stream goes straight to
                                // WallpaperManager.
                                if (SetAsHelper.hasFallback()) {
                                    SetAsHelper.showFallback(Gallery204162.this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try {
                                                // Set before setStream so the WALLPAPER_CHANGED
                                                // broadcast that follows finds it true and shows the
                                                // success toast.
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(path);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                            } catch (IOException ioe) {
                                                // Cleared on failure so a later, unrelated wallpaper
                                                // change does not show the success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct route for older platforms: no export, no permission needed for the file,
                // just the asset stream.
                String path = photoPath(position);
                if (path != "") {
                    try {
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(int position) {
        // create intent to launch photo at a particular position
        try {
            // Looked up by name; if the class cannot be found, the tap is ignored.
            Class contentClass = Class.forName("com.ixravan.treasurelyricswallpaper.Gallery204162_Content");

            Intent intent = new Intent(this, contentClass);

            // reset back stack
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The detail activity gets the grid position under "index_position".
            intent.putExtra("index_position", position);

            // start the photo content activity
            ActivityStarter.start(this, intent);
        } catch (ClassNotFoundException e) {
            // content activity is missing; ignore
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery204162_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label reported as this screen's type to analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen is reachable is decided by the shared ParentNavigator for the
        // "material" style.
        return reachability.canReachParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Set to true for this class's own groups, so the menu event counts as handled.
        boolean result = true;
        int id = item.getItemId();

        // process only if pos is available
        if (id != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The request code is kept in a field so the rationale dialog's listener,
                        // which runs later, asks with the same code that
                        // onRequestPermissionsResult checks for.
                        pendingRequestCode = 2;
                        pendingPosition = id;

                        // check for permission
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // if we should show a permission rationale
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Shown when the user has denied the permission before. Cancel
                                // only closes the dialog, which drops the request.
                                String permissionMessage = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery204162.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;

                                            default:
                                                // do nothing
                                                break;
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(permissionMessage)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // First request, or one the system will not explain, asks right
                                // away with the same code 2.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // permission already granted
                            applyWallpaper(pendingPosition);
                        }
                    }
                    break;

                // ThumbnailHolder never adds group 2, so there is nothing to handle.
                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent intent = null;

                        // share action
                        if (shareEnabled) {
                            // standard share action
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String path = photoPath(id);
                            if (path != "") {
                                // The image is shared as a content URI built from the app's
                                // provider authority plus the asset path, e.g.
                                // ".../provider.FileAssetProvider/Wallpaper/a.jpg". The raw asset
                                // is not copied.
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.ixravan.treasurelyricswallpaper." +
                                                "provider.FileAssetProvider/" + path));
                                // The chooser is only built when the position has a path, so an
                                // empty entry shares nothing.
                                intent = Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register wallpaper change receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver, filter);

        // look up and cache the screen code
        if (cachedScreenCode == -1) {
            cachedScreenCode = ScreenInfo.getScreenCode(this);
        }

        // set toolbar title
        setToolbarTitle(R.string.Gallery204162_activity_title);

        // set up recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            /** calculate index / thumbnail size **/
            // get window manager and calculate display dimension
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Example on a 1000x1920 display: min(333, 640) gives 333, so the first size guess is
            // a third of the shorter side.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // round the span count up so the items cover the screen width
            spanCount = display.getWidth() / itemSize;
            // Continuing: 1000/333 is 3 in integers but 3.003 as a double, so span becomes 4 and
            // itemSize 1000/4 = 250. On 1080 wide, 360 divides evenly and span stays 3.
            if (spanCount < (display.getWidth() / (double) itemSize)) {
                spanCount += 1;
            }

            // derive updated item size to fill the screen,
            // given the calculated span count
            itemSize = display.getWidth() / spanCount;

            // item size is fixed
            recyclerView.setHasFixedSize(true);

            // create layout manager
            switch (layoutMode) {
                // Both case 0 and any unexpected value fall back to a linear list.
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // create photo adapter
            adapter = new PhotoAdapter(this, itemSize, this);

            if (layoutMode == 1) {
                // Spacing is only added in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // find an ad view and load it
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The container is passed as found; AdHelper receives whatever findViewById returned.
        AdHelper.loadAd(this, adContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // find an ad view and load it
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Runs the same ad lookup as onCreate once the base class signals a delayed load.
        AdHelper.loadAd(this, adContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister wallpaper change receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // request code 2 is the storage permission request for setting a wallpaper
        if (requestCode == 2) {
            // grantResults is empty when the user dismisses the request, so nothing happens. On a
            // grant, the position saved in onContextItemSelected is used.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                applyWallpaper(pendingPosition);
            }
        } else {
            // Other request codes go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must hold the ids "recycler" and "contentAdLayout" that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_index_main);
    }
}
