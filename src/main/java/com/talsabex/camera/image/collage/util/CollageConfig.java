/*
 * Mirrors the constant names of CollageRatio.Type, so either enum converts to the other by name
 * alone.
 */
package com.talsabex.camera.image.collage.util;

/**
 * The editor's name for the collage ratios: the same values as CollageRatio.Type, one for one.
 */
public class CollageConfig {
    public enum CollageRatio {
        RATIO_1_1, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9;

        /**
         * Depends on matching constant names; Enum.valueOf throws IllegalArgumentException for a
         * name that Type lacks.
         */
        public com.talsabex.camera.image.collage.util.CollageRatio.Type toType() {
            return com.talsabex.camera.image.collage.util.CollageRatio.Type.valueOf(name());
        }
    }
}
