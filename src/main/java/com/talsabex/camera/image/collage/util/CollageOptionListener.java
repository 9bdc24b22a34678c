/*
 * Each Selected default forwards its argument unchanged, except the ratio, which is converted
 * between the two ratio enums by constant name. The Changed defaults are empty, so a pick that no
 * listener overrides is dropped without notice.
 */
package com.talsabex.camera.image.collage.util;

import com.talsabex.camera.image.collage.templet.CollageTemplet;

/**
 * Told when a templet, a ratio or a background is picked in a collage bar. The collage screen
 * names these onTempletSelected/onRatioSelected/onBackgroundSelected, the editor
 * onTempletChanged/onRatioChanged/onBackgroundChanged: the bars call the Selected form, whose
 * default hands on to the Changed form, so a listener overrides whichever set it uses.
 */
public interface CollageOptionListener {
    default void onTempletSelected(CollageTemplet templet) {
        onTempletChanged(templet);
    }

    default void onRatioSelected(CollageRatio.Type ratio) {
        // Converts by name, so every CollageRatio.Type constant needs a CollageConfig.CollageRatio
        // constant of the same name, or valueOf throws.
        onRatioChanged(CollageConfig.CollageRatio.valueOf(ratio.name()));
    }

    default void onBackgroundSelected(BackgroundOption option) {
        onBackgroundChanged(option);
    }

    default void onTempletChanged(CollageTemplet templet) {
    }

    default void onRatioChanged(CollageConfig.CollageRatio ratio) {
    }

    default void onBackgroundChanged(BackgroundOption option) {
    }
}
