/*
 * Shows thumbnails in ImageViews through three layers: the memory LruCache in ImageCacheConfig,
 * files in the config's disk folder, and a fresh decode of the picture or video. A config must be
 * present, from init or setCacheConfig, before displayThumbnail, which reads it on both the UI and
 * the pool threads. displayThumbnail tags the view with a path#degree key on the UI thread. A
 * two-thread pool produces the bitmap, stores it in memory and posts it back only if the view
 * still carries that key.
 */
package com.talsabex.camera.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.talsabex.camera.gallery.encrypt.GalleryEncryptManager;
import com.talsabex.camera.image.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads gallery thumbnails off the UI thread, through a memory cache and a disk cache. Private-box
 * items are decrypted for display and never written to the disk cache.
 */
public class GalleryImageLoader {
    /**
     * Smallest side that the sample size must keep, and the size asked of the private-box decoder.
     */
    private static final int THUMBNAIL_SIZE = 256;
    private final File cacheBaseDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not recreated after release(), so once shutdownNow has run, later displayThumbnail calls
     * only show the loading image.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private ImageCacheConfig config;
    private int loadingImage;

    public GalleryImageLoader(Context context, File cacheBaseDir) {
        this.cacheBaseDir = cacheBaseDir;
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    /**
     * Builds the cache config unless one was handed in with setCacheConfig. The first loader after
     * startup also creates the disk cache folder.
     */
    public void init(ImageCacheConfig.CacheConfigBuilder builder, boolean first) {
        // A config already given, for instance one shared with another loader through
        // setCacheConfig, is kept and the builder is ignored.
        if (config == null) {
            config = new ImageCacheConfig(cacheBaseDir, builder);
        }
        if (first) {
            // The mkdirs result is not checked; loadThumbnail writes to disk only when the folder
            // exists.
            config.diskDir.mkdirs();
        }
    }

    public ImageCacheConfig build() {
        return config;
    }

    public void setCacheConfig(ImageCacheConfig config) {
        this.config = config;
    }

    public void release() {
        executor.shutdownNow();
    }

    /**
     * Shows the thumbnail of an image (isImage true) or a video file. The view shows the loading
     * image until the thumbnail is ready; a view reused for another path meanwhile is left alone.
     */
    public void displayThumbnail(final String path, final int degree, final ImageView imageView, final boolean isImage) {
        if (path == null) {
            return;
        }
        // The degree is part of the key, so "/a.jpg#0" and "/a.jpg#90" are cached as separate,
        // already-rotated bitmaps.
        final String key = path + "#" + degree;
        Bitmap cached = config.memoryCache.get(key);
        // Tagged before any return, so a load still running for the view's previous key no longer
        // matches and is not shown.
        imageView.setTag(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadThumbnail(path, degree, isImage, key);
                if (bitmap == null) {
                    return;
                }
                // android.util.LruCache synchronises its operations, so this put on a pool thread
                // can overlap gets on the UI thread.
                config.memoryCache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A list view recycled for another path now has another tag, so this stale
                        // bitmap is only cached, not shown.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadThumbnail(String path, int degree, boolean isImage, String key) {
        File file = new File(path);
        // Private files skip the disk cache both ways; on every memory miss they are decrypted,
        // decoded at THUMBNAIL_SIZE and rotated again.
        if (GalleryEncryptManager.isPrivateFile(file)) {
            return ImageUtils.rotateBitmap(GalleryEncryptManager.getInstance().decodeBitmap(file, THUMBNAIL_SIZE), degree);
        }
        // The name combines the hex hash of the key with the source file's lastModified, so an
        // edited source gets a new name and its old entry is no longer read.
        File diskFile = new File(config.diskDir, Integer.toHexString(key.hashCode()) + "_" + file.lastModified());
        // decodeFile gives null for a missing or unreadable entry, which falls through to a fresh
        // decode.
        Bitmap bitmap = BitmapFactory.decodeFile(diskFile.getPath());
        if (bitmap != null) {
            return bitmap;
        }
        if (isImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions into options so that the sample size can
            // be chosen before pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, THUMBNAIL_SIZE);
            options.inJustDecodeBounds = false;
            bitmap = ImageUtils.rotateBitmap(BitmapFactory.decodeFile(path, options), degree);
        } else {
            // Video thumbnails are not rotated by degree, unlike image thumbnails.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        // The bitmap stored here is already rotated, so a disk hit needs no turn. A failed write
        // deletes the partial file so that a later read does not decode a truncated entry.
        if (bitmap != null && config.diskDir.isDirectory()) {
            try (OutputStream out = new FileOutputStream(diskFile)) {
                bitmap.compress(config.format, config.quality, out);
            } catch (Exception e) {
                diskFile.delete();
            }
        }
        return bitmap;
    }

    /**
     * The largest power of two that keeps both sides at least size: 1000x800 for 256 gives 2.
     */
    public static int sampleSize(int width, int height, int size) {
        // For 4000x3000 and 256, the sample doubles to 2 (2000x1500), 4 (1000x750) and 8
        // (500x375), then stops because 3000/16 is 187; the result is 8.
        int sample = 1;
        while (width / (sample * 2) >= size && height / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }
}
