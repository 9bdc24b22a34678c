/*
 * Builds a new list of hair colour swatches on each call, one HairColorItem per entry of COLORS
 * and in the same order, so a list position equals the array index.
 */
package com.talsabex.camera.image.hair;

import com.talsabex.camera.image.collage.util.BackgroundOption;

import java.util.ArrayList;

/**
 * The hair colours offered.
 */
public class HairColorData {
    private static final int[] COLORS = {0xFF8B4513, 0xFFB5651D, 0xFFD4A017, 0xFF800020, 0xFFC2185B, 0xFF6A1B9A, 0xFF1565C0, 0xFF212121};

    public static ArrayList<BackgroundOption> getItems() {
        ArrayList<BackgroundOption> items = new ArrayList<BackgroundOption>();
        for (int color : COLORS) {
            items.add(new HairColorItem(color));
        }
        return items;
    }
}
