/*
 * Keeps the download listeners in one static list, which release empties.
 */
package com.talsabex.camera.image.emoji.util;

import java.util.ArrayList;

/**
 * Sticker downloads: the listeners told when one finishes.
 */
public class EmojiResourceManager {

    /** The listeners of one download source. */
    public static class EmojiDownloadListener {
        /**
         * Static, so every EmojiDownloadListener instance adds to the same list, and release
         * clears them all.
         */
        private static final ArrayList<EmojiDataListener> LISTENERS = new ArrayList<EmojiDataListener>();

        public void register(EmojiDataListener listener) {
            LISTENERS.add(listener);
        }
    }

    /** Forgets the listeners (the editor is closing). */
    public static void release() {
        EmojiDownloadListener.LISTENERS.clear();
    }
}
