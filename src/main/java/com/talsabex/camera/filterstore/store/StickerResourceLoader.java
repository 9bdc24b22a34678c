/*
 * Gives the Resources of a sticker pack that is installed as an app of its own, looked up by
 * package name through the PackageManager, so that the pack's pictures can be loaded from them;
 * one shared instance serves the whole app.
 */
package com.talsabex.camera.filterstore.store;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.talsabex.camera.CameraApp;

/** The resources of a sticker pack that is an app of its own, where its pictures are. */
public class StickerResourceLoader {
    private static final StickerResourceLoader INSTANCE = new StickerResourceLoader();

    public static StickerResourceLoader getInstance() {
        return INSTANCE;
    }

    /** The installed pack app's resources, or null. */
    public Resources getResources(String packageName) {
        // A pack that isn't installed throws NameNotFoundException, which becomes the null answer.
        try {
            return CameraApp.getApplication().getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The resources of a pack app kept as a file (zipPath), or null: such a file's resources can
     * only be read once the app is installed.
     */
    public Resources getResources(String zipPath, String packageName) {
        return getResources(packageName);
    }
}
