/*
 * Callback for the end of sticker loading, which EmojiStickerManager makes from setLoadListener.
 */
package com.talsabex.camera.image.emoji;

/**
 * Told when the sticker data has been loaded.
 */
public interface EmojiPanelListener {
    void onLoadFinished();
}
