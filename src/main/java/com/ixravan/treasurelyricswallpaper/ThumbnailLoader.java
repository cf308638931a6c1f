package com.ixravan.treasurelyricswallpaper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a thumbnail from the assets, caches it, and shows it on its view while the view's tag
 * still names the same asset.
 */
public class ThumbnailLoader implements Runnable {

    /**
     * Decoding halves the image while its shorter side stays at least this many pixels.
     */
    private static final int THUMBNAIL_SIZE = 256;

    private final ImageView imageView;

    private final String assetPath;

    public ThumbnailLoader(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    @Override
    public void run() {
        // Runs on the cache's loader thread, and only the posted runnable below changes the view.
        Context context = imageView.getContext();
        Bitmap bitmap;
        try {
            bitmap = decode(context.getAssets());
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read caches nothing and leaves the view unchanged, so the next bind tries
            // again.
            return;
        }
        // Null when the asset is not an image the decoder can read.
        if (bitmap == null) {
            return;
        }

        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Cached before the post, so a rebind arriving in between already finds it.
        ThumbnailCache.getInstance(context).put(assetPath, drawable);

        // Views may only be changed on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A recycled view has been rebound to another photo, or given a cached one
                if (assetPath.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                }
            }
        });
    }

    private Bitmap decode(AssetManager assets) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight and returns no bitmap.
        decode(assets, options);

        options.inSampleSize = 1;
        // Doubles while the shorter side, halved once more, stays at least 256. A 1080x1920 image
        // gives 4 (shorter side 270). Unknown bounds of -1 leave it at 1.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(assets, options);
    }

    private Bitmap decode(AssetManager assets, BitmapFactory.Options options) throws IOException {
        // Each pass opens the asset again, because the first pass has used up its stream.
        InputStream inputStream = assets.open(assetPath);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
    }
}
