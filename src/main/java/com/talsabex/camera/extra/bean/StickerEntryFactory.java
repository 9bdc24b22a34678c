/*
 * Builds a sticker-typed ShareDataStore entry with no folder path, ready for ShareDataStore.save
 * to record it as installed.
 */
package com.talsabex.camera.extra.bean;

import com.talsabex.camera.extra.util.ShareDataStore;

/** The installed-pack record of a sticker pack that is an app of its own. */
public class StickerEntryFactory {
    public static ShareDataStore.Entry create(String name, String packageName, String iconUrl, boolean unlocked) {
        return new ShareDataStore.Entry(ShareDataStore.TYPE_STICKER, name, packageName, iconUrl, unlocked, null);
    }
}
