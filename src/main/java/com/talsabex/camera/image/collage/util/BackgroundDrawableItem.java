/*
 * Wraps one drawable as a swatch-list option; BackgroundBarView draws it directly as the item's
 * swatch.
 */
package com.talsabex.camera.image.collage.util;

import android.graphics.drawable.Drawable;

/** A collage background given as a drawable (a plain colour). */
public class BackgroundDrawableItem implements BackgroundOption {
    private final Drawable drawable;

    public BackgroundDrawableItem(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
