package com.talsabex.camera.community.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talsabex.camera.filterstore.imageloade.ImageLoaderManager;

/**
 * Loads network images into views through the store's {@link ImageLoaderManager}, setting each if
 * the view still shows that URL (its tag).
 */
public class ImageLoaderHolder {
    /**
     * Single shared instance, so every screen uses the same loader.
     */
    private static final ImageLoaderHolder INSTANCE = new ImageLoaderHolder();

    public static ImageLoaderHolder getInstance() {
        return INSTANCE;
    }

    public void load(Context context, final String url, final ImageView target) {
        // Tagging the view with the URL before loading lets the callback tell whether the view was
        // reused for another URL in the meantime.
        target.setTag(url);
        ImageLoaderManager.getInstance().load(url, new ImageLoaderManager.Callback() {
            @Override
            public void onLoaded(String loaded, Bitmap bitmap) {
                // Example: a row asks for A, is recycled and asks for B. When A arrives the tag is
                // B, so A is dropped. A null bitmap leaves the view unchanged.
                if (bitmap != null && url.equals(target.getTag())) {
                    target.setImageBitmap(bitmap);
                }
            }
        });
    }
}
