/*
 * Wraps a bitmap in a BitmapDrawable and lets its holder free the pixels before the drawable is
 * dropped.
 */
package com.talsabex.camera.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that owns its bitmap and can free it.
 */
public class RecyclableBitmapDrawable extends BitmapDrawable {
    public RecyclableBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void recycleBitmap() {
        Bitmap bitmap = getBitmap();
        // The null check and the earlier-recycle check let recycleBitmap be called more than once.
        // The drawable must not be drawn afterwards.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
