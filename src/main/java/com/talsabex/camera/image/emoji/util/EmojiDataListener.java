/*
 * Callback for the end of a sticker download, saying whether it succeeded.
 */
package com.talsabex.camera.image.emoji.util;

/**
 * Told when a sticker download finished.
 */
public interface EmojiDataListener {
    void onDownloadFinished(boolean success);
}
