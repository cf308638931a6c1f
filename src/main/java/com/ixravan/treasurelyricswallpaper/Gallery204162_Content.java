/*
 * Shows one full-size photo. The base onCreate sets the layout and the Up arrow. The position from
 * the intent then picks a file name from the photo array, and the asset under Wallpaper/ is
 * decoded into the photo view. A position outside the array leaves the view empty. Up returns to
 * the first existing class named in the parent array.
 */
package com.ixravan.treasurelyricswallpaper;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the full photo at the gallery position given in "index_position".
 */
public class Gallery204162_Content extends AndromoActivity {

    private static AndromoActivity.ParentNavigator reachability = new AndromoActivity.ParentNavigator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: the base sets the content view here, and without it findViewById below
        // would return null.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery204162_activity_title);

        // The gallery passes -1 for a cell that is pending removal or rebinding
        int position = getIntent().getIntExtra("index_position", -1);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery204162_photo_files);
        ImageView photo = (ImageView) findViewById(R.id.photo);

        // Rejects -1 and any index past the array: a -1 from the intent skips loading and leaves
        // the photo view without a drawable.
        if (position >= 0 && position < photoFiles.length) {
            try {
                InputStream inputStream = getAssets().open("Wallpaper/" + photoFiles[position]);
                try {
                    photo.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                } finally {
                    // Closing in finally frees the asset stream even when decoding throws.
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery204162_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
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
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return reachability.canReachParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
