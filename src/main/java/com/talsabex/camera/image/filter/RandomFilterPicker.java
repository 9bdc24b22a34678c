/*
 * Gives random filter indexes from one Random kept for the picker's life.
 */
package com.talsabex.camera.image.filter;

import java.util.Random;

/** Picks the random filter of the camera's dice button. */
public class RandomFilterPicker {
    private final Random random = new Random();

    /** A value in [0, count). */
    public int nextIndex(int count) {
        // count must be above zero, or nextInt throws.
        return random.nextInt(count);
    }
}
