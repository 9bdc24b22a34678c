/*
 * Makes editable copies of bitmaps and leaves the source as it is.
 */
package com.talsabex.camera.image;

import android.graphics.Bitmap;

public class BitmapCopyUtils {

    /** A mutable copy of the bitmap (null for null). */
    public static Bitmap copy(Bitmap src) {
        if (src == null) {
            return null;
        }
        // getConfig is null for formats that Bitmap.Config cannot describe, so those are copied as
        // ARGB_8888.
        return src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);
    }
}
