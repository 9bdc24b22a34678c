/*
 * A sticker pack already on the device, built from its package, name, category and path; its gif
 * URLs are left unset.
 */
package com.talsabex.camera.filterstore.sticker;

/** A sticker pack that is on the device already (an installed app, or an unpacked zip). */
public class LocalSticker extends StickerData {
    public LocalSticker(String packageName, String name, int category, String zipPath) {
        this.packageName = packageName;
        this.name = name;
        this.category = category;
        this.zipPath = zipPath;
    }
}
