/*
 * Stand-in for the ad service, which is not rebuilt here: it loads and shows no ad, and leaves
 * the ad container empty.
 */
package com.ixravan.treasurelyricswallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    public static void loadAd(Activity activity, LinearLayout adContainer) {
    }
}
