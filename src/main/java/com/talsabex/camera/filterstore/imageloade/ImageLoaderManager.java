/*
 * Loads store preview pictures as bitmaps for callers on the main thread. load checks a memory
 * cache first. Otherwise it runs fetch on ServerConnection.EXECUTOR, which reads the URL's file in
 * the previews cache folder or downloads it and writes that file. The bytes are then decoded, and
 * the bitmap, or null, is posted to the main thread.
 */
package com.talsabex.camera.filterstore.imageloade;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.filterstore.utils.ServerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The store's preview pictures: each downloaded once into a file of the cache folder (which a share
 * reads), decoded in the background and kept in memory until {@link #clearCache()}.
 */
public class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();
    /**
     * No size function is given, so the limit counts entries: up to 32 bitmaps, with the least
     * recently used dropped first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public interface Callback {
        /** On the main thread; null when the picture could not be had. */
        void onLoaded(String url, Bitmap bitmap);
    }

    /** The cache file of the picture at the URL. */
    public File fileFor(String url) {
        File dir = new File(CameraApp.getApplication().getCacheDir(), "previews");
        dir.mkdirs();
        // The file is named by the URL's hash code in hex plus any trailing lowercase extension
        // such as ".png". A URL that ends any other way gets the hex digits alone.
        return new File(dir, Integer.toHexString(url.hashCode()) + url.replaceAll(".*?(\\.[a-z]+)?$", "$1"));
    }

    /** The bytes of the picture, from the cache file or else the server (off the main thread). */
    public byte[] fetch(String url) throws Exception {
        File file = fileFor(url);
        if (!file.isFile()) {
            byte[] bytes = ServerConnection.download(url);
            try (OutputStream out = new FileOutputStream(file)) {
                // The downloaded bytes are written before they are returned, so the next fetch of
                // this URL reads the file instead of the server.
                out.write(bytes);
            }
            return bytes;
        }
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    public void load(final String url, final Callback callback) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // A cache hit calls back at once, on the caller's thread, before load returns.
            callback.onLoaded(url, cached);
            return;
        }
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] bytes = fetch(url);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // Only decoded bitmaps are cached, so a URL that failed is tried again
                            // on the next load.
                            cache.put(url, result);
                        }
                        callback.onLoaded(url, result);
                    }
                });
            }
        });
    }

    public void clearCache() {
        cache.evictAll();
    }
}
