/*
 * Callback that receives the position of a tapped photo in the gallery.
 */
package com.ixravan.treasurelyricswallpaper;

public interface OnPhotoClickListener {

    void onPhotoClick(int position);
}
