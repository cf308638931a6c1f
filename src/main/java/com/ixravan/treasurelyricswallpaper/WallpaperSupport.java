/*
 * Reports whether wallpaper features are off; here it always answers false.
 */
package com.ixravan.treasurelyricswallpaper;

public final class WallpaperSupport {

    public static boolean isDisabled() {
        return false;
    }
}
