/*
 * Works out the size of store previews from the screen's width in pixels and its density.
 */
package com.talsabex.camera.filterstore.utils;

import com.talsabex.camera.CameraApp;

/** Sizes of the store's screens. */
public class ScreenUtils {
    /** The side of a square preview: the screen's width less a margin on each side. */
    public static int getPreviewSize() {
        float density = CameraApp.getApplication().getResources().getDisplayMetrics().density;
        // 32 * density pixels is 16dp on each side, so a 1080-pixel-wide screen at density 3 gives
        // 1080 - 96 = 984.
        return CameraApp.getApplication().getResources().getDisplayMetrics().widthPixels - (int) (32 * density);
    }
}
