/*
 * Holds one shared instance that reads the sticker packs afresh on every call, through a new
 * EmojiStickerManager on the application context. Packs installed since the last call therefore
 * appear. getPackageNames keeps the order of getPackages.
 */
package com.talsabex.camera.camera.photostick;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.image.emoji.util.EmojiStickerManager;

import java.util.ArrayList;
import java.util.List;

/** The photo sticker packs of the camera: the editor's, the built-in pack first, then those installed from the store. */
public class PhotoStickerManager {
    private static final PhotoStickerManager INSTANCE = new PhotoStickerManager();

    public static PhotoStickerManager getInstance() {
        return INSTANCE;
    }

    /** The packs as they are installed now. */
    public List<EmojiStickerManager.StickerPackage> getPackages() {
        return new EmojiStickerManager(CameraApp.getApplication()).getPackages();
    }

    public List<String> getPackageNames() {
        List<String> names = new ArrayList<>();
        for (EmojiStickerManager.StickerPackage pack : getPackages()) {
            names.add(pack.packageName);
        }
        return names;
    }
}
