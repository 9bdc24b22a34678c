/*
 * Holds one fixed ARGB colour for a swatch; the colour cannot change after construction.
 */
package com.talsabex.camera.image.hair;

import com.talsabex.camera.image.collage.util.BackgroundOption;

/**
 * A hair colour of the swatch list.
 */
public class HairColorItem implements BackgroundOption {
    private final int color;

    public HairColorItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
