/*
 * Animates a view's rotation property between two angles, in degrees, over 300 ms. Each call
 * starts a new animator.
 */
package com.talsabex.camera.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/** Turns a view to the device's orientation with a short animation. */
public class RotationUtils {

    public static void rotate(View v, float fromDeg, float toDeg) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", fromDeg, toDeg);
        animator.setDuration(300L);
        animator.start();
    }
}
