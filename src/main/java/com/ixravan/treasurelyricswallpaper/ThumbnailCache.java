package com.ixravan.treasurelyricswallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's in-memory cache of thumbnails by asset path, bounded to an eighth of the app's memory
 * class. Missing thumbnails are loaded off the main thread.
 */
public final class ThumbnailCache {

    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static ThumbnailCache instance = null;

    private final LruCache<String, BitmapDrawable> drawables;

    private final Executor loaderExecutor = Executors.newSingleThreadExecutor();

    private ThumbnailCache(int maxBytes) {
        drawables = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Weighs entries in bytes, so the limit is in bytes too: a 256x256 ARGB_8888
                // thumbnail costs 262,144.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is in megabytes: a class of 64 gives 67,108,864 / 8 = 8,388,608
            // bytes. The int product stays in range for classes below 2048.
            instance = new ThumbnailCache(am.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * @return the cached thumbnail, or null after handing the loader to a background thread
     */
    public BitmapDrawable getBitmap(String path, Runnable loader) {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            // One thread runs loads in order, and a path missed twice queues two loads.
            loaderExecutor.execute(loader);
        }
        return drawable;
    }

    /**
     * LruCache synchronizes get and put, so this runs on the loader thread.
     */
    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
