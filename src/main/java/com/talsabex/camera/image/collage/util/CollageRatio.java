/*
 * Lists the collage aspect ratios, each stored as width over height, with display labels kept in a
 * parallel array.
 */
package com.talsabex.camera.image.collage.util;

/**
 * The aspect ratios a collage can take; ratioNames[i] names Type.values()[i].
 */
public class CollageRatio {
    public enum Type {
        RATIO_1_1(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16), RATIO_16_9(16, 9);

        /** Width divided by height. */
        public final float value;

        Type(int width, int height) {
            // The float cast avoids integer division, so 3:4 gives 0.75 rather than 0.
            value = width / (float) height;
        }
    }

    public static final String[] ratioNames = {"1:1", "3:4", "4:3", "9:16", "16:9"};
}
