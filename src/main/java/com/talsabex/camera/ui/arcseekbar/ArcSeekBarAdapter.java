/*
 * Supplies a dial's items by position and, separately from the item count, how many marks the dial
 * draws.
 */
package com.talsabex.camera.ui.arcseekbar;

/** The items of one dial of the advanced parameters (white balance, ISO, exposure). */
public interface ArcSeekBarAdapter {

    Item getItem(int position);

    int getCount();

    /** The number of marks on the dial. */
    int getScaleCount();

    interface Item {
        /** An icon for the item, or 0. */
        int getIconRes();

        String getLabel();
    }
}
