package com.ixravan.treasurelyricswallpaper;

import android.app.Activity;
import android.content.Intent;

public final class SetAsHelper {

    /**
     * The photo is exported and handed to a "Set as" chooser.
     */
    public static boolean useChooser() {
        return true;
    }

    /**
     * No fallback screen ships, so a missing chooser target sets the wallpaper in-process.
     */
    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
        // Opens the system's wallpaper picker rather than applying any particular photo.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
