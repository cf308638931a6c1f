package com.ixravan.treasurelyricswallpaper;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenInfo {

    /**
     * @return the screen size class, one of Configuration.SCREENLAYOUT_SIZE_*
     */
    public static int getScreenCode(Context context) {
        // The mask drops the other screenLayout bits, such as long and layout direction.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
