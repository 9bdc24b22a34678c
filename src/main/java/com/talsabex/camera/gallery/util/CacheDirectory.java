/*
 * Picks the folder for disk caches: external app cache when the platform offers one, otherwise
 * internal app cache.
 */
package com.talsabex.camera.gallery.util;

import android.content.Context;

import com.talsabex.camera.CameraApp;

import java.io.File;

/**
 * The folder that the gallery's disk caches live in: the app's cache folder.
 */
public class CacheDirectory {

    public static File getDirectory() {
        Context context = CameraApp.getApplication();
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, hence the internal
        // fallback.
        return dir != null ? dir : context.getCacheDir();
    }
}
