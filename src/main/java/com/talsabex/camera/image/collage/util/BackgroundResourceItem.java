/*
 * Holds a drawable resource id as an option; the bar loads the drawable each time it binds the
 * item.
 */
package com.talsabex.camera.image.collage.util;

/** A collage background given as a drawable resource. */
public class BackgroundResourceItem implements BackgroundOption {
    private final int resId;

    public BackgroundResourceItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
