/*
 * Example: a screen 1080 pixels wide gives 1080 × 2 / 5 = 432 pixels.
 */
package com.talsabex.camera.mainbanner;

import android.content.res.Resources;

/** The home page banner's size: as tall as two fifths of the screen's width. */
public class BannerSizing {

    public static int height() {
        return Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 5;
    }
}
