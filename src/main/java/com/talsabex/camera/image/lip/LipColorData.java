/*
 * Builds a new list of lip swatches, pairing COLORS and STYLES by index; STYLES must be at least
 * as long as COLORS, or the loop throws.
 */
package com.talsabex.camera.image.lip;

import com.talsabex.camera.image.collage.util.BackgroundOption;

import java.util.ArrayList;

/**
 * The lip colours offered.
 */
public class LipColorData {
    private static final int[] COLORS = {0xFFD32F2F, 0xFFE91E63, 0xFFFF7043, 0xFFAD1457, 0xFF880E4F, 0xFFF06292};
    private static final int[] STYLES = {1, 1, 0, 2, 2, 0};

    public static ArrayList<BackgroundOption> getItems() {
        ArrayList<BackgroundOption> items = new ArrayList<BackgroundOption>();
        for (int i = 0; i < COLORS.length; i++) {
            items.add(new LipColorItem(COLORS[i], STYLES[i]));
        }
        return items;
    }
}
