/*
 * Holds one LruCache of thumbnails plus the disk-cache settings that GalleryImageLoader reads; all
 * fields are final and package-private, so a config is fixed once built. CacheConfigBuilder
 * gathers the folder name, the memory budget and the disk format, and the package-private
 * constructor turns them into the cache and the folder path.
 */
package com.talsabex.camera.gallery.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Cache settings shared by the gallery loaders: the memory cache itself, the disk cache folder
 * and the format that disk entries are written in.
 */
public class ImageCacheConfig {
    final LruCache<String, Bitmap> memoryCache;
    final File diskDir;
    final Bitmap.CompressFormat format;
    final int quality;

    ImageCacheConfig(File baseDir, CacheConfigBuilder builder) {
        memoryCache = new LruCache<String, Bitmap>(builder.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes, so memoryCacheSize is a byte budget: the default 4
                // MiB holds about sixteen 256x256 ARGB_8888 thumbnails.
                return value.getByteCount();
            }
        };
        // Only the path is built here; the folder is created later by GalleryImageLoader.init.
        diskDir = new File(baseDir, builder.uniqueName);
        format = builder.format;
        quality = builder.quality;
    }

    public static class CacheConfigBuilder {
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        public int quality = 90;
        final String uniqueName;
        int memoryCacheSize = 4 * 1024 * 1024;

        public CacheConfigBuilder(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        /**
         * percent is a share of the memory class of the app, e.g. 0.25f for a quarter.
         */
        public void setMemoryCachePercent(Context context, float percent) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClassMb = am != null ? am.getMemoryClass() : 16;
            // The float product is rounded to bytes: 0.25f with a 64 MB class gives 16777216.
            // Without an ActivityManager a 16 MB class is assumed.
            memoryCacheSize = Math.round(percent * memoryClassMb * 1024 * 1024);
        }
    }
}
