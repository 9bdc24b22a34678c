/*
 * Loads network pictures into GifImageViews, decoding animated ones as GifDrawable and all others
 * as bitmaps. A hit in the in-memory map is shown at once. A miss fetches the bytes through
 * ImageLoaderManager on ServerConnection's executor and decodes them there, then hands the result
 * to the main thread, which caches it and sets it only if the view's tag still equals the URL.
 * Callers therefore set the view's tag to the URL before calling, so a recycled view is not given
 * another row's picture. Drawables stay cached until clear is called.
 */
package com.talsabex.camera.filterstore.cache;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.jb.gosms.gif.GifDrawable;
import com.jb.gosms.gif.GifImageView;
import com.talsabex.camera.filterstore.imageloade.ImageLoaderManager;
import com.talsabex.camera.filterstore.utils.ServerConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows network pictures, animated GIFs among them, in GifImageViews: downloaded once into the
 * cache folder, decoded in the background and set if the view still shows that URL (its tag).
 */
public class GifCache {
    private static final GifCache INSTANCE = new GifCache();
    /**
     * Written only on the main thread; display reads it on the thread it is called from.
     */
    private final Map<String, Drawable> drawables = new HashMap<String, Drawable>();

    public static GifCache getInstance() {
        return INSTANCE;
    }

    public void displayGif(String url, GifImageView view) {
        display(url, view, true);
    }

    public void displayImage(String url, GifImageView view) {
        display(url, view, false);
    }

    private void display(final String url, final GifImageView view, final boolean gif) {
        // A cache hit skips the tag check and sets the drawable at once.
        Drawable cached = drawables.get(url);
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    byte[] bytes = ImageLoaderManager.getInstance().fetch(url);
                    // The key is only the URL, so a URL shown both ways keeps whichever decode
                    // lands last, and a hit returns that drawable for either call.
                    drawable = gif ? new GifDrawable(bytes) : new android.graphics.drawable.BitmapDrawable(
                            view.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Drawable result = drawable;
                // Posting keeps the map writes and the view updates on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            drawables.put(url, result);
                            if (url.equals(view.getTag())) {
                                view.setImageDrawable(result);
                            }
                        }
                    }
                });
            }
        });
    }

    public void clear() {
        drawables.clear();
    }
}
