/*
 * Wraps the store's loader for badge thumbnails. load turns the loader's single callback into
 * success or failure, and loadShaped takes the same path. applyBorder and clearCache are small
 * helpers beside it.
 */
package com.talsabex.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.talsabex.camera.filterstore.imageloade.ImageLoaderManager;
import com.talsabex.camera.image.collage.view.ShapeImageView;

/**
 * Loads a picture from a URL for a badge thumbnail, through the store's picture loader (its
 * cache file and memory cache). The callback comes on the main thread.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    public static void load(Context context, String url, final ImageLoadCallback callback) {
        // A null URL fails at once, on the caller's thread, without touching the loader.
        if (url == null) {
            callback.onFailed();
            return;
        }
        ImageLoaderManager.getInstance().load(url, new ImageLoaderManager.Callback() {
            @Override
            public void onLoaded(String url, Bitmap bitmap) {
                // A null bitmap from the loader counts as a failure, so callers never receive
                // null.
                if (bitmap != null) {
                    callback.onLoaded(bitmap);
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    /** For a thumbnail whose view cuts the picture to its shape. */
    public static void loadShaped(Context context, String url, ImageLoadCallback callback) {
        load(context, url, callback);
    }

    /** Shows the loaded thumbnail and the ring around it. */
    public static void applyBorder(ShapeImageView thumb, ImageView border) {
        // Makes both views visible and changes nothing else.
        thumb.setVisibility(View.VISIBLE);
        border.setVisibility(View.VISIBLE);
    }

    public static void clearCache() {
        ImageLoaderManager.getInstance().clearCache();
    }
}
