package com.talsabex.camera.community.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.talsabex.camera.filterstore.utils.ServerConnection;

/**
 * Loads network images into views: fetched in the background, kept in a small memory cache, and
 * set on the main thread if the view still shows that URL (its tag).
 */
public class ImageLoaderHolder {
    private static final ImageLoaderHolder INSTANCE = new ImageLoaderHolder();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

    public static ImageLoaderHolder getInstance() {
        return INSTANCE;
    }

    public void load(Context context, final String url, final ImageView target) {
        target.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            target.setImageBitmap(cached);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = ServerConnection.download(url);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(url, bitmap);
                            if (url.equals(target.getTag())) {
                                target.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
