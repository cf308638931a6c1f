/*
 * Stand-in for a part of the host: Robolectric 4.18.1's wallpaper shadow refers to this class,
 * which Android has only from API 36. On the test class path only; the app does not use it.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
