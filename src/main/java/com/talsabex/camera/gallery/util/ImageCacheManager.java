/*
 * Keeps one process-wide set of image loaders and GL helpers in static fields, each created lazily
 * with the application context on its first getter call. The gallery and thumbnail loaders share
 * one cache configuration: whichever is configured first builds it through configureLoader, and
 * the other adopts it. releaseAll releases and nulls every helper and resets the configuration
 * state, so the next getter call rebuilds from scratch. The single instance only forwards
 * displayThumbnail to the thumbnail loader.
 */
package com.talsabex.camera.gallery.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.image.gl.GlRenderer;
import com.talsabex.camera.image.gl.GlTextureCache;

public class ImageCacheManager {
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private static GalleryImageLoader thumbnailLoader;
    private static GalleryImageLoader galleryLoader;
    private static GlTextureCache glTextureCache;
    private static GlRenderer glRenderer;
    /**
     * Shared cache configuration built by the first loader configured; null until then and after
     * releaseAll.
     */
    private static ImageCacheConfig cacheConfig;
    /**
     * True until a loader has been configured since start or the last releaseAll; passed to init,
     * then cleared.
     */
    private static boolean cacheConfigPending = true;

    /**
     * Every loader gets a JPEG, quality-100 config named "lcache" with a quarter of the
     * memory-cache budget. With no shared config yet, the loader is initialised and builds it;
     * otherwise the stored config is set before init. For example, calling getGalleryLoader first
     * inits it with true and stores its config; a later getThumbnailLoader sets that config and
     * inits with false.
     */
    private static void configureLoader(GalleryImageLoader loader) {
        ImageCacheConfig.CacheConfigBuilder config = new ImageCacheConfig.CacheConfigBuilder(CameraApp.getApplication(), "lcache");
        config.format = Bitmap.CompressFormat.JPEG;
        config.quality = 100;
        config.setMemoryCachePercent(CameraApp.getApplication(), 0.25f);
        if (cacheConfig == null) {
            loader.init(config, cacheConfigPending);
            cacheConfig = loader.build();
        } else {
            loader.setCacheConfig(cacheConfig);
            loader.init(config, cacheConfigPending);
        }
        cacheConfigPending = false;
    }

    /**
     * Created and configured once; later calls return the same loader until releaseAll.
     */
    public static GalleryImageLoader getGalleryLoader() {
        if (galleryLoader == null) {
            galleryLoader = new GalleryImageLoader(CameraApp.getApplication(), CacheDirectory.getDirectory());
            galleryLoader.setLoadingImage(R.drawable.go_gallery_default_image);
            configureLoader(galleryLoader);
        }
        return galleryLoader;
    }

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public static GalleryImageLoader getThumbnailLoader() {
        if (thumbnailLoader == null) {
            thumbnailLoader = new GalleryImageLoader(CameraApp.getApplication(), CacheDirectory.getDirectory());
            thumbnailLoader.setLoadingImage(R.drawable.go_gallery_default_image);
            configureLoader(thumbnailLoader);
        }
        return thumbnailLoader;
    }

    public void displayThumbnail(String path, int degree, ImageView imageView, boolean isImage) {
        getThumbnailLoader().displayThumbnail(path, degree, imageView, isImage);
    }

    public static void releaseAll() {
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
        if (galleryLoader != null) {
            galleryLoader.release();
            galleryLoader = null;
        }
        if (glTextureCache != null) {
            glTextureCache.release();
            glTextureCache = null;
        }
        if (glRenderer != null) {
            glRenderer.release();
            glRenderer = null;
        }
        // Clearing both makes the next loader created rebuild the shared config as if it were the
        // first.
        cacheConfig = null;
        cacheConfigPending = true;
    }

    public static GlTextureCache getGlTextureCache() {
        if (glTextureCache == null) {
            glTextureCache = new GlTextureCache(CameraApp.getApplication());
        }
        return glTextureCache;
    }

    public static GlRenderer getGlRenderer() {
        if (glRenderer == null) {
            glRenderer = new GlRenderer(CameraApp.getApplication());
        }
        return glRenderer;
    }
}
