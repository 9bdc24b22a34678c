/*
 * If a listener overrides neither method, a ready page is ignored, because the onTempletSelected
 * default is empty. Overriding onBitmapReady bypasses onTempletSelected entirely.
 */
package com.talsabex.camera.image.collage.util;

import android.graphics.Bitmap;

/**
 * Told when a magazine templet is ready: its background page, its index in the templet list and
 * the page's width/height ratio. The collage screen names it onBitmapReady, the editor
 * onTempletSelected: the bar calls onBitmapReady, whose default hands on to onTempletSelected.
 */
public interface MagazineBitmapListener {
    default void onBitmapReady(Bitmap bitmap, int position, float sizeRatio) {
        onTempletSelected(bitmap, position, sizeRatio);
    }

    default void onTempletSelected(Bitmap bitmap, int position, float sizeRatio) {
    }
}
