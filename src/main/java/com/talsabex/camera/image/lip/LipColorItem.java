/*
 * Adds a coverage style to a colour swatch, so the same adapter can show it and the lip tool can
 * read the style.
 */
package com.talsabex.camera.image.lip;

import com.talsabex.camera.image.hair.HairColorItem;

/**
 * A lip colour of the swatch list, with how strongly it covers (0 sheer, 1 medium, 2 full).
 */
public class LipColorItem extends HairColorItem {
    private final int style;

    public LipColorItem(int color, int style) {
        super(color);
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
